/*
 * Shows the replies to one comment as rows holding only the reply author's name and the reply
 * text. It reads from the list it was built with, which TeaComment1Adapter fills after its network
 * request and then refreshes with notifyDataSetChanged.
 */
package com.garvebex.ask.tea.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.CommentInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * Keeps the given list without copying it, so rows change only after the list's owner edits it and
 * calls a notify method.
 */
public class TeaComment2Adapter extends RecyclerView.Adapter<TeaComment2Adapter.ViewHolder> {
    Context mContext;
    List<CommentInfo> datas;
    ItemClickCallBack clickCallBack;

    public TeaComment2Adapter(Context context, List<CommentInfo> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public TeaComment2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the inflated reply row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_comment_item2, parent, false);
        TeaComment2Adapter.ViewHolder holder = new TeaComment2Adapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CommentInfo commentInfo = datas.get(position);
        CommentInfo.AssessUserVoBean userVo = commentInfo.getAssessUserVo();
        // An author name equal to the empty string shows the default user name resource instead.
        holder.tv_assess_name.setText(userVo.getName().equals("") ?mContext.getString(R.string.default_user_name) :userVo.getName());
        holder.tv_descr.setText(commentInfo.getAssessDescr());

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_assess_name, tv_descr;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_assess_name = itemView.findViewById(R.id.tv_assess_name);
            tv_descr = itemView.findViewById(R.id.tv_descr);
        }
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }

}
