/*
 * Shows the tastes of one shop on the order-confirmation screen as read-only rows: the first
 * picture, the description, a line joining shop name, pack weight in grams and quantity, and the
 * price drawn struck through.
 */
package com.garvebex.ask.tea.adapter.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.entity.CartSubmitBean;

import java.util.List;

public class CartSubmitTasteAdapter extends RecyclerView.Adapter<CartSubmitTasteAdapter.ViewHolder> {
    Context mContext;
    List<CartSubmitBean.TasteInfo> datas;

    public CartSubmitTasteAdapter(Context context, List<CartSubmitBean.TasteInfo> data) {
        this.mContext = context;
        this.datas = data;
    }

    @NonNull
    @Override
    public CartSubmitTasteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cart_submit_taste, parent, false);
        return new CartSubmitTasteAdapter.ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull CartSubmitTasteAdapter.ViewHolder holder, int position) {
        CartSubmitBean.TasteInfo info = datas.get(position);

        // get(0) needs the picture list to hold at least one entry.
        Glide.with(mContext).load(info.getPics().get(0)).placeholder(R.mipmap.preload).error(R.mipmap.preload)
                .into(holder.iv_pic);
        holder.tv_name.setText(info.getDesc());
        // Example: shop "A", count 50 and a null taste total give "A·品鉴装50g·数量x1"; a null quantity
        // is shown as 1.
        holder.tv_count.setText(info.getShopName() + "·品鉴装" + info.getCount() + "g" +
                "·数量x" + (info.getTasteTotal() == null ? 1 : info.getTasteTotal()));
        holder.tv_money.setText("￥" + info.getPrice());
        // setFlags replaces the paint's whole flag set with strike-through rather than adding it
        // to the existing flags.
        holder.tv_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pic;
        public TextView tv_name, tv_count, tv_money;

        /**
         * Looks up the row's views once when the row is inflated.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }
}
