/*
 * Robolectric tests that drive the app's cart, checkout, payment, order list, order details and
 * logistics screens against a backend on localhost, whose data store `server.store` the tests both
 * seed and inspect. Set-up helpers write rows straight into that store while holding its monitor,
 * or call the backend's HTTP API with a token issued for a user, so an order can be brought to a
 * given status before a screen opens. Screen helpers then wait with waitFor until rows bind,
 * activities start or toasts show, and each test compares what the screens show with the store's
 * rows. Payment hand-offs are checked through the orderTag and orderCodes values the app keeps in
 * HomeApplication.sp and through the result intents it starts.
 */
package com.garvebex.ask.tea;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.OrderInfo;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.cart.CartActivity;
import com.garvebex.ask.tea.activity.cart.CartPayResultActivity;
import com.garvebex.ask.tea.activity.cart.CartSubmitActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.details.MyConversationActivity;
import com.garvebex.ask.tea.activity.my.address.AddressListActivity;
import com.garvebex.ask.tea.activity.order.LogisticsInformationActivity;
import com.garvebex.ask.tea.activity.order.OrderActivity;
import com.garvebex.ask.tea.activity.order.OrderDetailsActivity;
import com.garvebex.ask.tea.entity.CartSubmitBean;
import com.garvebex.ask.tea.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.Store;

/** Cart, checkout, payment, my orders and logistics (J28–J44). */
public class OrderTest extends AppTest {

    /**
     * Runs before each test: advancing by the host's wall time minus Robolectric's current time
     * moves the shadowed clock up to the host's time, so with a shadow time of 100 ms and a host
     * time of T ms the clock moves on by T − 100 ms.
     */
    @Before
    public void clockAtNow() {
        // Robolectric's SystemClock starts near 0, which Alipay's SDK takes for a repeated request: set it to now, as on a phone
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
    }

    @Test
    public void j28_cartGroupedByShopWithTicksAndTotals() {
        // Taste 1 (明前龙井) and taste 3 (武夷大红袍) belong to shop 1 and shop2Taste's 白毫银针 to shop 2, so
        // the cart shows one row per shop with its items nested in rv_taste.
        int uid = buyer(null);
        cart(uid, 1, 1);
        cart(uid, 3, 1);
        cart(uid, shop2Taste(), 1);
        CartActivity a = start(CartActivity.class, null);
        RecyclerView list = a.findViewById(R.id.rv_data);
        View shop1 = row(list, "山茶小铺");
        View shop2 = row(list, "竹林茶舍");
        assertEquals(2, list.getAdapter().getItemCount());
        View longjing = row(shop1.findViewById(R.id.rv_taste), "明前龙井 头采嫩芽");
        assertTrue(texts(longjing).contains("山茶小铺·品鉴装50g·数量x1"));
        assertTrue(texts(longjing).contains("￥68.00"));

        // Ticking one item totals its deposit plus its postage: 20 + 8 = ￥28, of which ￥8 is
        // postage.
        tap(longjing.findViewById(R.id.iv_choose_taste));
        assertTotals(a, "￥28", "￥8");
        // Ticking shop 2 adds its deposit 10 and postage 5: 28 + 15 = ￥43, with postage 8 + 5 =
        // ￥13.
        tap(shop2.findViewById(R.id.iv_choose_shop));
        assertTotals(a, "￥43", "￥13");
        // all ticked: every deposit, and the highest postage of each shop
        tap(a.findViewById(R.id.iv_choose_all));
        // Taste 3 has deposit 25 and postage 8, so the deposits come to 20 + 25 + 10 = 55; adding
        // shop 1's postage 8 once and shop 2's 5 gives ￥68, of which ￥13 is postage.
        assertTotals(a, "￥68", "￥13");
        // A second tap on the select-all tick clears every item, so both totals fall to zero.
        tap(a.findViewById(R.id.iv_choose_all));
        assertTotals(a, "￥0", "￥0");
        // a shop's items ticked one by one: its tick then clears them
        shop1 = row(list, "山茶小铺");
        tap(row(shop1.findViewById(R.id.rv_taste), "明前龙井").findViewById(R.id.iv_choose_taste));
        tap(row(shop1.findViewById(R.id.rv_taste), "武夷大红袍").findViewById(R.id.iv_choose_taste));
        tap(shop1.findViewById(R.id.iv_choose_shop));
        assertTotals(a, "￥0", "￥0");
    }

    @Test
    public void cart_ticksKeptWhenRowsScrollAway() {
        // Eight teas, each with shopId 0 and a userId of its own, make eight cart rows, so the
        // later ones are reached only by scrolling.
        int uid = buyer(null);
        for (int i = 0; i < 8; i++) {
            JsonObject t = newTaste("茶样" + i);
            // The tea row is the one the backend reads, so it is edited while holding the store's
            // monitor.
            synchronized (server.store) {
                // each of its own seller, so each a row of its own
                t.addProperty("shopId", 0);
                t.addProperty("userId", 900 + i);
            }
            cart(uid, Store.num(t, "id", 0), 1);
        }
        CartActivity a = start(CartActivity.class, null);
        RecyclerView list = a.findViewById(R.id.rv_data);
        // 茶样7 is ticked on the last row; looking up 茶样0 and then 茶样7 scrolls the list away and
        // back, so that row's holder can be recycled and rebound before checkout.
        tap(row(row(list, "茶样7").findViewById(R.id.rv_taste), "茶样7").findViewById(R.id.iv_choose_taste));
        row(list, "茶样0");
        row(list, "茶样7");
        tap(a.findViewById(R.id.tv_confirm));
        @SuppressWarnings("unchecked")
        List<CartSubmitBean> shops = (List<CartSubmitBean>) started(a, CartSubmitActivity.class).getSerializableExtra("submitBeans");
        assertEquals(1, shops.size());
        assertEquals("茶样7", shops.get(0).getTasteInfoList().get(0).getDesc());
    }

