/*
 * Binds the tasting items of one order, each row showing a picture, a description and a line built
 * from shop name, package weight and quantity. ShopOrderAdapter creates a new instance of it each
 * time an order row is bound and passes that order's TasteVosBean list.
 */
package com.garvebex.ask.tea.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.network.entity.OrderInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class ShopOrderTeaAdapter extends RecyclerView.Adapter<ShopOrderTeaAdapter.ViewHolder> {

    Context mContext;
    List<OrderInfo.TasteVosBean> datas;

    public ShopOrderTeaAdapter(Context mContext, List<OrderInfo.TasteVosBean> datas){
        this.mContext=mContext;
        this.datas=datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_shop_order_tea,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderInfo.TasteVosBean tasteVosBean=datas.get(position);
        // A null TasteVoBean leaves the row in the reset state set just below.
        OrderInfo.TasteVosBean.TasteVoBean tasteVoBean=tasteVosBean.getTasteVo();
        // A reused row starts as a fresh one, for an item without pictures or tasting data.
        Glide.with(mContext).clear(holder.iv_pic);
        holder.iv_pic.setImageResource(R.mipmap.preload);
        holder.tv_name.setText("");
        holder.tv_count.setText("");
        if(tasteVoBean!=null){

            // pics may be a single URL or a list of URLs
            if (tasteVoBean.getPics()!=null) {
                // A String is used as the URL itself; a List contributes only its first entry, and
                // any other type keeps the preload image.
                if (tasteVoBean.getPics() instanceof String) {
                    String url = (String) tasteVoBean.getPics();
                    // preload serves both as the placeholder while loading and as the error image,
                    // so a failed URL looks the same as one still loading.
                    Glide.with(mContext).load(url).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(holder.iv_pic);
                } else if (tasteVoBean.getPics() instanceof List) {
                    List<String> urls = ((List<String>) tasteVoBean.getPics());
                    Glide.with(mContext).load(urls.get(0)).placeholder(R.mipmap.preload).error(R.mipmap.preload).into(holder.iv_pic);
                }
            }

            holder.tv_name.setText(tasteVoBean.getDescr());

            // With shop name A, count 50 and tasteTotal 2 the line reads A·品鉴装50g·数量x2; count
            // comes from the inner bean, quantity from the outer one.
            holder.tv_count.setText(tasteVoBean.getShopName()+"·品鉴装"+tasteVoBean.getCount()+"g·数量x"+tasteVosBean.getTasteTotal());

        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, which covers orders without tasting items.
        return datas!=null?datas.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_pic;
        TextView tv_name;
        TextView tv_count;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic=itemView.findViewById(R.id.iv_pic);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_count=itemView.findViewById(R.id.tv_count);
        }
    }
}
