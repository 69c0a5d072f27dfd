/*
 * Robolectric tests of the tea screens: the trial feed and the evaluation grid inside
 * HomeActivity's tea tab, the trial details, the evaluation details with their comment sheets,
 * other users' and shops' pages, and the chat screen with its report block. Each test logs in or
 * stays anonymous, seeds or changes records in server.store under its lock, drives views by id or
 * by visible text, and then waits for the rows, toasts or started intents that follow the
 * backend's answers. Paging tests insert copies of seeded records so that a list holds 21 items,
 * one more than a 20-row first page, and remove those copies in finally so the seeded counts stay
 * the same for the other tests. The helpers at the end find fragments, rows and texts, build the
 * intents, and take the double-tap window into account.
 */
package com.garvebex.ask.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.common.DisplayUtils;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.Userinfo;
import com.donkingliang.imageselector.ShowPicActivity;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.LoginActivity;
import com.garvebex.ask.tea.activity.cart.CartActivity;
import com.garvebex.ask.tea.activity.cart.CartSubmitActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.details.MyConversationActivity;
import com.garvebex.ask.tea.activity.details.TeaCommentActivity;
import com.garvebex.ask.tea.activity.details.TeaFreeDetailsActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.activity.shop.other.OtherShopActivity;
import com.garvebex.ask.tea.activity.shop.other.OtherUserActivity;
import com.garvebex.ask.tea.entity.CartSubmitBean;
import com.garvebex.ask.tea.fragment.AskTeaFragment;
import com.garvebex.ask.tea.fragment.MyFrament;
import com.garvebex.ask.tea.fragment.shop.other.OtherShopFreeFragment;
import com.garvebex.ask.tea.fragment.shop.other.OtherShopInfoFragment;
import com.garvebex.ask.tea.fragment.shop.other.OtherUserFreeFragment;
import com.garvebex.ask.tea.fragment.shop.other.OtherUserTestFragment;
import com.garvebex.ask.tea.fragment.tea.TeaFreeFragment;
import com.garvebex.ask.tea.fragment.tea.TeaTestFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.rong.imkit.utils.RouteUtils;
import standin.Store;

/** J7–J21, J80–J83: the tea feeds, details, comments, likes and dislikes, other pages and chat. */
public class TeaTest extends AppTest {

    /**
     * Texts of the seeded tastes and evaluations. row(rv, text) finds rows by them, so they must
     * equal the stored texts exactly.
     */
    static final String LONGJING = "明前龙井 头采嫩芽";
    static final String XIAOZHONG = "正山小种 松烟香";
    static final String DAHONGPAO = "武夷大红袍 中火";
    static final String PUER = "易武普洱生茶 2019";
    static final String EVAL1 = "豆香明显，汤色嫩绿，回甘很快，三泡后依然鲜爽。";
    static final String EVAL2 = "松烟香不重，桂圆味甜润，适合秋冬慢慢喝。";
    static final String EVAL3 = "岩骨花香，焙火恰到好处，七泡仍有余韵。";

    // region J7–J12 the 试喝 feed

    @Test
    public void j7_feedAnonymousRefreshAndMore() {
        // The controller is kept so that pause and resume can be driven near the end of the test.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        XRecyclerView rv = list(page(home, TeaFreeFragment.class));
        waitRows(rv, 4);
        // The newest taste comes first: the row showing PUER opens tasteId 4, the highest seeded
        // id.
        assertTrue("newest first", texts(row(rv, 0)).contains(PUER));
        row(rv, 0).performClick();
        Intent details = opened(TeaFreeDetailsActivity.class, next(home));
        assertEquals(4, details.getIntExtra("tasteId", 0));

        List<Integer> added = new ArrayList<>();
        try {
            // 17 copies plus the 4 seeded tastes make 21 records. A refresh shows the first 20,
            // with the newest copy on top, and one load-more adds the last one, LONGJING, at index
            // 20.
            for (int k = 0; k < 17; k++) {
                added.add(addTaste("新茶" + k));
            }
            pull(rv);
            waitRows(rv, 20);
            assertTrue(texts(row(rv, 0)).contains("新茶16"));
            more(rv);
            waitRows(rv, 21);
            assertTrue(texts(row(rv, 20)).contains(LONGJING));
            // the next page is empty; after it a load-more says there is no more
            ShadowToast.reset();
            // The empty page may take more than one load-more to reach, so more is repeated until
            // the end-of-data toast appears.
            waitFor("the end of the feed", () -> {
                more(rv);
                return "没有数据了".equals(ShadowToast.getTextOfLatestToast());
            });
            // Reaching the end must not change the list, which stays at 21 rows.
            assertEquals(21, rv.getAdapter().getItemCount());

            // a refresh after the end loads more again
            pull(rv);
            waitRows(rv, 20);
            more(rv);
            waitRows(rv, 21);
            // coming back to the feed shows its first page again, not the current page twice
            c.pause().resume();
            waitRows(rv, 20);
        } finally {
            // The copies are removed in finally, so later tests see the 4 seeded tastes even when
            // an assertion here fails.
            remove("tastes", added);
        }
    }

