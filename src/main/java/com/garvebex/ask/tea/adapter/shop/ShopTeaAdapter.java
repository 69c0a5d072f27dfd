/*
 * Shows a merchant's published tea listings as cards with a square picture, a description and
 * action buttons chosen by the listing's enable flag. The screen width is read once in the
 * constructor and used on each bind to size the picture to half the screen minus a margin. Taps on
 * the update, up and down buttons and on the card itself are forwarded with the bound position to
 * ItemClickCallBack; the adapter changes no data itself.
 */
package com.garvebex.ask.tea.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.DisplayUtils;
import com.dordabex.customize.image.RoundedImageView2;
import com.dordabex.network.entity.PublishInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 商店Adapter
 */
public class ShopTeaAdapter extends RecyclerView.Adapter<ShopTeaAdapter.ViewHolder> {

    Context mContext;
    List<PublishInfo> datas;

    ItemClickCallBack clickCallBack;

    /**
     * Pixel width of the default display at construction; every later bind reuses this value.
     */
    int screenWidth=0;

    public ShopTeaAdapter(Context mContext, List<PublishInfo> datas){
        this.mContext=mContext;
        this.datas=datas;

        // mContext must be able to supply WINDOW_SERVICE, since the result is used without a null
        // check.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth(); //手机屏幕的宽度
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack){
        this.clickCallBack=clickCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_shop_tea,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int p) {
        // Width and height are equal, so the picture is square: half the screen width truncated to
        // int, minus 10 dp converted by DisplayUtils.dp2px. For a 1080 px screen where dp2px gives
        // 30, each side is 540 − 30 = 510 px. These are LinearLayout params, so iv_pic's parent in
        // item_shop_tea must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int)(screenWidth*0.5)- DisplayUtils.dp2px(mContext,10),
                (int)(screenWidth*0.5)- DisplayUtils.dp2px(mContext,10));
        holder.iv_pic.setLayoutParams(layoutParams);

        final int position=p;
        PublishInfo publishInfo=datas.get(position);

        // Only the first picture is shown, so getPics must return a non-empty list for each
        // listing.
        Glide.with(mContext).load(publishInfo.getPics().get(0)).placeholder(R.mipmap.preload)
                .error(R.mipmap.preload).into(holder.iv_pic);

        holder.tv_content.setText(publishInfo.getDescr());

        // enable 0 shows update and up and hides down; 1 shows only down. Both branches set all
        // three views because holders are reused; other values leave them as they were.
        int enable=publishInfo.getEnable();

        if(enable==0){
            holder.ll_tea_update.setVisibility(View.VISIBLE);
            holder.ll_tea_up.setVisibility(View.VISIBLE);
            holder.ll_tea_down.setVisibility(View.GONE);
        }else if(enable==1){
            holder.ll_tea_update.setVisibility(View.GONE);
            holder.ll_tea_up.setVisibility(View.GONE);
            holder.ll_tea_down.setVisibility(View.VISIBLE);
        }

        // Each listener passes the position copied from p at bind time.
        holder.ll_tea_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onUpdateClick(position);
                }
            }
        });


        holder.ll_tea_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onUpClick(position);
                }
            }
        });

        holder.ll_tea_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onDownClick(position);

                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas!=null?datas.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_tea_update;
        public LinearLayout ll_tea_up;
        public LinearLayout ll_tea_down;
        public RoundedImageView2 iv_pic;
        public TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic=itemView.findViewById(R.id.iv_pic);
            tv_content=itemView.findViewById(R.id.tv_content);

            ll_tea_update=itemView.findViewById(R.id.ll_tea_update);
            ll_tea_up=itemView.findViewById(R.id.ll_tea_up);
            ll_tea_down=itemView.findViewById(R.id.ll_tea_down);
        }
    }

    /**
     * Implementers get only the bound position and look the PublishInfo up in the list, which the
     * adapter holds by reference.
     */
    public interface ItemClickCallBack{
        void onItemClick(int position);
        void onUpdateClick(int position);
        void onUpClick(int position);
        void onDownClick(int position);
    }
}
