/*
 * Lays out GoodsTypeInfo names as fixed-size chips. Each chip is 30% of a width derived from the
 * screen, 40 dp tall, with an 8 dp gap below. The chip at index currentValue gets the select
 * drawable and white text, and the rest get the default drawable and black text. Taps report the
 * index through ItemClickCallBack, and setCurrentValue rebinds every row to move the highlight.
 */
package com.garvebex.ask.tea.adapter.goodstype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.DisplayUtils;
import com.dordabex.network.entity.GoodsTypeInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class GoodsTypeRightNameAdapter extends RecyclerView.Adapter<GoodsTypeRightNameAdapter.ViewHolder> {

    Context mContext;

    List<GoodsTypeInfo> datas;

    ItemClickCallBack clickCallBack;

    int currentValue;

    /**
     * Screen width minus 90 dp, in pixels; on a 1080 px display at density 3 that is 1080 - 270 =
     * 810, so each chip is (int) 243.0 = 243 px wide.
     */
    int screenWidth = 0;

    public GoodsTypeRightNameAdapter(Context context, List<GoodsTypeInfo> datas){
        this.mContext = context;
        this.datas = datas;
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DisplayUtils.dp2px(context, 90);
    }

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
    public GoodsTypeRightNameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goodstype_type,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // The size is set first so that the copy below starts from it; the copy constructor
        // carries over width and height, and only then is the bottom margin added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screenWidth*0.3), DisplayUtils.dp2px(mContext, 40));
        holder.tv_typeName.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(holder.tv_typeName.getLayoutParams());
        params.setMargins(0, 0,0, DisplayUtils.dp2px(mContext, 8));
        holder.tv_typeName.setLayoutParams(params);


        GoodsTypeInfo info = datas.get(position);
        holder.tv_typeName.setText(info.getName());

        // Background and text color are both set in each branch, so recycled chips drop an earlier
        // highlight.
        if(currentValue == position){
            holder.tv_typeName.setBackgroundResource(R.drawable.goodstype_select_bg);
            holder.tv_typeName.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tv_typeName.setBackgroundResource(R.drawable.goodstype_default_bg);
            holder.tv_typeName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Reports the position from this bind, and only when a callback has been set.
        holder.tv_typeName.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty.
        return datas==null?0:datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_typeName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_typeName = itemView.findViewById(R.id.tv_typeName);
        }
    }

    public interface ItemClickCallBack{
        void onItemClick(int position);
    }
}
