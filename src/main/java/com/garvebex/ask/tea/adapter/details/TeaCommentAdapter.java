/*
 * Shows top-level comments as flat rows with the author photo and name, relative time, text and
 * reply count, and loads no replies. A tap on a row's reply area goes to the callback set through
 * setClickCallBack, with the position the row was bound at. The constructor reads the default
 * display's width into screenWidth once.
 */
package com.garvebex.ask.tea.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.TimeUtils;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.CommentInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * Keeps the caller's comment list without copying it, so the caller must call a notify method
 * after changing the list.
 */
public class TeaCommentAdapter extends RecyclerView.Adapter<TeaCommentAdapter.ViewHolder> {
    Context mContext;
    List<CommentInfo> datas;
    ItemClickCallBack clickCallBack;
    int screenWidth=0;

    public TeaCommentAdapter(Context context, List<CommentInfo> datas) {
        this.mContext = context;
        this.datas = datas;
        // The width is read once, at construction, so screenWidth does not change later if the
        // display changes.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth =  wm.getDefaultDisplay().getWidth();
    }

    @Override
    public TeaCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_details_comment, parent, false);
        TeaCommentAdapter.ViewHolder holder = new TeaCommentAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CommentInfo commentInfo = datas.get(position);
        CommentInfo.AssessUserVoBean userVo = commentInfo.getAssessUserVo();
        holder.tv_descr.setText(commentInfo.getAssessDescr());
        holder.tv_time.setText(TimeUtils.descDiffTime(commentInfo.getAssessTime()));
        // Both branches set the text because holders are recycled: 5 replies shows "5", and 0 or
        // fewer shows an empty string.
        if(commentInfo.getAnswerCount()>0){
            holder.tv_replay_count.setText(commentInfo.getAnswerCount()+"");
        }else {
            holder.tv_replay_count.setText("");
        }
        if (userVo != null) {
            // The preload image fills the view while the author photo loads and stays if the load
            // fails.
            Glide.with(mContext)
                    .load(userVo.getPhoto())
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(holder.civ_head);
            // An author name equal to the empty string falls back to the default user name
            // resource.
            holder.tv_name.setText(userVo.getName().equals("") ? mContext.getString(R.string.default_user_name) : userVo.getName());
        } else {
            // Clearing the pending Glide request stops an earlier row's photo from replacing the
            // placeholder in this recycled view.
            Glide.with(mContext).clear(holder.civ_head);
            holder.civ_head.setImageResource(R.mipmap.preload);
            holder.tv_name.setText("");
        }

        // The listener is replaced on each bind, keeps that bind's position, and does nothing
        // while no callback is set.
        holder.ll_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickCallBack) {
                    clickCallBack.onItemClick(position);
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
        CircleImageView civ_head;
        TextView tv_name, tv_time,tv_descr, tv_replay_count;
        LinearLayout ll_replay;
        public ViewHolder(View itemView) {
            super(itemView);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_descr = itemView.findViewById(R.id.tv_descr);
            ll_replay = itemView.findViewById(R.id.ll_replay);
            tv_replay_count = itemView.findViewById(R.id.tv_replay_count);
        }
    }

    /**
     * Listeners read this field at click time, so a callback set after binding still receives
     * taps.
     */
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
}
