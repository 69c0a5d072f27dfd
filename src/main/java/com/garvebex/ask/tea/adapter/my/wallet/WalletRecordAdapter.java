/*
 * Shows withdrawal records in a RecyclerView, one row per WalletRecordInfo: amount, status text
 * and creation time. onCreateViewHolder inflates item_wallet_record, and the ViewHolder finds its
 * three views once. onBindViewHolder copies the entry at the row's position into them and maps the
 * numeric status to a label. A row tap is passed to ItemClickCallBack only if one has been set.
 */
package com.garvebex.ask.tea.adapter.my.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.WalletRecordInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 账单（提现记录）列表的Adapter
 */
public class WalletRecordAdapter extends RecyclerView.Adapter<WalletRecordAdapter.ViewHolder> {

    Context mContext;
    List<WalletRecordInfo> datas;

    /**
     * Stays null until setClickCallBack is called; a null value makes row taps do nothing.
     */
    ItemClickCallBack clickCallBack;

    public WalletRecordAdapter(Context mContext, List<WalletRecordInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * The listener looks this field up on each tap, so a callback set after binding still gets
     * later taps.
     */
    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row correct layout params without
        // adding it twice.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding happens only when getItemCount is above 0, which needs a non-null list, so
        // position is in range here.
        WalletRecordInfo info = datas.get(position);
        holder.tv_money.setText(info.getCashOut());
        // 0申请提现，1提现中，2已完成, as on the details screen. Any other status shows no text.
        int status = info.getStatus();
        if (status == 0) {
            holder.tv_status.setText("申请提现");
        } else if (status == 1) {
            holder.tv_status.setText("提现中");
        } else if (status == 2) {
            holder.tv_status.setText("已完成");
        } else {
            holder.tv_status.setText("");
        }
        holder.tv_time.setText(info.getCreateTime());

        // The listener is rebuilt on every bind, so a recycled row reports its new item's
        // position, e.g. position 4 calls onItemClick(4).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as zero rows.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_money, tv_status, tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The screen receives the position and reads the same list it passed in.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
}
