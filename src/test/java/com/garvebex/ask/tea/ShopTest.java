/*
 * Drives the wallet, withdrawal-account, shop-application, shop-management and shop-order screens
 * under Robolectric against a local backend whose rows the tests read and change through
 * server.store. Each test logs a user in, seeds rows directly in the store or through real backend
 * calls, starts a screen, taps views, and then checks toasts, view texts, started intents, result
 * codes and the stored rows. The seeding helpers lock server.store around each read and write.
 * Orders are created and paid over HTTP with a new buyer's token, and BUYER_TOKENS keeps that
 * token by order code so refundOrder and finish can later act as the same buyer. finish sends the
 * logged-in user's token as the shop, so the shop owner must still be logged in when it runs.
 */
package com.garvebex.ask.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AccountInfo;
import com.dordabex.network.entity.OrderInfo;
import com.dordabex.network.request.ApiConstant;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.garvebex.ask.tea.activity.create.CreateTeaActivity;
import com.garvebex.ask.tea.activity.my.SetActivity;
import com.garvebex.ask.tea.activity.my.cash.CashActivity;
import com.garvebex.ask.tea.activity.my.cash.CashAddActivity;
import com.garvebex.ask.tea.activity.my.cash.CashEditActivity;
import com.garvebex.ask.tea.activity.my.certification.ShopBasicInformationActivity;
import com.garvebex.ask.tea.activity.my.certification.ShopConfirmationActivity;
import com.garvebex.ask.tea.activity.my.certification.ShopSubjectInformationActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletExtractActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletRecordActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletRecordDetailsActivity;
import com.garvebex.ask.tea.activity.order.LogisticsInformationActivity;
import com.garvebex.ask.tea.activity.shop.ExpressCompanyActivity;
import com.garvebex.ask.tea.activity.shop.ShippingInformationActivity;
import com.garvebex.ask.tea.activity.shop.ShopActivity;
import com.garvebex.ask.tea.activity.shop.ShopInformationActivity;
import com.garvebex.ask.tea.activity.shop.ShopOrderDetailsActivity;
import com.garvebex.ask.tea.activity.shop.ShopOrderManagerActivity;
import com.garvebex.ask.tea.activity.shop.ShopTeaManagerActivity;
import com.garvebex.ask.tea.activity.shop.ShopWalletActivity;
import com.garvebex.ask.tea.entity.CreateTeaBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Store;

/** Wallet, withdrawal accounts, opening a shop, running a shop and its orders (J59–J75). */
public class ShopTest extends AppTest {

    /** The buyers' tokens by order code. */
    private static final Map<String, String> BUYER_TOKENS = new HashMap<>();

    // ---- wallet ----

    @Test
    public void j59_walletBalance() {
        // login returns the user's store row, and id(u) reads its "id". In these tests wallet type
        // 1 is always paired with a user id and type 2 with a shop id.
        JsonObject u = login("13914000059");
        // The balance is seeded before the screen starts, so the screen's first load already reads
        // 250.5.
        setBalance(1, id(u), 250.5);
        WalletActivity a = start(WalletActivity.class, null);
        // The figure arrives only after the screen's backend load answers, so the test polls for
        // it; the withdrawable view must then show the same number.
        waitFor("the balance", () -> text(a, R.id.tv_wallet).equals("250.5"));
        assertEquals("250.5", text(a, R.id.tv_wallet_extract));
        // The withdrawal screen is handed the owner kind "user" and the balance this screen read,
        // as extras.
        Intent extract = opens(a, R.id.tv_goto_extract, WalletExtractActivity.class);
        assertEquals("user", extract.getStringExtra("type"));
        assertEquals(250.5, extract.getDoubleExtra("walletMoney", 0), 0);
        // The records screen gets the same owner kind, so it lists the user's records rather than
        // a shop's.
        assertEquals("user", opens(a, R.id.ll_record, WalletRecordActivity.class).getStringExtra("type"));
    }

    @Test
    public void j60_withdraw() {
        JsonObject u = login("13914000060");
        // With a balance of 100, a withdrawal of 30 below must leave 70.0 in the stored wallet.
        setBalance(1, id(u), 100);
        // A single seeded account, so it is the one the withdrawal screen shows by default.
        account(u, "张六十", "z60@example.com");
        WalletExtractActivity a = start(WalletExtractActivity.class, extract("user", 100));
        // The account view joins the account name and the account code with no separator.
        waitFor("the default account", () -> text(a, R.id.tv_account).equals("张六十z60@example.com"));
        // The hint is built from the walletMoney extra (100), not from a fresh load.
        assertEquals("您有100.0余额，再增加100.0可提现", text(a, R.id.tv_moneyDesc));
        type(a, R.id.et_money, "30");
        a.findViewById(R.id.tv_apply).performClick();
        waitToast("提现申请已提交");
        assertTrue(a.isFinishing());
        // 100 - 30 = 70, so the backend took the amount off the user's wallet.
        assertEquals(70.0, balance(1, id(u)), 0.001);
        JsonObject rec = server.store.table("walletRecords").first(r -> Store.num(r, "userId", 0) == id(u));
        // The record stores the amount as a negative two-decimal string, status 0, and the code of
        // the account the money goes to.
        assertEquals("-30.00 0 z60@example.com", fields(rec, "cashOut", "status", "accountCode"));
    }

    /** The screen's amount checks in order, then the backend's: more than the real balance, no account. */
    @Test
    public void withdrawRefusals() {
        JsonObject u = login("13914000160");
        // The real balance is 10, while the screen is started below believing there are 250.
        setBalance(1, id(u), 10);
        // the screen holds an older, larger balance
        WalletExtractActivity a = start(WalletExtractActivity.class, extract("user", 250));
        // With the extra at 250 the hint takes its other form, the one with no amount still
        // missing.
        assertEquals("您有250.0余额，可直接提现", text(a, R.id.tv_moneyDesc));
        // The screen's checks run in this order: an empty or unparsable amount, then a zero amount
        // against the 0.01 minimum, then an amount above the 250 the screen holds. Each refusal
        // shows at once, with no backend call.
        apply(a, "", "请输入提现金额");
        apply(a, ".", "请输入提现金额");
        apply(a, "0", "提现金额最低0.01元");
        apply(a, "300", "当前提现金额不足");
        // 50 passes every screen check (it is below 250) but is above the real balance of 10, so
        // only the backend can refuse it.
        type(a, R.id.et_money, "50");
        a.findViewById(R.id.tv_apply).performClick();
        waitToast("提现金额不能大于可提现余额");
        // Raising the real balance to 100 makes 50 acceptable, which leaves the missing account as
        // the next refusal.
        setBalance(1, id(u), 100);
        // The toast list is cleared so that waitToast cannot match a toast from the earlier tap.
        ShadowToast.reset();
        a.findViewById(R.id.tv_apply).performClick();
        waitToast("请先添加提现账户");
        // A backend refusal keeps the screen open.
        assertFalse(a.isFinishing());
        // Neither refusal touched the wallet or wrote a record.
        assertEquals(100.0, balance(1, id(u)), 0.001);
        assertNull(server.store.table("walletRecords").first(r -> Store.num(r, "userId", 0) == id(u)));
    }

