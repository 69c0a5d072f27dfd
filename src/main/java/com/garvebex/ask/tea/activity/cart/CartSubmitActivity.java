/*
 * Shows the shop-grouped cart items passed in by the caller, lets the user pick a delivery address
 * and a pay type, then creates the orders on the server and pays for them. start reads the items,
 * requests the default address and fills in the totals. A confirm click builds an OrderCreateBean,
 * posts it, and hands the returned order codes to the Alipay or WeChat pay endpoint, depending on
 * payType. The Alipay path runs the SDK on a worker thread and posts the outcome to mHandler,
 * which reports it to the server and opens the result screen. The WeChat path sends a PayReq and
 * saves the app id, order codes and a tag to shared preferences for the page that receives the
 * WeChat callback.
 */
package com.garvebex.ask.tea.activity.cart;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.customize.dialog.CartDetailDialog;
import com.dordabex.customize.dialog.PayTypeDialog;
import com.dordabex.network.entity.AddressInfo;
import com.dordabex.network.entity.OrderCreateResultInfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.address.AddressListActivity;
import com.garvebex.ask.tea.adapter.cart.CartSubmitAdapter;
import com.garvebex.ask.tea.alipay.PayResult;
import com.garvebex.ask.tea.base.BaseTitleActivity;
import com.garvebex.ask.tea.entity.CartSubmitBean;
import com.garvebex.ask.tea.entity.OrderCreateBean;
import com.garvebex.ask.tea.entity.OrderPayResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

//提交订单
public class CartSubmitActivity extends BaseTitleActivity{
    /**
     * Log tag, used when the Alipay outcome is written to the log.
     */
    public static final String TAG = "CartSubmitActivity";
    @Override
    public int setContainsLayout() {
        return R.layout.act_cart_submit;
    }


    /**
     * Address card views: rl_addr shows a chosen address and tv_no_addr is its placeholder; a
     * click on either opens the address picker.
     */
    RelativeLayout rl_addr;
    TextView tv_name,tv_mobile,tv_address,tv_no_addr;

    RecyclerView rv_data;
    CartSubmitAdapter cartAdapter;

    LinearLayout  ll_payMethod;
    ImageView iv_type;
    TextView tv_typeName,tv_total_amount0,tv_total_amount,tv_showDetail,tv_total_postage,tv_confirm;

    /**
     * Replaced in start by the intent extra; showMoney and createData both walk it as shops, each
     * holding a list of TasteInfo items.
     */
    List<CartSubmitBean> submitBeans=new ArrayList<>();
    /**
     * Order codes returned by a pay endpoint; the Alipay handler sends them back with the result
     * and wxPay stores them for the WeChat result page.
     */
    List<String> orderCodes=new ArrayList<>();
    /**
     * Stays null until the default address loads or the picker returns one; while it is null,
     * confirm only shows a prompt.
     */
    AddressInfo addressInfo;
    /**
     * 2 picks the Alipay call and 1 picks the WeChat call after an order is created; it starts at
     * 2, which matches the default pay label.
     */
    int payType=2;

