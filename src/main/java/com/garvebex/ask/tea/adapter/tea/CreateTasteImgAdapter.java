/*
 * Shows a grid of picture slots for building a tasting entry, where each string in the list is
 * either a picture to load or the "add" marker for the add button. The constructor reads the
 * screen width once, and onBindViewHolder uses it to make every slot a square 30% of that width.
 * Taps on a slot's picture go to onItemClick and taps on its delete icon go to delClick, both with
 * the slot's position. The caller therefore works out from its own list whether an item tap hit
 * the add slot or a picture.
 */
package com.garvebex.ask.tea.adapter.tea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvebex.ask.tea.R;

import java.util.List;

public class CreateTasteImgAdapter extends RecyclerView.Adapter<CreateTasteImgAdapter.ViewHolder> {

    Context mContext;
    List<String> datas;

    public CreateTasteImgAdapter(Context mContext, List<String> datas) {
        this.mContext = mContext;
        this.datas = datas;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged, so every visible slot is bound again
     * from it.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    ItemClickCallBack clickCallBack;

    /**
     * Java runs this initializer before the constructor body, so the width set in the constructor
     * is not reset to 0.
     */
    int screenWidth = 0;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_taste_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The size is set again on each bind; on a 1080 px wide screen it gives a 324 × 324 px
        // slot.
        holder.rl_pic.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.3), (int) (screenWidth * 0.3)));

        String data = datas.get(position);

        // "add" marks the slot that shows the add-picture button
        if (data.equals("add")) {
            holder.iv_pic.setImageResource(R.mipmap.icon_add3);
            // The add slot hides its delete icon, so delClick is only reached from picture slots.
            holder.iv_pic_del.setVisibility(View.GONE);
        } else {
            Glide
                    .with(mContext)
                    .load(data)
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(holder.iv_pic);
            holder.iv_pic_del.setVisibility(View.VISIBLE);
        }

        // The add slot and picture slots share this listener, so onItemClick fires for both.
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });

        holder.iv_pic_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.delClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid draws no slots.
        return null != datas ? datas.size() : 0;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);

        void delClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_pic;
        public ImageView iv_pic;
        public ImageView iv_pic_del;



        public ViewHolder(View itemView) {
            super(itemView);

            rl_pic = itemView.findViewById(R.id.rl_pic);

            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_pic_del = itemView.findViewById(R.id.iv_pic_del);
        }
    }
}
