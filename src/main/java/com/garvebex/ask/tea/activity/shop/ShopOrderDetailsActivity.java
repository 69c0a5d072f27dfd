/*
 * Shows one shop order, fetched from the server by the int "id" extra, and lets the shop act on
 * it. start binds the views and attaches a vertical list whose adapter shares the datas list, then
 * calls getOrder. getOrder's success callback stores orderInfo, and setOrderData fills every view
 * from it. The action button branches on the order status, and the two refund buttons post a
 * decision through orderRefunDeal, which calls getOrder again on success so the screen shows the
 * new status. Clicks read orderInfo, so they depend on a successful getOrder having run first.
 */
package com.garvebex.ask.tea.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.adapter.shop.ShopOrderTeaAdapter;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class ShopOrderDetailsActivity extends BaseTitleActivity {

    TextView tv_orderStatus;
    TextView tv_orderOperation;

    TextView tv_refund_no;
    TextView tv_refund_yes;

    TextView tv_name;
    TextView tv_mobile;
    TextView tv_address;

    TextView tv_deposit;
    TextView tv_postage;
    TextView tv_realPrice;

    TextView tv_orderRemarks;

    TextView tv_orderCode;
    TextView tv_orderCreateTime;
    TextView tv_orderPayTime;

    RecyclerView rv_data;
    ShopOrderTeaAdapter teaAdapter;

    /**
     * Handed to ShopOrderTeaAdapter in start. setOrderData refills it in place instead of
     * replacing it, so the adapter keeps reading this same instance.
     */
    List<OrderInfo.TasteVosBean> datas = new ArrayList<>();

    /**
     * Order id from the launching intent. It is 0 when the "id" extra is absent, and it is sent to
     * shopOrder as a string.
     */
    int id;
    /**
     * Last order loaded by getOrder. It is null until the first successful response and is
     * replaced on every reload.
     */
    OrderInfo orderInfo;

    @Override
    public int setContainsLayout() {
        return R.layout.act_shop_order_details;
    }

    @Override
    public void start() {
        setTitle("订单详情");

        tv_orderStatus = findViewById(R.id.tv_orderStatus);

        tv_orderOperation = findViewById(R.id.tv_orderOperation);
        tv_orderOperation.setOnClickListener(this);

        tv_refund_no = findViewById(R.id.tv_refund_no);
        tv_refund_no.setOnClickListener(this);
        tv_refund_yes = findViewById(R.id.tv_refund_yes);
        tv_refund_yes.setOnClickListener(this);

        tv_name = findViewById(R.id.tv_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_address = findViewById(R.id.tv_address);

        tv_deposit = findViewById(R.id.tv_deposit);
        tv_postage = findViewById(R.id.tv_postage);
        tv_realPrice = findViewById(R.id.tv_realPrice);

        tv_orderRemarks = findViewById(R.id.tv_orderRemarks);

        tv_orderCode = findViewById(R.id.tv_orderCode);
        tv_orderCreateTime = findViewById(R.id.tv_orderCreateTime);
        tv_orderPayTime = findViewById(R.id.tv_orderPayTime);

        rv_data = findViewById(R.id.rv_data);
        LinearLayoutManager teaLayoutManager = new LinearLayoutManager(this);
        teaLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data.setLayoutManager(teaLayoutManager);
        teaAdapter = new ShopOrderTeaAdapter(this, datas);
        rv_data.setAdapter(teaAdapter);

        // The id must be read before getOrder, because getOrder builds its request from this
        // field.
        id = getIntent().getIntExtra("id", 0);
        getOrder();
    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs first; the branches below then dispatch on the clicked
        // view's id.
        super.onClick(v);
        if(v.getId() == R.id.tv_orderOperation){// 待发货: 发货; 待品测: 提醒品测; 已完成: 立即提现
            // Uses the same status codes as setOrderData. Status 2 opens
            // ShippingInformationActivity with the order id and code as strings, 4 only shows a
            // toast, and 5 opens ShopWalletActivity for the order's shop id. Any other status does
            // nothing.
            int status = orderInfo.getStatus();
            if(status == 2){
                Intent intent = new Intent(this, ShippingInformationActivity.class);
                intent.putExtra("orderId", orderInfo.getId()+"");
                intent.putExtra("orderCode", orderInfo.getOrderCode());
                startActivity(intent);
            } else if(status == 4){
                showMsg("已提醒用户评测");
            } else if(status == 5){
                Intent intent = new Intent(this, ShopWalletActivity.class);
                intent.putExtra("shopId", orderInfo.getShopId()+"");
                startActivity(intent);
            }

        }else if(v.getId() == R.id.tv_refund_no){
            // Both refund buttons send the same request for the current order code and differ only
            // in approveTag: "0" here and "1" for tv_refund_yes.
            orderRefunDeal(orderInfo.getOrderCode(), "0");
        }else if(v.getId() == R.id.tv_refund_yes){
            orderRefunDeal(orderInfo.getOrderCode(), "1");
        }
    }

    /**
     * The action button is only ever switched to VISIBLE here. The refund buttons are hidden
     * again on each load and shown only for a refund request.
     */
    private void setOrderData(){
        List<OrderInfo.TasteVosBean> tasteVosList = orderInfo.getTasteVos();

        int status = orderInfo.getStatus();
        // Both refund buttons are hidden before the status branch. They therefore show only while
        // the latest load reports status 100, including after a refund decision triggers a reload.
        tv_refund_no.setVisibility(View.GONE);
        tv_refund_yes.setVisibility(View.GONE);
        // Default time line, kept for statuses -1, 0 and 1. Statuses 2, 100, 101 and 103 show the
        // pay time, 3 and 4 the send time, and 5 the finish time. Any unlisted code, such as 102,
        // blanks this line and leaves the status label as it was.
        String orderPayTime = "付款时间：--";
        if(status == -1){
            tv_orderStatus.setText("交易关闭");
        }else if(status == 0){
            tv_orderStatus.setText("新订单");
        }else if(status == 1){
            tv_orderStatus.setText("待付款");
        }else if(status == 2){
            orderPayTime = "付款时间："+ orderInfo.getPayTime();
            tv_orderStatus.setText("待发货");

            tv_orderOperation.setText("发货");
            tv_orderOperation.setVisibility(View.VISIBLE);
            tv_orderOperation.setTextColor(getResources().getColor(R.color.white));
            tv_orderOperation.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(status == 3){
            orderPayTime = "发货时间：" + orderInfo.getSendTime();
            tv_orderStatus.setText("待收货");
        }else if(status == 4){
            orderPayTime = "发货时间：" + orderInfo.getSendTime();
            tv_orderStatus.setText("待品测");

            tv_orderOperation.setText("提醒品测");
            tv_orderOperation.setVisibility(View.VISIBLE);
            tv_orderOperation.setTextColor(getResources().getColor(R.color.white));
            tv_orderOperation.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(status == 5){
            orderPayTime = "完成时间：" + orderInfo.getFinishTime();
            tv_orderStatus.setText("已完成");

            tv_orderOperation.setText("立即提现");
            tv_orderOperation.setVisibility(View.VISIBLE);
            tv_orderOperation.setTextColor(getResources().getColor(R.color.white));
            tv_orderOperation.setBackgroundColor(getResources().getColor(R.color.black));
        }else if(status == 100){
            orderPayTime = "付款时间：" + orderInfo.getPayTime();
            tv_orderStatus.setText("退款申请");

            tv_refund_no.setVisibility(View.VISIBLE);
            tv_refund_yes.setVisibility(View.VISIBLE);
        }else if(status == 101){
            orderPayTime = "付款时间：" + orderInfo.getPayTime();
            tv_orderStatus.setText("退款不通过");
        }else if(status == 103){
            orderPayTime = "付款时间：" + orderInfo.getPayTime();
            tv_orderStatus.setText("退款成功");
        }else{
            orderPayTime = "";
        }
        tv_name.setText(orderInfo.getContact());
        tv_mobile.setText(orderInfo.getContactPhone());
        tv_address.setText(orderInfo.getContactAddr());

        // Deposit total summed over the order's items; an empty item list gives 0.0. For example,
        // items whose depositPrice converts to 12.5 and 7.5 give 20.0, which is passed to
        // formatMoney as the string "20.0".
        double totalDeposit = 0.0;
        for(OrderInfo.TasteVosBean item : tasteVosList){
            totalDeposit += DisplayUtils.formatDoule(item.getDepositPrice());
        }
        tv_deposit.setText("￥"+ DisplayUtils.formatMoney(totalDeposit+""));
        // Postage and real price are shown as the server sent them, with no formatting.
        tv_postage.setText("￥"+ orderInfo.getFreightPrice());
        tv_realPrice.setText("¥"+ orderInfo.getRealPrice());

        // The remarks line is always cleared; no order field is written to it.
        tv_orderRemarks.setText("");

        tv_orderCode.setText("订单编号："+ orderInfo.getOrderCode());
        tv_orderCreateTime.setText("下单时间："+ orderInfo.getCreateTime());
        tv_orderPayTime.setText(orderPayTime);

        // Refreshes the shared list in place, then tells the adapter to rebind all rows. Without
        // notifyDataSetChanged the list would keep showing the previous rows.
        datas.clear();
        datas.addAll(tasteVosList);
        teaAdapter.notifyDataSetChanged();

    }

    public void getOrder(){
        // Session token read from HomeApplication.sp; it falls back to "" when none is stored.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        NetworkSubscribe networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().shopOrder(
                token, id+""), new ResponseListener(){

            @Override
            public void Success(Object object) {
                ResponseData responseData = (ResponseData) object;
                // The response payload is cast directly to OrderInfo, and setOrderData renders it
                // from inside the callback.
                orderInfo = (OrderInfo)responseData.getData();
                setOrderData();
            }

            @Override
            public void Fail(ApiException e) {
                // On failure only the message is shown, and orderInfo keeps whatever was last
                // loaded.
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    // 处理退款申请
    public void orderRefunDeal(String orderCode, String approveTag){
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // Request body: approveReason is always the same fixed text, and approveTag is the
        // caller's decision. RequestBodyUtils converts the map into the RequestBody.
        Map map = new HashMap<>();
        map.put("approveReason", "用户申请");
        map.put("approveTag", approveTag);
        RequestBody body = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe networkSubscribe = new NetworkSubscribe<>();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderRefunDeal(
                token, orderCode, body), new ResponseListener(){

            @Override
            public void Success(Object object) {
                ResponseData responseData = (ResponseData)object;
                showMsg(responseData.getMsg());
                // Shows the server's message, then reloads the order so the status label and
                // buttons match the server's state.
                getOrder();
            }

            @Override
            public void Fail(ApiException e) {
                showMsg(e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

}
