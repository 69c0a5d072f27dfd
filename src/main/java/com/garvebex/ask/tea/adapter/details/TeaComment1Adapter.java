/*
 * Shows top-level comments as RecyclerView rows and, for a comment with replies, nests a second
 * list that a network request fills. onBindViewHolder fills the author, text, time and reply count
 * from a CommentInfo. When the answer count is above zero, it gives the row's inner RecyclerView a
 * new TeaComment2Adapter over an empty list and calls getComment2. getComment2's Success callback
 * fills that list and refreshes the nested adapter. A tap on a row's reply area goes to the
 * callback set through setClickCallBack, with the position the row was bound at.
 */
package com.garvebex.ask.tea.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.TimeUtils;
import com.dordabex.customize.NoTouchRecyclerView;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.CommentInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's comment list as given, without copying it, so the caller must call a notify
 * method after changing it for rows to update.
 */
public class TeaComment1Adapter extends RecyclerView.Adapter<TeaComment1Adapter.ViewHolder> {
    Context mContext;
    List<CommentInfo> datas;
    ItemClickCallBack clickCallBack;
    public TeaComment1Adapter(Context context, List<CommentInfo> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public TeaComment1Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_comment_item1, parent, false);
        TeaComment1Adapter.ViewHolder holder = new TeaComment1Adapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CommentInfo commentInfo = datas.get(position);
        CommentInfo.AssessUserVoBean userVo = commentInfo.getAssessUserVo();
        holder.tv_descr.setText(commentInfo.getAssessDescr());
        holder.tv_time.setText(TimeUtils.descDiffTime(commentInfo.getAssessTime()));
        // Recycled holders keep old text, so both branches set the count: a comment with 3 replies
        // shows "3", and one with 0 shows an empty string.
        if(commentInfo.getAnswerCount()>0){
            holder.tv_reply_count.setText(commentInfo.getAnswerCount()+"");
        }else {
            holder.tv_reply_count.setText("");
        }
        if (userVo != null) {
            // The preload image shows while the author photo loads and stays if the load fails.
            Glide.with(mContext)
                    .load(userVo.getPhoto())
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(holder.civ_head);
             // An author name equal to the empty string is replaced by the default user name
             // resource.
             holder.tv_name.setText(userVo.getName().equals("") ?mContext.getString(R.string.default_user_name) :userVo.getName());

        } else {
            // Clearing the Glide request stops a load started for an earlier row from landing in
            // this recycled view after the placeholder is set.
            Glide.with(mContext).clear(holder.civ_head);
            holder.civ_head.setImageResource(R.mipmap.preload);
            holder.tv_name.setText("");
        }

        // Each bind replaces the listener and captures that bind's position. The callback field is
        // read at click time, so a null callback makes the tap do nothing.
        holder.ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickCallBack) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
        // Rows with no replies skip the layout manager and the request, and show no nested list.
        if(commentInfo.getAnswerCount()>0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.rv_data.setLayoutManager(layoutManager);
            // Each bind makes its own list and adapter, so a fetch result refreshes only the row
            // it was made for.
            List<CommentInfo> datas2 = new ArrayList<>();
            TeaComment2Adapter comment2Adapter = new TeaComment2Adapter(mContext,datas2);
            holder.rv_data.setAdapter(comment2Adapter);
            // Both ids become strings by concatenation. The fixed strings "20" and "1" are passed
            // with them unchanged.
            getComment2(commentInfo.getProductEvalId()+"",commentInfo.getId()+"",datas2,comment2Adapter);
        } else {
            // Detaching the adapter keeps a recycled row from showing replies that belong to the
            // comment it showed before.
            holder.rv_data.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_time,tv_descr,tv_reply_count;
        LinearLayout ll_reply;
        NoTouchRecyclerView rv_data;
        public ViewHolder(View itemView) {
            super(itemView);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_descr = itemView.findViewById(R.id.tv_descr);
            ll_reply = itemView.findViewById(R.id.ll_reply);
            tv_reply_count = itemView.findViewById(R.id.tv_reply_count);
            rv_data = itemView.findViewById(R.id.rv_data);
        }
    }

    /**
     * Rows bound earlier read this field when clicked, so replacing the callback affects them too.
     */
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
    /**
     * Requests the replies to one comment by its product evaluation id and comment id, both passed
     * as strings, into that row's list and adapter. Completion and failure do nothing, so after an
     * error the nested list keeps its current contents.
     */
    private void getComment2(String productEvalId,String evalAssessId,List<CommentInfo> datas2,TeaComment2Adapter comment2Adapter) {
        new NetworkSubscribe<>()
                .subscribe(NetworkManager.getInstance().getRetrofitRxJava().assessList(productEvalId, evalAssessId, "20", "1"),
                new ResponseListener<ResponseData<PageDataBean<CommentInfo>>>() {
                    @Override
                    public void Complete() {
                    }

                    @Override
                    public void Fail(ApiException error) {
                    }

                    @Override
                    public void Success(final ResponseData<PageDataBean<CommentInfo>> model) {
                        // Clearing first makes a repeated success replace the replies instead of
                        // appending to them.
                        datas2.clear();
                        // The reply list sits two levels down: the response data is a page bean
                        // whose own data is the list.
                        List<CommentInfo> commentInfoList = model.getData().getData();
                        datas2.addAll(commentInfoList);
                        // Only this row's nested adapter is refreshed, and the outer list is not
                        // notified.
                        comment2Adapter.notifyDataSetChanged();
                    }
                });
    }

}