    /** A refused later page is asked again; after the end of the list, a refresh lets later pages load again. */
    @Test
    public void billsPages() {
        JsonObject u = login("13914000261");
        // 41 records make two full pages of 20 and a last page with one row.
        for (int i = 0; i < 41; i++) {
            record(u, "-1.00", 0, "1");
        }
        WalletRecordActivity a = start(WalletRecordActivity.class, new Intent().putExtra("type", "user"));
        RecyclerView rv = a.findViewById(R.id.xrv);
        // The first page holds 20 rows.
        waitRows(rv, 20);
        // The load-more is sent with an expired login; the following more() must ask for that same
        // second page again, so the total rises to 40 and not 60.
        moreWithExpiredLogin(rv, "13914000261");
        more(rv);
        waitRows(rv, 40);

        // After the end of the list all 41 rows are shown.
        toEnd(rv);
        assertEquals(41, rv.getAdapter().getItemCount());
        // A 42nd record, newer than all others.
        record(u, "-2.00", 0, "1");
        // The refresh reloads the first page, which now starts with the new record.
        pull(rv);
        waitFor("the new record first", () -> texts(row(rv, 0)).contains("-2.00"));
        // Loading more after the refresh works again even though the list had reached its end: 20
        // + 20 = 40.
        more(rv);
        waitRows(rv, 40);
    }

