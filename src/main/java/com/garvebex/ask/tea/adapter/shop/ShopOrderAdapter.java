/*
 * Lists a merchant's orders. Each row shows the creation time, the paid price and a status label,
 * and nests a second RecyclerView driven by ShopOrderTeaAdapter for the order's tasting items. The
 * order's numeric status picks the label, the text, colour and background of the single operation
 * button, and whether that button or the pair of refund buttons is visible. Row, operation and
 * refund taps are not acted on here. They are forwarded, with the position the row was bound at,
 * to the ItemClickCallBack the owner sets.
 */
package com.garvebex.ask.tea.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.customize.NoTouchRecyclerView;
import com.dordabex.network.entity.OrderInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 商家端订单Adatper
 */
public class ShopOrderAdapter extends RecyclerView.Adapter<ShopOrderAdapter.OrderViewHolder> {

    Context mContext;
    List<OrderInfo> datas;

    /**
     * Optional; every listener checks it for null, so clicks are dropped until setClickCallBack is
     * called.
     */
    ItemClickCallBack clickCallBack;

    public ShopOrderAdapter(Context mContext, List<OrderInfo> datas){
        this.mContext=mContext;
        this.datas=datas;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack){
        this.clickCallBack=clickCallBack;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view= LayoutInflater.from(mContext).inflate(R.layout.item_shop_order,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        // The bound position indexes straight into datas, so the list held here must match what
        // the adapter was last notified about.
        OrderInfo orderInfo=datas.get(position);
        holder.tv_orderCreateTime.setText(orderInfo.getCreateTime());
        // The price is appended exactly as getRealPrice returns it, with no formatting here.
        holder.tv_realPrice.setText("实付款："+orderInfo.getRealPrice());
        // Every branch sets the same views (label, operation text, text colour, background and the
        // three visibilities) because holders are reused; a branch that skipped one would keep
        // another order's state. Codes -1, 0, 1, 3 and 103 give a 详情 button with black text on
        // btn_black_bg. Codes 2, 4 and 5 give white text on a black fill. Codes 100 and 101 hide
        // the operation button and show the two refund buttons.
        if(orderInfo.getStatus()==-1){ // 已取消
            holder.tv_orderStatus.setText("已取消");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==0){ // 新订单
            holder.tv_orderStatus.setText("新订单");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else  if(orderInfo.getStatus()==1){ // 待付款
            holder.tv_orderStatus.setText("待付款");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==2){// 待发货
            holder.tv_orderStatus.setText("待发货");
            // setBackgroundColor replaces any btn_black_bg drawable a reused holder carries, so
            // the filled and outline styles can alternate on the same view.
            holder.tv_orderOperation.setText("发货");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_orderOperation.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==3){ // 已发货
            holder.tv_orderStatus.setText("已发货");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==4){// 待品测
            holder.tv_orderStatus.setText("待品测");
            holder.tv_orderOperation.setText("提醒品测");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_orderOperation.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==5){ // 已完成
            holder.tv_orderStatus.setText("已完成");
            holder.tv_orderOperation.setText("立即提现");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_orderOperation.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }else if(orderInfo.getStatus()==100){// 退款申请
            holder.tv_orderStatus.setText("退款申请");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.GONE);
            holder.tv_refund_yes.setVisibility(View.VISIBLE);
            holder.tv_refund_no.setVisibility(View.VISIBLE);
        }else if(orderInfo.getStatus()==101){ // 退款失败
            holder.tv_orderStatus.setText("退款失败");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.GONE);
            holder.tv_refund_yes.setVisibility(View.VISIBLE);
            holder.tv_refund_no.setVisibility(View.VISIBLE);
        }else if(orderInfo.getStatus()==103){ // 退款成功
            holder.tv_orderStatus.setText("退款成功");
            holder.tv_orderOperation.setText("详情");
            holder.tv_orderOperation.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_orderOperation.setBackgroundResource(R.drawable.btn_black_bg);
            holder.tv_orderOperation.setVisibility(View.VISIBLE);
            holder.tv_refund_yes.setVisibility(View.GONE);
            holder.tv_refund_no.setVisibility(View.GONE);
        }

        // May be null; ShopOrderTeaAdapter treats a null list as zero rows.
        List<OrderInfo.TasteVosBean> tasteVosBeans=orderInfo.getTasteVos();

        // A new layout manager and nested adapter are built on every bind, so the inner list shows
        // the current order's tasting items and not those of the order the holder showed before.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.rv_tea.setLayoutManager(linearLayoutManager);
        ShopOrderTeaAdapter shopOrderTeaAdapter=new ShopOrderTeaAdapter(mContext,tasteVosBeans);
        holder.rv_tea.setAdapter(shopOrderTeaAdapter);

        // position is captured when the row is bound; the callbacks receive that value, not a
        // position looked up at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });

        // The same callback fires whatever the button reads, so the receiver must check the
        // order's status at that position to tell the actions apart.
        holder.tv_orderOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.operationClick(position);
                }
            }
        });

        // Accept and reject share refundClick and differ only by the type string: "1" here for
        // tv_refund_yes, "0" below for tv_refund_no.
        holder.tv_refund_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.refundClick(position,"1");
                }
            }
        });

        holder.tv_refund_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.refundClick(position,"0");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas!=null?datas.size():0;
    }

    /**
     * Looks up the views of item_shop_order once per holder, so later binds need no findViewById
     * calls.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        NoTouchRecyclerView rv_tea;
        TextView tv_realPrice;
        TextView tv_orderCreateTime;
        TextView tv_orderStatus;
        TextView tv_orderOperation;
        TextView tv_refund_no;
        TextView tv_refund_yes;


        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_tea=itemView.findViewById(R.id.rv_tea);
            tv_realPrice=itemView.findViewById(R.id.tv_realPrice);
            tv_orderCreateTime=itemView.findViewById(R.id.tv_orderCreateTime);
            tv_orderStatus=itemView.findViewById(R.id.tv_orderStatus);
            tv_orderOperation=itemView.findViewById(R.id.tv_orderOperation);
            tv_refund_no=itemView.findViewById(R.id.tv_refund_no);
            tv_refund_yes=itemView.findViewById(R.id.tv_refund_yes);
        }
    }

    /**
     * Implementers receive adapter positions only; refundClick's type is the string "1" or "0"
     * from the two refund buttons.
     */
    public interface ItemClickCallBack{
        void onItemClick(int position);
        void operationClick(int position);
        void refundClick(int position,String type);
    }
}
