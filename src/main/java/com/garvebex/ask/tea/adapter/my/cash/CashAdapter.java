/*
 * Shows withdrawal accounts in a RecyclerView, one row per AccountInfo. onCreateViewHolder
 * inflates item_cash, and each ViewHolder looks up its three text views once. onBindViewHolder
 * fills those views from the list entry at the row's position and turns a row tap into a call on
 * ItemClickCallBack when one is set. The list is held by reference, so changes to it show only
 * after the adapter is notified.
 */
package com.garvebex.ask.tea.adapter.my.cash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.AccountInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 提现账户列表的Adapter
 */
public class CashAdapter extends RecyclerView.Adapter<CashAdapter.ViewHolder> {

    Context mContext;
    List<AccountInfo> datas;

    /**
     * Null until setClickCallBack is called, and taps are ignored until then.
     */
    ItemClickCallBack clickCallBack;

    public CashAdapter(Context mContext, List<AccountInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * Can be set or replaced at any time, even after rows are bound, because each row listener
     * reads the field when it is tapped.
     */
    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cash, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so binding runs only with a non-null list and an
        // in-range position.
        AccountInfo info = datas.get(position);
        // 1支付宝，2微信，3银行卡. Any other code shows no type name.
        String cashOutType = info.getCashOutType();
        if ("1".equals(cashOutType)) {
            holder.tv_type.setText("支付宝");
        } else if ("2".equals(cashOutType)) {
            holder.tv_type.setText("微信");
        } else if ("3".equals(cashOutType)) {
            holder.tv_type.setText("银行卡");
        } else {
            holder.tv_type.setText("");
        }
        holder.tv_accountName.setText(info.getAccountName());
        holder.tv_accountCode.setText(info.getAccountCode());

        // Each bind replaces the listener left by the row's previous item and passes this bind's
        // position, so a tap on the third row calls onItemClick(2).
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
        // A null list is shown as empty rather than failing.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_type, tv_accountName, tv_accountCode;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_accountName = itemView.findViewById(R.id.tv_accountName);
            tv_accountCode = itemView.findViewById(R.id.tv_accountCode);
        }
    }

    /**
     * Implemented by the screen, which gets the adapter position as an index into the same list
     * given to the constructor.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
}
