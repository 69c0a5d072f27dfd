/*
 * Shows one order's details and the actions that order's status allows. The order id comes from
 * the launching intent, and the order is fetched again on every resume by getOrder, which stores
 * it in orderInfo and renders it through setOrderData. Click handlers read that stored order to
 * cancel, refund, confirm receipt, start a tasting post, or pay through Alipay or WeChat. After
 * the cancel, refund and receipt calls succeed, the order is fetched and rendered again. A
 * pending-payment order shows a countdown driven by timeHandler, which is stopped on pause and
 * rebuilt from the current time on resume.
 */
package com.garvebex.ask.tea.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.TimeUtils;
import com.dordabex.network.entity.OrderCreateResultInfo;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.PageDataBean;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.cart.CartPayResultActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.adapter.order.OrderTeaAdapter;
import com.garvebex.ask.tea.alipay.PayResult;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.CreateTasteBean;
import com.garvebex.ask.tea.entity.OrderPayResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Gets its layout from setContainsLayout and wires its views in start; both are hooks called by
 * BaseTitleActivity.
 */
public class OrderDetailsActivity extends BaseTitleActivity {

    public static final String TAG = "OrderDetailsActivity";
    TextView tv_orderStatus;
    TextView tv_orderCountdown;
    TextView tv_logistics;
    TextView tv_name;
    TextView tv_mobile;
    TextView tv_address;
    TextView tv_orderCode;
    TextView tv_orderCreateTime;
    TextView tv_orderPayTime;
    TextView tv_refund;
    TextView tv_otherOperations;
    TextView tv_pay;
    RecyclerView rv_data;
    /**
     * Backing list for teaAdapter; setOrderData clears and refills it in place so the adapter
     * keeps the same list instance.
     */
    List<OrderInfo.TasteVosBean> datas = new ArrayList<>();
    OrderTeaAdapter teaAdapter;
    /**
     * Order id from the intent extra "id", 0 if absent; getOrder sends it as a string.
     */
    int id;
    /**
     * The last order loaded by getOrder; every click handler and the Alipay result handler read
     * it.
     */
    OrderInfo orderInfo;
    /**
     * Milliseconds left before a pending-payment order expires, set in setOrderData and lowered by
     * 1000 on each timeHandler tick.
     */
    long diff = 0;
    /**
     * Two-digit hour, minute and second strings rebuilt on each tick for the countdown text.
     */
    String hh = "";
    String mm = "";
    String ss = "";

    @Override
    protected void onPause() {
        // Dropping the pending tick stops the countdown while hidden; onResume reloads the order,
        // and setOrderData recomputes diff from the clock, so no time is lost.
        super.onPause();
        if (timeHandler != null) {
            timeHandler.removeMessages(1);
        }
    }