    @Test
    public void j8_hideAndReportFeedItem() {
        JsonObject u = login("13900000008");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaFreeFragment.class));
        waitRows(rv, 4);

        // iv_more opens the dialog with the reduce, report and not-this-author choices, and it is
        // the latest dialog right after the click.
        row(rv, LONGJING).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_reduce_content).performClick();
        waitToast("收到反馈，已为您优化推荐结果");
        // A successful dislike takes that row out of the list without a refresh, so the count
        // drops from 4 to 3.
        waitRows(rv, 3);
        assertFalse(allTexts(rv).contains(LONGJING));

        ShadowToast.reset();
        row(rv, XIAOZHONG).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The reason is picked by its visible text in the report dialog, and the dislike is only
        // sent by the submit view.
        clickText(report.getWindow().getDecorView(), "欺诈骗钱");
        report.findViewById(R.id.tv_report_submit).performClick();
        waitToast("收到反馈，已为您优化推荐结果");
        waitRows(rv, 2);

        // not this author at all
        row(rv, PUER).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_notlook).performClick();
        // The feed empties after hiding PUER's author, so the two rows left both belong to that
        // author.
        waitRows(rv, 0);

        List<String> kept = new ArrayList<>();
        for (JsonObject d : mine("dislikes", u)) {
            // Each dislike is turned into a string of its refId and reason, so the order and the
            // content can be compared in one assertion.
            kept.add(Store.num(d, "refId", 0) + " " + Store.str(d, "disLikeContent"));
        }
        // The author dislike is recorded against the tapped item's id, 4, with its own reason,
        // after the two item dislikes in the order they were sent.
        assertEquals(List.of("1 减少此内容", "2 欺诈骗钱", "4 不看该作者"), kept);

        // others still see them
        HomeApplication.removeUserInfo();
        XRecyclerView anonymous = list(page(start(HomeActivity.class, null), TeaFreeFragment.class));
        waitRows(anonymous, 4);
    }

    @Test
    public void j9_publisherShopFromFeed() {
        login("13900000009");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaFreeFragment.class));
        waitRows(rv, 4);
        row(rv, LONGJING).findViewById(R.id.civ_head).performClick();
        Intent shop = opened(OtherShopActivity.class, next(home));
        // Both ids travel as strings, not ints, so getIntExtra would not read them.
        assertEquals("1", shop.getStringExtra("shopId"));
        assertEquals("1", shop.getStringExtra("userId"));

        // the publisher's own item: the My tab
        login("13800000001");
        HomeActivity own = start(HomeActivity.class, null);
        XRecyclerView ownRv = list(page(own, TeaFreeFragment.class));
        waitRows(ownRv, 4);
        row(ownRv, LONGJING).findViewById(R.id.civ_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(own));
        // No new screen: the tea tab's fragment is hidden and My is shown inside the same
        // activity.
        assertTrue(fragment(own, AskTeaFragment.class).isHidden());
        assertFalse(fragment(own, MyFrament.class).isHidden());
    }

    @Test
    public void j10_addToCartFromFeed() {
        JsonObject u = login("13900000010");
        HomeActivity home = start(HomeActivity.class, null);
        TeaFreeFragment free = page(home, TeaFreeFragment.class);
        XRecyclerView rv = list(free);
        waitRows(rv, 4);
        // The cart badge is in the feed fragment's own view, not in the row.
        TextView badge = free.getView().findViewById(R.id.tv_cart_count);

        row(rv, XIAOZHONG).findViewById(R.id.tv_add).performClick();
        waitToast("已加入购物车");
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        List<JsonObject> cart = mine("carts", u);
        assertEquals(1, cart.size());
        // XIAOZHONG is taste 2, and tasteTotal is stored as the string "1".
        assertEquals(2, Store.num(cart.get(0), "tasteId", 0));
        assertEquals("1", Store.str(cart.get(0), "tasteTotal"));

        // limited to one: the backend refuses a second
        ShadowToast.reset();
        row(rv, XIAOZHONG).findViewById(R.id.tv_add).performClick();
        // The second add reaches the backend and is refused with the buy-limit toast, and the
        // stored quantity stays "1".
        waitToast("商品限购1件");
        assertEquals("1", Store.str(mine("carts", u).get(0), "tasteTotal"));
    }

    @Test
    public void j11_tryOneFromFeed() {
        login("13900000011");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaFreeFragment.class));
        waitRows(rv, 4);
        row(rv, LONGJING).findViewById(R.id.tv_try).performClick();
        Intent submit = opened(CartSubmitActivity.class, next(home));
        // The submit screen gets the order lines as a serializable list of CartSubmitBean, one per
        // shop, each with its taste lines.
        @SuppressWarnings("unchecked")
        List<CartSubmitBean> beans = (List<CartSubmitBean>) submit.getSerializableExtra("submitBeans");
        assertEquals(1, beans.size());
        assertEquals(1, beans.get(0).getShopId());
        assertEquals(1, beans.get(0).getTasteInfoList().size());
        assertEquals(1, beans.get(0).getTasteInfoList().get(0).getId());

        // Starting CartSubmitActivity with that same intent shows that the extras are enough for
        // it to load and show the item.
        CartSubmitActivity screen = start(CartSubmitActivity.class, submit);
        waitFor("the item on the order", () -> texts(screen.getWindow().getDecorView()).contains(LONGJING));
    }

    @Test
    public void j12_floatingCartButton() {
        HomeActivity anonymous = start(HomeActivity.class, null);
        // While logged out, the floating cart button only leads to the login screen.
        cartButton(page(anonymous, TeaFreeFragment.class)).performClick();
        opened(LoginActivity.class, next(anonymous));

        JsonObject u = login("13900000012");
        // Both cart lines are written under the store's lock, as every helper in this class does
        // for its writes.
        synchronized (server.store) {
            for (int tasteId : new int[]{1, 3}) {
                JsonObject line = new JsonObject();
                line.addProperty("userId", id(u));
                line.addProperty("tasteId", tasteId);
                line.addProperty("tasteTotal", "1");
                server.store.table("carts").insert(line);
            }
        }
        HomeActivity home = start(HomeActivity.class, null);
        TeaFreeFragment free = page(home, TeaFreeFragment.class);
        TextView badge = free.getView().findViewById(R.id.tv_cart_count);
        // Two cart lines give a badge of 2, read from the backend when the feed starts.
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
        cartButton(free).performClick();
        opened(CartActivity.class, next(home));
    }

    @Test
    public void feedPageAfterFailedMore() {
        JsonObject u = login("13900000092");
        List<Integer> added = new ArrayList<>();
        try {
            for (int k = 0; k < 17; k++) {
                added.add(addTaste("新茶" + k));
            }
            // With 21 tastes, the first page fills exactly 20 rows.
            XRecyclerView rv = list(page(start(HomeActivity.class, null), TeaFreeFragment.class));
            waitRows(rv, 20);
            // a failed load-more (the login expired) loads the same page at the next try
            moreWithExpiredLogin(rv, "13900000092");
            more(rv);
            waitRows(rv, 21);
        } finally {
            remove("tastes", added);
        }
    }

    // endregion

    // region J13–J15 the 品鉴 grid

    @Test
    public void j13_evaluationGrid() {
        HomeActivity home = start(HomeActivity.class, null);
        // ll_test switches the tea tab to its evaluation page.
        home.findViewById(R.id.ll_test).performClick();
        XRecyclerView rv = list(page(home, TeaTestFragment.class));
        waitRows(rv, 3);
        // The newest evaluation, EVAL3, comes first, together with its author's name.
        assertTrue(texts(row(rv, 0)).containsAll(List.of(EVAL3, "茶友小林")));
        // The EVAL1 row shows a like count of 1 from the seeded data.
        assertTrue(texts(row(rv, EVAL1)).contains("1"));
        row(rv, 0).performClick();
        Intent eval = opened(TeaCommentActivity.class, next(home));
        assertEquals(3, eval.getIntExtra("productEvalId", 0));
    }

    @Test
    public void j14_likeEvaluationDebounced() {
        // Waiting first keeps the first tap from falling inside the double-tap window of an
        // earlier tap in this JVM.
        tick();
        JsonObject u = login("13900000014");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaTestFragment.class));
        waitRows(rv, 3);
        // a second tap at once is not sent
        View praise = row(rv, EVAL3).findViewById(R.id.ll_praise);
        // Two taps at once: the second one is inside the 500 ms window, so only one like request
        // is sent and only one like is stored.
        praise.performClick();
        praise.performClick();
        waitToast("点赞成功");
        waitFor("the like shown", () -> praise(row(rv, EVAL3), "1", R.mipmap.ic_praise_red));
        assertEquals(1, mine("likes", u).size());

        // one after a while takes the like back
        ShadowToast.reset();
        // After the window has passed, the next tap on a liked evaluation takes the like back.
        tick();
        row(rv, EVAL3).findViewById(R.id.ll_praise).performClick();
        waitToast("取消点赞");
        waitFor("the like gone", () -> praise(row(rv, EVAL3), "0", R.mipmap.ic_praise));
        assertEquals(0, mine("likes", u).size());
    }

    @Test
    public void j15_dislikeEvaluation() {
        JsonObject u = login("13900000015");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaTestFragment.class));
        waitRows(rv, 3);
        // A long click opens a PopupWindow instead of a dialog, so it is fetched from the shadow
        // application.
        row(rv, EVAL2).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        clickText(popup.getContentView(), "内容质量差");
        waitToast("收到反馈，已为您优化推荐结果");
        waitRows(rv, 2);
        assertFalse(allTexts(rv).contains(EVAL2));
        JsonObject d = mine("dislikes", u).get(0);
        // kind "eval" tells an evaluation dislike apart from the feed's item dislikes in the same
        // table.
        assertEquals("eval", Store.str(d, "kind"));
        assertEquals(2, Store.num(d, "refId", 0));
        assertEquals("内容质量差", Store.str(d, "disLikeContent"));
    }

    @Test
    public void evaluationGridPages() {
        JsonObject u = login("13900000013");
        List<Integer> added = new ArrayList<>();
        try {
            // 18 copies plus the 3 seeded evaluations make 21: a first page of 20 and one more
            // row.
            for (int k = 0; k < 18; k++) {
                added.add(addEval("品鉴" + k, true));
            }
            HomeActivity home = start(HomeActivity.class, null);
            XRecyclerView rv = list(page(home, TeaTestFragment.class));
            waitRows(rv, 20);
            // a failed load-more (the login expired) loads the same page at the next try
            moreWithExpiredLogin(rv, "13900000013");
            more(rv);
            waitRows(rv, 21);
            ShadowToast.reset();
            waitFor("the end of the grid", () -> {
                more(rv);
                return "没有数据了".equals(ShadowToast.getTextOfLatestToast());
            });
            // a refresh after the end loads more again
            pull(rv);
            waitRows(rv, 20);
            more(rv);
            waitRows(rv, 21);
        } finally {
            remove("evals", added);
        }
    }

    /** A row reused for an evaluation without pictures shows what a new row shows. */
    @Test
    public void evaluationWithoutPictures() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 80 PNG is written so the seeded picture files hold bytes that can be
        // decoded.
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        for (int k = 1; k <= 3; k++) {
            // Files named after the pictures of the three seeded evaluations, served by the
            // backend's file store.
            server.store.files.put("seed-e" + k + "a.jpg", png.toByteArray());
        }
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaTestFragment.class));
        waitRows(rv, 3);
        // 160 dp in pixels is the picture height that a fresh row shows before any picture is
        // loaded.
        int fresh = DisplayUtils.dp2px(home, 160);
        for (int i = 0; i < 3; i++) {
            ImageView pic = row(rv, i).findViewById(R.id.iv_pic);
            // Each row's height moves away from the fresh value once its picture is loaded, so
            // these rows were sized by a picture.
            waitFor("the picture of row " + i, () -> pic.getLayoutParams().height != fresh);
        }
        // The plain evaluation has an empty pics array. After the refresh it takes a row that, by
        // the check below, must show the fresh height and the preload placeholder.
        int plain = addEval("只有文字的品鉴", false);
        try {
            pull(rv);
            waitRows(rv, 4);
            ImageView pic = row(rv, "只有文字的品鉴").findViewById(R.id.iv_pic);
            assertEquals(fresh, pic.getLayoutParams().height);
            assertEquals(R.mipmap.preload, shadowOf(pic.getDrawable()).getCreatedFromResId());
        } finally {
            synchronized (server.store) {
                server.store.table("evals").remove(plain);
                // The pattern matches only the three seed-e1a to seed-e3a files added above.
                server.store.files.keySet().removeIf(name -> name.matches("seed-e\\da\\.jpg"));
            }
        }
    }

    // endregion

    // region J16–J17 trial item details

    @Test
    public void j16_trialItemDetails() {
        // taste(1) builds the details intent for LONGJING, the first seeded taste.
        TeaFreeDetailsActivity a = start(TeaFreeDetailsActivity.class, taste(1));
        waitFor("the details", () -> text(a, R.id.tv_name).equals("山茶小铺"));
        assertEquals("福建福州", text(a, R.id.tv_addr));
        assertEquals(LONGJING, text(a, R.id.tv_content));
        assertEquals("龙井", text(a, R.id.tv_goodsTypeName));
        assertEquals("浙江杭州", text(a, R.id.tv_place));
        assertEquals("68.00", text(a, R.id.tv_money));
        assertEquals("50g", text(a, R.id.tv_count));

        android.view.ViewGroup banner = a.findViewById(R.id.xbanner);
        // The banner has three child views, and clicking the second opens ShowPicActivity with
        // that picture's file URL.
        assertEquals(3, banner.getChildCount());
        banner.getChildAt(1).performClick();
        Intent pic = opened(ShowPicActivity.class, next(a));
        assertEquals("http://www.shop.example:8900/files/seed-t1b.jpg", pic.getStringExtra("pic"));

        RecyclerView evals = a.findViewById(R.id.rv_data);
        waitRows(evals, 1);
        assertTrue(texts(row(evals, 0)).contains(EVAL1));
        row(evals, 0).performClick();
        // A tap on an evaluation row opens its details with productEvalId 1.
        assertEquals(1, next(a).getIntExtra("productEvalId", 0));
    }

    @Test
    public void j17_trialItemActions() {
        JsonObject u = login("13900000017");
        TeaFreeDetailsActivity a = start(TeaFreeDetailsActivity.class, taste(4));
        // Taste 4 has no evaluations, so the test waits for both the empty view and the loaded
        // shop name.
        waitFor("no evaluations", () -> a.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE
                && text(a, R.id.tv_name).equals("山茶小铺"));

        a.findViewById(R.id.rl_info).performClick();
        Intent shop = opened(OtherShopActivity.class, next(a));
        assertEquals("1", shop.getStringExtra("shopId"));
        a.findViewById(R.id.ll_send_message).performClick();
        // The chat intent only arrives after a backend answer, so waitNext polls for it; the
        // target id is the publisher's chat id.
        assertEquals("u1", waitNext(a).getStringExtra(RouteUtils.TARGET_ID));
        a.findViewById(R.id.ll_rule).performClick();
        Intent rule = opened(AgreementActivity.class, next(a));
        // The rule link opens AgreementActivity with type 3, the same type that StartTest's title
        // table covers.
        assertEquals(3, rule.getIntExtra("type", 0));

        a.findViewById(R.id.tv_wank_drink).performClick();
        waitToast("已加入购物车");
        assertEquals(4, Store.num(mine("carts", u).get(0), "tasteId", 0));
        a.findViewById(R.id.tv_drink).performClick();
        Intent submit = opened(CartSubmitActivity.class, next(a));
        // Buying at once passes taste 4 as the single taste line of the first shop bean.
        assertEquals(4, ((List<CartSubmitBean>) submit.getSerializableExtra("submitBeans")).get(0).getTasteInfoList().get(0).getId());

        // publishing an evaluation needs a received trial
        a.findViewById(R.id.tv_empty).performClick();
        waitToast("当前没有试喝商品");
        // An order of taste 4 in status 4 is what lets the next tap open CreateTasteActivity after
        // the backend answers.
        order(id(u), 4, 4);
        a.findViewById(R.id.tv_empty).performClick();
        Intent create = opened(CreateTasteActivity.class, waitNext(a));
        assertEquals(1, ((List<?>) create.getSerializableExtra("publishInfoList")).size());

        // the publisher's own item: the My tab
        login("13800000001");
        TeaFreeDetailsActivity own = start(TeaFreeDetailsActivity.class, taste(4));
        waitFor("the details", () -> text(own, R.id.tv_name).equals("山茶小铺"));
        own.findViewById(R.id.rl_info).performClick();
        Intent my = opened(HomeActivity.class, next(own));
        assertEquals("my", my.getStringExtra("jump"));
    }

    @Test
    public void trialItemEvaluationPages() {
        // The like near the end must not fall inside the double-tap window of an earlier test's
        // tap.
        tick();
        JsonObject u = login("13900000016");
        List<Integer> added = new ArrayList<>();
        try {
            // 20 copies of evaluation 1, which belongs to taste 1, plus the seeded one make 21
            // evaluations for taste 1's list.
            for (int k = 0; k < 20; k++) {
                added.add(addEval("品鉴" + k, true));
            }
            TeaFreeDetailsActivity a = start(TeaFreeDetailsActivity.class, taste(1));
            XRecyclerView rv = a.findViewById(R.id.rv_data);
            waitRows(rv, 20);
            // a failed load-more (the login expired) loads the same page at the next try
            moreWithExpiredLogin(rv, "13900000016");
            more(rv);
            waitRows(rv, 21);
            toEnd(rv);
            // a refresh after the end shows a new evaluation and loads more again
            added.add(addEval("新品鉴", true));
            pull(rv);
            waitFor("the refresh", () -> texts(row(rv, 0)).contains("新品鉴"));
            // load-more is repeated until the second page arrives, because the first try may come
            // before the refresh has finished.
            waitFor("page two again", () -> {
                more(rv);
                return rv.getAdapter().getItemCount() == 22;
            });
            // a like shows the first page again, not the current page twice
            row(rv, 0).findViewById(R.id.ll_praise).performClick();
            waitToast("点赞成功");
            waitRows(rv, 20);
        } finally {
            remove("evals", added);
        }
    }

    /** A trial item taken down: its details fail, and the taps that need them do nothing. */
    @Test
    public void trialItemNotLoaded() {
        JsonObject u = login("13900000049");
        // Taste 99 is not stored, so loading the details fails.
        TeaFreeDetailsActivity a = start(TeaFreeDetailsActivity.class, taste(99));
        // All three taps need the details. With them missing, each tap does nothing: no screen
        // opens and no cart line is added.
        for (int id : new int[]{R.id.rl_info, R.id.tv_wank_drink, R.id.tv_drink}) {
            a.findViewById(id).performClick();
        }
        waitToast("试喝商品不存在");
        assertNull(next(a));
        assertTrue(mine("carts", u).isEmpty());
    }

    // endregion

    // region J18–J21 evaluation details and comments

    @Test
    public void j18_evaluationDetails() {
        tick();
        // This user has a seeded like on evaluation 1, so the screen opens with a count of 1 and
        // the red icon.
        JsonObject u = login("13800000001");
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(1));
        waitFor("the details", () -> text(a, R.id.tv_name).equals("茶友小林"));
        assertEquals("亚洲  中国  浙江  杭州", text(a, R.id.tv_addr));
        assertEquals(EVAL1, text(a, R.id.tv_content));
        assertEquals("2024-03-10 15:00:00", text(a, R.id.tv_createTime));
        assertEquals(LONGJING, text(a, R.id.tv_label_content));
        assertEquals("山茶小铺", text(a, R.id.tv_label_name));
        assertTrue(praise(a.getWindow().getDecorView(), "1", R.mipmap.ic_praise_red));

        a.findViewById(R.id.ll_praise).performClick();
        waitToast("取消点赞");
        waitFor("the like gone", () -> praise(a.getWindow().getDecorView(), "0", R.mipmap.ic_praise));
        // The re-like is sent only after the double-tap window, otherwise the second tap would be
        // dropped.
        tick();
        a.findViewById(R.id.ll_praise).performClick();
        waitToast("点赞成功");
        waitFor("the like back", () -> praise(a.getWindow().getDecorView(), "1", R.mipmap.ic_praise_red));
        // After taking the like back and liking again, this user holds exactly one like record,
        // for evaluation 1.
        assertEquals(1, Store.num(mine("likes", u).get(0), "evalId", 0));

        a.findViewById(R.id.rl_info).performClick();
        Intent user = opened(OtherUserActivity.class, next(a));
        // The author page gets the evaluation author's Userinfo, id 2, as a serializable extra.
        assertEquals(2, ((Userinfo) user.getSerializableExtra("userInfo")).getId());
        a.findViewById(R.id.rl_label).performClick();
        assertEquals(1, next(a).getIntExtra("tasteId", 0));
    }

    @Test
    public void j19_commentsAndReplies() {
        // A thread on evaluation 2: one top comment, two replies to it, one answer to the first
        // reply and two answers to the second.
        int top = comment(2, 0, 1, "新茶什么时候到？");
        int reply = comment(2, top, 2, "下周到货");
        comment(2, reply, 1, "好的，等你");
        int reply2 = comment(2, top, 2, "明前茶已到");
        comment(2, reply2, 1, "已下单");
        comment(2, reply2, 2, "明天发货");
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(2));
        RecyclerView rv = a.findViewById(R.id.rv_data);
        waitRows(rv, 1);
        // The top comment row shows its reply count, 2.
        assertTrue(texts(row(rv, 0)).containsAll(List.of("新茶什么时候到？", "2")));

        row(rv, 0).findViewById(R.id.ll_replay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("新茶什么时候到？", ((TextView) sheet.findViewById(R.id.tv_descr)).getText().toString());
        RecyclerView replies = sheet.findViewById(R.id.rv_comment);
        waitRows(replies, 2);
        // each reply shows its own answers
        waitFor("the nested replies", () -> answers(row(replies, 0)).containsAll(List.of("已下单", "明天发货"))
                && answers(row(replies, 1)).contains("好的，等你"));
        assertFalse(answers(row(replies, 0)).contains("好的，等你"));
        assertFalse(answers(row(replies, 1)).contains("已下单"));
    }

    @Test
    public void j20_writeComment() {
        tick();
        JsonObject u = login("13900000020");
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(3));
        waitFor("no comments", () -> a.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE
                && text(a, R.id.tv_name).equals("茶友小林"));
        a.findViewById(R.id.tv_empty).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.et_reply_content);
        // Only blanks counts as no content, and the toast is checked right after the click, with
        // no backend call to wait for.
        et.setText("   ");
        d.findViewById(R.id.tv_send_reply).performClick();
        assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());

        // The second send must not fall inside the 500 ms window of the first tap.
        tick();
        et.setText("这茶有赌博的味道");
        d.findViewById(R.id.tv_send_reply).performClick();
        waitToast("评论成功");
        RecyclerView rv = a.findViewById(R.id.rv_data);
        waitRows(rv, 1);
        // Both the row and the stored record hold the text with the word masked by asterisks, so
        // the masking happens before the comment is stored.
        assertTrue(texts(row(rv, 0)).contains("这茶有**的味道"));
        assertFalse(d.isShowing());
        JsonObject c = mine("comments", u).get(0);
        assertEquals("这茶有**的味道", Store.str(c, "assessDescr"));
        assertEquals(3, Store.num(c, "productEvalId", 0));
        // The default of -1 makes a missing field fail; a top-level comment has parent 0.
        assertEquals(0, Store.num(c, "assessParentId", -1));
        // autherId is the evaluation's author, 2, and not the commenter.
        assertEquals(2, Store.num(c, "autherId", 0));
        assertEquals("浙江杭州", Store.str(c, "placeIp"));
    }

    @Test
    public void j21_replyToCommentAndReply() {
        tick();
        JsonObject u = login("13900000021");
        // An answer from user 1 to seeded comment 2 on evaluation 1, so that comment's row in the
        // sheet has a nested answer.
        comment(1, 2, 1, "新茶到了告诉你");
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(1));
        RecyclerView rv = a.findViewById(R.id.rv_data);
        waitFor("the comments", () -> rv.getAdapter().getItemCount() > 0 && text(a, R.id.tv_name).equals("茶友小林"));
        row(rv, "谢谢茶友的品鉴，欢迎再来试喝！").findViewById(R.id.ll_replay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView replies = sheet.findViewById(R.id.rv_comment);
        waitRows(replies, 1);
        waitFor("the nested reply", () -> texts(row(replies, 0)).contains("新茶到了告诉你"));

        // ll_write_comment2 writes a reply to the comment the sheet was opened for, so the new
        // record's parent is 1.
        sheet.findViewById(R.id.ll_write_comment2).performClick();
        send("好茶");
        waitRows(replies, 2);
        // the new reply has no answers, whichever row it lands in
        waitFor("the answer under its reply", () -> texts(row(replies, "一定会的，期待新茶。")).contains("新茶到了告诉你"));
        assertFalse(texts(row(replies, "好茶")).contains("新茶到了告诉你"));
        JsonObject r1 = mine("comments", u).get(0);
        assertEquals(1, Store.num(r1, "assessParentId", 0));
        assertEquals("好茶", Store.str(r1, "assessDescr"));

        tick();
        // ll_reply inside a reply row answers that reply, so the stored parent becomes 2 and the
        // userId is the logged-in user.
        row(replies, "一定会的，期待新茶。").findViewById(R.id.ll_reply).performClick();
        send("同感");
        JsonObject r2 = server.store.table("comments").first(x -> Store.str(x, "assessDescr").equals("同感"));
        assertEquals(2, Store.num(r2, "assessParentId", 0));
        assertEquals(id(u), Store.num(r2, "userId", 0));
        // the sheet still lists the opened comment's replies, the answered one with its answer
        waitFor("the answer under the reply", () -> texts(row(replies, "一定会的，期待新茶。")).contains("同感"));
        // Answering a reply must not turn the answer into a row of its own; the sheet still lists
        // the same two replies.
        assertEquals(2, replies.getAdapter().getItemCount());
    }

    @Test
    public void commentPagesAfterSending() {
        tick();
        login("13900000048");
        int e = addEval("评论很多的品鉴", true);
        int top = 0;
        // 21 top comments on the new evaluation and 21 replies under the last one, so both the
        // comment list and the reply sheet have a second page.
        for (int k = 0; k < 21; k++) {
            top = comment(e, 0, 1, "评论" + k);
        }
        for (int k = 0; k < 21; k++) {
            comment(e, top, 1, "回复" + k);
        }
        try {
            TeaCommentActivity a = start(TeaCommentActivity.class, eval(e));
            XRecyclerView rv = a.findViewById(R.id.rv_data);
            toEndThenSend(rv, () -> a.findViewById(R.id.ll_write_comment).performClick(), "顶一下");

            row(rv, "评论20").findViewById(R.id.ll_replay).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            tick();
            // The reply sheet's list is paged and sent into the same way as the comment list, with
            // tick keeping the send tap outside the double-tap window.
            toEndThenSend(sheet.findViewById(R.id.rv_comment), () -> sheet.findViewById(R.id.ll_write_comment2).performClick(), "同意");
        } finally {
            synchronized (server.store) {
                // Only the evaluation is removed; its comments stay in the comments table.
                server.store.table("evals").remove(e);
            }
        }
    }

    /** The evaluation does not load (the login expired): sending and the author's page wait for it. */
    @Test
    public void evaluationNotLoaded() {
        tick();
        JsonObject u = login("13900000046");
        // Dropping this user's tokens makes the evaluation's load fail for an expired login, so
        // the author is never known.
        server.store.dropTokens(id(u));
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(3));
        a.findViewById(R.id.ll_write_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_reply_content)).setText("好喝");
        d.findViewById(R.id.tv_send_reply).performClick();
        // Both taps need the loaded evaluation: no screen opens and no comment is stored, only the
        // expired-login toast is shown.
        a.findViewById(R.id.rl_info).performClick();
        waitToast("登录已失效，请重新登录");
        assertNull(next(a));
        assertTrue(mine("comments", u).isEmpty());
    }

    // endregion

    // region J80–J83 other pages and chat

    @Test
    public void j80_otherShopPage() {
        HomeApplication.initIM(); // as at a start after the privacy consent
        login("13900000080");
        OtherShopActivity a = start(OtherShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherShopActivity.class)
                .putExtra("shopId", "1").putExtra("userId", "1"));
        waitFor("the shop", () -> text(a, R.id.tv_shopName).equals("山茶小铺") && text(a, R.id.tv_name).equals("山茶小铺"));
        assertEquals("品牌店", text(a, R.id.tv_shopType));

        // The shop's trial list shows the 4 seeded tastes, newest first, so row 0 opens tasteId 4.
        XRecyclerView teas = list(fragment(a, OtherShopFreeFragment.class));
        waitRows(teas, 4);
        row(teas, 0).performClick();
        assertEquals(4, next(a).getIntExtra("tasteId", 0));

        // ll_info switches to the shop info page, whose fields fill in after its own backend
        // answer.
        a.findViewById(R.id.ll_info).performClick();
        View info = fragment(a, OtherShopInfoFragment.class).getView();
        waitFor("the shop info", () -> text(info, R.id.tv_shopArea).equals("福建省福州市鼓楼区"));
        assertEquals("茶亭街8号", text(info, R.id.tv_shopAddress));
        assertEquals("13800000001", text(info, R.id.tv_shopPhone));
        // Tapping the logo opens ShowPicActivity with the logo's file URL.
        info.findViewById(R.id.iv_shopLogo).performClick();
        assertEquals("http://www.shop.example:8900/files/seed-shop1-logo.png", next(a).getStringExtra("pic"));

        a.findViewById(R.id.ll_user_info).performClick();
        assertEquals(1, ((Userinfo) next(a).getSerializableExtra("userInfo")).getId());
        a.findViewById(R.id.ll_send_message).performClick();
        Intent chat = opened(MyConversationActivity.class, waitNext(a));
        assertEquals("u1", chat.getStringExtra(RouteUtils.TARGET_ID));
        // The conversation screen started with the chat intent shows the shop's name.
        assertTrue(texts(start(MyConversationActivity.class, chat).getWindow().getDecorView()).contains("山茶小铺"));
    }

    @Test
    public void j81_otherUserPage() {
        login("13900000081");
        // A status-5 order of taste 2 by user 2 is what puts XIAOZHONG into that user's trial
        // list.
        order(2, 5, 2);
        OtherUserActivity a = start(OtherUserActivity.class, user(2));
        assertEquals("茶友小林", text(a, R.id.tv_name));
        assertEquals("爱喝茶，也爱写品鉴", text(a, R.id.tv_profile));
        // User 2 has no shop, so the shop entry is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_shop).getVisibility());
        XRecyclerView trials = list(fragment(a, OtherUserFreeFragment.class));
        waitRows(trials, 1);
        assertTrue(texts(row(trials, 0)).contains(XIAOZHONG));
        XRecyclerView evals = list(fragment(a, OtherUserTestFragment.class));
        waitRows(evals, 3);
        row(evals, 0).performClick();
        assertEquals(3, next(a).getIntExtra("productEvalId", 0));
        a.findViewById(R.id.ll_send_message).performClick();
        assertEquals("u2", waitNext(a).getStringExtra(RouteUtils.TARGET_ID));

        // a shop owner's page leads to the shop
        OtherUserActivity owner = start(OtherUserActivity.class, user(1));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.ll_shop).getVisibility());
        // The owner's shop is read by reflection from the activity's shopInfo field, and the tap
        // waits until it is set.
        waitFor("the owner's shop", () -> field(owner, "shopInfo") != null);
        owner.findViewById(R.id.ll_shop).performClick();
        Intent shop = opened(OtherShopActivity.class, next(owner));
        assertEquals("1", shop.getStringExtra("shopId"));
        // Opening the shop page also finishes the user page.
        assertTrue(owner.isFinishing());
    }

    /** Taps that need a page's details do nothing while those failed to load: a closed shop of a cancelled account, an owner without a shop. */
    @Test
    public void otherPagesWithoutTheirDetails() {
        login("13900000084");
        // Shop 99 and user 99 are not stored, so both loads fail with their own toasts.
        OtherShopActivity a = start(OtherShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherShopActivity.class)
                .putExtra("shopId", "99").putExtra("userId", "99"));
        a.findViewById(R.id.ll_info).performClick();
        waitFor("the failures shown", () -> ShadowToast.showedToast("店铺不存在") && ShadowToast.showedToast("用户不存在"));
        View info = fragment(a, OtherShopInfoFragment.class).getView();
        // None of these taps has the details it needs, so none of them starts a screen.
        for (View v : new View[]{a.findViewById(R.id.ll_send_message), a.findViewById(R.id.ll_user_info),
                info.findViewById(R.id.iv_shopLogo), info.findViewById(R.id.iv_shopFront)}) {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(a));

        JsonObject owner = login("13900000085");
        synchronized (server.store) {
            // The stored record of the logged-in user is changed under the lock before the page
            // loads it, making this user an owner with no shop in the store.
            owner.addProperty("type", 2);
            owner.addProperty("sex", "1");
        }
        OtherUserActivity u = start(OtherUserActivity.class, user(id(owner)));
        // a late answer of the shop page above may toast after this one
        waitFor("toast 该用户还没有店铺", () -> ShadowToast.showedToast("该用户还没有店铺"));
        // With no shop loaded, the tap neither opens a screen nor finishes the page.
        u.findViewById(R.id.ll_shop).performClick();
        assertNull(next(u));
        assertFalse(u.isFinishing());
    }

    /** The shop page's list: a load-more refused for an expired login asks the same page again; after the end a refresh lets more load. */
    @Test
    @Config(qualifiers = "h800dp") // a screen with room for the list under the shop's header
    public void otherShopListPaging() {
        JsonObject u = login("13900000086");
        List<Integer> added = new ArrayList<>();
        try {
            // 17 copies plus the 4 seeded tastes of shop 1 give 21 rows: a first page of 20 and
            // one more.
            for (int k = 0; k < 17; k++) {
                added.add(addTaste("店里的茶" + k));
            }
            OtherShopActivity a = start(OtherShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherShopActivity.class)
                    .putExtra("shopId", "1").putExtra("userId", "1"));
            XRecyclerView rv = list(fragment(a, OtherShopFreeFragment.class));
            waitRows(rv, 20);
            moreWithExpiredLogin(rv, "13900000086");
            more(rv);
            waitRows(rv, 21);
            refreshAtEnd(rv);
        } finally {
            remove("tastes", added);
        }
    }

    /** A user's two lists after their end; a like reloads the first page of evaluations instead of adding the current one again. */
    @Test
    public void otherUserListsPaging() {
        login("13900000087");
        List<Integer> added = new ArrayList<>();
        int author;
        synchronized (server.store) {
            // A copy of user 2 with its id removed, so the insert gives it a fresh id, and with
            // its own phone number.
            JsonObject w = server.store.table("users").get(2).deepCopy();
            w.remove("id");
            w.addProperty("phone", "13900001087");
            author = id(server.store.table("users").insert(w));
            // 21 evaluations and 21 status-5 orders of taste 1 for the new author, so both of the
            // author's lists hold one row more than a first page.
            for (int k = 0; k < 21; k++) {
                JsonObject e = server.store.table("evals").get(1).deepCopy();
                e.remove("id");
                e.addProperty("authorId", author);
                added.add(id(server.store.table("evals").insert(e)));
                order(author, 5, 1);
            }
        }
        try {
            OtherUserActivity a = start(OtherUserActivity.class, user(author));
            XRecyclerView trials = list(fragment(a, OtherUserFreeFragment.class));
            waitRows(trials, 20);
            more(trials);
            waitRows(trials, 21);
            refreshAtEnd(trials);

            XRecyclerView evals = list(fragment(a, OtherUserTestFragment.class));
            waitRows(evals, 20);
            more(evals);
            waitRows(evals, 21);
            // Waiting first puts the like tap outside the double-tap window.
            tick();
            row(evals, 0).findViewById(R.id.ll_praise).performClick();
            waitToast("点赞成功");
            // A like reloads the evaluation list from page one, 20 rows, instead of adding the
            // current page again.
            waitRows(evals, 20);
            more(evals);
            waitRows(evals, 21);
            refreshAtEnd(evals);
        } finally {
            remove("evals", added);
        }
    }

    @Test
    public void j82_chatAndReportedRefused() {
        // The IM is set up here as it would be after consent; otherwise the conversation screen
        // may not start.
        HomeApplication.initIM(); // as at a start after the privacy consent
        login("13900000082");
        TeaCommentActivity a = start(TeaCommentActivity.class, eval(1));
        waitFor("the details", () -> text(a, R.id.tv_name).equals("茶友小林"));
        a.findViewById(R.id.ll_send_message).performClick();
        Intent chat = opened(MyConversationActivity.class, waitNext(a));
        assertEquals("u2", chat.getStringExtra(RouteUtils.TARGET_ID));
        assertTrue(texts(start(MyConversationActivity.class, chat).getWindow().getDecorView()).contains("茶友小林"));

        // A stored report against u2 blocks chat: the tap shows the report toast and starts no
        // screen.
        HomeApplication.sp.put(SharedPreferencesParameter.reportBusiness, "[{\"targetId\":\"u2\",\"reportContent\":\"欺诈骗钱\"}]");
        a.findViewById(R.id.ll_send_message).performClick();
        waitToast("收到举报，存在欺诈骗钱行为，为了您的安全无法进行沟通。");
        assertNull(next(a));
    }

    @Test
    public void j83_reportChatPartner() {
        HomeApplication.initIM(); // as at a start after the privacy consent
        login("13900000083");
        // imToConversation starts the conversation screen, and its intent is taken from the shadow
        // application, not from an activity.
        HomeApplication.imToConversation(RuntimeEnvironment.getApplication(), "u1", "山茶小铺", "");
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyConversationActivity conv = start(MyConversationActivity.class, chat);
        List<String> shown = texts(conv.getWindow().getDecorView());
        // The chat's extension shows picture, burn-after-reading and report entries but no file
        // entry.
        assertTrue(shown.containsAll(List.of("山茶小铺", "图片", "阅后即焚", "举报")));
        assertFalse(shown.contains("文件"));

        clickText(conv.getWindow().getDecorView(), "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        clickText(report.getWindow().getDecorView(), "色情低俗");
        report.findViewById(R.id.tv_report_submit).performClick();
        assertEquals("已收到举报！", ShadowToast.getTextOfLatestToast());
        assertTrue(conv.isFinishing());
        // The report is kept in reportBusiness as JSON holding the target id and the chosen
        // reason.
        String kept = (String) HomeApplication.sp.get(SharedPreferencesParameter.reportBusiness, "");
        assertTrue(kept, kept.contains("\"targetId\":\"u1\"") && kept.contains("色情低俗"));

        // A second try to open the chat with the reported partner only shows the block toast,
        // naming the stored reason, and starts nothing.
        HomeApplication.imToConversation(RuntimeEnvironment.getApplication(), "u1", "山茶小铺", "");
        assertEquals("收到举报，存在色情低俗行为，为了您的安全无法进行沟通。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // endregion

    // region rules and refusals

    @Test
    public void loggedOutActionsGoToLogin() {
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView feed = list(page(home, TeaFreeFragment.class));
        waitRows(feed, 4);
        // Each protected tap on a feed row opens the login screen; next is read after every tap so
        // the intents are checked one by one.
        for (int id : new int[]{R.id.iv_more, R.id.civ_head, R.id.tv_add, R.id.tv_try}) {
            row(feed, 0).findViewById(id).performClick();
            opened(LoginActivity.class, next(home));
        }
        XRecyclerView grid = list(page(home, TeaTestFragment.class));
        waitRows(grid, 3);
        row(grid, 0).findViewById(R.id.ll_praise).performClick();
        opened(LoginActivity.class, next(home));
        row(grid, 0).performLongClick();
        opened(LoginActivity.class, next(home));

        TeaFreeDetailsActivity details = start(TeaFreeDetailsActivity.class, taste(4));
        waitFor("the details", () -> text(details, R.id.tv_name).equals("山茶小铺"));
        for (int id : new int[]{R.id.rl_info, R.id.ll_send_message, R.id.tv_wank_drink, R.id.tv_drink, R.id.tv_empty}) {
            details.findViewById(id).performClick();
            opened(LoginActivity.class, next(details));
        }
        TeaCommentActivity eval = start(TeaCommentActivity.class, eval(3));
        waitFor("the evaluation", () -> text(eval, R.id.tv_name).equals("茶友小林"));
        for (int id : new int[]{R.id.rl_info, R.id.ll_send_message, R.id.ll_praise}) {
            eval.findViewById(id).performClick();
            opened(LoginActivity.class, next(eval));
        }
        // writing a comment has no login check here: the backend refuses it
        eval.findViewById(R.id.ll_write_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_reply_content)).setText("路过");
        d.findViewById(R.id.tv_send_reply).performClick();
        waitToast("登录已失效，请重新登录");
        assertTrue(d.isShowing());
    }

    @Test
    public void stockAndBuyLimitChecked() {
        JsonObject u = login("13900000090");
        JsonObject dahongpao = server.store.table("tastes").get(3);
        JsonObject puer = server.store.table("tastes").get(4);
        try {
            synchronized (server.store) {
                // total and buyLimit are stored as strings. Zero stock and a zero limit are
                // checked before any request: the toast is read right after the click, without
                // waiting.
                dahongpao.addProperty("total", "0");
                puer.addProperty("buyLimit", "0");
            }
            HomeActivity home = start(HomeActivity.class, null);
            XRecyclerView rv = list(page(home, TeaFreeFragment.class));
            waitRows(rv, 4);
            for (int id : new int[]{R.id.tv_add, R.id.tv_try}) {
                row(rv, DAHONGPAO).findViewById(id).performClick();
                assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
                row(rv, PUER).findViewById(id).performClick();
                assertEquals("商品限购0件", ShadowToast.getTextOfLatestToast());
            }
            TeaFreeDetailsActivity a = start(TeaFreeDetailsActivity.class, taste(3));
            waitFor("the details", () -> text(a, R.id.tv_name).equals("山茶小铺"));
            for (int id : new int[]{R.id.tv_wank_drink, R.id.tv_drink}) {
                ShadowToast.reset();
                a.findViewById(id).performClick();
                assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
            }
            assertNull(next(home));
            assertNull(next(a));
            assertTrue(mine("carts", u).isEmpty());
        } finally {
            synchronized (server.store) {
                // The seeded values 60 and 1 are put back in finally, so later tests see the
                // normal stock and limit.
                dahongpao.addProperty("total", "60");
                puer.addProperty("buyLimit", "1");
            }
        }
    }

    @Test
    public void expiredLoginRefreshAndDislikeFail() {
        JsonObject u = login("13900000091");
        HomeActivity home = start(HomeActivity.class, null);
        XRecyclerView rv = list(page(home, TeaFreeFragment.class));
        waitRows(rv, 4);
        // Clearing every token makes the refresh fail for an expired login, and the dislike that
        // follows also fails.
        server.store.tokens.clear();
        pull(rv);
        waitToast("登录已失效，请重新登录");
        row(rv, 0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_reduce_content).performClick();
        waitToast("服务开了小差，请稍后再试");
        // A failed dislike keeps all 4 rows and stores nothing.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertTrue(mine("dislikes", u).isEmpty());
    }

    // endregion

    // region helpers

    /** Lets the 500 ms double-tap window pass (the app reads the wall clock). */
    private static void tick() {
        try {
            // 600 ms is more than the 500 ms window, so the next tap counts as a new one.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Checks the intent opens this screen; the intent. */
    private static Intent opened(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The records of the user in a table. */
    private static List<JsonObject> mine(String table, JsonObject u) {
        // Filters by the userId field against the user's id; records without a userId read as 0.
        return server.store.table(table).where(o -> Store.num(o, "userId", 0) == id(u));
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static Intent taste(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), TeaFreeDetailsActivity.class).putExtra("tasteId", id);
    }

    private static Intent eval(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), TeaCommentActivity.class).putExtra("productEvalId", id);
    }

    private static Intent user(int id) {
        // The stored user record is mapped onto Userinfo with Gson, because the page takes the
        // whole object as a serializable extra.
        Userinfo u = new Gson().fromJson(server.store.table("users").get(id), Userinfo.class);
        return new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class).putExtra("userInfo", u);
    }

    /** Takes the records a test added out of the backend's table again. */
    private static void remove(String table, List<Integer> added) {
        synchronized (server.store) {
            // Removes by id under the store's lock, the same lock the insert helpers take.
            added.forEach(id -> server.store.table(table).remove(id));
        }
    }

    /** A copy of taste 1 under a new name; its id. */
    private static int addTaste(String name) {
        synchronized (server.store) {
            // deepCopy leaves the seeded taste 1 untouched; insert returns the stored record,
            // which carries the new id.
            JsonObject t = server.store.table("tastes").get(1).deepCopy();
            t.addProperty("name", name);
            t.addProperty("descr", name);
            return id(server.store.table("tastes").insert(t));
        }
    }

    /** A copy of evaluation 1 (of taste 1) with this text, with or without its pictures; its id. */
    private static int addEval(String descr, boolean pictures) {
        synchronized (server.store) {
            JsonObject e = server.store.table("evals").get(1).deepCopy();
            e.addProperty("descr", descr);
            if (!pictures) {
                // An empty pics array makes an evaluation without pictures; otherwise taste 1's
                // evaluation pictures are kept.
                e.add("pics", new JsonArray());
            }
            return id(server.store.table("evals").insert(e));
        }
    }

    /** An order of one taste of shop 1 in this status. */
    private static void order(int userId, int status, int tasteId) {
        synchronized (server.store) {
            JsonObject order = new JsonObject();
            order.addProperty("userId", userId);
            order.addProperty("shopId", 1);
            order.addProperty("status", status);
            // The order code is built from the user id, so two orders of the same user share it.
            order.addProperty("orderCode", "T" + userId);
            JsonObject line = new JsonObject();
            line.addProperty("tasteId", tasteId);
            JsonArray lines = new JsonArray();
            lines.add(line);
            order.add("tasteVos", lines);
            server.store.table("orders").insert(order);
        }
    }

    /** A comment on an evaluation by a user; its id. */
    private static int comment(int evalId, int parent, int userId, String text) {
        synchronized (server.store) {
            JsonObject c = new JsonObject();
            c.addProperty("productEvalId", evalId);
            c.addProperty("assessParentId", parent);
            c.addProperty("answerUserId", 0);
            // Every comment made here names user 2 as the evaluation's author and answers no
            // particular user.
            c.addProperty("autherId", 2);
            c.addProperty("placeIp", "浙江杭州");
            c.addProperty("userId", userId);
            c.addProperty("assessDescr", text);
            c.addProperty("assessTime", "2024-03-11 10:00:00");
            return id(server.store.table("comments").insert(c));
        }
    }

    /** Pages a list of 21 to its end, sends one more: the list shows page one, then loads page two again. */
    private static void toEndThenSend(XRecyclerView rv, Runnable write, String text) {
        // A list of 21 items: 20 rows, then 21, then the end. After one more is sent there are 22
        // items, so the list is expected to show page one (20 rows) and then page two (22 rows).
        waitRows(rv, 20);
        more(rv);
        waitRows(rv, 21);
        toEnd(rv);
        write.run();
        send(text);
        waitRows(rv, 20);
        more(rv);
        waitRows(rv, 22);
    }

    /** Types into the latest (reply) dialog and sends, waiting for the backend's toast. */
    private static void send(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_reply_content)).setText(text);
        // The toast is reset before the click so that waitToast cannot match a success toast left
        // by an earlier send.
        ShadowToast.reset();
        d.findViewById(R.id.tv_send_reply).performClick();
        waitToast("评论成功");
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return of(a.getSupportFragmentManager().getFragments(), type);
    }

    /** A page of the tea tab. */
    private static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // The tea tab's pages are child fragments of AskTeaFragment, so they are found in its
        // child fragment manager and not in the activity's.
        return of(fragment(home, AskTeaFragment.class).getChildFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T of(List<Fragment> fragments, Class<T> type) {
        // orElseThrow makes a missing fragment fail at once instead of returning null.
        return type.cast(fragments.stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    private static XRecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.xrv);
    }

    private static void waitRows(RecyclerView rv, int n) {
        // The wait is for an exact count, so a list that overshoots, for example by adding a page
        // twice, never satisfies it.
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    /** The row showing this text. */
    private static View row(RecyclerView rv, String text) {
        // Rows are searched in adapter order, so the first row showing the text is returned.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static List<String> allTexts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.addAll(texts(row(rv, i)));
        }
        return out;
    }

    /** Loads more up to the list's end (21 rows), pulls to refresh, and loads its second page again. */
    private static void refreshAtEnd(RecyclerView rv) {
        // The list must already hold its 21 items; after the refresh it shows 20 rows and loads
        // the 21st again.
        toEnd(rv);
        pull(rv);
        waitRows(rv, 20);
        more(rv);
        waitRows(rv, 21);
    }

    /** The answers that a reply row's nested list shows when it is laid out again. */
    private static List<String> answers(View row) {
        View nested = row.findViewById(R.id.rv_data);
        // Requesting a layout and idling makes the nested list lay out its rows before its texts
        // are read.
        nested.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(nested);
    }

    /** Whether the view shows this like count and icon. */
    private static boolean praise(View v, String count, int icon) {
        ImageView iv = v.findViewById(R.id.iv_praise);
        // The icon is compared by the resource id the drawable was made from, so a count and an
        // icon from different states cannot both match.
        return text(v, R.id.tv_praise_count).equals(count) && shadowOf(iv.getDrawable()).getCreatedFromResId() == icon;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // one, or null when none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for the next activity the given one starts (after a backend answer). */
    private static Intent waitNext(Activity a) {
        Intent[] got = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        waitFor("the next screen", () -> (got[0] = next(a)) != null);
        return got[0];
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField only looks at the runtime class itself, so a field declared in a
            // superclass fails as an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The floating cart button of the feed. */
    private static View cartButton(Fragment free) {
        // The button is the first child of the fl_cart container, not a view with an id of its
        // own.
        return ((android.view.ViewGroup) free.getView().findViewById(R.id.fl_cart)).getChildAt(0);
    }

    // endregion
}
