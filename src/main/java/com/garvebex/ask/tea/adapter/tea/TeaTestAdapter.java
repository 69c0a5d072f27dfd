/*
 * Shows ProductevalInfo entries as cards with the first picture, the description, the author's
 * photo and name, and a like count with a like icon. Pictures arrive through a custom Glide bitmap
 * target that sizes the image view to about half the screen width and to the bitmap's aspect
 * ratio, so cards can have different heights. Taps on the row, long presses on the row and taps on
 * the like area are passed to ItemClickCallBack with the position, and the long press also passes
 * the picture view. The screen width is read once in the constructor and used by every later bind.
 */
package com.garvebex.ask.tea.adapter.tea;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class TeaTestAdapter extends RecyclerView.Adapter<TeaTestAdapter.ViewHolder> {

    Context mContext;
    List<ProductevalInfo> datas;

    public TeaTestAdapter(Context mContext, List<ProductevalInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    ItemClickCallBack clickCallBack;

    /**
     * Java runs this initializer before the constructor body, so the width read in the constructor
     * is kept.
     */
    int screenWidth = 0;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tea_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductevalInfo info = datas.get(position);

        // The picture's size is set only when a bitmap arrives. The load is tied to the row's
        // view, so binding the row again cancels it; items without pictures show what a new row
        // shows.
        if (info.getPics() != null && info.getPics().size() > 0) {
            Glide
                    .with(mContext)
                    .asBitmap()
                    .load(info.getPics().get(0))
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(new BitmapImageViewTarget(holder.iv_pic) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Only the ratio of these two values matters for the height computed
                            // below.
                            int bitWidth = resource.getWidth();
                            int bitHeight = resource.getHeight();

                            // half the screen width, height scaled to keep the picture's aspect ratio
                            int width = (int) (screenWidth * 0.5) - DisplayUtils.dp2px(mContext, 10);

                            // The two 0.1 factors cancel, so height = bitHeight × width /
                            // bitWidth. With a 1080 px screen and dp2px(10) giving 30 px, width is
                            // 510, and a 1000 × 1500 bitmap gets a height of 1500 × 0.51 = 765 px.
                            holder.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (bitHeight * ((float) (0.1 * width) / (float) (0.1 * bitWidth)))));

                            // This override does not call super, so the bitmap has to be set here
                            // or the view would keep the placeholder.
                            holder.iv_pic.setImageBitmap(resource);
                        }
                    });
        } else {
            // Drops whatever Glide put into this view for an earlier entry before the placeholder
            // is set.
            Glide.with(mContext).clear(holder.iv_pic);
            // A recycled row may still carry a size computed for an earlier picture, so it gets a
            // fixed 160 dp height at full width.
            holder.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(mContext, 160)));
            holder.iv_pic.setImageResource(R.mipmap.preload);
        }

        holder.tv_content.setText(info.getDescr());

        // The author is read without a null check, so every entry is expected to have one.
        Userinfo userinfo = info.getAuthorVo();
        Glide
                .with(mContext)
                .load(userinfo.getPhoto())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(100, 100)
                .into(holder.civ_head);

        // An empty author name falls back to the default_user_name string.
        holder.tv_name.setText(userinfo.getName().equals("") ? mContext.getString(R.string.default_user_name) : userinfo.getName());

        holder.tv_praise_count.setText(info.getLikeCount());
        // A likeTag of 0 shows the plain icon, and any other value shows the red one.
        if (info.getLikeTag()==0){
            holder.iv_praise.setImageResource(R.mipmap.ic_praise);
        }else {
            holder.iv_praise.setImageResource(R.mipmap.ic_praise_red);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickCallBack != null) {
                    // The picture view is passed along with the position, so the callback has the
                    // view it needs to act on.
                    clickCallBack.onLongClick(holder.iv_pic,position);
                }
                // Returning true consumes the long press, so onItemClick does not also fire when
                // the finger lifts.
                return true;
            }
        });

        // The like area handles its own taps, so they go to praiseClick and not to the row
        // listener.
        holder.ll_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.praiseClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are drawn.
        return null != datas ? datas.size() : 0;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
        void praiseClick(int position);
        void onLongClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public RoundedImageView2 iv_pic;
        public CircleImageView civ_head;
        public TextView tv_name;
        public LinearLayout ll_praise;
        public TextView tv_praise_count;

        public ImageView iv_praise;



        /**
         * Finds each view once per holder, so each bind only sets contents and listeners.
         */
        public ViewHolder(View itemView) {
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
}
