/*
 * Shows one order-confirmation row per shop with its logo, name, a nested CartSubmitTasteAdapter
 * list of the chosen tastes, and two totals worked out from those tastes. Deposit is the sum over
 * all tastes and postage is the single largest taste postage; both are parsed with
 * DisplayUtils.formatDoule and printed through formatMoney behind a "￥" sign. Rows are
 * display-only, with no click handling.
 */
package com.garvebex.ask.tea.adapter.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.DisplayUtils;
import com.dordabex.customize.image.CircleImageView;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.entity.CartSubmitBean;

import java.util.List;

public class CartSubmitAdapter extends RecyclerView.Adapter<CartSubmitAdapter.ViewHolder> {
    Context mContext;
    List<CartSubmitBean> datas;

    public CartSubmitAdapter(Context context, List<CartSubmitBean> data) {
        this.mContext = context;
        this.datas = data;
    }

    @NonNull
    @Override
    public CartSubmitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cart_submit, parent, false);
        return new CartSubmitAdapter.ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull CartSubmitAdapter.ViewHolder holder, int position) {
        CartSubmitBean bean = datas.get(position);
        holder.tv_shop_name.setText(bean.getShopName());
        Glide.with(mContext).load(bean.getTrademark()).placeholder(R.mipmap.preload).error(R.mipmap.preload)
                .into(holder.civ_shop_head);
        List<CartSubmitBean.TasteInfo> tasteInfoList = bean.getTasteInfoList();
        // The nested list and the totals are set only when the shop has at least one taste.
        if (tasteInfoList.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            holder.rv_taste.setLayoutManager(layoutManager);
            CartSubmitTasteAdapter tasteAdapter = new CartSubmitTasteAdapter(mContext, tasteInfoList);
            holder.rv_taste.setAdapter(tasteAdapter);

            // Example: tastes with deposits 10 and 15.5 and postage 8 and 12 give a deposit of
            // 25.5 and a postage of 12, not 20, because postage keeps the maximum rather than
            // adding up.
            double deposit = 0.0;
            double postage = 0;
            for (CartSubmitBean.TasteInfo info : tasteInfoList) {
                double itemDeposit = DisplayUtils.formatDoule(info.getDeposit());
                double itemPostage = DisplayUtils.formatDoule(info.getPostage());
                deposit += itemDeposit;
                // Starting from 0, the running maximum only grows; with every postage 0 the result
                // stays 0.
                if (postage <= itemPostage) {
                    postage = itemPostage;
                }
            }
            // deposit + "" turns the double into its decimal text, e.g. 25.5 becomes "25.5", which
            // formatMoney then formats.
            holder.tv_deposit.setText("￥" + DisplayUtils.formatMoney(deposit + ""));
            holder.tv_postage.setText("￥" + DisplayUtils.formatMoney(postage + ""));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rv_taste;
        public CircleImageView civ_shop_head;
        public TextView tv_shop_name, tv_deposit, tv_postage;
        public EditText et_order_remarks;

        /**
         * Looks up the row's views once when the row is inflated.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            civ_shop_head = itemView.findViewById(R.id.civ_shop_head);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            rv_taste = itemView.findViewById(R.id.rv_taste);
            tv_deposit = itemView.findViewById(R.id.tv_deposit);
            tv_postage = itemView.findViewById(R.id.tv_postage);
            et_order_remarks = itemView.findViewById(R.id.et_order_remarks);
        }
    }
}
