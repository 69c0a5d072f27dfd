/*
 * Changes the password of a signed-in user who knows the current one. The mobile shown comes from
 * the cache. On save, the inputs are checked for presence, that the two new entries match, and the
 * new password's length. Then the old and new passwords are DES-encrypted and sent with the token
 * and user id. On success the cached user info is cleared, HomeActivity is opened and the screen
 * finishes.
 */
package com.garvebex.ask.tea.activity.my.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordabex.common.DESUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.network.exception.ApiException;
import com.dordabex.network.manager.NetworkManager;
import com.dordabex.network.manager.NetworkSubscribe;
import com.dordabex.network.request.RequestBodyUtils;
import com.dordabex.network.response.ResponseListener;
import com.garvebex.ask.tea.HomeApplication;
import com.garvebex.ask.tea.R;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.base.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class AccountResetPasswordActivity extends BaseTitleActivity {

    TextView tv_mobile;
    EditText et_old_pwd;
    EditText et_new_pwd;
    EditText et_new_pwd_again;
    TextView tv_save_pwd;

    @Override
    public int setContainsLayout() {
        return R.layout.act_account_reset_password;
    }

    @Override
    public void start() {
        setTitle("设置密码");
        tv_mobile = findViewById(R.id.tv_mobile);
        String mobile = (String) HomeApplication.sp.get(SharedPreferencesParameter.userMobile, "");
        tv_mobile.setText(mobile);
        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_new_pwd = findViewById(R.id.et_new_pwd);
        et_new_pwd_again = findViewById(R.id.et_new_pwd_again);
        tv_save_pwd = findViewById(R.id.tv_save_pwd);
        tv_save_pwd.setOnClickListener(this);
    }

    //region 监听事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save_pwd:
                // Mobile comes from a read-only label filled from the cache, so it is empty only
                // when no mobile is stored, which blocks saving.
                String mobile = tv_mobile.getText().toString().trim();
                String old_pwd = et_old_pwd.getText().toString().trim();
                String new_pwd = et_new_pwd.getText().toString().trim();
                String new_pwd_again = et_new_pwd_again.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(old_pwd) || TextUtils.isEmpty(new_pwd) || TextUtils.isEmpty(new_pwd_again)) {
                    ToastUtils.showToast(this, "请检查短信验证码/登录密码是否填写");
                } else {
                    // Match is checked before length: "abc12" entered twice passes this test but
                    // then fails the 6-character minimum since 5 < 6.
                    if (!new_pwd.equals(new_pwd_again)) {
                        ToastUtils.showToast(this, "2次密码输入不一致");
                    } else {
                        // Only the new password's length is enforced; the old password just has to
                        // be non-empty, and the server decides whether it is correct.
                        if (new_pwd.length() < 6) {
                            ToastUtils.showToast(this, "密码至少6位数");
                        } else {
                            changePassword(old_pwd, new_pwd);
                        }
                    }


                }
                break;
        }

    }
    //endregion

    //region 方法集合

    private void changePassword(String old_pwd, String new_pwd) {
        String token = (String) HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // Stored as an Integer with default 0, then sent as text, e.g. 42 becomes "42".
        int userId = (Integer) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0);
        Map<String, String> request = new HashMap<>();
        // Both passwords are encrypted through DESUtils with the same fixed key, so the server can
        // compare the old one against its record.
        request.put("password", DESUtils.encrypt("DES_KEY_PLACEHOLDER", old_pwd));
        request.put("newPassword", DESUtils.encrypt("DES_KEY_PLACEHOLDER", new_pwd));
        RequestBody body = RequestBodyUtils.convertMapToBody(request);
        // Uses the raw listener type because the response body is not read; only success or
        // failure is acted on.
        new NetworkSubscribe<>().subscribe(NetworkManager.getInstance().getRetrofitRxJava().resetPassword(token, userId + "", body),
                new ResponseListener() {

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Success(Object t) {
                        ToastUtils.showToast(AccountResetPasswordActivity.this, "验证码发送成功");
                        // Clears the cached user info, then opens HomeActivity and finishes this
                        // screen.
                        HomeApplication.removeUserInfo();
                        startActivity(new Intent(AccountResetPasswordActivity.this, HomeActivity.class));
                        finish();
                    }

                    @Override
                    public void Fail(ApiException e) {
                        // On failure the screen stays open with the inputs intact so the user can
                        // correct them.
                        ToastUtils.showToast(AccountResetPasswordActivity.this, e.getDisplayMessage());
                    }
                });
    }

    //endregion
}
