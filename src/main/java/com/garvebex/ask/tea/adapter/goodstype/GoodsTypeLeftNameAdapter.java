/*
 * Shows a vertical list of GoodsTypeInfo names. The row at index currentValue gets a white
 * background, and every other row gets the gray background color. Tapping a name reports its index
 * through ItemClickCallBack. Both setCurrentValue and setDatas rebind the whole list, so the
 * highlight moves only after setCurrentValue is called.
 */
package com.garvebex.ask.tea.adapter.goodstype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.GoodsTypeInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class GoodsTypeLeftNameAdapter extends RecyclerView.Adapter<GoodsTypeLeftNameAdapter.ViewHolder> {

    Context mContext;

    List<GoodsTypeInfo> datas;

    ItemClickCallBack clickCallBack;

    /**
     * Highlighted row index; as an int field it defaults to 0, so the first name is highlighted
     * from the start.
     */
    int currentValue;

    public GoodsTypeLeftNameAdapter(Context context, List<GoodsTypeInfo> datas){
        this.mContext = context;
        this.datas = datas;
    }

    /**
     * Swapping the list rebinds every row but leaves currentValue unchanged.
     */
    public void setDatas(List<GoodsTypeInfo> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setCurrentValue(int currentValue){
        this.currentValue = currentValue;
        notifyDataSetChanged();
    }

    public void setClickCallBack(ItemClickCallBack callBack){
        this.clickCallBack = callBack;
    }


    @Override
    public GoodsTypeLeftNameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goodstype_teaname,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsTypeInfo info = datas.get(position);
        holder.tv_taeName.setText(info.getName());

        // Each branch sets a color, so a recycled row never keeps the highlight of the item it
        // showed before.
        if(currentValue == position){
            holder.tv_taeName.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tv_taeName.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg));
        }

        // Reports the position from this bind; with no callback set, taps do nothing.
        holder.tv_taeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound until setDatas supplies one.
        return datas==null?0:datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_taeName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_taeName = itemView.findViewById(R.id.tv_taeName);
        }
    }

    public interface ItemClickCallBack{
        void onItemClick(int position);
    }
}
