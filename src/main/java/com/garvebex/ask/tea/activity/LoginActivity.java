/*
 * Shows a phone login screen that signs in with either an SMS code or a password; tv_change
 * switches between the two through isMethodCode. Text watchers and the agreement checkbox update
 * cached trimmed lengths and then call checkBtn, which turns the send and login buttons on or off.
 * Sending a code posts to the captcha endpoint; on success it starts a once-per-second countdown
 * on mHandler that keeps the send button disabled, and checkBtn checks for the pending message so
 * it does not re-enable the button early. Login posts the phone with either the code or the
 * encrypted password, and on success saveInfo stores the user and opens HomeActivity.
 */
package com.garvebex.ask.tea.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordabex.common.DESUtils;
import com.dordabex.common.ToastUtils;
import com.dordabex.common.ViolentClickUtils;
import com.dordabex.network.entity.Userinfo;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseData;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.my.account.AccountForgetPasswordActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * @explain 登录页面
 */
public class LoginActivity extends BaseActivity {


    ImageView iv_close;
    ImageView iv_choose;
    EditText et_phone;
    EditText et_code;
    LinearLayout ll_method_verification_code;
    LinearLayout ll_method_password_login;
    EditText et_password;
    TextView tv_send_code, tv_login, tv_change, tv_forget, tv_user_protocol, tv_privacy_policy;
    /**
     * Whether the agreement checkbox is ticked; the login button stays disabled while this is
     * false.
     */
    boolean is_choose = false;
    /**
     * True while the SMS-code form is shown; it decides which rule checkBtn applies and which
     * request tv_login sends.
     */
    boolean isMethodCode = true;
    /**
     * Trimmed input lengths cached by the watchers and click handlers, so checkBtn can decide
     * without reading the fields itself.
     */
    int phoneLength = 0, codeLength = 0, pwdLength = 0;

    @Override
    public int setLayout() {
        return R.layout.act_login;
    }

    @Override
    public void init() {
        iv_close = findViewById(R.id.iv_close);
        iv_choose = findViewById(R.id.iv_choose);
        ll_method_verification_code = findViewById(R.id.ll_method_verification_code);
        ll_method_password_login = findViewById(R.id.ll_method_password_login);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_login = findViewById(R.id.tv_login);
        tv_change = findViewById(R.id.tv_change);
        tv_forget = findViewById(R.id.tv_forget);
        tv_user_protocol = findViewById(R.id.tv_user_protocol);
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);

        // All these clicks go to onClick, which dispatches on the view id.
        iv_close.setOnClickListener(LoginActivity.this);
        iv_choose.setOnClickListener(LoginActivity.this);
        tv_send_code.setOnClickListener(LoginActivity.this);
        tv_login.setOnClickListener(LoginActivity.this);
        tv_change.setOnClickListener(LoginActivity.this);
        tv_forget.setOnClickListener(LoginActivity.this);
        tv_user_protocol.setOnClickListener(LoginActivity.this);
        tv_privacy_policy.setOnClickListener(LoginActivity.this);

