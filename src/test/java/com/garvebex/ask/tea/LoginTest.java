/*
 * Drives the login, password, settings, logout, about-us and account-cancellation screens end to
 * end against the in-process backend, and checks what each screen leaves behind: the saved login
 * in HomeApplication.sp, the rows and tokens in server.store, the next started activity and the IM
 * connection. SMS codes are never guessed: after the app asks for one, the test reads it from
 * server.store.smsCodes under the key "phone|1" for login or "phone|2" for setting a password and
 * cancelling the account. Refusals that the screen checks itself show a toast at once and are read
 * directly; refusals from the backend arrive later and are awaited with waitToast.
 */
package com.garvebex.ask.tea;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dordabex.common.DESUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.LoginActivity;
import com.garvebex.ask.tea.activity.my.SetActivity;
import com.garvebex.ask.tea.activity.my.account.AccountActivity;
import com.garvebex.ask.tea.activity.my.account.AccountForgetPasswordActivity;
import com.garvebex.ask.tea.activity.my.account.AccountResetPasswordActivity;
import com.garvebex.ask.tea.activity.my.certification.ShopBasicInformationActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.activity.my.company.CancelAccount2Activity;
import com.garvebex.ask.tea.activity.my.company.CancelAccountActivity;
import com.garvebex.ask.tea.activity.my.company.CompanyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imlib.RongIMClient;
import standin.Store;

/** Login, passwords, settings, logout, about us, account cancellation and the IM login of a start (J2, J4–J6, J57, J58, J84–J86, J88). */
public class LoginTest extends AppTest {

    @Test
    public void j4_smsLogin() {
        // An 11-digit phone not used by any other test, so the first SMS login has to create a
        // fresh user row.
        String phone = "13900000401";
        LoginActivity a = start(LoginActivity.class, null);
        TextView send = a.findViewById(R.id.tv_send_code);
        TextView login = a.findViewById(R.id.tv_login);
        type(a, R.id.et_phone, phone);
        tap(send);
        waitToast("验证码发送成功");
        // The countdown starts at 60 as soon as the send succeeds and keeps the button disabled
        // until it runs out.
        assertEquals("重新发送(60)", send.getText().toString());
        assertFalse(send.isEnabled());
        // Advancing the main looper's clock by one second must tick the label from 60 to 59.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)", send.getText().toString());

        // Reads the code the backend actually sent to this phone for login (purpose 1), so the
        // login below can succeed.
        type(a, R.id.et_code, server.store.smsCodes.get(phone + "|1"));
        assertFalse("no second send while counting down", send.isEnabled());
        // A full phone and code are not enough: the login button also needs the iv_choose tick,
        // which starts off unticked.
        assertFalse("not without the tick", login.isEnabled());
        tap(a.findViewById(R.id.iv_choose));
        tap(login);
        // The activity finishes only after the backend accepts the login and the app has saved it.
        waitFor("login", a::isFinishing);

        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        JsonObject u = user(phone);
        assertNotNull("the first SMS login makes the user", u);
        assertTrue(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
        assertEquals(u.get("id").getAsInt(), (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0));
        assertEquals(phone, HomeApplication.sp.get(SharedPreferencesParameter.userMobile, ""));
        // The token saved on the device must be one the backend has issued for this same user id.
        assertEquals(u.get("id").getAsInt(), (int) server.store.tokens.get(HomeApplication.sp.get(SharedPreferencesParameter.token, "")));

        // About 56 seconds have now passed, so the countdown is still running even though the
        // activity has finished.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新发送("));
        // At 66 seconds the countdown has ended: the label loses its number and the button can be
        // tapped again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void j4_loginNeedsPhoneSixDigitCodeTickAndTheSentCode() {
        LoginActivity a = start(LoginActivity.class, null);
        TextView send = a.findViewById(R.id.tv_send_code);
        TextView login = a.findViewById(R.id.tv_login);
        // Ten digits: the send button stays disabled until the phone has all 11 digits.
        type(a, R.id.et_phone, "1390000040");
        assertFalse(send.isEnabled());
        type(a, R.id.et_phone, "13900000402");
        assertTrue(send.isEnabled());
        tap(a.findViewById(R.id.iv_choose));
        // A five-digit code keeps login disabled; the sixth digit enables it, because the tick was
        // set just before.
        type(a, R.id.et_code, "12345");
        assertFalse(login.isEnabled());
        type(a, R.id.et_code, "123456");
        assertTrue(login.isEnabled());
        // A second tap on the tick clears it again, which disables login; tap() already waits out
        // the app's 500 ms guard against repeated taps.
        tap(a.findViewById(R.id.iv_choose));
        assertFalse("untick", login.isEnabled());
        tap(a.findViewById(R.id.iv_choose));

        // 123456 was never sent to this phone, so the backend refuses it. The user row must not be
        // created and no login may be saved.
        tap(login);
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(user("13900000402"));
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
    }

    @Test
    public void j5_passwordLogin() {
        String phone = "13900000501";
        // Puts the user into the store with the password already encrypted, so the login below can
        // match it.
        JsonObject u = withPassword(phone, "tea12345");
        LoginActivity a = start(LoginActivity.class, null);
        // tv_change switches to password mode: it shows the password fields, hides the code fields
        // and relabels itself for switching back.
        tap(a.findViewById(R.id.tv_change));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_method_password_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_method_verification_code).getVisibility());
        assertEquals("验证码登录", ((TextView) a.findViewById(R.id.tv_change)).getText().toString());