    @Override
    public void start() {
        setTitle("提交购物车");
        rl_addr=findViewById(R.id.rl_addr);
        tv_name=findViewById(R.id.tv_name);
        tv_mobile=findViewById(R.id.tv_mobile);
        tv_address=findViewById(R.id.tv_address);
        tv_no_addr=findViewById(R.id.tv_no_addr);
        rl_addr.setOnClickListener(this);tv_no_addr.setOnClickListener(this);

        rv_data=findViewById(R.id.rv_data);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_data.setLayoutManager(layoutManager);
        // Unchecked cast of the caller's extra; the caller must supply "submitBeans", because
        // showMoney below walks the list right away and a null list would throw.
        submitBeans= (List<CartSubmitBean>) getIntent().getSerializableExtra("submitBeans");
        cartAdapter=new CartSubmitAdapter(this,submitBeans);
        rv_data.setAdapter(cartAdapter);

        ll_payMethod=findViewById(R.id.ll_payMethod);ll_payMethod.setOnClickListener(this);
        iv_type=findViewById(R.id.iv_type);
        tv_typeName=findViewById(R.id.tv_typeName);

        tv_total_amount0=findViewById(R.id.tv_total_amount0);
        tv_total_amount=findViewById(R.id.tv_total_amount);
        tv_total_postage=findViewById(R.id.tv_total_postage);
        tv_showDetail=findViewById(R.id.tv_showDetail);
        tv_confirm=findViewById(R.id.tv_confirm);tv_confirm.setOnClickListener(this);

        tv_showDetail.setOnClickListener(this);



        // The address request is asynchronous and may fill the card later, while showMoney runs at
        // once from local data only.
        getDefaultAddr();
        showMoney();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each view that has a listener set in start is routed here, after the base class has
        // handled the click.
        switch (v.getId()){
            case R.id.rl_addr:
            case R.id.tv_no_addr:
                Intent addrIntent=new Intent(CartSubmitActivity.this, AddressListActivity.class);
                addrIntent.putExtra("from","cart");
                // Request code 100 is matched in onActivityResult; the "from" extra tells the
                // address list it was opened from the cart.
                startActivityForResult(addrIntent,100);
                break;

            case R.id.ll_payMethod:
                setPayType();
                break;
            case R.id.tv_confirm:
                // A click that isFastDoubleClick reports as a repeat for this id is dropped, so
                // one tap creates only one set of orders.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_confirm)){
                    if (addressInfo==null){
                        showMsg("请先添加收货地址");
                        return;
                    }
                    createData();
                }
                break;
            case R.id.tv_showDetail:

                // The breakdown dialog shows the totals from the last showMoney run, each
                // formatted with a leading currency sign.
                new CartDetailDialog(CartSubmitActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
                        .setPrice("￥"+DisplayUtils.formatMoney(total_original+""),"-￥"+DisplayUtils.formatMoney(total_original+""),
                                "￥"+DisplayUtils.formatMoney(total_deposit+""),"￥"+DisplayUtils.formatMoney(total_postage+""))
                        .show();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100:
                // Only this custom result code is accepted, not RESULT_OK; any other result keeps
                // the address that was already shown.
                if (resultCode==200){
                    addressInfo= (AddressInfo) data.getSerializableExtra("AddressInfo");
                    showAddr();
                }
                break;
        }
    }

    /**
     * Switches the card from the placeholder to the address and joins the region and detail parts
     * with a space; addressInfo must be non-null.
     */
    private void showAddr(){
        rl_addr.setVisibility(View.VISIBLE);
        tv_no_addr.setVisibility(View.GONE);
        tv_name.setText(addressInfo.getContactName());
        tv_mobile.setText(addressInfo.getContactPhone());
        tv_address.setText(addressInfo.getContactAddr()+" "+addressInfo.getContactAddrDetail());
    }

    /**
     * Totals kept between showMoney and the detail dialog; all are recomputed from zero on each
     * showMoney call.
     */
    double total_original=0.00;
    double total_amount=0.00;
    double total_deposit=0.00;
    double total_postage=0.00;
    /**
     * Per item it adds the deposit and the price, but each shop adds only its largest postage.
     * Example: shop A has items with deposit 10 and postage 5, and deposit 20 and postage 8; shop
     * B has deposit 15 and postage 6. That gives deposits 45 and postage 8+6=14, so the amount is
     * 59. An empty list leaves every total at 0.
     */
    private void showMoney(){

        //订单总额：所有定金+邮费
        //定金金额：所有
        //邮费：每家最高
        total_original=0.00;
        total_amount=0.00;//订单总金额
        total_deposit=0.00;
        total_postage=0.00;

        for (CartSubmitBean shopBean:submitBeans){
            double shopPostage=0.00;
            for (CartSubmitBean.TasteInfo info:shopBean.getTasteInfoList()){
                double deposit=DisplayUtils.formatDoule(info.getDeposit());
                double postage=DisplayUtils.formatDoule(info.getPostage());
                double price=DisplayUtils.formatDoule(info.getPrice());

                total_deposit+=deposit;
                total_original+=price;
                //计算运费
                if (shopPostage<=postage){
                    shopPostage=postage;
                }

            }
            total_postage+=shopPostage;
            // Recomputed after each shop, so once the loop ends it holds all deposits plus the
            // postage of every shop.
            total_amount=total_deposit+total_postage;
        }

        // Both amount views get the same value; the doubles are turned into strings for
        // DisplayUtils.formatMoney.
        tv_total_amount0.setText(DisplayUtils.formatMoney(total_amount+""));
        tv_total_amount.setText(DisplayUtils.formatMoney(total_amount+""));
        tv_total_postage.setText(DisplayUtils.formatMoney(total_postage+""));


    }

