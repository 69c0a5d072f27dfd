/*
 * Shows one cart row per shop, each holding a nested CartTasteAdapter list of that shop's tastes,
 * and keeps a selection flag on the shop and on each taste in step. Flags are strings, "" for not
 * chosen and "1" for chosen, stored on the CartInfo and TasteListBean objects of the caller's
 * list. A taste click makes the shop recompute its flag from all its tastes, a shop icon click
 * pushes its new flag down to every taste, and setChoosed overwrites all flags at once. After a
 * click-driven change the registered ItemClickCallBack.onChoosed is called.
 */
package com.garvebex.ask.tea.adapter.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.CartInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class CartShopAdapter extends RecyclerView.Adapter<CartShopAdapter.ViewHolder> {
    Context mContext;
    /**
     * The caller's shop list, kept by reference; flags are written straight into its entries, so
     * the caller sees every selection change.
     */
    List<CartInfo> datas;
    ItemClickCallBack clickCallBack;
    /**
     * Adapter-wide select-all flag. "" clears every shop; any other value selects every shop. It
     * is applied to the flags once, by setChoosed.
     */
    String choosed = "";
    public CartShopAdapter(Context context, List<CartInfo> data) {
        this.mContext = context;
        this.datas = data;
    }

    /**
     * Until this is set, shop icon clicks do nothing and a taste click changes only that taste,
     * leaving the shop flag and icon as they were.
     */
    public void setClickCallBack(ItemClickCallBack itemClickCallBack) {
        clickCallBack = itemClickCallBack;
    }

    /**
     * Sets every shop flag and all their taste flags to this value, so choices made item by item
     * before are overwritten, then rebinds every row.
     */
    public void setChoosed(String str) {
        choosed = str;
        for (CartInfo cartInfo : datas) {
            cartInfo.setChoosed(choosed);
            for (CartInfo.TasteListBean bean : cartInfo.getTasteList()) {
                bean.setChoosed(choosed);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CartShopAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cart_shop, parent, false);
        return new CartShopAdapter.ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull CartShopAdapter.ViewHolder holder, int position) {
        CartInfo cartInfo = datas.get(position);
        List<CartInfo.TasteListBean> tasteList = cartInfo.getTasteList();
        // A shop whose taste list is empty gets no header, nested list or click listener.
        if (tasteList.size() > 0) {
            // Logo and shop name are read from the first taste's detail, which is why the row is
            // only bound when at least one taste exists.
            CartInfo.TasteListBean.TasteDetailBean tasteDetailBean = tasteList.get(0).getTasteDetail();
            Glide.with(mContext).load(tasteDetailBean.getTrademark()).placeholder(R.mipmap.preload).error(R.mipmap.preload)
                    .into(holder.civ_shop_head);
            holder.tv_shop_name.setText(tasteDetailBean.getShopName());


            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            holder.rv_taste.setLayoutManager(layoutManager);
            // The nested adapter wraps the same tasteList object, so flags it toggles land in this
            // shop's CartInfo and the shop-level loops below see them.
            CartTasteAdapter tasteAdapter = new CartTasteAdapter(mContext, tasteList);
            holder.rv_taste.setAdapter(tasteAdapter);
            tasteAdapter.setClickCallBack(new CartTasteAdapter.ItemClickCallBack() {
                @Override
                public void onChoosed() {
                    if (clickCallBack != null) {
                        // The shop icon and flag show selected only when every taste is "1", e.g.
                        // 3 of 3; 2 of 3 shows unselected.
                        int count = tasteList.size();
                        int select = 0;
                        for (CartInfo.TasteListBean bean : tasteList) {
                            if (bean.getChoosed().equals("1")) {
                                select++;
                            }
                        }
                        if (count == select) {
                            holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_select_black);
                            cartInfo.setChoosed("1");
                        } else {
                            holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_not_select);
                            cartInfo.setChoosed("");
                        }
                        // Called after the shop flag is updated, so the host reads a state where
                        // shop and taste flags already agree.
                        clickCallBack.onChoosed();
                    }
                }
            });
            // Each bind shows the shop flag as it is, so choices made item by item are kept when
            // the row is bound again.
            if (cartInfo.getChoosed().equals("")) {
                holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_not_select);
            } else {
                holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_select_black);
            }
            holder.iv_choose_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallBack != null) {
                        // Toggles from the shop's own flag, which taste clicks keep in step, then
                        // pushes the result to every taste.
                        if (cartInfo.getChoosed().equals("")) {
                            //子类全选
                            holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_select_black);
                            cartInfo.setChoosed("1");
                            List<CartInfo.TasteListBean> list = cartInfo.getTasteList();
                            for (CartInfo.TasteListBean bean: list) {
                                bean.setChoosed("1");
                            }
                            // The taste rows draw their icons from their flags at bind time, so
                            // they must be rebound to show the flags just written.
                            tasteAdapter.notifyDataSetChanged();
                        } else {
                            //子类全不选
                            holder.iv_choose_shop.setImageResource(R.mipmap.ic_login_not_select);
                            cartInfo.setChoosed("");
                            List<CartInfo.TasteListBean> list = cartInfo.getTasteList();
                            for (CartInfo.TasteListBean bean: list) {
                                bean.setChoosed("");
                            }
                            tasteAdapter.notifyDataSetChanged();
                        }
                        clickCallBack.onChoosed();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return datas != null ? datas.size() : 0;
    }

    /**
     * Looks up the row's views once when the row is inflated, so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rv_taste;
        public CircleImageView civ_shop_head;
        public TextView tv_shop_name;
        public ImageView iv_choose_shop;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_choose_shop = itemView.findViewById(R.id.iv_choose_shop);
            civ_shop_head = itemView.findViewById(R.id.civ_shop_head);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            rv_taste = itemView.findViewById(R.id.rv_taste);
        }
    }

    /**
     * onChoosed fires after a shop or taste click has changed flags; setChoosed changes flags
     * without calling it.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);
        void onChoosed();
    }
}
