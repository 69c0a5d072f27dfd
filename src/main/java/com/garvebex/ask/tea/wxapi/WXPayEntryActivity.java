/*
 * Receives the WeChat SDK callback after a payment. The IWXAPI created in onCreate passes the
 * launching intent, and any later intent from onNewIntent, to onResp. For pay responses it reports
 * success or failure to the server with the order codes saved in preferences, then opens the cart
 * pay result screen and finishes. Other request and response types are ignored.
 */
package com.garvebex.ask.tea.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.activity.cart.CartPayResultActivity;
import com.garvebex.ask.tea.entity.OrderPayResultBean;

import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id comes from preferences with an empty default; the false argument turns off
        // the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, (String) HomeApplication.sp.get(SharedPreferencesParameter.wxAppId, ""), false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            String orderCodes = (String) HomeApplication.sp.get(SharedPreferencesParameter.orderCodes, "");
            // The saved codes are comma-separated, so "A1,B2" becomes the list [A1, B2].
            List<String> list = Arrays.asList(orderCodes.split(","));
            boolean isSuccess = false;
            int payResult = 0;
            // An errCode of 0 means success; any other code, including cancellation, reports
            // payResult 0 and isSuccess false.
            if (errCode == 0) {
                Toast.makeText(this, "微信支付成功！", Toast.LENGTH_SHORT).show();
                payResult = 1;
                isSuccess = true;
            } else {
                Toast.makeText(this, "微信支付失败！", Toast.LENGTH_SHORT).show();
            }

            OrderPayResultBean orderPayResultBean = new OrderPayResultBean();
            orderPayResultBean.setPayResult(payResult);
            orderPayResultBean.setOrderCodeList(list);
            // The report is sent without waiting for its result; the result screen opens
            // immediately.
            orderPayResult(orderPayResultBean);

            Intent intent = new Intent(WXPayEntryActivity.this, CartPayResultActivity.class);
            // The saved order tag is forwarded as isFrom so the result screen knows which flow
            // started the payment.
            intent.putExtra("isFrom", (String) HomeApplication.sp.get(SharedPreferencesParameter.orderTag, ""));
            intent.putExtra("isSuccess", isSuccess);
            startActivity(intent);
            finish();
        }
    }

    private void orderPayResult(OrderPayResultBean orderPayResultBean) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        RequestBody requestBodyPayResult = RequestBodyUtils.convertMapToBody(new Gson().toJson(orderPayResultBean));
        NetworkSubscribe<ResponseData> networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava()
                .orderPayResult(token, requestBodyPayResult), new ResponseListener<ResponseData>() {
            @Override
            public void Success(ResponseData data) {

            }

            @Override
            public void Fail(ApiException e) {
                // Only failed reports are shown to the user; a successful report gives no
                // feedback.
                ToastUtils.showToast(WXPayEntryActivity.this, "微信支付结果error：" + e.getDisplayMessage());
            }

            @Override
            public void Complete() {
            }
        });
    }

}