    /**
     * Created on the main thread as an instance field, so its ticks run on the UI thread and may
     * touch views directly.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Checked before the decrement, so a diff of 500 still ticks once to -500 and
                // shows 00:00:00, and the next tick switches to the timeout state; a diff of
                // exactly 0 times out on the first tick.
                if (diff <= 0) {
                    tv_pay.setVisibility(View.GONE);
                    tv_orderStatus.setText("订单超时");
                    tv_orderCountdown.setText("订单有效时间剩余：00:00:00");
                    timeHandler.removeMessages(1);
                    return;
                }
                diff = diff - 1000;
                // Days are subtracted out but never shown; diff starts from a 15-minute window, so
                // days is 0 here. Example: diff 125000 becomes 124000, giving hours 0, minutes
                // 124000/60000 = 2, seconds 124 - 120 = 4, shown as 00:02:04.
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
                // Values under 10 get a leading zero so each field is always two digits.
                if (hours >= 10) {
                    hh = hours + "";
                } else {
                    hh = 0 + "" + hours;
                }
                if (minutes >= 10) {
                    mm = minutes + "";
                } else {
                    mm = 0 + "" + minutes;
                }
                if (seconds >= 10) {
                    ss = seconds + "";
                } else {
                    ss = 0 + "" + seconds;
                }
                tv_orderCountdown.setText("订单有效时间剩余：" + hh + ":" + mm + ":" + ss);
                // Re-posts itself once a second until the diff check above stops it.
                sendEmptyMessageDelayed(1, 1000);
            }
        }

    };

    @Override
    public void start() {
        setTitle("订单详情");
        tv_orderStatus = findViewById(R.id.tv_orderStatus);
        tv_orderCountdown = findViewById(R.id.tv_orderCountdown);
        tv_logistics = findViewById(R.id.tv_logistics);
        // The activity is the click listener for all four action views; onClick tells them apart
        // by view id.
        tv_logistics.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_address = findViewById(R.id.tv_address);
        tv_orderCode = findViewById(R.id.tv_orderCode);
        tv_orderCreateTime = findViewById(R.id.tv_orderCreateTime);
        tv_orderPayTime = findViewById(R.id.tv_orderPayTime);
        tv_refund = findViewById(R.id.tv_refund);
        tv_refund.setOnClickListener(this);
        tv_otherOperations = findViewById(R.id.tv_otherOperations);
        tv_otherOperations.setOnClickListener(this);
        tv_pay = findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);

        rv_data = findViewById(R.id.rv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_data.setLayoutManager(layoutManager);
        teaAdapter = new OrderTeaAdapter(this, datas);
        rv_data.setAdapter(teaAdapter);

        // Only the id is read here; the order itself loads in onResume, which runs after this
        // setup.
        id = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, so the screen reflects any status change made
        // elsewhere, such as after paying.
        getOrder();
    }

//    -1：交易关闭，0：新订单，1：待付款，2：待发货，3：待收货，4：待品测
//5：已完成;100:待退款,101：退款失败，103：已退款

    private void setOrderData() {
        // Each status picks the status text, the second time line and the label of
        // tv_otherOperations, whose click in onClick is chosen by the same status value.
        int status = orderInfo.getStatus();
        String statusStr = "";
        String payStr = "";
        // Pay and refund are hidden first and a running countdown is stopped, so a reload after a
        // status change never leaves an old button or countdown. Each branch shows only what
        // applies to it. An unlisted status leaves the status text empty.
        timeHandler.removeMessages(1);
        tv_pay.setVisibility(View.GONE);
        tv_refund.setVisibility(View.GONE);
        if (status == 0) {
            statusStr = "新订单";
            payStr = "付款时间：--";
            tv_otherOperations.setText("取消订单");
            tv_otherOperations.setVisibility(View.VISIBLE);
        } else if (status == -1) {
            statusStr = "交易关闭";
            payStr = "付款时间：--";
            tv_otherOperations.setText("交易关闭");
            tv_otherOperations.setVisibility(View.GONE);
        } else if (status == 1) {
            statusStr = "待付款";
            payStr = "付款时间：--";
            tv_otherOperations.setText("取消订单");
            tv_otherOperations.setVisibility(View.VISIBLE);
            // The payment window is 15 minutes from creation. Example: created at T and now T +
            // 600000 gives diff 900000 - 600000 = 300000, a five-minute countdown.
            long beginTime = TimeUtils.getStringToTime(orderInfo.getCreateTime());
            diff = beginTime + 15 * 60 * 1000 - System.currentTimeMillis();
            // The pay button appears only while time remains; an expired pending order shows the
            // timeout text and no pay button.
            if (diff >= 0) {
                tv_pay.setVisibility(View.VISIBLE);
                // Starts the tick loop at once; each tick re-posts itself after one second.
                timeHandler.sendEmptyMessage(1);
            } else {
                tv_orderCountdown.setText("订单有效时间剩余：00:00:00");
                statusStr = "订单超时";
            }
        } else if (status == 2) {
            statusStr = "待发货";
            payStr = "付款时间：" + orderInfo.getPayTime();
            tv_otherOperations.setText("提醒发货");
            tv_otherOperations.setVisibility(View.VISIBLE);
            tv_refund.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            statusStr = "待收货";
            payStr = "发货时间：" + orderInfo.getSendTime();
            tv_otherOperations.setText("确认收货");
            tv_otherOperations.setVisibility(View.VISIBLE);
            // The logistics link is made visible for the awaiting-receipt status only.
            tv_logistics.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            statusStr = "待品测";
            payStr = "发货时间：" + orderInfo.getSendTime();
            tv_otherOperations.setText("发布品测");
            tv_otherOperations.setVisibility(View.VISIBLE);
        } else if (status == 5) {
            statusStr = "已完成";
            payStr = "完成时间：" + orderInfo.getFinishTime();
        } else if (status == 100) {//100:待退款,101：退款失败，103：已退款
            statusStr = "退款中";
            payStr = "付款时间：" + orderInfo.getPayTime();
        } else if (status == 101) {
            statusStr = "退款不通过";
            payStr = "付款时间：" + orderInfo.getPayTime();
        } else if (status == 103) {
            statusStr = "退款完成";
            payStr = "付款时间：" + orderInfo.getPayTime();
        }
        tv_orderStatus.setText(statusStr);
        tv_name.setText(orderInfo.getContact());
        tv_mobile.setText(orderInfo.getContactPhone());
        tv_address.setText(orderInfo.getContactAddr());
        tv_orderCode.setText("订单编号：" + orderInfo.getOrderCode());
        tv_orderCreateTime.setText("下单时间：" + orderInfo.getCreateTime());
        tv_orderPayTime.setText(payStr);
        datas.clear();
        // Replaces the rows with this order's items each load, so a reload never doubles them.
        datas.addAll(orderInfo.getTasteVos());
        teaAdapter.notifyDataSetChanged();
    }


    public void getOrder() {
        // The stored token, or an empty string when none is stored, goes with every request in
        // this class.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().order(token, id + ""),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData<OrderInfo> responseData = (ResponseData<OrderInfo>) s;
                        // Stored before rendering because the click handlers and the Alipay
                        // handler use this same object later.
                        orderInfo = responseData.getData();
                        setOrderData();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // Failures only show a message; the previously loaded order, if any, stays
                        // on screen.
                        showMsg(e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_logistics:
                Intent intent = new Intent(OrderDetailsActivity.this, LogisticsInformationActivity.class);
                // Passes the whole order to the logistics screen as an extra.
                intent.putExtra("OrderInfo", orderInfo);
                startActivity(intent);
                break;
            case R.id.tv_pay:
                String orderCode = orderInfo.getOrderCode();
                // Pay type 2 hands the server-provided aliPayId string straight to the Alipay SDK;
                // pay type 1 first asks the server for WeChat signing data; any other value does
                // nothing.
                if (orderInfo.getPayType() == 2) {//1:微信，2:支付宝
                    String aliPayId = orderInfo.getAliPayId();
                    Log.e("aliPayId", "准备支付的订单：" + orderCode);
                    gotoPay(aliPayId);
                } else if (orderInfo.getPayType() == 1) {
                    List<String> orderCodeArr = new ArrayList<>();
                    // The WeChat pay call takes a list of order codes, so this single order is
                    // wrapped in a one-item list.
                    orderCodeArr.add(orderCode);
                    orderPayWx(orderCodeArr);
                }
                break;
            case R.id.tv_otherOperations:
                int status = orderInfo.getStatus();
                // New and pending-payment orders both cancel; awaiting shipment only shows a
                // reminder message, with no server call.
                if (status == 0) {
                    orderCancel(orderInfo.getOrderCode());
                } else if (status == 1) {
                    orderCancel(orderInfo.getOrderCode());
                } else if (status == 2) {
                    showMsg("已督促商家尽快发货，请耐心等待！");
                } else if (status == 3) {
                    // Confirming receipt sends the numeric order id, while cancel and refund send
                    // the order code.
                    orderSign(orderInfo.getId());
                } else if (status == 4) {
                    List<OrderInfo.TasteVosBean> tasteVos = orderInfo.getTasteVos();
                    // Tasting needs at least one item whose taste object is set; an empty list or
                    // a null first entry does nothing.
                    if (tasteVos.size() > 0) {
                        if (tasteVos.get(0).getTasteVo() == null) {
                            return;
                        }
                        tasteOrderList(orderInfo);
                    }

                }
                break;
            case R.id.tv_refund:
                orderRefund(orderInfo.getOrderCode());
                break;
        }
    }


    public void tasteOrderList(OrderInfo orderInfoBean) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String userId = (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0) + "";
        // Requests a list for the current user with fixed string arguments, then opens the tasting
        // editor only if the list is not empty.
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().tasteOrderList(token, userId, "4", "1000", "1"),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData responseData = (ResponseData) s;
                        List publishInfoList = ((PageDataBean) responseData.getData()).getData();
                        if (publishInfoList.size() > 0) {
                            // Old draft data is removed first so the editor starts from this order
                            // alone.
                            HomeApplication.sp.remove(SharedPreferencesParameter.createTaste);
                            CreateTasteBean createTasteBean = new CreateTasteBean();
                            createTasteBean.setOrderId(orderInfoBean.getId() + "");
                            createTasteBean.setOrderCode(orderInfoBean.getOrderCode());
                            createTasteBean.setShopId(orderInfoBean.getShopId());
                            // Only the first item's taste id is used, matching the first-item
                            // check in onClick.
                            createTasteBean.setTasteId(orderInfoBean.getTasteVos().get(0).getTasteId());
                            String createTasteJson = new Gson().toJson(createTasteBean);
                            HomeApplication.sp.put(SharedPreferencesParameter.createTaste, createTasteJson);
                            Intent intent = new Intent(OrderDetailsActivity.this, CreateTasteActivity.class);
                            // The raw list is passed as a Serializable extra, so its elements must
                            // be serializable for the intent to carry them.
                            intent.putExtra("publishInfoList", (Serializable) publishInfoList);
                            OrderDetailsActivity.this.startActivity(intent);
                        } else {
                            showMsg("当前没有试喝商品");
                        }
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

    public void orderCancel(String orderCode) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderCancel(token, requestBody),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData<List<OrderInfo>> responseData = (ResponseData<List<OrderInfo>>) s;
                        showMsg(responseData.getMsg());
                        // Reloads the order so the new status and buttons appear; cancel, refund
                        // and receipt confirmation all follow this pattern.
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

    /**
     * Refund is offered only in the awaiting-shipment status, where setOrderData shows tv_refund.
     */
    public void orderRefund(String orderCode) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderRefund(token, requestBody),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData<List<OrderInfo>> responseData = (ResponseData<List<OrderInfo>>) s;
                        showMsg(responseData.getMsg());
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

