/*
 * Shows product evaluation entries as rows with a square picture, description, author photo and
 * name, like count and like icon. The constructor stores the default display's width, and each
 * bind sizes the picture from that width. A tap on the whole row calls onItemClick, and a tap on
 * the like area calls praiseClick, both through the callback set with setClickCallBack and with
 * the bound position. The adapter never changes the like state itself.
 */
package com.garvebex.ask.tea.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.DisplayUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.ProductevalInfo;
import com.dordabex.network.entity.Userinfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * Keeps the caller's list without copying it, so like changes show only after the caller updates
 * an entry and notifies the adapter.
 */
public class TeaFreeDetailsAdapter extends RecyclerView.Adapter<TeaFreeDetailsAdapter.ViewHolder> {
    Context mContext;
    List<ProductevalInfo> datas;
    ItemClickCallBack clickCallBack;
    int screenWidth=0;

    public TeaFreeDetailsAdapter(Context context, List<ProductevalInfo> datas) {
        this.mContext = context;
        this.datas = datas;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The width is read once here and used in every later bind.
        screenWidth =  wm.getDefaultDisplay().getWidth();
    }

    @Override
    public TeaFreeDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_details_tea_free, parent, false);
        TeaFreeDetailsAdapter.ViewHolder holder = new TeaFreeDetailsAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each side is half the screen width, truncated to int, minus 10 dp in pixels. On a 1080
        // px screen where dp2px returns 30, the side is 540 - 30 = 510 px. New params are built on
        // every bind.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int)(screenWidth*0.5) - DisplayUtils.dp2px(mContext,10), (int)(screenWidth*0.5) - DisplayUtils.dp2px(mContext,10));
        holder.iv_pic.setLayoutParams(layoutParams);
        ProductevalInfo productevalInfo=datas.get(position);
        // Only the first picture is loaded, and only when the list is non-null and non-empty.
        // Otherwise this bind starts no picture load.
        if(productevalInfo.getPics()!=null&&productevalInfo.getPics().size()>0){
            Glide.with(mContext)
                    .load(productevalInfo.getPics().get(0))
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(holder.iv_pic);
        }
        holder.tv_content.setText(productevalInfo.getDescr());
        Userinfo userinfo=productevalInfo.getAuthorVo();
        // The preload image shows while the author photo loads and stays if the load fails.
        Glide.with(mContext)
                .load(userinfo.getPhoto())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .into(holder.civ_head);
        // An author name equal to the empty string shows the default user name resource.
        holder.tv_name.setText(userinfo.getName().equals("") ? mContext.getString(R.string.default_user_name) : userinfo.getName());
        holder.tv_praise_count.setText(productevalInfo.getLikeCount());
        // Any like tag other than 0 shows the red icon.
        if(productevalInfo.getLikeTag()==0){//0.没有点赞 1，有点赞
            holder.iv_praise.setImageResource(R.mipmap.ic_praise);
        }else {
            holder.iv_praise.setImageResource(R.mipmap.ic_praise_red);
        }

        // Taps anywhere on the row report the bind-time position, and nothing happens while no
        // callback is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickCallBack) {
                    clickCallBack.onItemClick(position);
                }
            }
        });

        // A tap on the like area goes to praiseClick, separate from the row tap. The icon and
        // count change only after the owner updates the data and rebinds.
        holder.ll_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickCallBack) {
                    clickCallBack.praiseClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public ImageView iv_pic;
        public CircleImageView civ_head;
        public TextView tv_name;
        public LinearLayout ll_praise;
        public TextView tv_praise_count;
        public ImageView iv_praise;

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

    /**
     * Listeners read this field at click time, so setting it after binding still takes effect.
     */
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Implementers must handle both the row tap and the like tap. Each receives the position
     * captured when the row was bound.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);
        void praiseClick(int position);
    }
}
