/*
 * Shows a list of PublishInfo entries as rows, each with the first picture as a cover, the
 * trademark image in a round view, the description and the shop name. RecyclerView calls
 * onCreateViewHolder to inflate item_create_publish, then onBindViewHolder to fill that holder's
 * views from the entry at the same position. A tap on a row is passed on as its position to the
 * callback given to setClickCallBack.
 */
package com.garvebex.ask.tea.adapter.tea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.PublishInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class CreatePublishAdapter extends RecyclerView.Adapter<CreatePublishAdapter.ViewHolder> {

    Context mContext;
    List<PublishInfo> datas;

    public CreatePublishAdapter(Context mContext, List<PublishInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_publish, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PublishInfo publishInfo = datas.get(position);

        // Only the first picture is loaded, so each entry is expected to carry at least one
        // picture; the preload image shows while loading and when the load fails.
        Glide
                .with(mContext)
                .load(publishInfo.getPics().get(0))
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(holder.iv_label_pics);

        Glide
                .with(mContext)
                .load(publishInfo.getTrademark())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(holder.civ_label);

        holder.tv_label_content.setText(publishInfo.getDescr());
        holder.tv_label_name.setText(publishInfo.getShopName());

        // The listener is replaced on every bind, so a recycled row always reports the position it
        // was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows instead of failing.
        return null != datas ? datas.size() : 0;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_label_pics;
        public CircleImageView civ_label;
        public TextView tv_label_name;
        public TextView tv_label_content;



        /**
         * Looks each view up once per holder, so binding only sets contents and the listener.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_label_pics = itemView.findViewById(R.id.iv_label_pics);
            civ_label = itemView.findViewById(R.id.civ_label);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            tv_label_content = itemView.findViewById(R.id.tv_label_content);
        }
    }
}