    public void orderSign(int id) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderSign(token, id + ""),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData<List<OrderInfo>> responseData = (ResponseData<List<OrderInfo>>) s;
                        showMsg(responseData.getMsg());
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

    private void orderPayWx(List<String> orderCodeList) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, Object> map = new HashMap<>();
        map.put("orderCodeList", orderCodeList);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayWx(token, requestBody),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {
                        ResponseData<OrderCreateResultInfo> responseData = (ResponseData<OrderCreateResultInfo>) s;
                        OrderCreateResultInfo orderCreateResultInfo = responseData.getData();
                        // Uses the order codes and signing object from the server's reply, not the
                        // list sent in the request.
                        wxPay(orderCreateResultInfo.getOrderCodes(), orderCreateResultInfo.getSignObj());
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

    /**
     * Reports the client-side Alipay outcome to the server; a success reply is ignored and only a
     * failure shows a message.
     */
    private void orderPayResult(OrderPayResultBean orderPayResultBean) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String orderPayResultJson = new Gson().toJson(orderPayResultBean);
        // The bean is serialized to JSON first, and that string is what goes into the request
        // body.
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(orderPayResultJson);
        new NetworkSubscribe<Object>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayResult(token, requestBody),
                new ResponseListener() {
                    @Override
                    public void Success(Object s) {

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

    /**
     * Here the parameter named orderInfo is the Alipay order string and hides the OrderInfo field
     * inside the runnable.
     */
    public void gotoPay(String orderInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailsActivity.this);
                // payV2 blocks until the user finishes in the Alipay flow, which is why it runs on
                // a new thread; the result map returns to the UI thread through mHandler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shares the value 1 with the countdown's message code, but the two go to different handlers,
     * so they never mix.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only resultStatus "9000" counts as success; every other status, including
                    // cancellation, is sent as 0.
                    int isSuccess = 0;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        isSuccess = 1;
                        Log.i(TAG, "支付成功" + payResult);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        isSuccess = 0;
                        Log.i(TAG, "支付失败" + payResult);
                    }
                    List<String> orderCodeList = new ArrayList<>();
                    // Reads the OrderInfo field, so it reports the order loaded on this screen
                    // when the result arrives.
                    orderCodeList.add(orderInfo.getOrderCode());
                    OrderPayResultBean orderPayResultBean = new OrderPayResultBean();
                    orderPayResultBean.setPayResult(isSuccess);
                    orderPayResultBean.setOrderCodeList(orderCodeList);
                    // The report call and the result screen both start here; the result screen
                    // opens without waiting for the server to answer.
                    orderPayResult(orderPayResultBean);
                    Intent intent = new Intent(OrderDetailsActivity.this, CartPayResultActivity.class);
                    intent.putExtra("isFrom", "OrderDetailsActivity");
                    // The int flag becomes a boolean for the result screen: 1 is true, 0 is false.
                    intent.putExtra("isSuccess", isSuccess != 0);
                    startActivity(intent);

                    break;
                }
            }
        }
    };

    private void wxPay(List<String> orderCodeList, OrderCreateResultInfo.WeiXinSign weixinSignObj) {
        // Registers the app id from the server reply each time before sending, so the WeChat API
        // uses the id that signed this payment.
        IWXAPI api = WXAPIFactory.createWXAPI(this, weixinSignObj.getAppid(), false);
        api.registerApp(weixinSignObj.getAppid());
        PayReq request = new PayReq();   //调用微信的支付功能
        request.appId = weixinSignObj.getAppid();
        request.partnerId = weixinSignObj.getPartnerid();
        request.prepayId = weixinSignObj.getPrepayid();
        request.nonceStr = weixinSignObj.getNoncestr();
        request.timeStamp = weixinSignObj.getTimestamp();
        // The package value is a fixed literal; every other field is copied unchanged from the
        // server's signing object.
        request.packageValue = "Sign=WXPay";
        request.sign = weixinSignObj.getSign();
        api.sendReq(request);
        // After the request is sent, the app id, the order codes joined with commas (for example
        // "A1,B2") and a source tag are saved in shared preferences; nothing in this class reads
        // them back.
        HomeApplication.sp.put(SharedPreferencesParameter.wxAppId, weixinSignObj.getAppid());
        HomeApplication.sp.put(SharedPreferencesParameter.orderCodes, TextUtils.join(",", orderCodeList));
        HomeApplication.sp.put(SharedPreferencesParameter.orderTag, "OrderDetailsActivity");
    }

    @Override
    public int setContainsLayout() {
        // Layout that BaseTitleActivity inflates before start looks up the views by id.
        return R.layout.act_order_details;
    }
}