    /**
     * Mirrors showMoney per shop, but with floats parsed by Float.parseFloat; a null or
     * non-numeric price, deposit or postage throws, and no request is sent.
     */
    private void createData(){
        /**
         *  * "contact":"联系人",
         *  * "contactPhone":"电话",
         *  * "contactAddr":"地址",
         *  * "payType":"付款方式（1.微信；2.支付宝；）",
         */
        OrderCreateBean orderCreateBean=new OrderCreateBean();
        orderCreateBean.setContact(addressInfo.getContactName());
        // The same joined address text that showAddr displays.
        orderCreateBean.setContactAddr(addressInfo.getContactAddr()+" "+addressInfo.getContactAddrDetail());
        orderCreateBean.setContactPhone(addressInfo.getContactPhone());
        orderCreateBean.setPayType(2);

        List<OrderCreateBean.ShopOrder> shopOrders=new ArrayList<>();
        for (CartSubmitBean shopBean:submitBeans){
            OrderCreateBean.ShopOrder shopOrder=new OrderCreateBean.ShopOrder();
            shopOrder.setShopId(shopBean.getShopId());
            shopOrder.setShopName(shopBean.getShopName());
            shopOrder.setMerchant(shopBean.getMerchant());
            List<OrderCreateBean.ShopOrder.TasteDto> tasteDtos=new ArrayList<>();
            // Shop subtotals: the largest item postage, and the sums of item deposits used for the
            // order and real prices.
            float shopPostage=0.00f;
            float shopOrderPrice=0.00f;
            float shopRealPrice=0.00f;

            for (CartSubmitBean.TasteInfo info:shopBean.getTasteInfoList()){
                OrderCreateBean.ShopOrder.TasteDto dto=new OrderCreateBean.ShopOrder.TasteDto();
                dto.setTasteId(info.getId());
                dto.setTastePrice(Float.parseFloat(info.getPrice()));
                // An item with no quantity string is sent with a quantity of 1.
                dto.setTasteTotal(info.getTasteTotal()==null?1.0f:Float.parseFloat(info.getTasteTotal()));
                dto.setDepositPrice(Float.parseFloat(info.getDeposit()));
                dto.setRealDepositPrice(Float.parseFloat(info.getDeposit()));
                // The item's real price is its deposit plus its own postage, not the shop's
                // largest postage.
                dto.setRealPrice(Float.parseFloat(info.getDeposit())+Float.parseFloat(info.getPostage()));
                tasteDtos.add(dto);

                // Example: postages 5 and 8 give a freight price of 8 for the shop.
                shopPostage=Math.max(shopPostage,Float.parseFloat(info.getPostage()));
                shopOrderPrice+=Float.parseFloat(info.getDeposit());
                shopRealPrice+=Float.parseFloat(info.getDeposit());
            }

            shopOrder.setTasteDtos(tasteDtos);
            shopOrder.setFreightPrice(shopPostage);
            // Example: deposits 10 and 20 with freight 8 give an order price and a real price of
            // 38 each; no discount is applied.
            shopOrder.setOrderPrice(shopOrderPrice+shopPostage);
            shopOrder.setRealPrice(shopRealPrice+shopPostage);
            shopOrder.setPreferential(0.00f);
            shopOrders.add(shopOrder);
        }
        orderCreateBean.setShopOrders(shopOrders);
        orderCreate(orderCreateBean);
    }

