/*
 * Shows a tracking timeline of LogisticsInfo.DataBean rows in a RecyclerView, where list order
 * decides which row is drawn as the current step. onBindViewHolder styles each row by position:
 * row 0 gets red text and a red dot with the segment above it hidden, the last row hides the
 * segment below it, and every other row is gray. A row whose text contains a phone number gets a
 * blue clickable span from updateSpan, which opens a confirm dialog and then the dialer. A status
 * label is shown only where it differs from the row above, compared through the field
 * previousStatus.
 */
package com.garvebex.ask.tea.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.DisplayUtils;
import com.dordabex.customize.dialog.AlertDialog;
import com.dordabex.network.entity.LogisticsInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * The list is kept by reference as passed in, so changes made to it elsewhere show up only after
 * the adapter is notified through the usual RecyclerView notify calls.
 */
public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.ViewHolder> {
    Context mContext;
    List<LogisticsInfo.DataBean> datas;

    /**
     * Compared with the position, not with a view type: the row at position 0 is the one styled as
     * the current step.
     */
    int TYPE_CURR = 0;
    /**
     * Holds the status of the row above the one being bound, empty for the first row, so the first
     * row always shows its status.
     */
    String previousStatus = "";

    public LogisticsAdapter(Context mContext, List<LogisticsInfo.DataBean> datas){
        this.mContext = mContext;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_logistics, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both branches set every styled view (line above, three text colors, dot), so a recycled
        // holder never keeps the other branch's look.
        if (position == TYPE_CURR){
            holder.time_line_view0.setVisibility(View.INVISIBLE);
            holder.tv_accept_station.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_accept_time.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_accept_status.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.dot_iv.setImageResource(R.drawable.circle_red_bg);
        } else {
            holder.time_line_view0.setVisibility(View.VISIBLE);
            holder.tv_accept_station.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tv_accept_time.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tv_accept_status.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.dot_iv.setImageResource(R.drawable.circle_gray_bg);
        }

        // Stops the line below the dot on the last row; in a one-item list position 0 is both
        // first and last, so both segments are hidden.
        if (position == datas.size() -1){
            holder.time_line_view.setVisibility(View.INVISIBLE);
        } else {
            holder.time_line_view.setVisibility(View.VISIBLE);
        }

        LogisticsInfo.DataBean dataBean = datas.get(position);
        String context = dataBean.getContext();
        // Only a non-empty result turns the text into a span; null and empty both fall back to
        // plain text.
        String phone = DisplayUtils.getPhone(context);
        if (TextUtils.isEmpty(phone)){
            holder.tv_accept_station.setText(context);
        } else {
            updateSpan(holder.tv_accept_station, context, phone);
        }
        holder.tv_accept_time.setText(dataBean.getTime());

        String status = dataBean.getStatus();
        // A status is shown only on the first of a run of rows with the same status. It is
        // compared with the row above, so the order in which rows are bound does not matter.
        previousStatus = position > 0 ? datas.get(position - 1).getStatus() : "";
        // Example: statuses A, A, B show a label on rows 0 and 2 only; row 1 is set to GONE, so it
        // takes no space in the layout.
        if (previousStatus.equals(status)){
            holder.tv_accept_status.setText("");
            holder.tv_accept_status.setVisibility(View.GONE);
        } else {
            holder.tv_accept_status.setText(dataBean.getStatus());
            holder.tv_accept_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty timeline instead of an exception in RecyclerView's count
        // query.
        return datas != null ? datas.size() : 0;
    }

    /**
     * Wraps the whole message in a SpannableStringBuilder and marks the first occurrence of phone
     * from start to start + length; e.g. message "call 123 now" with phone "123" gives start 5 and
     * end 8, so only "123" becomes clickable and blue.
     */
    public void updateSpan(TextView tv, String message, String phone){
        int start = message.indexOf(phone);
        int end = message.indexOf(phone) + phone.length();
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(message);
        ClickableSpan clickSpan = new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget) {
                // A tap on the number asks for confirmation first (title "call", buttons cancel
                // and confirm); only the confirm button builds the dial intent.
                new AlertDialog(mContext).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle("拨打电话").setMsg(phone)
                        .setNegativeButton("取消", R.color.gray,null)
                        .setPositiveButton("确认", R.color.black,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the number filled in; the user
                                // still has to place the call.
                                Intent  intent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + phone));
                                // NEW_TASK lets startActivity work even when mContext is not an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        }).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link styling; the underline is then switched off, and
                // the color comes from the ForegroundColorSpan set below.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//取消下划线
            }
        };
        //设置文字的单击事件
        style.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // number would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击高亮色为透明
        tv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        tv.setText(style);
    }

    /**
     * Looks up each row view once per inflated item; time_line_view0 is the segment hidden on the
     * first row and time_line_view the one hidden on the last.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView dot_iv;
        TextView tv_accept_station;
        TextView tv_accept_time;
        TextView tv_accept_status;
        View time_line_view;
        View time_line_view0;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dot_iv = itemView.findViewById(R.id.dot_iv);
            tv_accept_station = itemView.findViewById(R.id.tv_accept_station);
            tv_accept_time = itemView.findViewById(R.id.tv_accept_time);
            tv_accept_status = itemView.findViewById(R.id.tv_accept_status);
            time_line_view = itemView.findViewById(R.id.time_line_view);
            time_line_view0 = itemView.findViewById(R.id.time_line_view0);
        }
    }
}
