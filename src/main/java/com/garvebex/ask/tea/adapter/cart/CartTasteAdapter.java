/*
 * Shows one shop's tastes in the cart with a select icon each, drawing the icon from the taste's
 * string flag, "" for not chosen and anything else for chosen. A click toggles the flag between ""
 * and "1", redraws just that icon and calls ItemClickCallBack.onChoosed, which CartShopAdapter
 * uses to recompute the shop flag. The list is the shop's own taste list, so flag changes made by
 * the shop row show here when it rebinds this adapter.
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
import com.dordabex.network.entity.CartInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class CartTasteAdapter extends RecyclerView.Adapter<CartTasteAdapter.ViewHolder> {
    Context mContext;
    /**
     * The owning shop's taste list, shared by reference so both adapters read and write the same
     * flags.
     */
    List<CartInfo.TasteListBean> datas;
    ItemClickCallBack clickCallBack;
    public CartTasteAdapter(Context context, List<CartInfo.TasteListBean> data) {
        this.mContext = context;
        this.datas = data;
    }

    /**
     * Until a callback is set, icon clicks do nothing at all.
     */
    public void setClickCallBack(ItemClickCallBack itemClickCallBack) {
        clickCallBack = itemClickCallBack;
    }

    @NonNull
    @Override
    public CartTasteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cart_taste, parent, false);
        return new CartTasteAdapter.ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull CartTasteAdapter.ViewHolder holder, int position) {
        CartInfo.TasteListBean tasteListBean = datas.get(position);
        CartInfo.TasteListBean.TasteDetailBean tasteDetailBean = tasteListBean.getTasteDetail();

        // A picture is loaded only when one exists; otherwise iv_pic is left as it is.
        if (tasteDetailBean.getPics() != null && tasteDetailBean.getPics().size() > 0) {
            Glide.with(mContext).load(tasteDetailBean.getPics().get(0)).placeholder(R.mipmap.preload).error(R.mipmap.preload)
                    .into(holder.iv_pic);
        }
        holder.tv_name.setText(tasteDetailBean.getDescr());
        // Unlike the submit rows, the taste total is printed as returned, with no default.
        holder.tv_count.setText(tasteDetailBean.getShopName() + "·品鉴装" + tasteDetailBean.getCount() + "g" +
                "·数量x" + tasteListBean.getTasteTotal());
        holder.tv_money.setText("￥" + tasteDetailBean.getPrice());
        holder.tv_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        //判断选择
        if (tasteListBean.getChoosed().equals("")) {
            holder.iv_choose_taste.setImageResource(R.mipmap.ic_login_not_select);
        } else {
            holder.iv_choose_taste.setImageResource(R.mipmap.ic_login_select_black);
        }
        holder.iv_choose_taste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    if (tasteListBean.getChoosed().equals("")) {
                        holder.iv_choose_taste.setImageResource(R.mipmap.ic_login_select_black);
                        // Only "1" is written, the value CartShopAdapter counts when it decides
                        // whether all tastes are chosen.
                        tasteListBean.setChoosed("1");
                    } else {
                        holder.iv_choose_taste.setImageResource(R.mipmap.ic_login_not_select);
                        tasteListBean.setChoosed("");
                    }
                    // Runs after the flag is written, so the shop row counts the new value.
                    clickCallBack.onChoosed();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pic, iv_choose_taste;
        public TextView tv_name, tv_count, tv_money;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_choose_taste = itemView.findViewById(R.id.iv_choose_taste);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }

    public interface ItemClickCallBack {
        void onChoosed();
    }
}