    @Test
    public void j61_bills() {
        JsonObject u = login("13914000061");
        // Two records with different statuses; the -30.00 one is inserted last and is shown first.
        record(u, "-12.50", 2, "2");
        record(u, "-30.00", 0, "1");
        WalletRecordActivity a = start(WalletRecordActivity.class, new Intent().putExtra("type", "user"));
        RecyclerView rv = a.findViewById(R.id.xrv);
        waitRows(rv, 2);
        // Status 0 is shown with the apply label and status 2 with the finished label.
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("-30.00", "申请提现")));
        assertTrue(texts(rv.getChildAt(1)).containsAll(Arrays.asList("-12.50", "已完成")));
        rv.getChildAt(0).performClick();
        // next(a) holds the intent the row tap sent; starting it opens the details of the tapped
        // record.
        WalletRecordDetailsActivity d = start(WalletRecordDetailsActivity.class, next(a));
        // The details show the amount without its minus sign, together with the status, the payout
        // type and the stored reason from record().
        assertEquals("30.00 申请提现 支付宝 测试提现", shown(d, R.id.tv_money, R.id.tv_status, R.id.tv_type, R.id.tv_cashReason));

        // A second user with no records at all.
        login("13914000161");
        WalletRecordActivity none = start(WalletRecordActivity.class, new Intent().putExtra("type", "user"));
        // With no rows, the list's empty view becomes visible.
        waitFor("the empty view", () -> none.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }

    // ---- withdrawal accounts ----

    @Test
    public void j62_accounts() {
        JsonObject u = login("13914000062");
        // Three accounts are created in this order; the list shows the newest first.
        JsonObject first = account(u, "甲", "a62@example.com");
        account(u, "乙", "b62@example.com");
        JsonObject third = account(u, "丙", "c62@example.com");
        CashActivity c = start(CashActivity.class, new Intent().putExtra("from", "account"));
        RecyclerView srv = c.findViewById(R.id.srv);
        waitRows(srv, 3);
        // Row 0 starts with the payout type label, then the name and the code of the third
        // account.
        assertEquals(Arrays.asList("支付宝", "丙", "c62@example.com"), texts(srv.getChildAt(0)).subList(0, 3));
        // Menu item 0 of a row opens the edit screen for that row's account id.
        swipeMenu(srv, 0, 0);
        assertEquals(id(third), opened(c, CashEditActivity.class).getIntExtra("id", 0));
        // Menu item 1 deletes the account; the row must leave the list and the store.
        swipeMenu(srv, 0, 1);
        waitToast("删除成功");
        waitFor("two accounts left", () -> srv.getAdapter().getItemCount() == 2);
        assertNull(server.store.table("accounts").get(id(third)));
        // The right-hand header button opens the add screen.
        opens(c, R.id.iv_right_menu, CashAddActivity.class);

        // pick another account than the default one for a withdrawal
        WalletExtractActivity w = start(WalletExtractActivity.class, extract("user", 0));
        // After the third account was deleted, the default shown is the second one, the newest
        // left.
        waitFor("the default account", () -> text(w, R.id.tv_account).equals("乙b62@example.com"));
        Intent pickIntent = opens(w, R.id.ll_account, CashActivity.class);
        // Opened from the withdrawal screen, the list is started in "wallet" mode, in which a tap
        // picks an account instead of editing it.
        assertEquals("wallet", pickIntent.getStringExtra("from"));
        CashActivity pick = start(CashActivity.class, pickIntent);
        RecyclerView rows = pick.findViewById(R.id.srv);
        waitRows(rows, 2);
        // Row 1 is the older remaining account, the first one created.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The pick returns result code 200 rather than RESULT_OK, with the AccountInfo as a
        // serializable extra.
        assertEquals(200, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
        AccountInfo picked = (AccountInfo) shadowOf(pick).getResultIntent().getSerializableExtra("AccountInfo");
        assertEquals(id(first), picked.getId());
        // The test hands the result back to the withdrawal screen itself, which then shows the
        // picked account.
        shadowOf(w).receiveResult(pickIntent, 200, shadowOf(pick).getResultIntent());
        assertEquals("甲a62@example.com", text(w, R.id.tv_account));
    }

    @Test
    public void j63_addAlipayAccount() {
        JsonObject u = login("13914000063");
        // The add screen checks its fields in this order: name, account, phone, code. Each save
        // shows the first missing one.
        CashAddActivity a = start(CashAddActivity.class, null);
        save(a, R.id.tv_save, "请输入真实姓名");
        type(a, R.id.et_real_name, "王六三");
        save(a, R.id.tv_save, "请输入支付宝账户");
        type(a, R.id.et_alipay_account, "w63@example.com");
        save(a, R.id.tv_save, "请输入手机号");
        type(a, R.id.et_alipay_tel, "13914000063");
        save(a, R.id.tv_save, "请输入验证码");
        // Sending the code starts a 60-second resend countdown on the same button.
        sendCode(a);
        assertEquals("重新发送(60)", text(a, R.id.tv_send_code));
        // The code is read from the backend's sent codes, keyed by phone plus "|2".
        type(a, R.id.et_code, server.store.smsCodes.get("13914000063|2"));
        a.findViewById(R.id.tv_save).performClick();
        waitToast("添加成功");
        // Success returns result code 200 and finishes the screen.
        assertEquals(200, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        JsonObject acc = server.store.table("accounts").first(x -> Store.num(x, "userId", 0) == id(u));
        // The new account stores the typed values with payout type 1, and as the user's first
        // account it is the default ("ifDefault" 1).
        assertEquals("w63@example.com 王六三 13914000063 1 1",
                fields(acc, "accountCode", "accountName", "accountTel", "cashOutType", "ifDefault"));
    }

    /** The typed code goes with the account: a wrong one is refused, on adding and on editing. */
    @Test
    public void accountNeedsTheRightCode() {
        JsonObject u = login("13914000163");
        // All fields are filled; only the code is wrong.
        CashAddActivity a = start(CashAddActivity.class, null);
        type(a, R.id.et_real_name, "李");
        type(a, R.id.et_alipay_account, "l163@example.com");
        type(a, R.id.et_alipay_tel, "13914000163");
        sendCode(a);
        // wrongCode always differs from the sent code.
        type(a, R.id.et_code, wrongCode("13914000163"));
        a.findViewById(R.id.tv_save).performClick();
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        // The refused add stored no account.
        assertNull(server.store.table("accounts").first(x -> Store.num(x, "userId", 0) == id(u)));

        // account() stores the row with no code; the edit below is then refused for its wrong
        // code.
        JsonObject acc = account(u, "李", "l163@example.com");
        CashEditActivity e = start(CashEditActivity.class, new Intent().putExtra("id", id(acc)));
        waitFor("the account shown", () -> text(e, R.id.et_real_name).equals("李"));
        type(e, R.id.et_real_name, "李四");
        sendCode(e);
        type(e, R.id.et_code, wrongCode("13914000163"));
        // Cleared so the match below can only come from the edit screen.
        ShadowToast.reset();
        e.findViewById(R.id.tv_save).performClick();
        waitToast("验证码错误");
        // The refused edit left the stored name as it was.
        assertEquals("李", Store.str(acc, "accountName"));
    }

    @Test
    public void j64_editAndDeleteAccount() {
        JsonObject u = login("13914000064");
        JsonObject acc = account(u, "赵六四", "z64@example.com");
        // The edit screen loads the account by its id extra and fills the form.
        CashEditActivity e = start(CashEditActivity.class, new Intent().putExtra("id", id(acc)));
        waitFor("the account shown", () -> text(e, R.id.et_real_name).equals("赵六四"));
        // The phone field shows the account phone, which account() copies from the user's phone.
        assertEquals("z64@example.com 13914000064", shown(e, R.id.et_alipay_account, R.id.et_alipay_tel));
        type(e, R.id.et_real_name, "赵新");
        sendCode(e);
        // The right code for this phone, read from the backend.
        type(e, R.id.et_code, server.store.smsCodes.get("13914000064|2"));
        e.findViewById(R.id.tv_save).performClick();
        waitToast("修改成功");
        // A saved edit returns 200, and the store row is changed in place.
        assertEquals(200, shadowOf(e).getResultCode());
        assertEquals("赵新", Store.str(acc, "accountName"));

        // A second edit screen for the same account, used only to delete it.
        CashEditActivity d = start(CashEditActivity.class, new Intent().putExtra("id", id(acc)));
        d.findViewById(R.id.tv_del).performClick();
        waitToast("删除成功");
        // Deleting also returns 200 and finishes, and the row is gone from the store.
        assertEquals(200, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        assertNull(server.store.table("accounts").get(id(acc)));
    }

    // ---- opening a shop ----

    @Test
    public void j65_shopBasicInformation() throws IOException {
        login("13914000065");
        // The picture slots need the camera and storage permissions before the picker opens.
        grantPictures();
        ShopBasicInformationActivity a = start(ShopBasicInformationActivity.class, null);
        // The step-1 checks run in this order: identity, name, logo, front picture, region,
        // address, phone. Each tap reports only the first missing item.
        save(a, R.id.tv_nextStep, "请选择商家身份");
        // Choosing this identity stores type "2" in the draft.
        a.findViewById(R.id.iv_chooseSales).performClick();
        save(a, R.id.tv_nextStep, "请输入商家名称");
        type(a, R.id.et_shopName, "六五茶舍");
        save(a, R.id.tv_nextStep, "请添加商家标志");
        // A picture counts once its upload has finished, which is when its delete button appears.
        pickPicture(a, R.id.iv_shopLogo, R.id.iv_shopLogo_del);
        save(a, R.id.tv_nextStep, "请添加商家形象");
        pickPicture(a, R.id.iv_shopFront, R.id.iv_shopFront_del);
        save(a, R.id.tv_nextStep, "请选择省份城市");
        // The area row opens the region dialog; pickRegion picks the first province, city and
        // district.
        a.findViewById(R.id.ll_shopArea).performClick();
        pickRegion();
        assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_shopArea));
        save(a, R.id.tv_nextStep, "请输入详细地址");
        type(a, R.id.et_shopAddress, "湖滨路65号");
        save(a, R.id.tv_nextStep, "请输入联系电话");
        type(a, R.id.et_shopPhone, "13914000065");
        // With every field filled, next step opens step 2 and writes the draft to shared
        // preferences.
        opens(a, R.id.tv_nextStep, ShopSubjectInformationActivity.class);
        JsonObject draft = draft();
        // The draft keeps the region split into province, city and county, and the values typed
        // above.
        assertEquals("2 六五茶舍 浙江省 杭州市 西湖区 湖滨路65号 13914000065",
                fields(draft, "type", "name", "province", "city", "county", "address", "phone"));
        // The two pictures are kept as the URLs returned by the upload, not as local paths.
        assertTrue(fields(draft, "trademark", "pics").matches("http://\\S+ http://\\S+"));
    }

    /** Leaving step 1 keeps the draft, even before an identity or region is chosen. */
    @Test
    public void draftKeptWithoutIdentity() {
        login("13914000165");
        ShopBasicInformationActivity a = start(ShopBasicInformationActivity.class, null);
        // Only the name is filled; no identity and no region are chosen.
        type(a, R.id.et_shopName, "半填的店");
        // Back still stores the partial draft before finishing.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        ShopBasicInformationActivity again = start(ShopBasicInformationActivity.class, null);
        // The reopened step 1 restores the name and leaves the region empty.
        assertEquals("半填的店", text(again, R.id.et_shopName));
        assertEquals("", text(again, R.id.tv_shopArea));
        // The restored draft still lacks an identity, so the first check still refuses.
        save(again, R.id.tv_nextStep, "请选择商家身份");
    }

    @Test
    public void j66_shopSubjectInformation() throws IOException {
        login("13914000066");
        // Seeds a step-1-only draft so step 2 starts from a finished first step.
        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, draftOf("六六茶舍", false));
        ShopSubjectInformationActivity a = start(ShopSubjectInformationActivity.class, null);
        // The step-2 checks run in this order: company name, licence, company type, credit code,
        // legal person's name, phone and ID number, then the two ID pictures.
        save(a, R.id.tv_nextStep, "请输入公司名称");
        type(a, R.id.et_companyName, "六六茶业有限公司");
        save(a, R.id.tv_nextStep, "请添加营业执照");
        pickPicture(a, R.id.iv_license, R.id.iv_license_del);
        save(a, R.id.tv_nextStep, "请输入公司类型");
        type(a, R.id.et_companyType, "有限责任公司");
        save(a, R.id.tv_nextStep, "请输入统一社会信用代码");
        type(a, R.id.et_companyCode, "91330100MA2H000066");
        save(a, R.id.tv_nextStep, "请输入法人姓名");
        type(a, R.id.et_manageName, "孙六六");
        save(a, R.id.tv_nextStep, "请输入法人电话");
        type(a, R.id.et_manageTel, "13914000066");
        save(a, R.id.tv_nextStep, "请输入法人身份证号");
        type(a, R.id.et_manageIdcard, "330106199001010066");
        save(a, R.id.tv_nextStep, "请添加身份证正面");
        pickPicture(a, R.id.iv_idcardFront, R.id.iv_del_idcardFront);
        save(a, R.id.tv_nextStep, "请添加身份证反面");
        pickPicture(a, R.id.iv_idcardBack, R.id.iv_del_idcardBack);
        // Completing step 2 opens the confirmation screen.
        opens(a, R.id.tv_nextStep, ShopConfirmationActivity.class);
        JsonObject draft = draft();
        // The draft keeps the step-1 name and adds the step-2 fields.
        assertEquals("六六茶舍 六六茶业有限公司 孙六六", fields(draft, "name", "companyName", "manageName"));
        // The three pictures of step 2 are stored as upload URLs.
        assertTrue(fields(draft, "license", "idcardFront", "idcardBack").matches("(http://\\S+ ?){3}"));

        // back to step 1 and forward again: the draft is kept
        a.findViewById(R.id.tv_previousStep).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ShopSubjectInformationActivity again = start(ShopSubjectInformationActivity.class, null);
        assertEquals("六六茶业有限公司", text(again, R.id.et_companyName));
        // The reopened step 2 restores the typed fields and the uploaded back-side picture.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_del_idcardBack).getVisibility());
    }

    @Test
    public void j67_submitShop() {
        JsonObject u = login("13914000067");
        // A full draft of both steps, kept so it can be seeded again for the second application.
        String draft = draftOf("六七茶舍", true);
        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, draft);
        ShopConfirmationActivity a = start(ShopConfirmationActivity.class, null);
        a.findViewById(R.id.tv_submit).performClick();
        // The application is approved at once and the screen goes on to the settings screen.
        waitToast("申请已提交，审核通过");
        opened(a, SetActivity.class);
        // The draft is emptied after success. The default "x" would be returned if the key were
        // gone, so "" shows the key was set to empty.
        assertEquals("", HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, "x"));
        JsonObject shop = server.store.table("shops").first(s -> Store.num(s, "userId", 0) == id(u));
        // The new shop's type is 1 although the draft says "2", and its shop phone comes from the
        // draft's phone.
        assertEquals("六七茶舍 1 孙六六 13914000000", fields(shop, "name", "type", "manageName", "shopTel"));
        // The applicant's user row becomes type 2.
        assertEquals(2, Store.num(u, "type", 0));
        ShopActivity s = start(ShopActivity.class, null);
        waitFor("the new shop", () -> text(s, R.id.tv_shopName).equals("六七茶舍"));

        // a second application is refused and the draft stays
        HomeApplication.sp.put(SharedPreferencesParameter.shopCertificationBean, draft);
        ShopConfirmationActivity twice = start(ShopConfirmationActivity.class, null);
        twice.findViewById(R.id.tv_submit).performClick();
        waitToast("您已开通店铺，无需重复申请");
        // A refused application keeps the draft unchanged and the screen open.
        assertEquals(draft, HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, ""));
        assertFalse(twice.isFinishing());
    }

    // ---- running a shop ----

    @Test
    public void j68_shopDashboard() throws IOException {
        // newShop logs the owner in, so all calls to the shop screens below run as this owner.
        JsonObject shop = newShop("13914000068");
        // An order that is only paid, so its deposit is still held.
        paidOrder(shop, "13914001068");
        // a finished order: the deposit goes back to the buyer, the postage to the shop
        JsonObject done = paidOrder(shop, "13914002068");
        finish(done);
        // The buyer's user wallet holds 20.0 afterwards, the order's deposit.
        assertEquals(20.0, balance(1, Store.num(done, "userId", 0)), 0.001);
        ShopActivity a = start(ShopActivity.class, null);
        waitFor("the figures", () -> text(a, R.id.tv_ordersCount).equals("2"));
        // From the two orders: ¥8.00 is the postage of the one finished order, ¥40.00 the deposits
        // of both orders (2 × 20), and ¥20.00 the deposit returned for the finished order.
        assertEquals("茶铺0068 零售店 ¥8.00 ¥40.00 ¥20.00",
                shown(a, R.id.tv_shopName, R.id.tv_shopType, R.id.tv_amount, R.id.tv_incomeDeposit, R.id.tv_returnDeposit));
        // The shop id goes to the manager screens as a string extra.
        String shopId = id(shop) + "";
        assertEquals(shopId, opens(a, R.id.ll_shop_tea, ShopTeaManagerActivity.class).getStringExtra("shopId"));
        assertEquals(shopId, opens(a, R.id.ll_shop_order, ShopOrderManagerActivity.class).getStringExtra("shopId"));
        assertEquals(shopId, opens(a, R.id.ll_tixian, ShopWalletActivity.class).getStringExtra("shopId"));
        // The accounts list opens in "account" mode, not in the pick mode the withdrawal screen
        // uses.
        assertEquals("account", opens(a, R.id.ll_zhanghu, CashActivity.class).getStringExtra("from"));
        // The information screen receives the loaded shop as a serializable extra.
        assertNotNull(opens(a, R.id.ll_shop_infor, ShopInformationActivity.class).getSerializableExtra("shopInfo"));
    }

    @Test
    public void noShopForOrdinaryUser() {
        login("13914000168");
        ShopActivity a = start(ShopActivity.class, null);
        // A user without a shop gets this toast when the dashboard loads.
        waitToast("该用户还没有店铺");
        // the shop's own screens need the shop
        for (int id : new int[]{R.id.ll_shop_tea, R.id.ll_shop_order, R.id.ll_tixian, R.id.ll_shop_infor}) {
            // Each tile needs the loaded shop.
            a.findViewById(id).performClick();
        }
        // None of the taps started another screen.
        assertNull(next(a));
    }

    @Test
    public void j69_listedAndDelistedGoods() {
        JsonObject shop = newShop("13914000069");
        // The one listed taste that newShop created.
        JsonObject listed = server.store.table("tastes").first(t -> Store.num(t, "shopId", 0) == id(shop));
        // A second taste, stored as delisted (enable 0).
        JsonObject off = taste(shop, 0, "下架的茶69");
        ShopTeaManagerActivity m = start(ShopTeaManagerActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        // The listed tab is the fragment whose "enable" argument is "1".
        RecyclerView on = tab(m, "enable", "1").getView().findViewById(R.id.xrv);
        waitRows(on, 1);
        // A listed row hides its list button.
        assertEquals(View.GONE, on.getChildAt(0).findViewById(R.id.ll_tea_up).getVisibility());
        on.getChildAt(0).findViewById(R.id.ll_tea_down).performClick();
        // Delisting sets enable to 0 in the store and drops the row from the listed tab.
        waitFor("delisted", () -> Store.num(listed, "enable", -1) == 0 && on.getAdapter().getItemCount() == 0);

        // Switches to the delisted tab.
        m.findViewById(R.id.ll_delist).performClick();
        RecyclerView down = tab(m, "enable", "0").getView().findViewById(R.id.xrv);
        // The delisted tab now holds the taste just delisted and the one created delisted.
        waitRows(down, 2);
        View row = down.getChildAt(0);
        assertTrue(texts(row).contains("下架的茶69"));
        row.findViewById(R.id.ll_tea_update).performClick();
        // The edit action opens the create screen in "edit" mode with the taste's id.
        Intent edit = opened(m, CreateTeaActivity.class);
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(id(off), edit.getIntExtra("tasteId", 0));
        // a second edit of the same row: its pictures and one slot to add
        row.findViewById(R.id.ll_tea_update).performClick();
        List<String> pics = ((CreateTeaBean) opened(m, CreateTeaActivity.class).getSerializableExtra("createTeaBean")).getPics();
        // Its picture list has four entries, and the last one, at index 3, is the "add" slot.
        assertEquals(Arrays.asList(4, "add"), Arrays.asList(pics.size(), pics.get(3)));
        row.findViewById(R.id.ll_tea_up).performClick();
        // Listing sets enable back to 1 and leaves one row in the delisted tab.
        waitFor("relisted", () -> Store.num(off, "enable", -1) == 1 && down.getAdapter().getItemCount() == 1);
    }

    /** The goods pages: see pages(); a tab shown again starts from its first page. */
    @Test
    public void shopGoodsPaging() {
        JsonObject shop = newShop("13914000169");
        // 20 more listed tastes plus the one from newShop give 21, one more than a page.
        for (int k = 0; k < 20; k++) {
            taste(shop, 1, "上架的茶" + k);
        }
        ShopTeaManagerActivity m = start(ShopTeaManagerActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        RecyclerView on = tab(m, "enable", "1").getView().findViewById(R.id.xrv);
        // Showing the tab again is done by switching to the delisted tab and back.
        pages(on, "13914000169", () -> {
            m.findViewById(R.id.ll_delist).performClick();
            m.findViewById(R.id.ll_listing).performClick();
        });
    }

    @Test
    public void j70_editShopInformation() {
        JsonObject shop = newShop("13914000070");
        ShopActivity s = start(ShopActivity.class, null);
        // The dashboard's shop has to load before its information tile can carry it.
        waitFor("the shop", () -> text(s, R.id.tv_shopName).equals("茶铺0070"));
        Intent info = opens(s, R.id.ll_shop_infor, ShopInformationActivity.class);
        ShopInformationActivity a = start(ShopInformationActivity.class, info);
        // The phone field is read-only until edit mode is entered.
        assertFalse(a.findViewById(R.id.tv_shopPhone).isEnabled());
        a.findViewById(R.id.btn_edit).performClick();
        type(a, R.id.tv_shopName, "七零新茶铺");
        type(a, R.id.tv_shopPhone, "13914009070");
        a.findViewById(R.id.btn_update).performClick();
        // A successful update returns 200 and finishes the screen.
        waitFor("saved", () -> shadowOf(a).getResultCode() == 200);
        assertTrue(a.isFinishing());
        // One phone typed on the screen is saved as both "phone" and "shopTel".
        assertEquals("七零新茶铺 13914009070 13914009070", fields(shop, "name", "phone", "shopTel"));
        // Feeding the result back makes the dashboard reload and show the new name.
        shadowOf(s).receiveResult(info, 200, new Intent());
        waitFor("the dashboard reloaded", () -> text(s, R.id.tv_shopName).equals("七零新茶铺"));
    }

    /** Edit mode: the checks of the form, and 取消 puts the shop's values back. */
    @Test
    public void editShopChecksAndCancel() {
        JsonObject shop = newShop("13914000170");
        // The screen is started with the shop row turned into the network ShopInfo type, as the
        // dashboard would pass it.
        ShopInformationActivity a = start(ShopInformationActivity.class, new Intent().putExtra("shopInfo",
                new Gson().fromJson(shop, com.dordabex.network.entity.ShopInfo.class)));
        a.findViewById(R.id.btn_edit).performClick();
        // The edit checks run in this order: an empty name first, then the logo once the logo is
        // removed.
        type(a, R.id.tv_shopName, "");
        save(a, R.id.btn_update, "请输入商家名称");
        type(a, R.id.tv_shopName, "别的名字");
        a.findViewById(R.id.iv_shopLogo_del).performClick();
        save(a, R.id.btn_update, "请添加商家标志");
        // An unsaved edit, so that cancel has something to put back.
        type(a, R.id.tv_shopPhone, "");
        TextView cancel = a.findViewById(R.id.tv_right_menu);
        // In edit mode the right-hand header button reads cancel.
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Cancel restores the shop's phone, leaves edit mode and disables the field again.
        assertEquals(Store.str(shop, "phone"), text(a, R.id.tv_shopPhone));
        assertFalse(a.findViewById(R.id.tv_shopPhone).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
        // Nothing reached the store, so the name stays the one newShop gave.
        assertEquals("茶铺0170", Store.str(shop, "name"));
    }

    @Test
    public void j71_shopIncomeAndWithdraw() {
        JsonObject shop = newShop("13914000071");
        // The owner's user row, found through the shop's userId.
        JsonObject owner = server.store.table("users").get(Store.num(shop, "userId", 0));
        // Wallet type 2 keyed by the shop id holds the shop income.
        setBalance(2, id(shop), 50);
        // The account belongs to the owner; the shop wallet screen shows it as the payout target.
        account(owner, "钱七一", "q71@example.com");
        ShopWalletActivity w = start(ShopWalletActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        waitFor("the income", () -> text(w, R.id.tv_wallet).equals("50.0") && text(w, R.id.tv_account).equals("提现至q71@example.com"));
        Intent ex = opens(w, R.id.tv_goto_extract, WalletExtractActivity.class);
        // From the shop wallet, the withdrawal screen is started with type "shop".
        assertEquals("shop", ex.getStringExtra("type"));
        WalletExtractActivity e = start(WalletExtractActivity.class, ex);
        waitFor("the account", () -> text(e, R.id.tv_account).equals("钱七一q71@example.com"));
        type(e, R.id.et_money, "20");
        e.findViewById(R.id.tv_apply).performClick();
        waitToast("提现申请已提交");
        // 50 - 20 = 30 in the shop wallet.
        assertEquals(30.0, balance(2, id(shop)), 0.001);
        // The records screen is started with the intent the shop wallet sends.
        WalletRecordActivity r = start(WalletRecordActivity.class, opens(w, R.id.tv_record, WalletRecordActivity.class));
        RecyclerView rv = r.findViewById(R.id.xrv);
        waitRows(rv, 1);
        assertTrue(texts(rv.getChildAt(0)).contains("-20.00"));
    }

    @Test
    public void j71_pickedAccountShownOnIncome() {
        JsonObject shop = newShop("13914001071");
        JsonObject owner = server.store.table("users").get(Store.num(shop, "userId", 0));
        // Two accounts; the newer one is shown first.
        account(owner, "钱甲", "a71@example.com");
        account(owner, "钱乙", "b71@example.com");
        ShopWalletActivity w = start(ShopWalletActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        // The income screen shows the newest account by default.
        waitFor("the first account", () -> text(w, R.id.tv_account).equals("提现至b71@example.com"));
        Intent pickIntent = opens(w, R.id.ll_account, CashActivity.class);
        CashActivity pick = start(CashActivity.class, pickIntent);
        RecyclerView rows = pick.findViewById(R.id.srv);
        waitRows(rows, 2);
        // Row 1 is the older account.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The result is passed on with the code the picker set.
        shadowOf(w).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("提现至a71@example.com", text(w, R.id.tv_account));
    }

    // ---- shop orders ----

    @Test
    public void j72_shopOrdersByStatus() throws IOException {
        JsonObject shop = newShop("13914000072");
        // Three orders in the states the tabs separate: to ship, refund asked, finished.
        JsonObject toShip = paidOrder(shop, "13914001072");
        refundOrder(shop, "13914002072");
        finish(paidOrder(shop, "13914003072"));
        ShopOrderManagerActivity m = start(ShopOrderManagerActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        // The all tab has an empty "orderStatus" argument.
        RecyclerView all = tab(m, "orderStatus", "").getView().findViewById(R.id.xrv);
        waitRows(all, 3);
        // The oldest order is the last row, with the to-ship status and the ship action.
        assertTrue(texts(row(all, 2)).containsAll(Arrays.asList("待发货", "发货")));
        assertTrue(texts(row(all, 1)).contains("退款申请"));
        // The finished order is row 0 and its action opens the shop wallet.
        assertTrue(texts(row(all, 0)).containsAll(Arrays.asList("已完成", "立即提现")));
        row(all, 0).findViewById(R.id.tv_orderOperation).performClick();
        assertEquals(id(shop) + "", opened(m, ShopWalletActivity.class).getStringExtra("shopId"));
        // The to-ship tab is status "2" and holds only the unshipped order.
        RecyclerView waiting = tab(m, "orderStatus", "2").getView().findViewById(R.id.xrv);
        waitRows(waiting, 1);
        waiting.getChildAt(0).findViewById(R.id.tv_orderOperation).performClick();
        Intent ship = opened(m, ShippingInformationActivity.class);
        // The ship action passes the order id as a string and the order code.
        assertEquals(id(toShip) + " " + Store.str(toShip, "orderCode"), ship.getStringExtra("orderId") + " " + ship.getStringExtra("orderCode"));
        waiting.getChildAt(0).performClick();
        // Tapping the row itself opens the details with the order's int id.
        assertEquals(id(toShip), next(m).getIntExtra("id", 0));
        m.findViewById(R.id.ll_send).performClick();
        // The shipped tab is status "3"; the finished order is not in it.
        Fragment sent = tab(m, "orderStatus", "3");
        waitFor("no shipped orders", () -> sent.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j73_decideRefund() throws IOException {
        JsonObject shop = newShop("13914000073");
        // The older order sits at row 1 of the all tab.
        JsonObject accepted = refundOrder(shop, "13914001073");
        JsonObject refused = refundOrder(shop, "13914002073");
        ShopOrderManagerActivity m = start(ShopOrderManagerActivity.class, new Intent().putExtra("shopId", id(shop) + ""));
        RecyclerView all = tab(m, "orderStatus", "").getView().findViewById(R.id.xrv);
        waitRows(all, 2);
        all.getChildAt(1).findViewById(R.id.tv_refund_yes).performClick();
        waitToast("已同意退款");
        // Agreeing sets status 103 and refunds the buyer 28.0, the order's realPrice (postage 8 +
        // deposit 20).
        assertEquals(103, Store.num(accepted, "status", 0));
        assertEquals(28.0, balance(1, Store.num(accepted, "userId", 0)), 0.001);
        // The list reloads and shows the refunded label on that row.
        waitFor("the list reloaded", () -> texts(all.getChildAt(1)).contains("退款成功"));

        // The other order is refused from its details screen.
        ShopOrderDetailsActivity d = start(ShopOrderDetailsActivity.class, new Intent().putExtra("id", id(refused)));
        waitFor("the refund asked", () -> text(d, R.id.tv_orderStatus).equals("退款申请"));
        d.findViewById(R.id.tv_refund_no).performClick();
        waitToast("已拒绝退款");
        // Refusing sets status 101; the details reload and hide both refund buttons.
        assertEquals(101, Store.num(refused, "status", 0));
        waitFor("the order reloaded", () -> text(d, R.id.tv_orderStatus).equals("退款不通过"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_refund_no).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_refund_yes).getVisibility());
    }

    /** The order pages: see pages(); coming back to the screen starts from the first page. */
    @Test
    public void shopOrdersPaging() throws IOException {
        JsonObject shop = newShop("13914000172");
        JsonObject o = paidOrder(shop, "13914001172");
        // Locked like every seeding helper, since the backend reads the same store.
        synchronized (server.store) {
            // 20 copies plus the paid order give 21 orders; each copy drops its id before insert.
            for (int k = 0; k < 20; k++) {
                JsonObject copy = o.deepCopy();
                copy.remove("id");
                server.store.table("orders").insert(copy);
            }
        }
        // A controller is kept so the screen can be paused and resumed as "shown again".
        ActivityController<ShopOrderManagerActivity> c = Robolectric.buildActivity(ShopOrderManagerActivity.class,
                new Intent().putExtra("shopId", id(shop) + "")).setup();
        RecyclerView all = tab(c.get(), "orderStatus", "").getView().findViewById(R.id.xrv);
        pages(all, "13914000172", () -> c.pause().resume());
    }

    @Test
    public void j74_shopOrderDetails() throws IOException {
        JsonObject shop = newShop("13914000074");
        JsonObject o = paidOrder(shop, "13914001074");
        // The details screen is started with the order's int id.
        ShopOrderDetailsActivity d = start(ShopOrderDetailsActivity.class, new Intent().putExtra("id", id(o)));
        waitFor("the order", () -> text(d, R.id.tv_orderStatus).equals("待发货"));
        // Shows the contact, phone and address sent by paidOrder, deposit 20, postage 8.00 and
        // realPrice 28.00, each with its own currency sign.
        assertEquals("买家1074 13914001074 浙江省杭州市西湖区文三路1号 ￥20 ￥8.00 ¥28.00",
                shown(d, R.id.tv_name, R.id.tv_mobile, R.id.tv_address, R.id.tv_deposit, R.id.tv_postage, R.id.tv_realPrice));
        // The code and pay time come from the stored order.
        assertEquals("订单编号：" + Store.str(o, "orderCode") + " 付款时间：" + Store.str(o, "payTime"),
                shown(d, R.id.tv_orderCode, R.id.tv_orderPayTime));
        // The order's goods list has one row.
        waitRows(d.findViewById(R.id.rv_data), 1);
        // An unshipped order offers the ship action, which opens the shipping screen with the
        // order code.
        assertEquals("发货", text(d, R.id.tv_orderOperation));
        Intent ship = opens(d, R.id.tv_orderOperation, ShippingInformationActivity.class);
        assertEquals(Store.str(o, "orderCode"), ship.getStringExtra("orderCode"));

        // another shop's owner does not see it
        newShop("13914000174");
        start(ShopOrderDetailsActivity.class, new Intent().putExtra("id", id(o)));
        // The order is not found for that owner.
        waitToast("订单不存在");
    }

    @Test
    public void j75_shipOrder() throws IOException {
        JsonObject shop = newShop("13914000075");
        JsonObject o = paidOrder(shop, "13914001075");
        String code = Store.str(o, "orderCode");
        ShippingInformationActivity s = start(ShippingInformationActivity.class,
                new Intent().putExtra("orderId", id(o) + "").putExtra("orderCode", code));
        // The shipping checks run in this order: tracking number, then company.
        save(s, R.id.tv_shipping, "请输入物流单号");
        type(s, R.id.et_logisticsNumber, "SF1234567075");
        save(s, R.id.tv_shipping, "请输入物流公司");
        // The company field opens the courier list instead of taking typed text.
        Intent pick = opens(s, R.id.et_logisticsCompany, ExpressCompanyActivity.class);
        ExpressCompanyActivity e = start(ExpressCompanyActivity.class, pick);
        RecyclerView companies = e.findViewById(R.id.rv_company);
        waitFor("the couriers", () -> companies.getChildCount() > 0);
        // Tapping the first courier's name returns RESULT_OK with its data.
        companies.getChildAt(0).findViewById(R.id.tv_companyName).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // The result is passed back, and the company field shows the name.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals("顺丰速运", text(s, R.id.et_logisticsCompany));
        s.findViewById(R.id.tv_shipping).performClick();
        // Shipping finishes the screen once the backend answers.
        waitFor("shipped", s::isFinishing);
        // The order becomes status 3 with the number, the courier id and the courier name.
        assertEquals("3 SF1234567075 shunfeng 顺丰速运", fields(o, "status", "expressCode", "expressId", "expressName"));

        // the buyer sees the courier and the number
        login("13914001075");
        OrderInfo info;
        // The order is read under the store lock into the OrderInfo the screen takes.
        synchronized (server.store) {
            info = new Gson().fromJson(o, OrderInfo.class);
        }
        LogisticsInformationActivity l = start(LogisticsInformationActivity.class, new Intent().putExtra("OrderInfo", info));
        // The courier name and the number are shown together on the buyer's tracking screen.
        waitFor("the tracking", () -> shown(l, R.id.tv_com, R.id.tv_num).equals("顺丰速运 SF1234567075"));
    }

    // ---- helpers ----

    private static int id(JsonObject o) {
        // Store rows without an "id" give 0.
        return Store.num(o, "id", 0);
    }

    /** Taps the view and returns the intent of the screen it opened. */
    private static Intent opens(Activity a, int viewId, Class<?> screen) {
        // The tap must start the screen synchronously, so next(a) sees it at once.
        a.findViewById(viewId).performClick();
        return opened(a, screen);
    }

    private static Intent opened(Activity a, Class<?> screen) {
        // next(a) supplies the intent the activity started; its target class must be the expected
        // screen.
        Intent i = next(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The record's fields, joined by spaces. */
    private static String fields(JsonObject o, String... names) {
        // Missing fields come out as whatever Store.str returns for them, so one fields string can
        // check many columns, for example "-30.00 0 code".
        return Arrays.stream(names).map(n -> Store.str(o, n)).collect(Collectors.joining(" "));
    }

    /** The texts of these views, joined by spaces. */
    private static String shown(Activity a, int... ids) {
        // The view texts are joined in the order of the ids.
        return Arrays.stream(ids).mapToObj(id -> text(a, id)).collect(Collectors.joining(" "));
    }

    private static String text(Activity a, int id) {
        // The id must belong to a TextView or a subclass such as EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and expects this message at once (a check of the screen). */
    private static void save(Activity a, int id, String message) {
        a.findViewById(id).performClick();
        // Checks the latest toast without waiting, so it suits checks made on the screen before
        // any backend call.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void apply(Activity a, String money, String message) {
        // Types the amount and taps apply, expecting the screen's own refusal.
        type(a, R.id.et_money, money);
        save(a, R.id.tv_apply, message);
    }

    private static void sendCode(Activity a) {
        // Moves the shadow clock one second before the tap, so each send happens at a later clock
        // time than the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap(a.findViewById(R.id.tv_send_code));
        // Waits for the backend's send answer, after which smsCodes holds the code.
        waitToast("验证码发送成功");
    }

    private static void waitRows(RecyclerView rv, int n) {
        // Also waits for at least one laid-out child, so getChildAt(0) works right after.
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0);
    }

    /** A code other than the one sent to the phone. */
    private static String wrongCode(String phone) {
        // Adds one and wraps at a million, then pads to six digits: "123456" gives "123457" and
        // "999999" gives "000000", so the result never equals the sent code.
        return String.format("%06d", (Integer.parseInt(server.store.smsCodes.get(phone + "|2")) + 1) % 1000000);
    }

    /** Opens the row's right-hand swipe menu (as a swipe does) and taps its item. */
    private static void swipeMenu(RecyclerView rv, int row, int item) {
        // The row's item view is the swipe menu layout.
        SwipeMenuLayout layout = (SwipeMenuLayout) rv.findViewHolderForAdapterPosition(row).itemView;
        // Opens the menu the way a swipe would, so its items can be clicked.
        layout.smoothOpenRightMenu();
        ViewGroup menu = layout.findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right);
        // The item index counts from the left in the right-hand menu.
        menu.getChildAt(item).performClick();
    }

    /**
     * A list of 21 rows in pages of 20, of the user with this phone: a load-more refused for an expired login asks
     * the same page again; shown again, the list starts from its first page; after its end, a refresh lets more load.
     */
    private static void pages(RecyclerView rv, String phone, Runnable showAgain) {
        // A full first page of 20.
        waitRows(rv, 20);
        // The refused load-more must not skip a page: the second ask gives 21.
        moreWithExpiredLogin(rv, phone);
        more(rv);
        waitRows(rv, 21);
        // Shown again, the list reloads its first page of 20.
        showAgain.run();
        waitRows(rv, 20);
        more(rv);
        waitRows(rv, 21);
        // Reaching the end, then a refresh: the first page again, and more still loads.
        toEnd(rv);
        pull(rv);
        waitRows(rv, 20);
        more(rv);
        waitRows(rv, 21);
    }

    private static Fragment tab(FragmentActivity a, String key, String value) {
        // A one-element array, because the lambda cannot assign a local.
        Fragment[] found = new Fragment[1];
        waitFor("the tab " + value, () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Matches on the fragment's argument and also waits until its view exists, so
                // callers can search the view at once.
                if (f.getArguments() != null && value.equals(f.getArguments().getString(key)) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Intent extract(String type, double money) {
        // The two extras the withdrawal screen reads: the owner kind and the balance to offer.
        return new Intent().putExtra("type", type).putExtra("walletMoney", money);
    }

    private static void grantPictures() {
        // Grants both permissions to the application, as the picker needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the picture slot, answers the picker with a new file and waits for its upload. */
    private static void pickPicture(Activity a, int slot, int del) throws IOException {
        // The slot opens the picture selector.
        Intent pick = opens(a, slot, ImageSelectorActivity.class);
        // The temporary file is created in the activity's cache directory.
        File f = File.createTempFile("pic", ".png", a.getCacheDir());
        // Writes a few bytes so the file has content to upload.
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Answers in the selector's result format: a list of the paths picked.
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(f.getPath())));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        // The delete button shows once the upload answered.
        waitFor("the upload", () -> a.findViewById(del).getVisibility() == View.VISIBLE);
    }

    /** Picks the first province, city and area in the open region dialog. */
    private static void pickRegion() {
        // The dialog the area row just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lv_list);
        // Each click picks the first item of the current level; the dialog closes after the third
        // level.
        for (int i = 0; i < 3 && d.isShowing(); i++) {
            list.performItemClick(null, 0, 0);
        }
        // Three levels are expected.
        assertFalse(d.isShowing());
    }

    private static JsonObject draft() {
        // The draft stored in shared preferences, parsed as JSON.
        return JsonParser.parseString((String) HomeApplication.sp.get(SharedPreferencesParameter.shopCertificationBean, "")).getAsJsonObject();
    }

    /** A draft as the steps keep it: step 1, and step 2 too when full. */
    private static String draftOf(String name, boolean full) {
        // One uploaded picture URL used for every picture field.
        String pic = server.fileUrl("seed-shop1-logo.png");
        // Gson's lenient parsing reads the unquoted keys and single quotes. With full false the
        // JSON ends after step 1; with full true step 2's fields are appended.
        return "{type:'2',name:'" + name + "',trademark:'" + pic + "',pics:'" + pic + "',province:'浙江省',city:'杭州市',county:'西湖区',"
                + "address:'湖滨路1号',phone:'13914000000'" + (!full ? "}" : ",companyName:'" + name + "有限公司',license:'" + pic
                + "',companyType:'有限责任公司',companyCode:'91330100MA2H000067',manageName:'孙六六',manageTel:'13914000000',"
                + "manageIdcard:'330106199001010067',idcardFront:'" + pic + "',idcardBack:'" + pic + "'}");
    }

    private static void setBalance(int type, int ownerId, double balance) {
        synchronized (server.store) {
            // One wallet row per owner kind and owner id; it is made if missing.
            JsonObject w = server.store.table("wallets").first(x -> Store.num(x, "type", 0) == type && Store.num(x, "ownerId", 0) == ownerId);
            if (w == null) {
                w = new JsonObject();
                w.addProperty("type", type);
                w.addProperty("ownerId", ownerId);
                server.store.table("wallets").insert(w);
            }
            // Overwrites the balance whether the row is new or old.
            w.addProperty("balance", balance);
        }
    }

    private static double balance(int type, int ownerId) {
        synchronized (server.store) {
            JsonObject w = server.store.table("wallets").first(x -> Store.num(x, "type", 0) == type && Store.num(x, "ownerId", 0) == ownerId);
            // A missing wallet reads as 0.
            return w == null ? 0 : Store.dbl(w, "balance");
        }
    }

    private static JsonObject account(JsonObject u, String name, String code) {
        // The account uses the user's phone, payout type "1" and ifDefault "0", and is inserted
        // directly without any code check.
        JsonObject a = JsonParser.parseString("{userId:" + id(u) + ",accountCode:'" + code + "',accountName:'" + name
                + "',accountTel:'" + Store.str(u, "phone") + "',cashOutType:'1',ifDefault:'0'}").getAsJsonObject();
        synchronized (server.store) {
            return server.store.table("accounts").insert(a);
        }
    }

    /** A user's withdrawal record. */
    private static void record(JsonObject u, String cashOut, int status, String cashOutType) {
        // A user record (type 1) with the given amount string, status and payout type.
        JsonObject r = JsonParser.parseString("{type:1,userId:" + id(u) + ",cashOut:'" + cashOut + "',cashOutType:'" + cashOutType
                + "',cashReason:'测试提现',status:" + status + "}").getAsJsonObject();
        // Each record gets the current time, so a later insert sorts as newer.
        r.addProperty("createTime", Store.now());
        synchronized (server.store) {
            server.store.table("walletRecords").insert(r);
        }
    }

    /** Logs in a new shop owner (a user of type 2 with a retail shop "茶铺" + the phone's end and one listed taste). */
    private static JsonObject newShop(String phone) {
        // The owner is logged in before becoming type 2.
        JsonObject u = login(phone);
        synchronized (server.store) {
            u.addProperty("type", 2);
            // Copies shop 1 as a template and drops its id.
            JsonObject shop = server.store.table("shops").get(1).deepCopy();
            shop.remove("id");
            shop.addProperty("userId", id(u));
            // The last four digits of the phone: "13914000068" gives "茶铺0068".
            shop.addProperty("name", "茶铺" + phone.substring(7));
            // A retail shop (type 1), with the phone as both phone and shop phone.
            shop.addProperty("type", 1);
            shop.addProperty("phone", phone);
            shop.addProperty("shopTel", phone);
            server.store.table("shops").insert(shop);
            // Each new shop has one listed taste.
            taste(shop, 1, "上架的茶" + phone.substring(7));
            return shop;
        }
    }

    private static JsonObject taste(JsonObject shop, int enable, String descr) {
        synchronized (server.store) {
            // Copies taste 1 for the shop and its owner, with the given text and enable flag.
            JsonObject t = server.store.table("tastes").get(1).deepCopy();
            t.remove("id");
            t.addProperty("shopId", id(shop));
            t.addProperty("userId", Store.num(shop, "userId", 0));
            t.addProperty("descr", descr);
            t.addProperty("enable", enable);
            return server.store.table("tastes").insert(t);
        }
    }

    /** An order of the shop's taste by a new buyer, made and paid through the backend as the buyer's app does. */
    private static JsonObject paidOrder(JsonObject shop, String buyerPhone) throws IOException {
        String token;
        int tasteId;
        synchronized (server.store) {
            // A new buyer of type 1, with a token issued directly by the store.
            JsonObject buyer = new JsonObject();
            buyer.addProperty("phone", buyerPhone);
            buyer.addProperty("name", "买家" + buyerPhone.substring(7));
            buyer.addProperty("type", 1);
            token = server.store.issueToken(id(server.store.table("users").insert(buyer)));
            // The order is for the shop's first taste.
            tasteId = id(server.store.table("tastes").first(t -> Store.num(t, "shopId", 0) == id(shop)));
        }
        // One shop order: postage 8 and deposit 20, giving realPrice 28.
        String body = "{contact:'买家" + buyerPhone.substring(7) + "',contactPhone:'" + buyerPhone
                + "',contactAddr:'浙江省杭州市西湖区文三路1号',payType:2,shopOrders:[{shopId:" + id(shop)
                + ",freightPrice:8,orderPrice:28,realPrice:28,preferential:0,tasteDtos:[{tasteId:" + tasteId
                + ",tasteTotal:1,tastePrice:68,depositPrice:20,realDepositPrice:20,realPrice:28}]}]}";
        // The create answer's data array holds the order codes; the first is used.
        String code = call("order/create", token, body).getAsJsonArray("data").get(0).getAsString();
        // Payment takes two calls: a pay token first, then the pay result 1.
        call("order/pay/token", token, "{orderCodeList:['" + code + "']}");
        call("order/pay/order", token, "{orderCodeList:['" + code + "'],payResult:1}");
        synchronized (server.store) {
            JsonObject o = server.store.table("orders").first(x -> code.equals(Store.str(x, "orderCode")));
            // The buyer's token is kept for later calls on this order.
            BUYER_TOKENS.put(code, token);
            return o;
        }
    }

    /** A paid order whose buyer asked for a refund (status 100). */
    private static JsonObject refundOrder(JsonObject shop, String buyerPhone) throws IOException {
        JsonObject o = paidOrder(shop, buyerPhone);
        // The refund is asked with the buyer's token.
        call("order/apply/refund", BUYER_TOKENS.get(Store.str(o, "orderCode")), "{orderCode:'" + Store.str(o, "orderCode") + "'}");
        return o;
    }

    /** The shop (the user logged in) ships the order, its buyer signs for it and publishes the evaluation. */
    private static void finish(JsonObject o) throws IOException {
        String code = Store.str(o, "orderCode");
        // The buyer's token from paidOrder, so this needs an order made by paidOrder.
        String buyer = BUYER_TOKENS.get(code);
        // Ships with the logged-in user's token, which must be the shop owner's.
        call("order/shop/dealWith", (String) HomeApplication.sp.get(SharedPreferencesParameter.token, ""),
                "{orderCode:'" + code + "',expressCode:'SF1',expressId:'shunfeng',expressName:'顺丰速运'}");
        // The buyer then signs for the order and evaluates it, in this order.
        call("order/sign/" + id(o), buyer, "{}");
        // The evaluation uses the order's first taste.
        int tasteId = Store.num(o.getAsJsonArray("tasteVos").get(0).getAsJsonObject(), "tasteId", 0);
        call("producteval", buyer, "{tasteId:" + tasteId + ",orderId:'" + id(o) + "',orderCode:'" + code
                + "',descr:'好茶',addr:'杭州',pics:['a','b','c']}");
    }

    /** A POST to the backend as an app would send it; the answer must be code 200. */
    private static JsonObject call(String path, String token, String json) throws IOException {
        // A raw POST with the token as the Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.HTTP_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setDoOutput(true);
        // The body is written as UTF-8 JSON.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status throws an IOException here; an answer code other than 200 fails the
        // test with the answer as its message.
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
            return answer;
        }
    }
}
