/*
 * Binds the tea items of one order into rows of picture, name, a size-and-quantity line, a
 * struck-through price and a deposit. OrderAdapter creates it for each order row with that order's
 * tasteVos list, and each row reads its details from the item's nested TasteVoBean. The picture
 * field has no fixed type and is reduced to one url string when the row is bound.
 */
package com.garvebex.ask.tea.adapter.order;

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
import com.dordabex.network.entity.OrderInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class OrderTeaAdapter extends RecyclerView.Adapter<OrderTeaAdapter.ViewHolder>{
     Context mContext;
     List<OrderInfo.TasteVosBean> datas;

    public OrderTeaAdapter(Context mContext, List<OrderInfo.TasteVosBean> datas){
        this.mContext = mContext;
        this.datas =datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_tea, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderInfo.TasteVosBean tasteVosBean = datas.get(position);
        OrderInfo.TasteVosBean.TasteVoBean tasteVo = tasteVosBean.getTasteVo();
        // When tasteVo is null, no view in the row is set.
        if (tasteVo != null){
            // pics may be a single url or a list of urls
            if (tasteVo.getPics() != null){
                // pics has no fixed type. A String is loaded directly, while for a non-empty List
                // the first element is loaded and must be a String. Anything else leaves iv_pic
                // untouched.
                if (tasteVo.getPics() instanceof String){
                    String pics = (String) tasteVo.getPics();
                    Glide.with(mContext).load(pics)
                            .placeholder(R.mipmap.preload)
                            .error(R.mipmap.preload)
                            .into(holder.iv_pic);
                } else if (tasteVo.getPics() instanceof List && !((List) tasteVo.getPics()).isEmpty()){
                    List pics = (List) tasteVo.getPics();
                    Glide.with(mContext).load((String) pics.get(0))
                            .placeholder(R.mipmap.preload)
                            .error(R.mipmap.preload)
                            .into(holder.iv_pic);
                }
            }
            holder.tv_name.setText(tasteVo.getName());
            // Example: shop name "A", count 50 and tasteTotal 2 give "A·品鉴装50g·数量x2", i.e. the
            // shop, a 50 g tasting pack and quantity 2.
            holder.tv_count.setText(tasteVo.getShopName()+"·品鉴装"+tasteVo.getCount()+"g·数量x"+tasteVosBean.getTasteTotal());
            holder.tv_price.setText("￥"+tasteVo.getPrice());
            // STRIKE_THRU_TEXT_FLAG makes the paint draw a line through the price text.
            holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The deposit is shown with a "押金：￥" (deposit) prefix, next to the struck-through
            // price.
            holder.tv_deposit.setText("押金：￥"+tasteVo.getDeposit());
        }
    }

    @Override
    public int getItemCount() {
        // OrderAdapter passes getTasteVos() as it is, so a null list here shows no tea rows.
        return datas != null ? datas.size() : 0;
    }

    /**
     * Looks up the picture, name, count, price and deposit views once per inflated item.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_count;
        TextView tv_price;
        TextView tv_deposit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_deposit = itemView.findViewById(R.id.tv_deposit);
        }
    }

}
