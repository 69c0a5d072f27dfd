/*
 * Binds a list of BrandInfo entries to grid cells that each show a logo, a name and a status
 * label, all sized from the screen width. The constructor works out the usable width once.
 * onBindViewHolder sizes the logo and the label as equal squares, loads the logo with Glide, picks
 * the label from the enable code and outlines the cell whose index equals currentValue. Taps on a
 * logo report the index through ItemClickCallBack, and setCurrentValue redraws every row so the
 * outline moves.
 */
package com.garvebex.ask.tea.adapter.goodstype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.DisplayUtils;
import com.dordabex.network.entity.BrandInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class GoodsTypeBrandAdapter extends RecyclerView.Adapter<GoodsTypeBrandAdapter.ViewHolder> {

    Context mContext;

    List<BrandInfo> datas;

    /**
     * Display width in pixels minus the constructor's margin converted from dp; a 1080 px display
     * with margin 30 at density 3 gives 1080 - 90 = 990.
     */
    int screenWidth = 0;

    ItemClickCallBack clickCallBack;

    /**
     * Index of the outlined cell; as an int field it starts at 0, so the first cell is outlined
     * until setCurrentValue is called.
     */
    int currentValue;

    public GoodsTypeBrandAdapter(Context context, List<BrandInfo> datas,int margin){
        this.mContext = context;
        this.datas = datas;
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DisplayUtils.dp2px(context, margin);
    }

    /**
     * Replaces the whole list and rebinds every row; a null list makes getItemCount report zero.
     */
    public void setDatas(List<BrandInfo> datas){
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
    public GoodsTypeBrandAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goodstype_brand,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Logo and status label get the same square side, 30% of screenWidth; with screenWidth 990
        // each side is (int) 297.0 = 297 px.
        ViewGroup.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(screenWidth*0.3), (int)(screenWidth*0.3));
        holder.iv_brandLogo.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(screenWidth*0.3), (int)(screenWidth*0.3));
        holder.tv_enable.setLayoutParams(params2);

        BrandInfo info = datas.get(position);

        // The preload image shows while the logo loads and also stays if the load fails.
        Glide.with(mContext)
                .load(info.getLogo())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(holder.iv_brandLogo);
        holder.tv_brandName.setText(info.getName());

        // Codes 0, -1 and -3 each show the label with their own text; code 1 hides it with GONE,
        // so the text set in that branch is not visible.
        int enable = info.getEnable();
        if(enable==0){
            holder.tv_enable.setVisibility(View.VISIBLE);
            holder.tv_enable.setText("审核中");
        } else if(enable==-1){
            holder.tv_enable.setVisibility(View.VISIBLE);
            holder.tv_enable.setText("未启用");
        } else if(enable==1){
            holder.tv_enable.setVisibility(View.GONE);
            holder.tv_enable.setText("启用");
        } else if(enable==-3){
            holder.tv_enable.setVisibility(View.VISIBLE);
            holder.tv_enable.setText("审核失败");
        }


        // Both branches set the background, so a recycled holder does not keep the outline from
        // its previous bind.
        if(currentValue == position){
            holder.iv_brandLogo.setBackgroundResource(R.drawable.goodstype_select_bg);
        } else {
            holder.iv_brandLogo.setBackground(null);
        }

        // The listener keeps the position given to this bind and does nothing while no callback is
        // set.
        holder.iv_brandLogo.setOnClickListener(new View.OnClickListener() {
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
        return datas==null?0:datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_brandLogo;
        public TextView tv_enable;

        public TextView tv_brandName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_brandLogo = itemView.findViewById(R.id.iv_brandLogo);
            tv_enable = itemView.findViewById(R.id.tv_enable);
            tv_brandName = itemView.findViewById(R.id.tv_brandName);
        }
    }

    /**
     * Receives the adapter index of the tapped logo.
     */
    public interface ItemClickCallBack{
        void onItemClick(int position);
    }
}