    /**
     * Opens the pay type chooser; the choice only updates payType and the label here, and it takes
     * effect at the next confirm.
     */
    private void setPayType(){
        new PayTypeDialog(CartSubmitActivity.this).builder().setAli(R.mipmap.pay_alipay,"支付宝").setWx(R.mipmap.pay_weixin,"微信")
                .setCancelable(false).setCanceledOnTouchOutside(true)
                .setDialogClickListener(new PayTypeDialog.OnDialogClickListener() {
                    @Override
                    public void onPayType(int pay_type) {
                        payType=pay_type;
                        // A value other than 1 or 2 is still stored, but it leaves the label as it
                        // was, and orderCreate then starts no payment.
                        if (payType==2){
                            iv_type.setImageResource(R.mipmap.pay_alipay);
                            tv_typeName.setText("支付宝");
                        }else if (payType==1){
                            iv_type.setImageResource(R.mipmap.pay_weixin);
                            tv_typeName.setText("微信");
                        }

                    }
                }).show();
    }

    /**
     * 获取默认收货地址
     */
    private void getDefaultAddr(){
        // The saved login token, or an empty string if none is saved, is sent with each request in
        // this class.
        String token= (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().getDefaultAddr(token),
                new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData responseData= (ResponseData) object;
                        // With no default address, addressInfo stays null and the card keeps its
                        // initial state until the user picks one.
                        if (responseData.getData()!=null){
                            addressInfo= (AddressInfo) responseData.getData();
                            showAddr();
                        }

                    }
                    @Override
                    public void Fail(ApiException ex) {
                        showMsg(ex.getDisplayMessage());
                    }
                    @Override
                    public void Complete() {
                    }
                });
    }

    /**
     * 订单生成
     * @param orderCreateBean
     */
    private void orderCreate(OrderCreateBean orderCreateBean){
        String token= (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        // The bean is serialized with Gson and wrapped into the request body.
        RequestBody body = RequestBodyUtils.convertMapToBody(new Gson().toJson(orderCreateBean));
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderCreate(token,body),
                new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData responseData= (ResponseData) object;
                        // A delivered response with a code other than 200 only shows the server's
                        // message; network or API errors arrive in Fail instead.
                        if (responseData.getCode()==200){
                            // The data is cast to the list of created order codes, which are then
                            // handed to the pay call chosen by payType.
                            List<String> orderCodeList= (List<String>) responseData.getData();
                            //成功，然后调用支付接口
                            if (payType==2){//支付宝
                                orderPay(orderCodeList);
                            }else if (payType==1){//微信
                                orderPayWx(orderCodeList);
                            }


                        }else {
                            showMsg(responseData.getMsg());
                        }
                    }

                    @Override
                    public void Fail(ApiException ex) {
                        showMsg(ex.getDisplayMessage());
                    }
                    @Override
                    public void Complete() {

                    }
                });
    }

    /**
     * 获取支付宝支付信息
     */
    private void orderPay(List<String> orderCodeList){
        // Asks the server for the Alipay order string that covers every order code in the list.
        String token= (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");

        Map<String,Object> jsonObject = new HashMap<>();
        jsonObject.put("orderCodeList",orderCodeList);
        RequestBody body = RequestBodyUtils.convertMapToBody(jsonObject);
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPay(token,body),
                new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData responseData= (ResponseData) object;
                        // orderCodes is overwritten before the SDK starts, so mHandler reports the
                        // codes that the server returned for this payment.
                        OrderCreateResultInfo createResultInfo= (OrderCreateResultInfo) responseData.getData();

                        orderCodes=createResultInfo.getOrderCodes();
                        // This string goes unchanged to PayTask as the order info.
                        String payStr=createResultInfo.getAliPayId();

                        gotoPay(payStr);
                    }
                    @Override
                    public void Fail(ApiException ex) {
                        showMsg(ex.getDisplayMessage());
                    }
                    @Override
                    public void Complete() {
                    }
                });
    }

    /**
     * 微信支付
     * @param orderCodeList
     */
    private void orderPayWx(List<String> orderCodeList){
        // Same request shape as orderPay, but the response carries the signing fields that the
        // WeChat SDK needs.
        String token= (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");

        Map<String,Object> jsonObject = new HashMap<>();
        jsonObject.put("orderCodeList",orderCodeList);
        RequestBody body = RequestBodyUtils.convertMapToBody(jsonObject);
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayWx(token,body),
                new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData responseData= (ResponseData) object;
                        OrderCreateResultInfo createResultInfo= (OrderCreateResultInfo) responseData.getData();
                        orderCodes=createResultInfo.getOrderCodes();
                        // The sign object supplies every field of the PayReq built in wxPay.
                        OrderCreateResultInfo.WeiXinSign weiXinSign=createResultInfo.getSignObj();
                        wxPay(weiXinSign);
                    }
                    @Override
                    public void Fail(ApiException ex) {
                        showMsg(ex.getDisplayMessage());
                    }
                    @Override
                    public void Complete() {
                    }
                });
    }

    /**
     * 支付结果回调
     */
    private void orderPayResult(OrderPayResultBean orderPayResultBean){
        // Reports the client-side Alipay outcome to the server; nothing happens on success, and on
        // failure only a message is shown.
        String token= (String) HomeApplication.sp.get(SharedPreferencesParameter.token,"");
        RequestBody body = RequestBodyUtils.convertMapToBody(new Gson().toJson(orderPayResultBean));
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().orderPayResult(token,body),
                new ResponseListener() {
                    @Override
                    public void Success(Object object) {

                    }

                    @Override
                    public void Fail(ApiException ex) {
                        showMsg(ex.getDisplayMessage());
                    }
                    @Override
                    public void Complete() {
                    }
                });
    }
    //支付宝支付********************************************************
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 调用支付宝支付
     */
    public void gotoPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
        // returns to the UI through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CartSubmitActivity.this);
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
     * Created with no looper argument while the activity is being built, so it runs messages on
     * the thread that creates the activity.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles the result map posted by gotoPay.
                case SDK_PAY_FLAG: {
                    //支付界面处理
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    int payResult_int=0;
                    // Following the SDK comment above, only status "9000" counts as success; every
                    // other status, cancel included, is reported as 0.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.i(TAG,"支付成功"+payResult);
                        payResult_int=1;

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Log.i(TAG,"支付失败"+payResult);
                        payResult_int=0;

                    }
                    //回调告知服务器支付结果
                    OrderPayResultBean orderPayResultBean=new OrderPayResultBean();
                    orderPayResultBean.setPayResult(payResult_int);
                    // Uses the codes stored by orderPay's success callback.
                    orderPayResultBean.setOrderCodeList(orderCodes);
                    orderPayResult(orderPayResultBean);

                    //跳转到结果界面
                    Intent intent=new Intent(CartSubmitActivity.this,CartPayResultActivity.class);
                    // The result screen gets the source tag and a success flag; finish then
                    // removes this page from the back stack.
                    intent.putExtra("isFrom","CartSubmitActivity");
                    intent.putExtra("isSuccess",payResult_int==0?false:true);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    //微信支付**********************************************
    private void wxPay(OrderCreateResultInfo.WeiXinSign weiXinSign){
        // Registers the app with the id sent by the server, then fills the PayReq entirely from
        // the server's sign object; only packageValue is a fixed string.
        IWXAPI api = WXAPIFactory.createWXAPI(this, weiXinSign.getAppid(), false);
        api.registerApp(weiXinSign.getAppid());
        PayReq req = new PayReq();
        req.appId = weiXinSign.getAppid();
        req.partnerId = weiXinSign.getPartnerid();
        req.prepayId= weiXinSign.getPrepayid();
        req.nonceStr= weiXinSign.getNoncestr();
        req.timeStamp= weiXinSign.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign= weiXinSign.getSign();
        api.sendReq(req);

        //微信支付之后的回调结果页面
        HomeApplication.sp.put(SharedPreferencesParameter.wxAppId, weiXinSign.getAppid());
        // Saved after sendReq, as comma-joined codes plus a tag, so the WeChat result page can
        // tell which orders and which screen the payment came from.
        HomeApplication.sp.put(SharedPreferencesParameter.orderCodes, TextUtils.join(",",orderCodes));
        HomeApplication.sp.put(SharedPreferencesParameter.orderTag, "CartSubmitActivity");

    }
}
