/*
 * Lists AMap POI places, showing each one's title and snippet, and reports the position of a
 * tapped row through an optional callback. The caller's list is held as it is. setDatas swaps it
 * for another and redraws all rows, so one adapter can show both the nearby list and the search
 * results.
 */
package com.garvebex.ask.tea.adapter.my.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 地图选点的Adapter: the nearby places and the keyword results, one place per row.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    /**
     * Used only to inflate rows.
     */
    Context mContext;
    List<PoiItem> datas;

    /**
     * Optional. It is read at click time, so taps do nothing until a callback is set.
     */
    ItemClickCallBack clickCallBack;

    /**
     * isSearch marks the keyword-result list. Both lists show the same row.
     */
    public LocationAdapter(Context mContext, List<PoiItem> datas, boolean isSearch) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * Keeps the given list itself, so the caller's list and the rows stay the same.
     */
    public void setDatas(List<PoiItem> datas) {
        this.datas = datas;
        // Redraws every row without computing a diff, so a new list of any size simply replaces
        // the old one on screen.
        notifyDataSetChanged();
    }

    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // title and snippet come straight from the PoiItem; TextView shows null text as empty.
        PoiItem item = datas.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_snippet.setText(item.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    // Only the position is passed. The caller reads the PoiItem from its own list,
                    // which matches this adapter's rows while it is the list last given here.
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from setDatas, shows no rows.
        return datas != null ? datas.size() : 0;
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_snippet;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_snippet = itemView.findViewById(R.id.tv_snippet);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
}
