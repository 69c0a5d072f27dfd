/*
 * Runs the second step of account cancellation: it shows the stored mobile number, requests an SMS
 * verification code for it and submits the entered code to cancel the account. A successful send
 * starts a 60-second resend countdown driven by mHandler on the main looper, which disables the
 * send button and relabels it each second until it is re-enabled. On a successful cancel, stored
 * user data and the IM session are cleared, HomeActivity is started and this screen finishes.
 */
package com.garvebex.ask.tea.activity.my.company;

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
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class CancelAccount2Activity extends BaseTitleActivity {
    TextView tv_phone, tv_send_code, tv_submit;
    EditText et_code;
    String phone, code;
    /**
     * Seconds left in the resend countdown; decremented once per handler tick and put back to 60
     * by stopCountDownHander, so each successful send starts from 60.
     */
    private int handlerNum = 60;

    @Override
    public void start() {
        setTitle("注销账号");
        tv_phone = findViewById(R.id.tv_phone);
        et_code = findViewById(R.id.et_code);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        // Read from shared preferences with an empty default; the same field is sent with both the
        // code request and the cancel request.
        phone = (String) HomeApplication.sp.get(SharedPreferencesParameter.userMobile, "");
        tv_phone.setText(phone);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_code://发送验证码
                // sendCode runs only when isFastDoubleClick returns false for this view id; the
                // countdown is not started here but after a successful send.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_send_code)) {
                    sendCode();
                }
                break;
            case R.id.tv_submit://提交
                if (ViolentClickUtils.isFastDoubleClick(R.id.tv_login)) return;
                // Only emptiness after trimming is checked; no format check is made before
                // userCancel sends the code.
                code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                userCancel();
                break;
        }
    }

    @Override
    public int setContainsLayout() {
        return R.layout.act_cancel_account2;
    }

    /**
     * Shows the remaining seconds, for example 60 right after a send, and schedules message 1 one
     * second later; handleMessage calls back here after each decrement, so the label counts 60, 59
     * … 0.
     */
    private void countDownHander() {
        tv_send_code.setEnabled(false);
        tv_send_code.setText("重新发送(" + handlerNum + ")");
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Re-enables the button, drops any pending tick and restores 60 so the next successful send
     * starts a full countdown.
     */
    private void stopCountDownHander() {
        tv_send_code.setEnabled(true);
        tv_send_code.setText("重新发送");
        mHandler.removeCallbacksAndMessages(null);
        handlerNum = 60;
    }

    /**
     * Bound to the main looper so each tick can update the views directly; the tick that finds
     * handlerNum at 0 ends the countdown, about 61 seconds after the send.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (handlerNum > 0) {
                    handlerNum--;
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

    /**
     * 发送验证码
     */
    private void sendCode() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("codeType", "2");
        // codeType is sent as the fixed string "2"; phone is empty if no mobile number was stored.
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().captcha(requestBody),
               new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ToastUtils.showToast(CancelAccount2Activity.this, "验证码发送成功");
                        countDownHander();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // On failure no countdown starts, so the button stays enabled for another
                        // try.
                        ToastUtils.showToast(CancelAccount2Activity.this, e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }

    private void userCancel() {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        String smsCode = et_code.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", smsCode);
        RequestBody requestBody = RequestBodyUtils.convertMapToBody(map);
        NetworkSubscribe networkSubscribe = new NetworkSubscribe();
        networkSubscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().userCancel(token, requestBody),
               new ResponseListener() {
                    @Override
                    public void Success(Object object) {
                        ResponseData<Object> data = (ResponseData<Object>) object;
                        showMsg(data.getMsg());
                        // Session data is cleared and IM logged out before HomeActivity starts;
                        // finish then removes this screen from the back stack.
                        HomeApplication.removeUserInfo();
                        HomeApplication.logoutIM();
                        Intent intent = new Intent(CancelAccount2Activity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        ToastUtils.showToast(CancelAccount2Activity.this, e.getDisplayMessage());
                    }

                    @Override
                    public void Complete() {

                    }
                });
    }
}
