/*
 * Fills a feed of PublishInfo entries. Each row shows a round shop mark, the shop name, the
 * description and the first picture. When the bitmap arrives, the picture view is resized to half
 * the screen width minus 10 dp, with a height that keeps the bitmap's aspect ratio. Items without
 * pictures get a fixed 160 dp placeholder instead. A tap anywhere on the row sends its position to
 * ItemClickCallBack.
 */
package com.garvebex.ask.tea.adapter.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordabex.common.DisplayUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.customize.image.RoundedImageView2;
import com.dordabex.network.entity.PublishInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class MyFreeAdapter extends RecyclerView.Adapter<MyFreeAdapter.ViewHolder> {

    Context mContext;
    List<PublishInfo> datas;

    ItemClickCallBack clickCallBack;

    /**
     * Full display width in pixels, read once when the adapter is built and used only to size
     * pictures.
     */
    int screenWidth = 0;

    public MyFreeAdapter(Context context, List<PublishInfo> datas){
        this.mContext = context;
        this.datas = datas;
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public void setClickCallBack(ItemClickCallBack callBack){
        this.clickCallBack = callBack;
    }

    @Override
    public MyFreeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_free,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PublishInfo product = datas.get(position);

        // Glide decodes the shop mark at 100x100 pixels rather than at the source size.
        Glide.with(mContext)
                .load(product.getTrademark())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100,100)
                .into(holder.civ_head);

        // A null or empty picture list takes the placeholder branch; otherwise only the picture at
        // index 0 is loaded.
        if(product.getPics()!=null && product.getPics().size()>0){
            Glide.with(mContext)
                    .asBitmap()
                    .load(product.getPics().get(0))
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(new BitmapImageViewTarget(holder.iv_pic) {
                        // Overriding onResourceReady replaces the target's default handling, so
                        // both the view size and the bitmap are set here and the transition
                        // argument goes unused.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                            int bitmapWidth = resource.getWidth();
                            int bitmapHeight = resource.getHeight();

                            int width = 0;
                            int height = 0;

                            // With screenWidth 1080 and 10 dp = 30 px, width = 540 - 30 = 510.
                            width = (int) (screenWidth*0.5) - DisplayUtils.dp2px(mContext, 10);

                            // The 0.1 factors cancel, so height = bitmapHeight * width /
                            // bitmapWidth; a 1000x800 bitmap at width 510 gives 800 * 0.51 = 408.
                            height = (int) (bitmapHeight*((float)(width*0.1)/(float)(bitmapWidth*0.1)));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            holder.iv_pic.setLayoutParams(params);

                            holder.iv_pic.setImageBitmap(resource);
                        }
                    });
        } else {
            // a reused row shows what a fresh row shows, not the last item's picture
            Glide.with(mContext).clear(holder.iv_pic);
            // Clearing first cancels any request an earlier bind started on this view, so its
            // onResourceReady cannot later resize this row; then the fixed size and the
            // placeholder are applied.
            holder.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(mContext, 160)));
            holder.iv_pic.setImageResource(R.mipmap.preload);
        }

        holder.tv_name.setText(product.getShopName());

        holder.tv_content.setText(product.getDescr());


        // The whole row is the tap target, and it reports the position from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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

        public TextView tv_content,tv_name;
        public CircleImageView civ_head;
        public RoundedImageView2 iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);


        }
    }

    public interface ItemClickCallBack{
        void onItemClick(int position);
    }
}
