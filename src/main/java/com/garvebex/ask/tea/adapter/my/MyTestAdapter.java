/*
 * Binds ProductevalInfo entries to rows. Each row shows the first picture, the description, the
 * author's photo and name, and a like count with a like icon. The picture view is half the display
 * width minus 10 dp wide, with a height that follows the bitmap's aspect ratio, or a fixed 160 dp
 * placeholder when there are no pictures. Two kinds of tap leave the adapter, each with the
 * bind-time position: a row tap goes to onItemClick and a like-area tap goes to praiseClick. The
 * adapter never changes the like state itself.
 */
package com.garvebex.ask.tea.adapter.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.entity.Userinfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class MyTestAdapter extends RecyclerView.Adapter<MyTestAdapter.ViewHolder> {

    Context mContext;
    List<ProductevalInfo> datas;

    ItemClickCallBack clickCallBack;

    /**
     * Full display width in pixels, read once when the adapter is built and used only for picture
     * width.
     */
    int screenWidth = 0;

    public MyTestAdapter(Context context, List<ProductevalInfo> datas){
        this.mContext = context;
        this.datas = datas;
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public void setClickCallBack(ItemClickCallBack callBack){
        this.clickCallBack = callBack;
    }

    @Override
    public MyTestAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_test,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ProductevalInfo product = datas.get(position);

        // A null or empty picture list takes the placeholder branch; otherwise only the picture at
        // index 0 is loaded.
        if(product.getPics()!=null && product.getPics().size()>0){
            Glide.with(mContext)
                    .asBitmap()
                    .load(product.getPics().get(0))
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(new BitmapImageViewTarget(holder.iv_pic) {
                        // This override replaces the target's default handling: it sizes the view
                        // to the bitmap before setting it, and the transition is not applied.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                            int bitmapWidth = resource.getWidth();
                            int bitmapHeight = resource.getHeight();

                            int width = 0;
                            int height = 0;

                            // With screenWidth 1080 and 10 dp = 30 px, width = 540 - 30 = 510.
                            width = (int) (screenWidth*0.5) - DisplayUtils.dp2px(mContext, 10);

                            // The 0.1 factors cancel, leaving height = bitmapHeight * width /
                            // bitmapWidth; for a 1000x800 bitmap at width 510 that is 800 * 0.51 =
                            // 408.
                            height = (int) (bitmapHeight*((float)(width*0.1)/(float)(bitmapWidth*0.1)));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            holder.iv_pic.setLayoutParams(params);

                            holder.iv_pic.setImageBitmap(resource);
                        }
                    });
        } else {
            // a reused row shows what a fresh row shows, not the last item's picture
            Glide.with(mContext).clear(holder.iv_pic);
            // Clearing first cancels a load started by an earlier bind of this holder, so a late
            // onResourceReady cannot resize this row after the fixed 160 dp size is applied.
            holder.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(mContext, 160)));
            holder.iv_pic.setImageResource(R.mipmap.preload);
        }

        holder.tv_content.setText(product.getDescr());



        // Photo and name come from the nested author object, and Glide decodes the photo at
        // 100x100 pixels.
        Userinfo userinfo = product.getAuthorVo();
        Glide.with(mContext)
                .load(userinfo.getPhoto())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100,100)
                .into(holder.civ_head);

        // An empty name is replaced by the default_user_name string resource, so the row does not
        // show a blank name.
        holder.tv_name.setText(userinfo.getName().equals("")? mContext.getString(R.string.default_user_name):userinfo.getName());


        holder.tv_praise_count.setText(product.getLikeCount());
        // A like tag of 0 shows the plain icon; any other value shows the red one.
        if(product.getLikeTag()==0){
            holder.iv_praise.setImageResource(R.mipmap.ic_praise);
        } else {
            holder.iv_praise.setImageResource(R.mipmap.ic_praise_red);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });

        // Taps on the like area are only reported; the adapter itself changes neither the count
        // nor the icon.
        holder.ll_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallBack!=null){
                    clickCallBack.praiseClick(position);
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
        public LinearLayout ll_praise;
        public CircleImageView civ_head;
        public RoundedImageView2 iv_pic;
        public TextView tv_praise_count;
        public ImageView iv_praise;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_praise = itemView.findViewById(R.id.ll_praise);
            tv_praise_count = itemView.findViewById(R.id.tv_praise_count);
            iv_praise = itemView.findViewById(R.id.iv_praise);
        }
    }

    /**
     * onItemClick serves row taps and praiseClick serves taps on the like area; both receive the
     * adapter index.
     */
    public interface ItemClickCallBack{
        void onItemClick(int position);
        void praiseClick(int position);
    }
}
