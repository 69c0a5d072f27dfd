/*
 * Resets a forgotten login password by SMS code. tv_send_code requests a code with codeType "2"
 * for the mobile in the field, prefilled from the cache, and on success starts a countdown that
 * disables the button. tv_save_pwd validates the inputs and posts the code with the DES-encrypted
 * new password. On success the cached user info is cleared, HomeActivity is opened and this screen
 * finishes. The countdown is shared state: handlerNum is the counter and mHandler re-posts message
 * 1 every second.
 */
package com.garvebex.ask.tea.activity.my.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.common.DESUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.network.entity.Userinfo;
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

public class AccountForgetPasswordActivity extends BaseTitleActivity {

    EditText et_mobile;
    EditText et_code;
    EditText et_pwd;
    TextView tv_send_code;
    TextView tv_save_pwd;

    //region 60秒倒计时定时器
    private int handlerNum = 60;
    /**
     * Bound to the main looper so handleMessage can touch views. Each message 1 either counts down
     * and reschedules, or stops at zero. Starting at 60 the label runs 60, 59 … 0, so the button
     * re-enables after about 61 seconds.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (handlerNum > 0) {
                    handlerNum -= 1;
                    countDownHander();
                } else {
                    stopCountDownHander();
                }
            }
        }


    };
    //endregion

    @Override
    public int setContainsLayout() {
        return R.layout.act_account_forget_password;
    }

    @Override
    public void start() {
        setTitle("忘记密码");
        et_mobile = findViewById(R.id.et_mobile);
        String mobile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userMobile, "");
        et_mobile.setText(mobile);
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        tv_save_pwd = findViewById(R.id.tv_save_pwd);
        tv_save_pwd.setOnClickListener(this);
    }

    //region 监听事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All three fields are read and trimmed before the switch, so leading or trailing spaces
        // never count toward the length checks.
        String mobile = et_mobile.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_save_pwd:
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "请检查短信验证码/登录密码是否填写");
                } else {
                    // Only a minimum of 6 characters is enforced; longer codes pass through to the
                    // server.
                    if (code.length() < 6) {
                        ToastUtils.showToast(this, "请输入6位数的验证码");
                    } else {
                        if (pwd.length() < 6) {
                            ToastUtils.showToast(this, "密码至少6位数");

                        } else {
                            changePassword(mobile, code, pwd);
                        }

                    }
                }
                break;
            case R.id.tv_send_code:
                // The mobile field is editable, so the code goes to whatever number is typed, not
                // necessarily the cached one.
                if (!TextUtils.isEmpty(mobile)) {
                    sendCode(mobile);
                } else {
                    ToastUtils.showToast(this, "哦哦，手机号没有拿到");
                }

                break;
        }

    }
    //endregion

    //region 方法集合

    private void countDownHander() {
        tv_send_code.setEnabled(false);
        tv_send_code.setText("重新发送(" + handlerNum + ")");
        // Each call schedules the next tick one second later; handleMessage calls back here until
        // handlerNum reaches 0.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopCountDownHander() {
        tv_send_code.setEnabled(true);
        tv_send_code.setText("重新发送");
        // Drops any pending tick so the countdown cannot continue after the button is re-enabled.
        mHandler.removeCallbacksAndMessages(null);
        // 为下一次发送重置倒计时
        handlerNum = 60;
    }

    private void sendCode(String mobile) {

        Map<String, String> request = new HashMap<>();
        request.put("phone", mobile);
        request.put("codeType", "2");//忘记登录密码
        RequestBody body = RequestBodyUtils.convertMapToBody(request);
        // Uses the raw listener type because the response body is not read; only success or
        // failure matters.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().captcha(body),
                new ResponseListener() {

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Success(Object t) {
                        ToastUtils.showToast(AccountForgetPasswordActivity.this, "验证码发送成功");
                        // The countdown starts only after the server accepts the request, so the
                        // button stays enabled while the request is in flight.
                        countDownHander();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        ToastUtils.showToast(AccountForgetPasswordActivity.this, e.getDisplayMessage());
                    }
                });
    }

    private void changePassword(String mobile, String code, String pwd) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");

        Map<String, String> request = new HashMap<>();
        // The mobile number is sent as the login name, and codeType matches the one used when the
        // code was requested.
        request.put("loginName", mobile);
        request.put("code", code);
        // The new password is DES-encrypted through DESUtils with a fixed key before it leaves the
        // device.
        request.put("newPassword", DESUtils.encrypt("DES_KEY_PLACEHOLDER", pwd));
        request.put("codeType", "2");//忘记登录密码
        RequestBody body = RequestBodyUtils.convertMapToBody(request);
        new NetworkSubscribe<ResponseData>()
                .subscribe(NetworkManager.getInstance().getRetrofitRxJava().forgetPassword(token, body),
                        new ResponseListener<ResponseData>() {

                            @Override
                            public void Complete() {

                            }

                            @Override
                            public void Success(ResponseData response) {
                                showMsg(response.getMsg());
                                // Clears the cached user info, then opens HomeActivity and
                                // finishes this screen.
                                HomeApplication.removeUserInfo();
                                startActivity(new Intent(AccountForgetPasswordActivity.this, HomeActivity.class));
                                finish();
                            }

                            @Override
                            public void Fail(ApiException e) {
                                ToastUtils.showToast(AccountForgetPasswordActivity.this, e.getDisplayMessage());
                            }
                        });
    }

    private void saveInfo(Userinfo u) {
        HomeApplication.saveUserInfo(u);
        finish();
    }
    //endregion
}
