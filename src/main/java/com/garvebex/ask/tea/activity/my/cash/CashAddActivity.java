/*
 * Collects a name, account, phone and SMS code, and saves them as a new withdrawal account.
 * Tapping the send-code view requests a code for the entered phone and, on success, starts a
 * once-per-second countdown driven by mHandler that keeps the view disabled. Tapping save checks
 * the four fields in order, then calls add(), whose success sets result code 200 and finishes so
 * CashActivity reloads its list.
 */
package com.garvebex.ask.tea.activity.my.cash;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 添加提现账户：手机号、姓名、支付宝账户等信息
 */
public class CashAddActivity extends BaseTitleActivity {

    TextView tv_send_code;
    EditText et_code;
    EditText et_real_name;
    EditText et_alipay_account;
    EditText et_alipay_tel;
    TextView tv_save;

    @Override
    public int setContainsLayout() {
        return R.layout.act_cash_add;
    }

    @Override
    public void start() {
        setTitle("添加账户");
        et_real_name = findViewById(R.id.et_real_name);
        et_alipay_account = findViewById(R.id.et_alipay_account);
        et_alipay_tel = findViewById(R.id.et_alipay_tel);
        et_code = findViewById(R.id.et_code);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_code:
                // sendCode runs only when ViolentClickUtils.isFastDoubleClick returns false for
                // this view id, which filters repeated taps; once a code is sent, the countdown
                // also disables the view.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_send_code)) {
                    sendCode();
                }
                break;
            case R.id.tv_save:
                //姓名
                String real_name = et_real_name.getText().toString().trim();
                if (TextUtils.isEmpty(real_name)) {
                    ToastUtils.showToast(CashAddActivity.this, "请输入真实姓名");
                    return;
                }
                //支付宝账号
                String alipay_account = et_alipay_account.getText().toString().trim();
                if (TextUtils.isEmpty(alipay_account)) {
                    ToastUtils.showToast(CashAddActivity.this, "请输入支付宝账户");
                    return;
                }
                //手机号
                String alipay_tel = et_alipay_tel.getText().toString().trim();
                if (TextUtils.isEmpty(alipay_tel)) {
                    ToastUtils.showToast(CashAddActivity.this, "请输入手机号");
                    return;
                }
                //验证码
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(CashAddActivity.this, "请输入验证码");
                    return;
                }
                add(real_name, alipay_account, alipay_tel, code);//添加提现账户

                break;
        }
    }

    /**
     * Seconds left on the resend countdown; it counts down from 60 and is set back to 60 when the
     * countdown stops.
     */
    private int handlerNum = 60;//计时器

    /**
     * Shows the current count and schedules message 1 one second later; mHandler then decrements
     * the count and calls this again, which forms the loop.
     */
    private void countDownHander() {
        tv_send_code.setEnabled(false);
        tv_send_code.setText("重新发送(" + handlerNum + ")");
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Re-enables the view, drops any pending tick and restores 60, so the next successful send
     * starts a fresh countdown.
     */
    private void stopCountDownHander() {
        tv_send_code.setEnabled(true);
        tv_send_code.setText("重新发送");
        mHandler.removeCallbacksAndMessages(null);
        handlerNum = 60;
    }

    private void sendCode() {
        // The phone is read at tap time from the same field that the account is later saved with.
        String phone = et_alipay_tel.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);//手机号
        params.put("codeType", "2");//验证码类型
        RequestBody body = RequestBodyUtils.convertMapToBody(params);
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().captcha(body), new ResponseListener() {
            @Override
            public void Success(Object o) {
                ToastUtils.showToast(CashAddActivity.this, "验证码发送成功");
                countDownHander();
            }

            @Override
            public void Fail(ApiException e) {
                ToastUtils.showToast(CashAddActivity.this, e.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * 添加账户
     */
    private void add(String real_name, String alipay_account, String alipay_tel, String code) {
        // The token from shared preferences, empty by default, is passed to accountSave separately
        // from the form body.
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        Map<String, String> params = new HashMap<>();
        params.put("accountCode", alipay_account);//账号
        params.put("accountName", real_name);//账户名字
        params.put("accountTel", alipay_tel);//账户对应的手机号
        params.put("code", code);//验证码
        // cashOutType and ifDefault are sent as fixed values on every save.
        params.put("cashOutType", "1");//提现类型
        params.put("ifDefault", "1");//是否默认
        RequestBody body = RequestBodyUtils.convertMapToBody(params);
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().accountSave(token, body), new ResponseListener() {
            @Override
            public void Success(Object response) {
                ResponseData responseData = (ResponseData) response;
                showMsg(responseData.getMsg());

                // Result code 200 is what CashActivity checks, after request 100, to reload its
                // list.
                setResult(200, new Intent(CashAddActivity.this, CashActivity.class));
                finish();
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
     * Runs on the main looper so each tick can update the view. Trace: the first send shows 60;
     * each tick lowers handlerNum by one and shows the new value until it shows 0; the tick after
     * that finds 0 and stops, so the view stays disabled for about 61 seconds.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (handlerNum > 0) {
                    handlerNum = handlerNum - 1;
                    countDownHander();
                } else {
                    stopCountDownHander();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving the screen ends the resend countdown
        mHandler.removeCallbacksAndMessages(null);
    }
}