        // Each watcher updates its cached length on every edit and reruns checkBtn, so the button
        // state follows typing.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneLength = s.toString().trim().length();
                checkBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeLength = s.toString().trim().length();
                // Re-reads the phone length along with the code length, so checkBtn compares
                // current values.
                phoneLength = et_phone.getText().toString().trim().length();
                checkBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdLength = s.toString().trim().length();
                phoneLength = et_phone.getText().toString().trim().length();
                checkBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_choose:
                // isFastDoubleClick filters rapid repeated taps on the same id; all three lengths
                // are re-read because checkBtn works only from the cached values.
                if (!ViolentClickUtils.isFastDoubleClick(R.id.iv_choose)) {
                    codeLength = et_code.getText().toString().trim().length();
                    pwdLength = et_password.getText().toString().trim().length();
                    phoneLength = et_phone.getText().toString().trim().length();
                    if (!is_choose) {
                        is_choose = true;
                        iv_choose.setImageResource(R.mipmap.ic_login_select);
                    } else {
                        is_choose = false;
                        iv_choose.setImageResource(R.mipmap.ic_login_not_select);
                    }
                    checkBtn();
                }
                break;
            case R.id.tv_change:
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_change)) {
                    // Switching swaps the visible input block, shows the forget-password link only
                    // in password mode, and relabels the toggle to name the other mode; checkBtn
                    // then re-checks against the newly active form.
                    if (isMethodCode) {
                        ll_method_verification_code.setVisibility(View.GONE);
                        ll_method_password_login.setVisibility(View.VISIBLE);
                        tv_forget.setVisibility(View.VISIBLE);
                        tv_change.setText("验证码登录");
                        isMethodCode = false;
                    } else {
                        ll_method_verification_code.setVisibility(View.VISIBLE);
                        ll_method_password_login.setVisibility(View.GONE);
                        tv_forget.setVisibility(View.GONE);
                        tv_change.setText("用密码登录");
                        isMethodCode = true;
                    }
                    checkBtn();
                }
                break;
            case R.id.tv_send_code:
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_send_code)) {
                    sendCode();
                }
                break;
            case R.id.tv_login:
                if (!ViolentClickUtils.isFastDoubleClick(R.id.tv_login)) {
                    // The request sent depends on which form is currently visible.
                    if (isMethodCode) {
                        checkCode();
                    } else {
                        checkPassword();
                    }
                }
                break;
            case R.id.tv_forget:
                startActivity(new Intent(LoginActivity.this, AccountForgetPasswordActivity.class));
                break;
            case R.id.tv_user_protocol:
                Intent protocolIntent = new Intent(LoginActivity.this, AgreementActivity.class);
                // AgreementActivity receives type 1 for the user protocol and type 2 for the
                // privacy policy; StartActivity passes the same values.
                protocolIntent.putExtra("type", 1);
                startActivity(protocolIntent);
                break;
            case R.id.tv_privacy_policy:
                Intent privacyIntent = new Intent(LoginActivity.this, AgreementActivity.class);
                privacyIntent.putExtra("type", 2);
                startActivity(privacyIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes both buttons from cached state. Sending a code needs exactly 11 phone characters,
     * and even then the button stays disabled while a countdown message is pending. Login also
     * needs the agreement ticked and 11 phone characters, plus exactly 6 code characters in code
     * mode or at least 6 password characters in password mode. Example: phone 11 and password 5 in
     * password mode leaves login gray and disabled.
     */
    private void checkBtn() {
        if (phoneLength == 11) {
            tv_send_code.setTextColor(getResources().getColor(R.color.black));
            tv_send_code.setEnabled(!mHandler.hasMessages(1));
        } else {
            tv_send_code.setTextColor(getResources().getColor(R.color.gray));
            tv_send_code.setEnabled(false);
        }
        if (isMethodCode) {
            if (codeLength == 6 && phoneLength == 11 && is_choose) {
                tv_login.setBackgroundColor(getResources().getColor(R.color.black));
                tv_login.setEnabled(true);
            } else {
                tv_login.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_login.setEnabled(false);
            }
        } else {
            if (pwdLength >= 6 && phoneLength == 11 && is_choose) {
                tv_login.setBackgroundColor(getResources().getColor(R.color.black));
                tv_login.setEnabled(true);
            } else {
                tv_login.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_login.setEnabled(false);
            }
        }
    }

    /**
     * Seconds left in the resend countdown.
     */
    private int handlerNum = 60;
    /**
     * Main-looper handler that drives the countdown with message 1. Each message decrements
     * handlerNum and schedules the next, until handlerNum is 0 and stopCountDownHander clears the
     * queue. Starting from 60, the label shows 60, 59 and so on down to 0, and the button
     * re-enables on the following tick, about 61 seconds after sending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (handlerNum > 0) {
                        handlerNum--;
                        countDownHander();
                    } else {
                        stopCountDownHander();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Disables the button, shows the remaining seconds and queues the next tick one second later;
     * checkBtn looks for this queued message.
     */
    private void countDownHander() {
        tv_send_code.setEnabled(false);
        tv_send_code.setText("重新发送(" + handlerNum + ")");
        mHandler.sendEmptyMessageDelayed(1, 1000);//1秒
    }

    /**
     * Re-enables sending and clears all pending messages, which also makes hasMessages(1) false
     * for checkBtn.
     */
    private void stopCountDownHander() {
        tv_send_code.setEnabled(true);
        tv_send_code.setText("重新发送");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests a code for the trimmed phone with codeType 1; checkBtn enables this button only
     * when the phone has 11 characters.
     */
    private void sendCode() {
        String phone = et_phone.getText().toString().trim();

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("codeType", "1");
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().captcha(body), new ResponseListener() {
            @Override
            public void Success(Object object) {
                ToastUtils.showToast(LoginActivity.this, "验证码发送成功");
                // restart the countdown from the full interval on every send
                handlerNum = 60;
                // Removing any pending tick first keeps a single countdown chain running.
                mHandler.removeMessages(1);
                countDownHander();
            }

            @Override
            public void Fail(ApiException error) {
                ToastUtils.showToast(LoginActivity.this, error.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }


    /**
     * Verifies the SMS code using the same codeType as the send request; an empty code is caught
     * locally with a toast before any request is made.
     */
    private void checkCode() {
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(LoginActivity.this, "请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("codeType", "1");
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().code(body), new ResponseListener() {
            @Override
            public void Success(Object object) {
                // The response data is cast to Userinfo and passed to saveInfo to complete the
                // login.
                ResponseData userinfoResponseData = (ResponseData) object;
                Userinfo userinfo = (Userinfo) userinfoResponseData.getData();
                saveInfo(userinfo);
            }

            @Override
            public void Fail(ApiException error) {
                ToastUtils.showToast(LoginActivity.this, error.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Password login sends the phone as both loginName and phone, and sends the password encrypted
     * through DESUtils.
     */
    private void checkPassword() {
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(LoginActivity.this, "请输入密码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("phone", phone);
        map.put("password", DESUtils.encrypt("DES_KEY_PLACEHOLDER", password));
        RequestBody body = RequestBodyUtils.convertMapToBody(map);

        NetworkSubscribe<ResponseData> subscribe = new NetworkSubscribe<>();
        subscribe.subscribe(NetworkManager.getInstance().getRetrofitRxJava().login(body), new ResponseListener() {
            @Override
            public void Success(Object object) {
                ResponseData userinfoResponseData = (ResponseData) object;
                Userinfo userinfo = (Userinfo) userinfoResponseData.getData();
                saveInfo(userinfo);
            }

            @Override
            public void Fail(ApiException error) {
                ToastUtils.showToast(LoginActivity.this, error.getDisplayMessage());
            }

            @Override
            public void Complete() {

            }
        });
    }

    /**
     * Stores the user through HomeApplication, then opens HomeActivity and finishes this screen,
     * so Back does not return to login.
     */
    private void saveInfo(Userinfo userinfo) {
        HomeApplication.saveUserInfo(userinfo);

        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