    @Test
    public void j29_deleteTickedItems() {
        // Taste 1 (明前龙井) and taste 2 (正山小种) are both shop 1's, so the cart has one shop row
        // holding two items.
        int uid = buyer(null);
        cart(uid, 1, 1);
        cart(uid, 2, 1);
        CartActivity a = start(CartActivity.class, null);
        RecyclerView list = a.findViewById(R.id.rv_data);
        View shop = row(list, "山茶小铺");
        TextView menu = a.findViewById(R.id.tv_right_menu);
        // The right menu switches the cart into edit mode: its label becomes 完成 and the delete
        // button shows.
        tap(menu);
        assertEquals("完成", menu.getText().toString());
        View del = a.findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Deleting with nothing ticked is refused with a toast and removes nothing.
        tap(del);
        waitToast("请选择要删除的试喝商品");

        tap(row(shop.findViewById(R.id.rv_taste), "正山小种").findViewById(R.id.iv_choose_taste));
        tap(del);
        waitToast("删除成功");
        // The shop row stays because 明前龙井 is still in it, so the list keeps exactly one child
        // while 正山小种 disappears.
        waitFor("the cart without it", () -> !String.join("|", texts(list)).contains("正山小种") && list.getChildCount() == 1);
        // The backend's cart table is checked too: one line is left, for taste 1.
        List<JsonObject> left = lines(uid);
        assertEquals(1, left.size());
        assertEquals(1, Store.num(left.get(0), "tasteId", 0));
    }

    @Test
    public void j30_priceBreakdown() {
        // Taste 1 (price 68) and taste 4 are both shop 1's; ticking all before opening the detail
        // puts both in the breakdown.
        int uid = buyer(null);
        cart(uid, 1, 1);
        cart(uid, 4, 1);
        CartActivity a = start(CartActivity.class, null);
        row(a.findViewById(R.id.rv_data), "山茶小铺");
        tap(a.findViewById(R.id.iv_choose_all));
        tap(a.findViewById(R.id.tv_showDetail));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The prices 68 + 120 = ￥188 show as original and the same amount as discount, so what is
        // paid is only the deposits 20 + 30 = ￥50 and the shop's single highest postage, ￥10.
        assertEquals("￥188", text(d.findViewById(R.id.tv_detail_original)));
        assertEquals("-￥188", text(d.findViewById(R.id.tv_detail_discount)));
        assertEquals("￥50", text(d.findViewById(R.id.tv_detail_deposit)));
        assertEquals("￥10", text(d.findViewById(R.id.tv_detail_postage)));
    }

    @Test
    public void j31_checkOut() {
        int uid = buyer(null);
        cart(uid, 1, 1);
        cart(uid, shop2Taste(), 1);
        CartActivity a = start(CartActivity.class, null);
        row(a.findViewById(R.id.rv_data), "竹林茶舍");
        // Confirming with nothing ticked is refused with a toast and starts nothing; the row
        // lookup before it waits for the cart to load.
        tap(a.findViewById(R.id.tv_confirm));
        waitToast("请先选择试喝商品");
        tap(a.findViewById(R.id.iv_choose_all));
        tap(a.findViewById(R.id.tv_confirm));
        @SuppressWarnings("unchecked")
        List<CartSubmitBean> shops = (List<CartSubmitBean>) started(a, CartSubmitActivity.class).getSerializableExtra("submitBeans");
        assertEquals(2, shops.size());
        List<String> names = new ArrayList<>();
        // Each shop is reduced to "name:item count:first item", so a failed assertion prints every
        // shop in its message.
        for (CartSubmitBean shop : shops) {
            names.add(shop.getShopName() + ":" + shop.getTasteInfoList().size() + ":" + shop.getTasteInfoList().get(0).getDesc());
        }
        assertTrue(names.toString(), names.contains("山茶小铺:1:明前龙井 头采嫩芽"));
        assertTrue(names.toString(), names.contains("竹林茶舍:1:白毫银针"));
    }

