/*
 * Lists orders, each row showing the shop, the amount paid, a nested list of the order's tea items
 * and action buttons chosen by the order's status code. Taps on the row and on its three buttons
 * are passed with the row position to one ItemClickCallBack set through setClickCallBack; with
 * none set, taps do nothing. For status 1 a payment window of 15 minutes after the creation time
 * is checked twice: at bind time to pick the pay button's label, and at tap time to block payment
 * with a toast once it has passed. Each bind builds a fresh OrderTeaAdapter for the nested list.
 */
package com.garvebex.ask.tea.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dordabex.common.TimeUtils;
import com.dordabex.customize.NoTouchRecyclerView;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.OrderInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter{
    Context mContext;
    List<OrderInfo> datas;
    /**
     * Optional listener; every click handler checks it for null, so the list still shows without
     * one but ignores taps.
     */
    ItemClickCallBack clickCallBack;

    public OrderAdapter(Context context, List<OrderInfo> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order,
                parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderInfo orderInfo = datas.get(position);
        OrderInfo.ShopVoBean shopVo = orderInfo.getShopVo();
        List<OrderInfo.TasteVosBean> tasteVos = orderInfo.getTasteVos();
        if (shopVo != null){
            // Glide shows the preload image while loading and again if the trademark url fails.
            Glide.with(mContext).load(shopVo.getTrademark())
                    .placeholder(R.mipmap.preload)
                    .error(R.mipmap.preload)
                    .into(((OrderViewHolder)holder).civ_shop_head);
            ((OrderViewHolder)holder).tv_shop_name.setText(shopVo.getName());
        } else {
            // A recycled row shows no earlier order's shop.
            Glide.with(mContext).clear(((OrderViewHolder)holder).civ_shop_head);
            ((OrderViewHolder)holder).civ_shop_head.setImageResource(R.mipmap.preload);
            ((OrderViewHolder)holder).tv_shop_name.setText("");
        }

        ((OrderViewHolder)holder).tv_realPrice.setText("实付款："+orderInfo.getRealPrice());
        // A new layout manager and OrderTeaAdapter are attached on every bind, so the nested list
        // always shows this order's tasteVos, even when the holder last showed another order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ((OrderViewHolder)holder).rv_tea.setLayoutManager(linearLayoutManager);
        OrderTeaAdapter orderTeaAdapter = new OrderTeaAdapter(mContext, tasteVos);
        ((OrderViewHolder)holder).rv_tea.setAdapter(orderTeaAdapter);

        ((OrderViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners capture the position given to this bind, so callbacks receive the
                // index the row had when it was last bound.
                if (clickCallBack != null){
                    clickCallBack.onItemClick(position);
                }
            }
        });

        ((OrderViewHolder)holder).tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null){
                    // Rechecked at tap time because the row may have been bound before the
                    // deadline. The creation time is treated as milliseconds, as it is compared
                    // with System.currentTimeMillis(); a creation time of T gives a deadline of T
                    // + 900000, and a tap at T + 900001 shows the timeout toast instead of calling
                    // payClick.
                    long outTime = TimeUtils.getStringToTime(orderInfo.getCreateTime()) + 15 * 60 * 1000;
                    long currTime = System.currentTimeMillis();
                    if (currTime > outTime){
                        Toast.makeText(mContext,"订单已超时，请重新下单后再发起付款。", Toast.LENGTH_SHORT).show();
                    } else {
                        clickCallBack.payClick(position);
                    }
                }
            }
        });

        ((OrderViewHolder) holder).tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null){
                    clickCallBack.refundClick(position);
                }
            }
        });

        ((OrderViewHolder) holder).tv_otherOperations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null){
                    clickCallBack.otherOperationsClick(position);
                }
            }
        });

        // Each branch sets the visibility of tv_pay and tv_refund and the label of
        // tv_otherOperations, so a recycled row carries none of them over; tv_otherOperations
        // itself is never hidden here.
        int status = orderInfo.getStatus();
        // Only status 1 shows the pay button and only status 2 shows the refund button; any code
        // not listed falls to the last branch and gets the same 交易关闭 label as -1.
        if (status == -1){ // 交易关闭
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("交易关闭");
        } else if (status == 0){
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("取消订单");
        } else if (status == 1){ // 待付款，下单后15分钟内可支付
            // Same 15-minute window as the tap check. Using <= here and > there means a time
            // exactly at the deadline counts as payable in both, so the label reads 立即支付 exactly
            // when a tap at that moment would call payClick.
            long outTime =  TimeUtils.getStringToTime(orderInfo.getCreateTime()) + 15 * 60 * 1000;
            long currTime = System.currentTimeMillis();
            if (currTime <= outTime) {
                ((OrderViewHolder) holder).tv_pay.setText("立即支付");
            } else {
                ((OrderViewHolder) holder).tv_pay.setText("订单超时");
            }
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.VISIBLE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("取消订单");
        } else if (status == 2){ //待发货
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.VISIBLE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("提醒发货");
        } else if (status == 3){
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("确认收货");
        } else if (status == 4){
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("发布品测");
        } else if (status == 5){
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("已完成");
        } else if (status == 100){ // 退款中
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("退款中");
        } else if (status == 101){ // 退款不通过
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("退款不通过");
        } else if (status == 103){ // 退款成功
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("退款成功");
        } else {
            ((OrderViewHolder) holder).tv_pay.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_refund.setVisibility(View.GONE);
            ((OrderViewHolder) holder).tv_otherOperations.setText("交易关闭");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return datas != null ? datas.size() : 0;
    }


    /**
     * Looks up each row view once per inflated item so binding only sets content; rv_tea hosts the
     * nested tea list.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder{
        CircleImageView civ_shop_head;
        TextView tv_shop_name;
        NoTouchRecyclerView rv_tea;
        TextView tv_realPrice;
        TextView tv_otherOperations;
        TextView tv_pay;
        TextView tv_refund;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            civ_shop_head = itemView.findViewById(R.id.civ_shop_head);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            rv_tea = itemView.findViewById(R.id.rv_tea);
            tv_realPrice = itemView.findViewById(R.id.tv_realPrice);
            tv_otherOperations = itemView.findViewById(R.id.tv_otherOperations);
            tv_pay = itemView.findViewById(R.id.tv_pay);
            tv_refund = itemView.findViewById(R.id.tv_refund);

        }
    }

    /**
     * Each method receives the position captured at bind time; payClick is called only while the
     * 15-minute window is still open.
     */
    public interface ItemClickCallBack{
        void onItemClick(int position);
        void payClick(int position);
        void refundClick(int position);
        void otherOperationsClick(int position);

    }

}
