/*
 * Shows a list of picture strings as square thumbnails, and TeaFreeAdapter uses it for the picture
 * grid inside each card. The constructor reads the screen width once. Each bind then sizes the
 * thumbnail to 30% of that width and has Glide load, crop and fill it. It reports no taps.
 */
package com.garvebex.ask.tea.adapter.tea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvebex.ask.tea.R;

import java.util.List;

public class TeaImageAdapter extends RecyclerView.Adapter<TeaImageAdapter.ViewHolder> {

    Context mContext;
    List<String> pics;

    int screenWidth = 0;

    public TeaImageAdapter(Context mContext, List<String> pics) {
        this.mContext = mContext;
        this.pics = pics;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tea_free_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // On a 1080 px screen each thumbnail is 324 × 324 px, so three of them take 90% of the
        // width.
        holder.iv_pic.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.3), (int) (screenWidth * 0.3)));

        // The picture is decoded at 300 × 300 px and center-cropped, so a picture of any shape
        // fills the square without stretching.
        Glide
                .with(mContext)
                .load(pics.get(position))
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(300, 300)
                .centerCrop()
                .into(holder.iv_pic);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no thumbnails are drawn.
        return null != pics ? pics.size() : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pic;



        public ViewHolder(View itemView) {
            super(itemView);

            iv_pic = itemView.findViewById(R.id.iv_pic);

        }
    }
}