    @Test
    public void j32_confirmOrder_addressPickerPayTypeAlipayUnpaid() {
        int uid = buyer(null);
        // An address saved with "0" is not the buyer's default, which the later 请先添加收货地址 toast
        // depends on.
        address(uid, "李四", "0");
        // Taste 3's stock is read before ordering, as creating the order takes one item from it
        // even though the order is never paid.
        int stock = Store.num(server.store.table("tastes").get(3), "total", 0);
        // shop 1: deposits 25 + 20, postage 8 and 10; shop 2: deposit 12, postage 6
        JsonObject second = newTaste("明前龙井 二采");
        JsonObject other;
        synchronized (server.store) {
            second.addProperty("postage", "10.00");
            // other is a deep copy of the 白毫银针 row, so it keeps shop 2's shopId while getting its
            // own deposit and postage; second copies taste 1 and changes only its postage.
            other = server.store.table("tastes").insert(server.store.table("tastes").get(shop2Taste()).deepCopy());
            other.addProperty("deposit", "12.00");
            other.addProperty("postage", "6.00");
        }
        cart(uid, 3, 1);
        cart(uid, second.get("id").getAsInt(), 1);
        cart(uid, other.get("id").getAsInt(), 1);
        CartSubmitActivity s = checkout();
        waitFor("both shops", () -> ((RecyclerView) s.findViewById(R.id.rv_data)).getAdapter().getItemCount() == 2);
        // Shop 1 comes to 25 + 20 plus only its higher postage 10 = 55, shop 2 to 12 + 6 = 18, so
        // 73 in all with 16 of postage; unlike the cart, these totals carry no ￥ sign.
        assertEquals("73", text(s.findViewById(R.id.tv_total_amount)));
        assertEquals("16", text(s.findViewById(R.id.tv_total_postage)));
        // no default address
        tap(s.findViewById(R.id.tv_confirm));
        waitToast("请先添加收货地址");

        tap(s.findViewById(R.id.tv_no_addr));
        // The address list is opened with from=cart; picking 李四 there finishes it with result code
        // 200 and the chosen address, which receiveResult hands back to the submit screen as the
        // picker's return.
        Intent pick = started(s, AddressListActivity.class);
        assertEquals("cart", pick.getStringExtra("from"));
        AddressListActivity addresses = start(AddressListActivity.class, pick);
        tap(row(addresses.findViewById(R.id.rv_data), "李四"));
        assertEquals(200, shadowOf(addresses).getResultCode());
        shadowOf(s).receiveResult(pick, 200, shadowOf(addresses).getResultIntent());
        assertEquals("李四", text(s.findViewById(R.id.tv_name)));
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_addr).getVisibility());

        // payType opens the pay-method dialog and taps one option; switching to WeChat and back
        // checks that the label follows each choice.
        payType(s, R.id.ll_payWx);
        assertEquals("微信", text(s.findViewById(R.id.tv_typeName)));
        payType(s, R.id.ll_payAli);
        assertEquals("支付宝", text(s.findViewById(R.id.tv_typeName)));
        tap(s.findViewById(R.id.tv_confirm));
        // Alipay answers unpaid here
        Intent result = started(s, CartPayResultActivity.class);
        assertFalse(result.getBooleanExtra("isSuccess", true));
        assertEquals("CartSubmitActivity", result.getStringExtra("isFrom"));
        // One order is created per shop, so two for this cart.
        List<JsonObject> orders = orders(uid);
        assertEquals(2, orders.size());
        // the shop orders come to the 订单总额 and 邮费 shown: each shop's highest postage once
        assertEquals(73, Store.dbl(orders.get(0), "realPrice") + Store.dbl(orders.get(1), "realPrice"), 0.001);
        assertEquals(16, Store.dbl(orders.get(0), "freightPrice") + Store.dbl(orders.get(1), "freightPrice"), 0.001);
        // status 1 is unpaid and payType 2 is the Alipay choice (WeChat orders carry 1, as j33
        // checks); aliPayId and the chosen contact are filled in on each order.
        for (JsonObject o : orders) {
            assertEquals(1, Store.num(o, "status", 0));
            assertEquals(2, Store.num(o, "payType", 0));
            assertFalse(Store.str(o, "aliPayId").isEmpty());
            assertEquals("李四", Store.str(o, "contact"));
        }
        // Ordering empties the buyer's cart and lowers taste 3's stock by the one item, although
        // nothing was paid.
        assertTrue(lines(uid).isEmpty());
        assertEquals(stock - 1, Store.num(server.store.table("tastes").get(3), "total", 0));

        // A result screen started with isSuccess false reports failure and offers 继续付款.
        CartPayResultActivity r = start(CartPayResultActivity.class, result);
        assertEquals("支付失败", text(r.findViewById(R.id.resultDesc)));
        assertEquals("继续付款", text(r.findViewById(R.id.resultBtn)));
    }

    @Test
    public void j33_wechatCallback() {
        // The buyer has 王五 as default address, so the submit screen fills it in without the
        // picker.
        int uid = buyer("王五");
        cart(uid, 4, 1);
        CartSubmitActivity s = checkout();
        waitFor("the default address", () -> "王五".equals(text(s.findViewById(R.id.tv_name))));
        payType(s, R.id.ll_payWx);
        tap(s.findViewById(R.id.tv_confirm));
        // The WeChat request leaves orderTag CartSubmitActivity and the order's code in
        // HomeApplication.sp, and the order gets payType 1.
        waitFor("the WeChat pay request", () -> "CartSubmitActivity".equals(HomeApplication.sp.get(SharedPreferencesParameter.orderTag, "")));
        JsonObject order = orders(uid).get(0);
        assertEquals(1, Store.num(order, "payType", 0));
        assertEquals(Store.str(order, "orderCode"), HomeApplication.sp.get(SharedPreferencesParameter.orderCodes, ""));

        // A cancel answer gives a failed result; a following ERR_OK answer still pays the same
        // order, after which the backend sets status 2 and a payTime.
        Intent failed = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "微信支付失败！");
        assertFalse(failed.getBooleanExtra("isSuccess", true));
        Intent paid = wechatAnswers(BaseResp.ErrCode.ERR_OK, "微信支付成功！");
        assertTrue(paid.getBooleanExtra("isSuccess", false));
        assertEquals("CartSubmitActivity", paid.getStringExtra("isFrom"));
        waitFor("the order paid", () -> Store.num(orders(uid).get(0), "status", 0) == 2);
        assertFalse(Store.str(orders(uid).get(0), "payTime").isEmpty());
        CartPayResultActivity r = start(CartPayResultActivity.class, paid);
        assertEquals("支付成功", text(r.findViewById(R.id.resultDesc)));
        assertEquals("完成", text(r.findViewById(R.id.resultBtn)));
    }

    @Test
    public void j34_resultScreenButtons() {
        // Each case gives the isFrom and isSuccess extras of the result screen, the button tapped
        // and the activity it must start: a paid checkout's 完成 goes home, while the right menu
        // goes to my orders; every case also finishes the result screen.
        Object[][] cases = {
                {"CartSubmitActivity", true, R.id.resultBtn, HomeActivity.class},
                {"OrderFragment", true, R.id.tv_right_menu, OrderActivity.class},
                {"CartSubmitActivity", false, R.id.tv_right_menu, OrderActivity.class},
        };
        for (Object[] c : cases) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), CartPayResultActivity.class)
                    .putExtra("isFrom", (String) c[0]).putExtra("isSuccess", (boolean) c[1]);
            CartPayResultActivity r = start(CartPayResultActivity.class, i);
            tap(r.findViewById((int) c[2]));
            assertEquals(((Class<?>) c[3]).getName(), next(r).getComponent().getClassName());
            assertTrue(r.isFinishing());
        }
    }

    @Test
    public void j34_paidFromDetails_doneShowsThoseDetailsPaid() throws IOException {
        int uid = buyer(null);
        // An unpaid order of taste 3; after order/wxpay/token the app pays it through WeChat, as
        // the orderTag wait below shows.
        JsonObject wx = order(uid, 3, 1);
        api("POST", "order/wxpay/token", uid, codes(wx));
        // Built with a controller instead of start, so the details screen can be stopped while
        // WeChat is in front and restarted afterwards.
        ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", Store.num(wx, "id", 0))).setup();
        OrderDetailsActivity d = c.get();
        waitFor("the unpaid order", () -> "待付款".equals(text(d.findViewById(R.id.tv_orderStatus))));
        tap(d.findViewById(R.id.tv_pay));
        waitFor("the WeChat pay request", () -> "OrderDetailsActivity".equals(HomeApplication.sp.get(SharedPreferencesParameter.orderTag, "")));
        // Pausing and stopping stands for the WeChat app covering the details screen.
        c.pause().stop();
        CartPayResultActivity r = start(CartPayResultActivity.class, wechatAnswers(BaseResp.ErrCode.ERR_OK, "微信支付成功！"));
        waitFor("the order paid", () -> status(wx) == 2);
        // With isFrom OrderDetailsActivity, 完成 only finishes the result screen and starts nothing,
        // so the stopped details screen comes back.
        tap(r.findViewById(R.id.resultBtn));
        assertNull(next(r));
        assertTrue(r.isFinishing());
        // On restart and resume the details screen has to load the order again to show the paid
        // status 待发货.
        c.restart().resume();
        waitFor("the details paid", () -> "待发货".equals(text(d.findViewById(R.id.tv_orderStatus))));
    }

    @Test
    public void j35_myOrdersByStatusTab() throws IOException {
        int uid = buyer(null);
        // Orders at status 1, 2 and 3 of teas 1, 3 and 4 give one order to each of the first three
        // tabs.
        order(uid, 1, 1);
        order(uid, 3, 2);
        order(uid, 4, 3);
        OrderActivity a = start(OrderActivity.class, null);
        // An empty orderStatus selects the all tab; its first child is the order made last, taste
        // 4's, with its 确认收货 action.
        RecyclerView all = list(a, "");
        waitFor("all orders", () -> all.getAdapter().getItemCount() == 3);
        assertTrue(texts(all.getChildAt(0)).containsAll(List.of("易武普洱生茶 2019", "确认收货")));
        // 实付款 is the order's realPrice, deposit 20 plus postage 8 for 明前龙井.
        assertTrue(texts(row(all, "明前龙井")).contains("实付款：28.00"));

        // Each row is a tab's orderStatus argument, the one tea it must list and that order's
        // action; ids holds the tab buttons in the same order.
        String[][] tabs = {{"1", "明前龙井 头采嫩芽", "立即支付"}, {"2", "武夷大红袍 中火", "申请退款"}, {"3", "易武普洱生茶 2019", "确认收货"}};
        int[] ids = {R.id.ll_pay, R.id.ll_send, R.id.ll_received};
        for (int i = 0; i < tabs.length; i++) {
            tap(a.findViewById(ids[i]));
            RecyclerView rv = list(a, tabs[i][0]);
            String[] tab = tabs[i];
            waitFor("tab " + tab[0], () -> rv.getChildCount() == 1 && texts(rv).contains(tab[1]));
            assertTrue(texts(rv).toString(), texts(rv).contains(tab[2]));
        }
        // The 待品测 tab has orderStatus 4 and no order is at status 4, so it shows its empty view.
        tap(a.findViewById(R.id.ll_taste));
        Fragment taste = fragment(a, "4");
        waitFor("the empty 待品测 tab", () -> taste.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myOrders_moreAfterAFailedPageAndAfterRefresh() throws IOException {
        int uid = buyer(null);
        // One paid order plus 20 copies make 21, one more than the first page's 20 rows.
        JsonObject first = order(uid, 2, 2);
        copies(first, 20);
        XRecyclerView rv = (XRecyclerView) list(start(OrderActivity.class, null), "");
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        // the second page fails (the login expired), then comes after logging in again
        moreWithExpiredLogin(rv, Store.str(server.store.table("users").get(uid), "phone"));
        more(rv);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 21);
        // at the end of the list a new order comes: after a pull, more shows it
        waitFor("the end", () -> {
            more(rv);
            return "没有数据了".equals(ShadowToast.getTextOfLatestToast());
        });
        // A 22nd order is added after the end was reached; pulling from the top reloads the first
        // 20, and the next load-more must fetch the other 2 instead of staying at the end.
        copies(first, 1);
        rv.scrollToPosition(0);
        pull(rv);
        waitFor("the first page again", () -> rv.getAdapter().getItemCount() == 20);
        more(rv);
        waitFor("the rest", () -> rv.getAdapter().getItemCount() == 22);
    }

    @Test
    public void j36_payUnpaidOrder_expiredAfter15Minutes() throws IOException {
        int uid = buyer(null);
        // 明前龙井 stays an Alipay order while 武夷大红袍 gets a WeChat pay token, so each row's 立即支付 takes
        // its own pay route.
        JsonObject ali = order(uid, 1, 1);
        JsonObject wx = order(uid, 3, 1);
        api("POST", "order/wxpay/token", uid, codes(wx));
        OrderActivity a = start(OrderActivity.class, null);
        RecyclerView rv = list(a, "");
        View aliRow = row(rv, "明前龙井");
        assertEquals("立即支付", text(aliRow.findViewById(R.id.tv_pay)));
        // Alipay answers unpaid here as well, so the result screen reports failure with isFrom
        // OrderFragment and the order stays at status 1.
        tap(aliRow.findViewById(R.id.tv_pay));
        Intent result = started(a, CartPayResultActivity.class);
        assertEquals("OrderFragment", result.getStringExtra("isFrom"));
        assertFalse(result.getBooleanExtra("isSuccess", true));
        assertEquals(1, status(ali));

        tap(row(rv, "武夷大红袍").findViewById(R.id.tv_pay));
        waitFor("the WeChat pay request", () -> "OrderFragment".equals(HomeApplication.sp.get(SharedPreferencesParameter.orderTag, "")));
        assertEquals(Store.str(wx, "orderCode"), HomeApplication.sp.get(SharedPreferencesParameter.orderCodes, ""));

        synchronized (server.store) {
            // Backdating createTime by 16 minutes puts the order past its 15 minute pay window; a
            // newly started order list then labels the button 订单超时 and refuses payment with a
            // toast, leaving status 1.
            ali.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 16 * 60 * 1000)));
        }
        OrderActivity later = start(OrderActivity.class, null);
        View row = row(list(later, ""), "明前龙井");
        assertEquals("订单超时", text(row.findViewById(R.id.tv_pay)));
        tap(row.findViewById(R.id.tv_pay));
        waitToast("订单已超时，请重新下单后再发起付款。");
        assertEquals(1, status(ali));
    }

    @Test
    public void j37_cancel() throws IOException {
        int uid = buyer(null);
        // Taste 2's stock is read before the order takes one item; cancelling must give it back,
        // so the stock equals this value again.
        int stock = Store.num(server.store.table("tastes").get(2), "total", 0);
        JsonObject o = order(uid, 2, 1);
        // orderRow opens a new order list each time and returns the row of this tea in its all
        // tab.
        View row = orderRow("正山小种");
        assertEquals("取消订单", text(row.findViewById(R.id.tv_otherOperations)));
        tap(row.findViewById(R.id.tv_otherOperations));
        waitToast("订单已取消");
        assertEquals(-1, status(o));
        assertEquals(stock, Store.num(server.store.table("tastes").get(2), "total", 0));
        // The test then waits on the whole list's texts, as the row may be rebound when its status
        // changes.
        RecyclerView rv = (RecyclerView) row.getParent();
        waitFor("the row closed", () -> texts(rv).contains("交易关闭"));
    }

    @Test
    public void j38_askForRefund() throws IOException {
        int uid = buyer(null);
        // A paid order (status 2) can be refunded: the request moves it to status 100 and its row
        // to 退款中.
        JsonObject o = order(uid, 2, 2);
        View row = orderRow("正山小种");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_refund).getVisibility());
        tap(row.findViewById(R.id.tv_refund));
        waitToast("退款申请已提交");
        assertEquals(100, status(o));
        RecyclerView rv = (RecyclerView) row.getParent();
        waitFor("the row refunding", () -> texts(rv).contains("退款中"));
    }

    @Test
    public void j39_remindShipping() throws IOException {
        int uid = buyer(null);
        // Reminding the shop only shows a toast; the order stays at status 2.
        JsonObject o = order(uid, 2, 2);
        View row = orderRow("正山小种");
        assertEquals("提醒发货", text(row.findViewById(R.id.tv_otherOperations)));
        tap(row.findViewById(R.id.tv_otherOperations));
        waitToast("已督促商家尽快发货，请耐心等待！");
        assertEquals(2, status(o));
    }

    @Test
    public void j40_confirmReceipt() throws IOException {
        int uid = buyer(null);
        // Confirming receipt moves a shipped order from status 3 to 4, and the row's action
        // becomes 发布品测.
        JsonObject o = order(uid, 2, 3);
        View row = orderRow("正山小种");
        assertEquals("确认收货", text(row.findViewById(R.id.tv_otherOperations)));
        tap(row.findViewById(R.id.tv_otherOperations));
        waitToast("已确认收货");
        assertEquals(4, status(o));
        RecyclerView rv = (RecyclerView) row.getParent();
        waitFor("the row awaiting the evaluation", () -> texts(rv).contains("发布品测"));
    }

    @Test
    public void j41_publishEvaluationForOrder() throws Exception {
        int uid = buyer(null);
        // A signed order (status 4) opens CreateTasteActivity from its 发布品测 action, after the
        // order's code is stored in the createTaste preference.
        JsonObject o = order(uid, 3, 4);
        View row = orderRow("武夷大红袍");
        tap(row.findViewById(R.id.tv_otherOperations));
        Intent open = started((Activity) row.getContext(), CreateTasteActivity.class);
        assertTrue(((String) HomeApplication.sp.get(SharedPreferencesParameter.createTaste, "")).contains(Store.str(o, "orderCode")));
        CreateTasteActivity c = start(CreateTasteActivity.class, open);

        RecyclerView pics = c.findViewById(R.id.rc_pics);
        // The picture grid starts with only its add slot; tapping it starts a picker, which is
        // answered with a select_result list of three temporary PNG paths.
        waitFor("the add slot", () -> pics.getChildCount() == 1);
        tap(pics.getChildAt(0).findViewById(R.id.iv_pic));
        Intent picker = next(c);
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            files.add(png("pic" + i).getPath());
        }
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", files));
        // Three uploaded pictures plus the add slot make 4 items.
        waitFor("three uploaded pictures", () -> pics.getAdapter().getItemCount() == 4);
        ((EditText) c.findViewById(R.id.et_beautiful_article)).setText("岩韵明显，回甘持久。");
        tap(c.findViewById(R.id.ll_location));
        // The location picker answers with result code 200 and a shopAddress.
        shadowOf(c).receiveResult(next(c), 200, new Intent().putExtra("shopAddress", "浙江杭州"));
        tap(c.findViewById(R.id.iv_choose));
        // Publishing finishes the screen, moves the order to status 5 and stores an evals row
        // whose orderId is the order's id.
        tap(c.findViewById(R.id.tv_create));
        waitToast("发布成功");
        assertTrue(c.isFinishing());
        assertEquals(5, status(o));
        assertNotNull(server.store.table("evals").first(e -> Store.str(o, "id").equals(Store.str(e, "orderId"))));
    }

    @Test
    public void j42_orderDetailsWithCountdown() throws IOException {
        int uid = buyer(null);
        JsonObject o = order(uid, 1, 1);
        View row = orderRow("明前龙井");
        tap(row);
        Intent open = started((Activity) row.getContext(), OrderDetailsActivity.class);
        assertEquals(Store.num(o, "id", 0), open.getIntExtra("id", 0));
        OrderDetailsActivity d = start(OrderDetailsActivity.class, open);
        waitFor("the order", () -> "待付款".equals(text(d.findViewById(R.id.tv_orderStatus))));
        assertEquals("订单编号：" + Store.str(o, "orderCode"), text(d.findViewById(R.id.tv_orderCode)));
        assertEquals("下单时间：" + Store.str(o, "createTime"), text(d.findViewById(R.id.tv_orderCreateTime)));
        assertEquals("张三", text(d.findViewById(R.id.tv_name)));
        assertTrue(texts(d.findViewById(R.id.rv_data)).contains("明前龙井 头采嫩芽"));
        TextView countdown = d.findViewById(R.id.tv_orderCountdown);
        // A new unpaid order has just under 15 minutes left, so the countdown reads more than 14 ×
        // 60 and less than 15 × 60 seconds.
        int left = seconds(text(countdown));
        assertTrue(text(countdown), left > 14 * 60 && left < 15 * 60);
        // Idling the main looper for one second lowers the countdown by exactly one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, seconds(text(countdown)));

        // After 15 more minutes the window is over: the status reads 订单超时, the countdown stays at
        // 00:00:00 and the pay button is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals("订单超时", text(d.findViewById(R.id.tv_orderStatus)));
        assertEquals("订单有效时间剩余：00:00:00", text(countdown));
        assertEquals(View.GONE, d.findViewById(R.id.tv_pay).getVisibility());
    }

    @Test
    public void j43_orderDetailsActions() throws IOException {
        int uid = buyer(null);
        // Three orders walk through the details screen's actions: unpaid (pay, cancel), paid
        // (remind, refund) and shipped (logistics, confirm receipt, then publish).
        OrderDetailsActivity d = details(order(uid, 1, 1), "待付款");
        tap(d.findViewById(R.id.tv_pay));
        Intent result = started(d, CartPayResultActivity.class);
        assertEquals("OrderDetailsActivity", result.getStringExtra("isFrom"));
        assertFalse(result.getBooleanExtra("isSuccess", true));
        tap(d.findViewById(R.id.tv_otherOperations));
        waitToast("订单已取消");
        waitFor("closed", () -> "交易关闭".equals(text(d.findViewById(R.id.tv_orderStatus))));
        assertEquals(View.GONE, d.findViewById(R.id.tv_otherOperations).getVisibility());
        // its countdown stopped with it
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("交易关闭", text(d.findViewById(R.id.tv_orderStatus)));

        JsonObject paid = order(uid, 2, 2);
        OrderDetailsActivity d2 = details(paid, "待发货");
        // A paid order's details also show its payTime.
        assertEquals("付款时间：" + Store.str(paid, "payTime"), text(d2.findViewById(R.id.tv_orderPayTime)));
        tap(d2.findViewById(R.id.tv_otherOperations));
        waitToast("已督促商家尽快发货，请耐心等待！");
        tap(d2.findViewById(R.id.tv_refund));
        waitToast("退款申请已提交");
        waitFor("refunding", () -> "退款中".equals(text(d2.findViewById(R.id.tv_orderStatus))));

        OrderDetailsActivity d3 = details(order(uid, 4, 3), "待收货");
        assertEquals(View.VISIBLE, d3.findViewById(R.id.tv_logistics).getVisibility());
        tap(d3.findViewById(R.id.tv_otherOperations));
        waitToast("已确认收货");
        waitFor("awaiting the evaluation", () -> "待品测".equals(text(d3.findViewById(R.id.tv_orderStatus))));
        // After confirming receipt, the same tv_otherOperations button opens CreateTasteActivity.
        tap(d3.findViewById(R.id.tv_otherOperations));
        started(d3, CreateTasteActivity.class);
    }

    @Test
    public void j44_trackShipment() throws IOException {
        int uid = buyer(null);
        // ship() sent this order with 顺丰速运 and tracking number "SF" + orderCode, which the
        // logistics screen must show.
        JsonObject o = order(uid, 1, 3);
        OrderDetailsActivity d = details(o, "待收货");
        tap(d.findViewById(R.id.tv_logistics));
        LogisticsInformationActivity l = start(LogisticsInformationActivity.class, started(d, LogisticsInformationActivity.class));
        waitFor("the steps", () -> "顺丰速运".equals(text(l.findViewById(R.id.tv_com))));
        String number = "SF" + Store.str(o, "orderCode");
        assertEquals(number, text(l.findViewById(R.id.tv_num)));
        RecyclerView steps = l.findViewById(R.id.rv_data);
        waitFor("four steps", () -> steps.getAdapter().getItemCount() == 4);
        // The first step is the latest, 派送中.
        assertTrue(texts(steps.getChildAt(0)).contains("派送中"));
        // to the last step and one back up: of two steps 运输中 only the first shows it
        for (int p = 3; p >= 2; p--) {
            steps.scrollToPosition(p);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("the second status shown", View.GONE, steps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_accept_status).getVisibility());
        // The tracking number also shows in one of the step rows.
        row(steps, "运单号 " + number);

        // Copying puts exactly the tracking number on the clipboard.
        tap(l.findViewById(R.id.ll_copy));
        waitToast("已复制");
        ClipboardManager clip = (ClipboardManager) l.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the shop's phone in the latest step
        TextView station = row(steps, "13800000001").findViewById(R.id.tv_accept_station);
        Spanned text = (Spanned) station.getText();
        // The phone's span is clicked directly, as a tap on it would; its dialog's positive button
        // starts ACTION_DIAL with the number.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(station);
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(texts(call.getWindow().getDecorView()).containsAll(List.of("拨打电话", "13800000001")));
        tap(call.findViewById(R.id.tv_alert_positive));
        Intent dial = next(l);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The message button opens a conversation with targetId "u1".
        tap(l.findViewById(R.id.ll_send_message));
        Intent chat = started(l, MyConversationActivity.class);
        assertEquals("u1", chat.getStringExtra("targetId"));
    }

    @Test
    public void orderOfTeaWithoutPictures_listDetailsAndTrackingShow() throws IOException {
        int uid = buyer(null);
        // A tea with an empty pics array must not break the order row, the details or the
        // logistics screen, which still shows the tea's name.
        JsonObject bare = newTaste("无图茶样");
        synchronized (server.store) {
            bare.add("pics", new JsonArray());
        }
        JsonObject o = order(uid, Store.num(bare, "id", 0), 3);
        orderRow("无图茶样");
        OrderDetailsActivity d = details(o, "待收货");
        tap(d.findViewById(R.id.tv_logistics));
        LogisticsInformationActivity l = start(LogisticsInformationActivity.class, started(d, LogisticsInformationActivity.class));
        assertEquals("无图茶样", text(l.findViewById(R.id.tv_name)));
    }

    @Test
    public void orderCreate_refusalsShownOnSubmit() {
        int uid = buyer("赵六");
        // Each case gives the tea field the shop changes, its new value and the reason the refusal
        // toast ends with; two items are in the cart, so a limit of 1 or a stock of 1 is too few.
        String[][] cases = {{"enable", "0", "已下架"}, {"buyLimit", "1", "限购1件"}, {"total", "1", "库存不足"}};
        for (String[] c : cases) {
            JsonObject taste = newTaste("试饮" + c[0]);
            cart(uid, Store.num(taste, "id", 0), 2);
            CartSubmitActivity s = checkout();
            waitFor("the default address", () -> "赵六".equals(text(s.findViewById(R.id.tv_name))));
            // the shop changed the tea after it went into the cart
            synchronized (server.store) {
                // The field changes after checkout opened, so the submit screen still offers the
                // tea and the backend refuses it on submit.
                taste.addProperty(c[0], c[1]);
            }
            tap(s.findViewById(R.id.tv_confirm));
            waitToast(Store.str(taste, "name") + " " + c[2]);
            // The buyer's cart lines are cleared directly, so the next case's checkout holds only
            // its own tea.
            server.store.table("carts").values().removeIf(l -> Store.num(l, "userId", 0) == uid);
        }
        // None of the refused submits created an order.
        assertTrue(orders(uid).isEmpty());
    }

    @Test
    public void staleOrderRows_refusedByBackend() throws IOException {
        int uid = buyer(null);
        JsonObject unpaid = order(uid, 1, 1);
        api("POST", "order/wxpay/token", uid, codes(unpaid));
        JsonObject paid = order(uid, 2, 2);
        JsonObject signed = order(uid, 3, 4);
        // The list is loaded first, so its rows keep the old statuses while the backend moves on.
        RecyclerView rv = list(start(OrderActivity.class, null), "");
        waitFor("three orders", () -> rv.getAdapter().getItemCount() == 3);
        // meanwhile: paid on another phone, shipped by the shop, evaluated
        api("POST", "order/pay/order", uid, pay(unpaid));
        ship(paid);
        synchronized (server.store) {
            signed.addProperty("status", 5);
        }

        // Each stale action is refused by the backend with its own message; the refused calls
        // leave unpaid at 2 and paid at 3.
        tap(row(rv, "明前龙井").findViewById(R.id.tv_pay));
        waitToast("订单" + Store.str(unpaid, "orderCode") + "不是待付款状态");
        // The same row's cancel is refused as well, as its order is now paid.
        tap(row(rv, "明前龙井").findViewById(R.id.tv_otherOperations));
        waitToast("当前订单不能取消");
        tap(row(rv, "正山小种").findViewById(R.id.tv_refund));
        waitToast("当前订单不能申请退款");
        tap(row(rv, "武夷大红袍").findViewById(R.id.tv_otherOperations));
        waitToast("当前没有试喝商品");
        assertEquals(2, status(unpaid));
        assertEquals(3, status(paid));
    }

    @Test
    public void logistics_notShippedShowsItsMessage() throws IOException {
        int uid = buyer(null);
        JsonObject paid = order(uid, 1, 2);
        // A paid but unshipped order is passed as the OrderInfo Gson builds from its store row;
        // with no shipment the screen shows 暂无物流信息.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LogisticsInformationActivity.class)
                .putExtra("OrderInfo", new Gson().fromJson(paid, OrderInfo.class));
        start(LogisticsInformationActivity.class, i);
        waitToast("暂无物流信息");
    }

    // ---- set-up through the stand-in backend ----

    /** A new buyer, logged in; with a default address for the contact when given. */
    private static int buyer(String contact) {
        // The phone is "1391" plus the user count + 1 padded to seven digits: with 5 users that is
        // "13910000006", so each new buyer gets another number; an address saved with "1" becomes
        // the default.
        int uid = login(String.format("1391%07d", server.store.table("users").size() + 1)).get("id").getAsInt();
        if (contact != null) {
            address(uid, contact, "1");
        }
        return uid;
    }


    private static void cart(int uid, int tasteId, int total) {
        JsonObject line = new JsonObject();
        line.addProperty("userId", uid);
        line.addProperty("tasteId", tasteId);
        line.addProperty("tasteTotal", String.valueOf(total));
        line.addProperty("createTime", Store.now());
        // The line is inserted while holding the store's monitor, as the other helpers' store
        // accesses are.
        synchronized (server.store) {
            server.store.table("carts").insert(line);
        }
    }

    private static List<JsonObject> lines(int uid) {
        synchronized (server.store) {
            return server.store.table("carts").where(l -> Store.num(l, "userId", 0) == uid);
        }
    }

    private static List<JsonObject> orders(int uid) {
        synchronized (server.store) {
            return server.store.table("orders").where(o -> Store.num(o, "userId", 0) == uid);
        }
    }

    /**
     * Reads the row object the tests got from the store; waits such as status(wx) == 2 rely on the
     * backend updating that same row.
     */
    private static int status(JsonObject order) {
        synchronized (server.store) {
            return Store.num(order, "status", 0);
        }
    }

    /** A tea of shop 1 like the Longjing (deposit 20, postage 8, stock 5, limit 2), under its own name. */
    private static JsonObject newTaste(String name) {
        synchronized (server.store) {
            // A deep copy leaves taste 1 itself unchanged; the copy gets its own name and a stock
            // of 5, and callers read the id of the returned row.
            JsonObject t = server.store.table("tastes").get(1).deepCopy();
            t.addProperty("name", name);
            t.addProperty("descr", name);
            t.addProperty("total", "5");
            return server.store.table("tastes").insert(t);
        }
    }

    /** The tea of a second shop, 竹林茶舍 (白毫银针, deposit 10, postage 5), made once. */
    private static int shop2Taste() {
        Store st = server.store;
        synchronized (st) {
            // Looked up by name, so later calls return the same tea and create no second owner or
            // shop.
            JsonObject t = st.table("tastes").first(o -> "白毫银针".equals(Store.str(o, "name")));
            if (t == null) {
                JsonObject owner = new JsonObject();
                owner.addProperty("phone", "13800000009");
                owner.addProperty("name", "竹林茶舍");
                owner.addProperty("type", 2);
                st.table("users").insert(owner);
                JsonObject shop = new JsonObject();
                shop.addProperty("userId", owner.get("id").getAsInt());
                shop.addProperty("name", "竹林茶舍");
                shop.addProperty("type", 1);
                shop.addProperty("trademark", "");
                st.table("shops").insert(shop);
                // newTaste takes the same monitor again, which Java allows as monitors are
                // reentrant.
                t = newTaste("白毫银针");
                // These fields are set on the row newTaste returned, after its insertion; callers
                // rely on them being the stored tea's values.
                t.addProperty("shopId", shop.get("id").getAsInt());
                t.addProperty("userId", owner.get("id").getAsInt());
                t.addProperty("price", "50.00");
                t.addProperty("deposit", "10.00");
                t.addProperty("postage", "5.00");
                t.addProperty("total", "30");
            }
            return t.get("id").getAsInt();
        }
    }

    /** The buyer's order of one tea of shop 1, made with order/create and Alipay's pay token, then taken to the status (1–4). */
    private static JsonObject order(int uid, int tasteId, int status) throws IOException {
        // The body is one shop order holding one item; realPrice is deposit plus postage, e.g. 20
        // + 8 = 28 for taste 1, and shopId is always 1, so only shop 1's teas fit.
        JsonObject taste = server.store.table("tastes").get(tasteId);
        double deposit = Store.dbl(taste, "deposit"), postage = Store.dbl(taste, "postage");
        JsonObject dto = new JsonObject();
        dto.addProperty("tasteId", tasteId);
        dto.addProperty("tastePrice", Store.dbl(taste, "price"));
        dto.addProperty("tasteTotal", 1);
        dto.addProperty("depositPrice", deposit);
        dto.addProperty("realDepositPrice", deposit);
        dto.addProperty("realPrice", deposit + postage);
        JsonObject shop = new JsonObject();
        shop.addProperty("shopId", 1);
        shop.addProperty("shopName", "山茶小铺");
        shop.addProperty("merchant", 1);
        shop.addProperty("freightPrice", postage);
        shop.addProperty("orderPrice", deposit + postage);
        shop.addProperty("realPrice", deposit + postage);
        shop.addProperty("preferential", 0);
        shop.add("tasteDtos", one(dto));
        JsonObject body = new JsonObject();
        body.addProperty("contact", "张三");
        body.addProperty("contactPhone", "13700000001");
        body.addProperty("contactAddr", "浙江省杭州市西湖区 龙井路1号");
        body.addProperty("payType", 2);
        body.add("shopOrders", one(shop));
        // order/create answers with the codes of the orders it made; the first, and here only, one
        // finds the new row.
        String code = api("POST", "order/create", uid, body).getAsJsonArray().get(0).getAsString();
        JsonObject o = server.store.table("orders").first(x -> code.equals(Store.str(x, "orderCode")));
        // The pay token leaves the order at status 1; each later step runs only when status asks
        // for it, so 2 pays, 3 also ships and 4 also signs.
        api("POST", "order/pay/token", uid, codes(o));
        if (status >= 2) {
            api("POST", "order/pay/order", uid, pay(o));
        }
        if (status >= 3) {
            ship(o);
        }
        if (status >= 4) {
            api("POST", "order/sign/" + Store.str(o, "id"), uid, null);
        }
        return o;
    }

    /** The shop (user 1) ships the order with SF, tracking number "SF" + order code. */
    private static void ship(JsonObject o) throws IOException {
        JsonObject ship = new JsonObject();
        ship.addProperty("orderId", Store.str(o, "id"));
        ship.addProperty("orderCode", Store.str(o, "orderCode"));
        ship.addProperty("expressCode", "SF" + Store.str(o, "orderCode"));
        ship.addProperty("expressId", "shunfeng");
        ship.addProperty("expressName", "顺丰速运");
        // Posted as user 1, the shop's user.
        api("POST", "order/shop/dealWith", 1, ship);
    }

    private static JsonObject codes(JsonObject o) {
        // A body listing this one order's code in orderCodeList.
        JsonObject b = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(Store.str(o, "orderCode"));
        b.add("orderCodeList", a);
        return b;
    }

    private static JsonObject pay(JsonObject o) {
        // The code list plus payResult 1, which order/pay/order takes to mark the orders paid.
        JsonObject b = codes(o);
        b.addProperty("payResult", 1);
        return b;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** Calls the stand-in backend as the user and returns the answer's data; a refusal fails the test. */
    private static JsonElement api(String method, String path, int uid, JsonObject body) throws IOException {
        String token;
        synchronized (server.store) {
            // A token is issued on each call for the given user, so one test can act as the buyer
            // and then as the shop's user 1.
            token = server.store.issueToken(uid);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8900/qy/boss/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        // Only calls with a body send one, as JSON in UTF-8; order/sign passes null and sends
        // none.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For an HTTP error status getInputStream throws IOException, failing the test; otherwise
        // the answer's code must be 200, and a failure prints the whole answer.
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        return answer.get("data");
    }

    // ---- the screens ----

    private static String text(View v) {
        // Throws ClassCastException when the view is no TextView.
        return ((TextView) v).getText().toString();
    }

    /** The row of a list that shows this text, scrolled into view (waits for it). */
    private static View row(RecyclerView rv, String text) {
        View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            // With no adapter yet the scan finds nothing and waitFor tries again, so rows that are
            // still loading are waited for.
            for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount(); p++) {
                // A position without a bound holder is scrolled to and the main looper idled, so
                // its holder binds before it is read.
                if (rv.findViewHolderForAdapterPosition(p) == null) {
                    rv.scrollToPosition(p);
                    shadowOf(getMainLooper()).idle();
                }
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(p);
                // The texts are joined with "|", so neighbouring views' texts do not run together
                // into a false match; the first matching position wins.
                if (h != null && String.join("|", texts(h.itemView)).contains(text)) {
                    found[0] = h.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until an activity of this class is started from the screen, passing over others (the pay SDKs' own). */
    private static Intent started(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            // next() takes each intent off the screen's list of started activities, so intents of
            // other types checked here are dropped and can't be found by a later call.
            for (Intent i = next(from); i != null; i = next(from)) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertTotals(CartActivity a, String amount, String postage) {
        assertEquals(amount, text(a.findViewById(R.id.tv_total_amount)));
        assertEquals(postage, text(a.findViewById(R.id.tv_total_postage)));
    }

    /** Ticks the whole cart and checks out: the submit screen as the cart starts it. */
    private static CartSubmitActivity checkout() {
        CartActivity cart = start(CartActivity.class, null);
        RecyclerView list = cart.findViewById(R.id.rv_data);
        // Waits for at least one row before ticking, so select-all covers the loaded items.
        waitFor("the cart", () -> list.getChildCount() > 0);
        tap(cart.findViewById(R.id.iv_choose_all));
        tap(cart.findViewById(R.id.tv_confirm));
        return start(CartSubmitActivity.class, started(cart, CartSubmitActivity.class));
    }

    private static void payType(CartSubmitActivity s, int id) {
        // The pay-method dialog is the latest one shown, and the option is tapped in it.
        tap(s.findViewById(R.id.ll_payMethod));
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** WeChat calls back WXPayEntryActivity with this answer: its toast, then the result screen it starts. */
    private static Intent wechatAnswers(int errCode, String toast) {
        // The entry screen is started without an intent and handed a PayResp through onResp, as
        // WeChat's callback would be.
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, null);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        wx.onResp(resp);
        waitToast(toast);
        // The entry screen must finish itself after its toast.
        assertTrue(wx.isFinishing());
        return started(wx, CartPayResultActivity.class);
    }

    private static Fragment fragment(OrderActivity a, String status) {
        Fragment[] found = new Fragment[1];
        waitFor("the tab " + status, () -> {
            // Only fragments with a view count, so a tab not yet created makes waitFor retry; the
            // empty status matches the all tab.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && status.equals(f.getArguments().getString("orderStatus"))) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView list(OrderActivity a, String status) {
        // The order list inside the tab's fragment.
        return fragment(a, status).getView().findViewById(R.id.xrv);
    }

    /** My orders, the row of the order of this tea. */
    private static View orderRow(String tea) {
        return row(list(start(OrderActivity.class, null), ""), tea);
    }

    private static OrderDetailsActivity details(JsonObject order, String status) {
        OrderDetailsActivity d = start(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", Store.num(order, "id", 0)));
        // Waits until the screen has loaded the order and shows this status text.
        waitFor("the order " + status, () -> status.equals(text(d.findViewById(R.id.tv_orderStatus))));
        return d;
    }

    /** n more orders like this one. */
    private static void copies(JsonObject o, int n) {
        // Each copy is a deep copy inserted as a row of its own, keeping every field of the
        // original order.
        synchronized (server.store) {
            for (int i = 0; i < n; i++) {
                server.store.table("orders").insert(o.deepCopy());
            }
        }
    }

    /** "订单有效时间剩余：hh:mm:ss" in seconds. */
    private static int seconds(String countdown) {
        // The part after the full-width colon is split at ':' into hours, minutes and seconds:
        // "订单有效时间剩余：00:14:59" gives 0 × 3600 + 14 × 60 + 59 = 899.
        String[] p = countdown.substring(countdown.indexOf('：') + 1).split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    private static File png(String name) throws IOException {
        // A 4 by 4 ARGB bitmap compressed as PNG into a temp file gives a real image file for the
        // picker's result.
        File f = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