        passwordLogin(a, phone, "tea12345");
        waitFor("login", a::isFinishing);
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
        assertEquals(u.get("id").getAsInt(), (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0));
    }

    @Test
    public void j5_passwordRefusals() {
        withPassword("13900000502", "tea12345");
        LoginActivity a = start(LoginActivity.class, null);
        tap(a.findViewById(R.id.tv_change));
        type(a, R.id.et_phone, "13900000502");
        // Five characters: login stays disabled even with the tick set, because a password needs
        // at least 6.
        type(a, R.id.et_password, "12345");
        tap(a.findViewById(R.id.iv_choose));
        assertFalse("at least 6", a.findViewById(R.id.tv_login).isEnabled());

        // The tick set above stays on for every attempt below. Each attempt is refused by the
        // backend with its own message: a wrong password, an unknown phone, and an account that
        // has no password.
        type(a, R.id.et_password, "tea12346");
        tap(a.findViewById(R.id.tv_login));
        waitToast("账号或密码错误");
        type(a, R.id.et_phone, "13900000503");
        tap(a.findViewById(R.id.tv_login));
        waitToast("账号不存在");
        // An empty password stores "", which the backend treats as no password set.
        withPassword("13900000504", "");
        type(a, R.id.et_phone, "13900000504");
        tap(a.findViewById(R.id.tv_login));
        waitToast("该账号未设置密码，请使用验证码登录");
        assertFalse(a.isFinishing());
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));

        // Switching back to code mode relabels tv_change and hides the forgot-password link, which
        // only password mode shows.
        tap(a.findViewById(R.id.tv_change));
        assertEquals("用密码登录", ((TextView) a.findViewById(R.id.tv_change)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tv_forget).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_method_verification_code).getVisibility());
    }

    @Test
    public void j6_loginLinks() {
        LoginActivity a = start(LoginActivity.class, null);
        // The forgot-password link is visible only in password mode, so the test switches to it
        // first.
        tap(a.findViewById(R.id.tv_change));
        tap(a.findViewById(R.id.tv_forget));
        assertEquals(AccountForgetPasswordActivity.class.getName(), next(a).getComponent().getClassName());
        // next() takes the started intents one at a time, in order, so each call returns the
        // intent started by the tap just before it.
        tap(a.findViewById(R.id.tv_user_protocol));
        Intent user = next(a);
        tap(a.findViewById(R.id.tv_privacy_policy));
        Intent policy = next(a);
        assertEquals(AgreementActivity.class.getName(), user.getComponent().getClassName());
        // Both links open AgreementActivity; only the "type" extra tells them apart (1 user
        // agreement, 2 privacy policy).
        assertEquals(1, user.getIntExtra("type", 0));
        assertEquals(2, policy.getIntExtra("type", 0));
        tap(a.findViewById(R.id.iv_close));
        assertTrue(a.isFinishing());
    }

    @Test
    public void j57_changePassword() {
        String phone = "13900000571";
        withPassword(phone, "oldpass1");
        login(phone);
        // Keeps the token from before the change so the test can check afterwards that the backend
        // dropped it.
        String token = HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        AccountActivity account = start(AccountActivity.class, null);
        // This user has a password, so the account row opens the reset screen (old password)
        // rather than the SMS screen j58 gets.
        tap(account.findViewById(R.id.ll_set_account_pwd));
        Intent i = next(account);
        assertEquals(AccountResetPasswordActivity.class.getName(), i.getComponent().getClassName());

        AccountResetPasswordActivity r = start(AccountResetPasswordActivity.class, i);
        assertEquals(phone, ((TextView) r.findViewById(R.id.tv_mobile)).getText().toString());
        type(r, R.id.et_old_pwd, "oldpass1");
        type(r, R.id.et_new_pwd, "newpass1");
        type(r, R.id.et_new_pwd_again, "newpass1");
        tap(r.findViewById(R.id.tv_save_pwd));
        // A successful save finishes the screen, logs out on both sides and sends the user back to
        // HomeActivity.
        waitFor("saved", r::isFinishing);

        // The success toast after a password change carries this same text, so the check is for it
        // and not for a change-specific message.
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), next(r).getComponent().getClassName());
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
        // The backend holds the new password encrypted exactly as des() encrypts it.
        assertEquals(des("newpass1"), Store.str(user(phone), "password"));
        assertFalse("logged out on the backend", server.store.tokens.containsKey(token));
    }

    @Test
    public void j57_changePasswordChecks() {
        String phone = "13900000572";
        withPassword(phone, "oldpass1");
        login(phone);
        // Started without an intent; the checks below run before any request is made, so the
        // screen still works.
        AccountResetPasswordActivity r = start(AccountResetPasswordActivity.class, null);
        View save = r.findViewById(R.id.tv_save_pwd);
        type(r, R.id.et_old_pwd, "oldpass1");
        type(r, R.id.et_new_pwd, "newpass1");
        // The screen checks in order: missing fields, then whether the two new entries match, then
        // length; each of these toasts right away.
        tap(save);
        assertEquals("请检查短信验证码/登录密码是否填写", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_new_pwd_again, "newpass2");
        tap(save);
        assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_new_pwd, "new12");
        type(r, R.id.et_new_pwd_again, "new12");
        tap(save);
        assertEquals("密码至少6位数", ShadowToast.getTextOfLatestToast());
        // Only after all local checks pass does the old password reach the backend, which refuses
        // it. The stored password and the login stay as they were.
        type(r, R.id.et_old_pwd, "wrongpw1");
        type(r, R.id.et_new_pwd, "newpass1");
        type(r, R.id.et_new_pwd_again, "newpass1");
        tap(save);
        waitToast("原密码错误");
        assertFalse(r.isFinishing());
        assertEquals(des("oldpass1"), Store.str(user(phone), "password"));
        assertTrue(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
    }

    @Test
    public void j58_setPasswordWithSmsThenPasswordLogin() {
        String phone = "13900000581";
        // A user made by login() has no password, so the same account row leads to the SMS-based
        // screen instead.
        login(phone);
        AccountActivity account = start(AccountActivity.class, null);
        tap(account.findViewById(R.id.ll_set_account_pwd));
        Intent i = next(account);
        assertEquals(AccountForgetPasswordActivity.class.getName(), i.getComponent().getClassName());

        AccountForgetPasswordActivity f = start(AccountForgetPasswordActivity.class, i);
        // The screen is opened with the logged-in user's phone already filled in.
        assertEquals(phone, ((EditText) f.findViewById(R.id.et_mobile)).getText().toString());
        tap(f.findViewById(R.id.tv_send_code));
        waitToast("验证码发送成功");
        assertEquals("重新发送(60)", ((TextView) f.findViewById(R.id.tv_send_code)).getText().toString());
        // Setting a password uses SMS purpose 2, not the login purpose 1.
        type(f, R.id.et_code, server.store.smsCodes.get(phone + "|2"));
        type(f, R.id.et_pwd, "mytea123");
        tap(f.findViewById(R.id.tv_save_pwd));
        // Setting the password also logs out, so the test then logs in with the new password from
        // a fresh login screen.
        waitToast("密码设置成功，请重新登录");
        assertEquals(HomeActivity.class.getName(), next(f).getComponent().getClassName());
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));

        LoginActivity a = start(LoginActivity.class, null);
        tap(a.findViewById(R.id.tv_change));
        passwordLogin(a, phone, "mytea123");
        waitFor("login", a::isFinishing);
        assertEquals(user(phone).get("id").getAsInt(), (int) HomeApplication.sp.get(SharedPreferencesParameter.userId, 0));
    }

    @Test
    public void j58_setPasswordChecks() {
        // Started without a phone, so sending a code is refused on the screen itself.
        AccountForgetPasswordActivity f = start(AccountForgetPasswordActivity.class, null);
        View save = f.findViewById(R.id.tv_save_pwd);
        tap(f.findViewById(R.id.tv_send_code));
        assertEquals("哦哦，手机号没有拿到", ShadowToast.getTextOfLatestToast());
        tap(save);
        assertEquals("请检查短信验证码/登录密码是否填写", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_mobile, "13900000582");
        // Checks run in order: empty fields, then a code that is not 6 digits, then a password
        // under 6 characters; the last attempt passes them all and the backend refuses the unsent
        // code.
        type(f, R.id.et_code, "12345");
        type(f, R.id.et_pwd, "abcdef");
        tap(save);
        assertEquals("请输入6位数的验证码", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_code, "123456");
        type(f, R.id.et_pwd, "abcde");
        tap(save);
        assertEquals("密码至少6位数", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_pwd, "abcdef");
        tap(save);
        waitToast("验证码错误");
        assertFalse(f.isFinishing());
    }

    @Test
    public void j84_settings() {
        login("13900000841");
        HomeActivity home = start(HomeActivity.class, null);
        // Switches HomeActivity to its "my" tab and lets the main looper settle before tapping the
        // settings entry on it.
        tap(home.findViewById(R.id.tv_my));
        shadowOf(getMainLooper()).idle();
        tap(home.findViewById(R.id.tv_set));
        Intent i = next(home);
        assertEquals(SetActivity.class.getName(), i.getComponent().getClassName());

        SetActivity s = start(SetActivity.class, i);
        assertEquals("设置", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        // The certification row is shown for this user, a type 1 user as login() creates it.
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_certification).getVisibility());
        Switch recommend = s.findViewById(R.id.switch_recommend);
        assertTrue("on until turned off", recommend.isChecked());
        // performClick toggles the Switch directly; the new state must be written to the
        // preferences right away.
        recommend.performClick();
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.vivoRecommend, true));
        tap(s.findViewById(R.id.ll_account));
        assertEquals(AccountActivity.class.getName(), next(s).getComponent().getClassName());
        tap(s.findViewById(R.id.ll_certification));
        assertEquals(ShopBasicInformationActivity.class.getName(), next(s).getComponent().getClassName());
        tap(s.findViewById(R.id.ll_company));
        assertEquals(CompanyActivity.class.getName(), next(s).getComponent().getClassName());

        // A new SetActivity reads the saved value, so the switch stays off.
        assertFalse("kept", ((Switch) start(SetActivity.class, null).findViewById(R.id.switch_recommend)).isChecked());
    }

    @Test
    public void j84_shopOwnerHasNoCertificationRow() {
        // This phone is expected to match a row the backend already holds, which login() reuses
        // instead of making a type 1 user; for it the certification row must be hidden.
        login("13800000001");
        SetActivity s = start(SetActivity.class, null);
        assertEquals(View.GONE, s.findViewById(R.id.ll_certification).getVisibility());
    }

    @Test
    public void j85_logout() {
        String phone = "13900000851";
        login(phone);
        String token = HomeApplication.sp.get(SharedPreferencesParameter.token, "");
        // Connects the IM client first, so the check below can show that logout also disconnects
        // it.
        connectIm();
        SetActivity s = start(SetActivity.class, null);
        tap(s.findViewById(R.id.tv_logout));
        waitToast("退出成功");

        assertFalse("token dropped on the backend", server.store.tokens.containsKey(token));
        // Logout drops only the token; the user row stays in the backend.
        assertNotNull("the account stays", user(phone));
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
        assertEquals("", HomeApplication.sp.get(SharedPreferencesParameter.token, ""));
        assertFalse("IM logged out", imConnected());
        assertEquals(HomeActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void j86_aboutUs() {
        login("13900000861");
        CompanyActivity c = start(CompanyActivity.class, null);
        assertEquals("V1.0", ((TextView) c.findViewById(R.id.tv_current_version)).getText().toString());
        assertEquals("13800000000", ((TextView) c.findViewById(R.id.tv_customer_service_number)).getText().toString());
        // Each pair is a row id and the AgreementActivity "type" extra that row must send.
        int[][] rows = {{R.id.ll_companyInfo, 4}, {R.id.ll_user_service_agreement, 1}, {R.id.ll_privacy_policy, 2}};
        for (int[] row : rows) {
            tap(c.findViewById(row[0]));
            Intent i = next(c);
            assertEquals(AgreementActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(row[1], i.getIntExtra("type", 0));
        }
        tap(c.findViewById(R.id.ll_cancel_account));
        assertEquals(CancelAccountActivity.class.getName(), next(c).getComponent().getClassName());
        tap(c.findViewById(R.id.ll_current_version));
        // The version row starts no activity, so next() has nothing queued and returns null.
        assertNull("the version row does nothing", next(c));

        tap(c.findViewById(R.id.ll_customer_service));
        // The customer-service row opens a dialog that shows the service number; its positive
        // button opens the dialer for that number.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("拨打客服电话", "13800000000")));
        tap(d.findViewById(R.id.tv_alert_positive));
        Intent dial = next(c);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getData().toString());
    }

    @Test
    public void j88_cancelAccount() {
        String phone = "13900000881";
        // Keeps the old id so the test can check that no token points to it afterwards and that a
        // later login makes a different user.
        int oldId = login(phone).get("id").getAsInt();
        CancelAccountActivity notice = start(CancelAccountActivity.class, null);
        tap(notice.findViewById(R.id.tv_cancel));
        Intent i = next(notice);
        assertEquals(CancelAccount2Activity.class.getName(), i.getComponent().getClassName());

        CancelAccount2Activity c = start(CancelAccount2Activity.class, i);
        assertEquals(phone, ((TextView) c.findViewById(R.id.tv_phone)).getText().toString());
        tap(c.findViewById(R.id.tv_send_code));
        waitToast("验证码发送成功");
        // Cancelling the account also uses SMS purpose 2.
        type(c, R.id.et_code, server.store.smsCodes.get(phone + "|2"));
        tap(c.findViewById(R.id.tv_submit));
        waitToast("账号已注销");

        // The user row is removed from the backend, not just logged out.
        assertNull("gone on the backend", user(phone));
        assertFalse(server.store.tokens.containsValue(oldId));
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
        assertEquals(HomeActivity.class.getName(), next(c).getComponent().getClassName());

        // Logging in again by SMS with the same phone must create a new user, because the old row
        // is gone.
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.et_phone, phone);
        tap(a.findViewById(R.id.tv_send_code));
        waitToast("验证码发送成功");
        type(a, R.id.et_code, server.store.smsCodes.get(phone + "|1"));
        tap(a.findViewById(R.id.iv_choose));
        tap(a.findViewById(R.id.tv_login));
        waitFor("login", a::isFinishing);
        assertNotEquals("a new user", oldId, user(phone).get("id").getAsInt());
    }

    @Test
    public void j88_cancelAccountChecks() {
        String phone = "13900000882";
        login(phone);
        CancelAccount2Activity c = start(CancelAccount2Activity.class, null);
        tap(c.findViewById(R.id.tv_submit));
        // An empty code is refused on the screen with an immediate toast; 000000 goes to the
        // backend, which refuses it, and the account and login stay.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_code, "000000");
        tap(c.findViewById(R.id.tv_submit));
        waitToast("验证码错误");
        assertNotNull(user(phone));
        assertTrue(HomeApplication.sp.get(SharedPreferencesParameter.login, false));
    }

    @Test
    public void j2_loggedInStartConnectsIm() {
        // Clears the static IM state so the wait below can only succeed by a new connect made when
        // HomeActivity starts.
        HomeApplication.isIMLoginSuccess = false;
        HomeApplication.ryImId = "";
        int id = login("13900000021").get("id").getAsInt();
        start(HomeActivity.class, null);
        waitFor("IM connected", () -> HomeApplication.isIMLoginSuccess);
        // The IM id is the backend user id with a "u" in front.
        assertEquals("u" + id, HomeApplication.ryImId);
        assertTrue(imConnected());
    }

    @Test
    public void j2_unknownTokenLogsOutToLogin() {
        login("13900000022");
        // Removes the saved token from the backend, so the app's next authenticated request is
        // refused.
        server.store.tokens.remove(HomeApplication.sp.get(SharedPreferencesParameter.token, ""));
        // Connects the IM client beforehand so the forced logout can be seen to disconnect it.
        connectIm();
        HomeActivity home = start(HomeActivity.class, null);
        // Waits on the saved login flag with a default of true, so the wait ends only once the app
        // has actually written false.
        waitFor("logged out", () -> !HomeApplication.sp.get(SharedPreferencesParameter.login, true));

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertFalse(imConnected());
    }

    /** A user with this password ("" for none), kept as the app sends it. */
    private static JsonObject withPassword(String phone, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("name", "");
        u.addProperty("type", 1);
        // The password is stored encrypted as the app sends it, or as "" for an account that has
        // none.
        u.addProperty("password", password.isEmpty() ? "" : des(password));
        // The backend thread reads the same store, so inserts lock it; the returned row carries
        // the id the tests use.
        synchronized (server.store) {
            return server.store.table("users").insert(u);
        }
    }

    private static String des(String password) {
        // j57 compares the backend's stored password with this output, so the key must be the one
        // the app encrypts with.
        return DESUtils.encrypt("DES_KEY_PLACEHOLDER", password);
    }

    private static JsonObject user(String phone) {
        synchronized (server.store) {
            // Returns null when no row has this phone, which the cancellation and failed-login
            // checks depend on.
            return server.store.table("users").first(o -> phone.equals(Store.str(o, "phone")));
        }
    }

    private static void passwordLogin(LoginActivity a, String phone, String password) {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, password);
        // A single tap sets the tick, because a freshly started LoginActivity has it unticked.
        tap(a.findViewById(R.id.iv_choose));
        tap(a.findViewById(R.id.tv_login));
    }

    private static void connectIm() {
        // Sets an IM token before HomeApplication.loginIM() so that the client has a token to
        // connect with.
        HomeApplication.ryImToken = "im-test";
        HomeApplication.loginIM();
        assertTrue(imConnected());
    }

    /** Whether the IM client is connected (its unread count answers only then). */
    private static boolean imConnected() {
        // The callback runs later, so the results go into an array the anonymous class can write:
        // slot 1 marks that any answer came, slot 0 that it was a success.
        boolean[] ok = new boolean[2];
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                ok[0] = ok[1] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ok[1] = true;
            }
        });
        // Runs the main looper until either callback has answered; the result is true only if
        // onSuccess ran.
        waitFor("the IM client", () -> ok[1]);
        return ok[0];
    }
}
