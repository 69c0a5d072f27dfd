/*
 * Robolectric tests that drive the publishing screens against a backend whose store they seed and
 * read directly through server.store. Each test starts an activity with start, takes the intent it
 * launched with next, starts that intent's activity itself and hands the result back with
 * receiveResult, because Robolectric does not follow navigation on its own. The helpers at the
 * bottom build the inputs: image files in the public pictures folder for the image picker, orders
 * and brands inserted into store tables, and a simulated GPS fix. They read the screen by walking
 * views for exact text. Every read or write of the store is done while holding the store's lock,
 * which keeps it from interleaving with the backend's own use of the same object.
 */
package com.garvebex.ask.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.BrandInfo;
import com.dordabex.network.entity.PublishInfo;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.create.CreateTasteActivity;
import com.garvebex.ask.tea.activity.create.CreateTeaActivity;
import com.garvebex.ask.tea.activity.goodstype.BrandAddActivity;
import com.garvebex.ask.tea.activity.goodstype.BrandEditActivity;
import com.garvebex.ask.tea.activity.goodstype.BrandListToAllActivity;
import com.garvebex.ask.tea.activity.goodstype.BrandListToShopActivity;
import com.garvebex.ask.tea.activity.goodstype.GoodsTypeActivity;
import com.garvebex.ask.tea.activity.LoginActivity;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.activity.shop.ShopTeaManagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.Store;

/** Publishing: the publish button, trial items and their drafts, categories and brands, evaluations, brands. */
public class PublishTest extends AppTest {

    // region J3 the publish button

    @Test
    public void j3_publishButton() {
        // Before anyone is logged in, the create button opens the login screen instead of the
        // menu.
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.iv_create).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

        // items shipped or already evaluated are not awaiting evaluation
        JsonObject u = login("13800110001");
        // Neither order has status 4, so the evaluation entry in the menu finds nothing to
        // evaluate and shows a toast.
        receivedOrder(u, 1, 3);
        receivedOrder(u, 2, 5);
        home.findViewById(R.id.iv_create).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // This account does not get the trial-item entry, while the account logged in below does,
        // so visibility is decided on each click.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_create_tea).getVisibility());
        menu.findViewById(R.id.tv_create_tea_comment).performClick();
        waitToast("当前没有试喝商品");
        // The toast replaces navigation, so no activity was started and next returns null.
        assertNull(next(home));

        // The same home activity is reused after switching accounts, which shows the menu reads
        // the current login each time it opens.
        login("13800000001");
        home.findViewById(R.id.iv_create).performClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_create_tea).getVisibility());
        menu.findViewById(R.id.tv_create_tea).performClick();
        Intent tea = next(home);
        assertEquals(CreateTeaActivity.class.getName(), tea.getComponent().getClassName());
        // The "type" extra is "create" here, as opposed to "edit" for an item that is already
        // listed.
        assertEquals("create", tea.getStringExtra("type"));
    }

    // endregion

    // region J22–J25 trial items

    @Test
    public void j22_publishTrialItem() throws Exception {
        login("13800000001");
        Intent intent = new Intent().putExtra("type", "create");
        CreateTeaActivity a = start(CreateTeaActivity.class, intent);
        // The nanoTime suffix makes the description unique, so the lookups by description below
        // match this item alone.
        String descr = "J22 新茶试喝 " + System.nanoTime();

        // Each expect taps publish on an incomplete form and checks the first missing field's
        // prompt. The sequence pins the order of checks: pictures, article, category and brand,
        // origin, place, six numeric fields, then the agreement.
        expect(a, "至少添加三张图片");
        List<String> names = pickPictures(a, "j22-", 3);
        expect(a, "请留下试喝美文");
        tv(a, R.id.et_beautiful_article).setText(descr);
        // The counter shows descr.length(), the UTF-16 char count of the typed text.
        assertEquals("已写" + descr.length() + "字", shown(a, R.id.tv_article_count));
        expect(a, "请选择茶类、品牌");
        pickTypeAndBrand(a);
        // The default pick is the first type and the first brand, joined by the 、 separator.
        assertEquals("龙井、岩韵坊", shown(a, R.id.tv_brand_goodsType));
        expect(a, "请选择商品的产地");
        pickOrigin(a);
        expect(a, "请标记发布地点");
        String place = pickPlace(a);
        // The entries alternate between a prompt and a value: field ids[i] is checked against
        // numbers[2i] and then filled with numbers[2i+1]. For example, i = 0 expects the spec
        // prompt and types 50g into et_count.
        String[] numbers = {"请输入规格", "50g", "请输入库存", "30", "请输入限领数量", "2", "请输入商品的价值", "88.00",
                "请输入押金", "20.00", "请输入邮费", "6.00"};
        int[] ids = {R.id.et_count, R.id.et_total, R.id.et_buyLimit, R.id.et_price, R.id.et_deposit, R.id.et_postage};
        for (int i = 0; i < ids.length; i++) {
            expect(a, numbers[2 * i]);
            tv(a, ids[i]).setText(numbers[2 * i + 1]);
        }
        expect(a, "请先同意《试喝须知》");
        tick(a);
        // This is the first tap with every check satisfied, so it sends the item.
        a.findViewById(R.id.tv_create).performClick();
        waitToast("发布成功");
        assertTrue(a.isFinishing());
        // Publishing leaves the createTea draft key empty. The default "x" tells a missing key
        // apart from an emptied one.
        assertEquals("", HomeApplication.sp.get(SharedPreferencesParameter.createTea, "x"));

        JsonObject t = only("tastes", o -> descr.equals(Store.str(o, "descr")));
        // The item belongs to shop 1, the same shop id the goods listing is opened with below.
        assertEquals(1, Store.num(t, "shopId", 0));
        assertEquals(place, Store.str(t, "addr"));
        assertEquals("30", Store.str(t, "total"));
        assertEquals("岩韵坊", Store.str(t, "brandName"));
        JsonArray pics = t.getAsJsonArray("pics");
        assertEquals(3, pics.size());
        // Each stored URL is fetched and decoded. picture() wrote "picture " plus the file name,
        // so the served bytes identify which file each one was.
        List<String> served = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            served.add(new String(fetch(pics.get(i).getAsString()), StandardCharsets.UTF_8));
        }
        // contains is used so the check does not depend on the order the pictures were stored in.
        for (String name : names) {
            assertTrue(served.contains("picture " + name));
        }

        // A new home activity loads the feed afresh, so the new item can appear in it.
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView feed = home.findViewById(R.id.xrv);
        waitFor("the item in the feed", () -> texts(feed).contains(descr));
        // shopId is passed as a string extra here, while the store keeps it as a number.
        ShopTeaManagerActivity goods = start(ShopTeaManagerActivity.class, new Intent().putExtra("shopId", "1"));
        waitFor("the item in the shop's listed goods", () -> texts(goods.findViewById(R.id.vp)).contains(descr));
    }

    @Test
    public void j23_trialDraft() {
        login("13800000001");
        Intent intent = new Intent().putExtra("type", "create");
        CreateTeaActivity a = start(CreateTeaActivity.class, intent);
        // Only one picture is added, so the draft stays below the three-picture minimum.
        pickPictures(a, "j23-", 1);
        tv(a, R.id.et_beautiful_article).setText("草稿里的美文");
        tv(a, R.id.et_total).setText("12");
        // Saving the draft closes the form.
        a.findViewById(R.id.ll_save_draft).performClick();
        assertTrue(a.isFinishing());

        // The same intent is used again, so the form restores the saved draft.
        CreateTeaActivity again = start(CreateTeaActivity.class, intent);
        assertEquals("草稿里的美文", shown(again, R.id.et_beautiful_article));
        assertEquals("12", shown(again, R.id.et_total));
        // Two items means the one saved picture plus the add tile.
        assertEquals(2, again.<RecyclerView>findViewById(R.id.rc_pics).getAdapter().getItemCount());
        // A restored draft still goes through the minimum-picture check.
        expect(again, "至少添加三张图片");
    }

    @Test
    public void j24_editListedItem() {
        login("13800000001");
        String descr = "J24 下架的茶 " + System.nanoTime();
        JsonObject t;
        JsonArray pics;
        // Taste 1 is copied with a new description and enable 0 and inserted, so it shows up under
        // the delisted tab. t is read again after the edit to see what was saved.
        synchronized (server.store) {
            t = server.store.table("tastes").get(1).deepCopy();
            t.addProperty("descr", descr);
            t.addProperty("enable", 0);
            server.store.table("tastes").insert(t);
            // The pictures are copied before the edit so they can be compared afterwards. The edit
            // must keep them unchanged.
            pics = t.getAsJsonArray("pics").deepCopy();
        }
        ShopTeaManagerActivity goods = start(ShopTeaManagerActivity.class, new Intent().putExtra("shopId", "1"));
        // The delisted tab is where items with enable 0 are shown.
        goods.findViewById(R.id.ll_delist).performClick();
        // row climbs from the matching text to the list item so its own update button can be
        // tapped.
        waitFor("the delisted item", () -> row(goods.findViewById(R.id.vp), descr) != null);
        row(goods.findViewById(R.id.vp), descr).findViewById(R.id.ll_tea_update).performClick();
        Intent edit = next(goods);
        assertEquals("edit", edit.getStringExtra("type"));

        CreateTeaActivity a = start(CreateTeaActivity.class, edit);
        assertEquals(descr, shown(a, R.id.et_beautiful_article));
        // The category and brand come from taste 1, which this item was copied from.
        assertEquals("龙井、明前山", shown(a, R.id.tv_brand_goodsType));
        a.findViewById(R.id.ll_save_draft).performClick();
        // In edit mode the draft button only shows this toast.
        assertEquals("修改商品不存草稿", ShadowToast.getTextOfLatestToast());
        tv(a, R.id.et_beautiful_article).setText(descr + " 改");
        tv(a, R.id.et_total).setText("99");
        // Every other field was filled from the copied record, so only the agreement needs ticking
        // before submit.
        tick(a);
        a.findViewById(R.id.tv_create).performClick();
        waitToast("修改成功");
        assertTrue(a.isFinishing());
        synchronized (server.store) {
            assertEquals(descr + " 改", Store.str(t, "descr"));
            assertEquals("99", Store.str(t, "total"));
            // Even though the description and stock changed, the picture list must come back equal
            // to the copy taken before.
            assertEquals(pics, t.getAsJsonArray("pics"));
        }
    }

    @Test
    public void j25_pickCategoryAndBrand() {
        login("13800000001");
        CreateTeaActivity form = start(CreateTeaActivity.class, new Intent().putExtra("type", "create"));
        form.findViewById(R.id.tv_brand_goodsType).performClick();
        Intent go = next(form);
        GoodsTypeActivity g = start(GoodsTypeActivity.class, go);
        RecyclerView left = g.findViewById(R.id.rv_leftName);
        RecyclerView right = g.findViewById(R.id.rv_rightName);
        RecyclerView brands = g.findViewById(R.id.rv_brandName);
        // The test waits until all three lists have loaded: four top categories, three types under
        // the first one, and two brands.
        waitFor("the lists", () -> texts(left).size() == 4 && texts(right).size() == 3 && texts(brands).size() == 2);
        assertEquals(List.of("绿茶", "红茶", "乌龙茶", "黑茶"), texts(left));
        assertEquals(List.of("龙井", "碧螺春", "毛峰"), texts(right));
        assertEquals(List.of("岩韵坊", "明前山"), texts(brands));

        text(left, "乌龙茶").performClick();
        waitFor("the oolongs", () -> texts(right).equals(List.of("大红袍", "铁观音", "单丛")));
        text(right, "铁观音").performClick();
        // A brand is picked by tapping its logo view inside the second row, not the row itself.
        brands.getChildAt(1).findViewById(R.id.iv_brandLogo).performClick();
        g.findViewById(R.id.tv_save).performClick();
        // The screen reports success with result code 200 rather than RESULT_OK.
        assertEquals(200, shadowOf(g).getResultCode());
        // The result is handed to the form by hand, as Robolectric does not return it by itself.
        shadowOf(form).receiveResult(go, 200, shadowOf(g).getResultIntent());
        assertEquals("铁观音、明前山", shown(form, R.id.tv_brand_goodsType));

        // The title-bar menu leads to the shop's own brand list.
        g.getTvMenu().performClick();
        assertEquals(BrandListToShopActivity.class.getName(), next(g).getComponent().getClassName());
    }

    @Test
    public void pictures_atMostNine() {
        login("13800000001");
        CreateTeaActivity a = start(CreateTeaActivity.class, new Intent().putExtra("type", "create"));
        // With nine pictures the add tile is gone, so all nine items are pictures.
        pickPictures(a, "nine-", 9);
        RecyclerView rc = a.findViewById(R.id.rc_pics);
        assertEquals(9, rc.getAdapter().getItemCount());
        // Scrolling makes the RecyclerView bind position 8 so its holder can be found.
        rc.scrollToPosition(8);
        waitFor("the last picture", () -> rc.findViewHolderForAdapterPosition(8) != null);
        View last = rc.findViewHolderForAdapterPosition(8).itemView;
        // Only a picture has a visible delete button, which shows that position 8 is not the add
        // tile.
        assertEquals("no add tile", View.VISIBLE, last.findViewById(R.id.iv_pic_del).getVisibility());
        last.findViewById(R.id.iv_pic_del).performClick();
        // After the delete the count is still nine: eight pictures plus the add tile that comes
        // back.
        assertEquals(9, rc.getAdapter().getItemCount());
        waitFor("the add tile back", () -> rc.findViewHolderForAdapterPosition(8) != null
                && rc.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.iv_pic_del).getVisibility() == View.GONE);
        rc.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.iv_pic).performClick();
        // The picker opened from the restored add tile may select only 9 − 8 = 1 picture.
        assertEquals(1, next(a).getIntExtra("max_select_count", 0));
    }

    @Test
    public void goodsType_withoutBrandsAsksForOne() {
        // This account has no brands, so save stops at the brand check and the screen stays open.
        login("13800110025");
        GoodsTypeActivity g = start(GoodsTypeActivity.class, null);
        RecyclerView right = g.findViewById(R.id.rv_rightName);
        waitFor("the categories", () -> texts(right).size() == 3);
        g.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
    }

    @Test
    public void goodsType_categoryWithoutTypesAsksForOne() {
        login("13800000001");
        // A new top-level category (parentId 0, level 1) with no types under it.
        JsonObject white = new JsonObject();
        white.addProperty("name", "白茶");
        white.addProperty("parentId", 0);
        white.addProperty("level", 1);
        white.addProperty("enable", 1);
        synchronized (server.store) {
            server.store.table("goodsTypes").insert(white);
        }
        // The finally block deletes the category again, because other tests expect exactly four
        // top categories.
        try {
            GoodsTypeActivity g = start(GoodsTypeActivity.class, null);
            RecyclerView left = g.findViewById(R.id.rv_leftName);
            RecyclerView right = g.findViewById(R.id.rv_rightName);
            // The count is now five, with the added category last.
            waitFor("the lists", () -> texts(left).size() == 5 && texts(right).size() == 3 && texts(g.findViewById(R.id.rv_brandName)).size() == 2);
            text(left, "白茶").performClick();
            // Picking the new category empties the type list, leaving nothing to select.
            waitFor("no types", () -> right.getChildCount() == 0);
            g.findViewById(R.id.tv_save).performClick();
            assertEquals("请选择茶类", ShadowToast.getTextOfLatestToast());
            assertFalse(g.isFinishing());
        } finally {
            synchronized (server.store) {
                // The id that insert assigned is read back from the same object.
                server.store.table("goodsTypes").remove(Store.num(white, "id", 0));
            }
        }
    }

    // endregion

    // region J26–J27 evaluations

    @Test
    public void j26_publishEvaluation() {
        JsonObject u = login("13800110026");
        // Both orders have status 4, so both items await evaluation.
        int first = receivedOrder(u, 1, 4);
        int second = receivedOrder(u, 2, 4);
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.iv_create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_create_tea_comment).performClick();
        // The menu entry loads the waiting items before it starts the form, so the test waits for
        // the launch.
        waitFor("the evaluation form", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent go = next(home);
        assertEquals(CreateTasteActivity.class.getName(), go.getComponent().getClassName());
        assertEquals(2, ((List<?>) go.getSerializableExtra("publishInfoList")).size());

        CreateTasteActivity a = start(CreateTasteActivity.class, go);
        String secondDescr = Store.str(server.store.table("tastes").get(2), "descr");
        // The form opens on the item for taste 2. Tapping the second row of the sheet switches it
        // to taste 1.
        assertEquals(secondDescr, shown(a, R.id.tv_label_content));
        a.findViewById(R.id.rl_label).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = sheet.findViewById(R.id.rv_publish);
        waitFor("the items", () -> items.getChildCount() == 2);
        items.getChildAt(1).performClick();
        // Choosing an item closes the sheet.
        assertFalse(sheet.isShowing());
        String firstDescr = Store.str(server.store.table("tastes").get(1), "descr");
        assertEquals(firstDescr, shown(a, R.id.tv_label_content));

        String descr = "J26 品鉴 " + System.nanoTime();
        // The evaluation form checks fewer fields than the item form: pictures, article, place and
        // agreement.
        expect(a, "至少添加三张图片");
        pickPictures(a, "j26-", 3);
        expect(a, "请留下试喝美文");
        tv(a, R.id.et_beautiful_article).setText(descr);
        expect(a, "请标记发布地点");
        String place = pickPlace(a);
        expect(a, "请先同意《试喝须知》");
        tick(a);
        a.findViewById(R.id.tv_create).performClick();
        waitToast("发布成功");
        assertTrue(a.isFinishing());

        JsonObject e = only("evals", o -> descr.equals(Store.str(o, "descr")));
        // The evaluation carries taste 1 and the first order's id (stored as a string), which
        // shows the sheet's choice was sent.
        assertEquals(1, Store.num(e, "tasteId", 0));
        assertEquals(String.valueOf(first), Store.str(e, "orderId"));
        assertEquals(place, Store.str(e, "addr"));
        assertEquals(3, e.getAsJsonArray("pics").size());
        synchronized (server.store) {
            // Only the evaluated order moves from status 4 to 5. Status 5 is one of those the menu
            // test treats as not awaiting evaluation.
            assertEquals(5, Store.num(server.store.table("orders").get(first), "status", 0));
            assertEquals(4, Store.num(server.store.table("orders").get(second), "status", 0));
        }

        HomeActivity grid = start(HomeActivity.class, null);
        // ll_test switches home to the tab whose grid lists evaluations.
        grid.findViewById(R.id.ll_test).performClick();
        waitFor("the evaluation in the 品鉴 grid", () -> texts(grid.findViewById(R.id.vp_tea)).contains(descr));
    }

    @Test
    public void j27_evaluationDraft() {
        JsonObject u = login("13800110027");
        receivedOrder(u, 1, 4);
        receivedOrder(u, 3, 4);
        // The list is taken from home's own navigation, so the form receives items exactly as the
        // menu passes them.
        List<PublishInfo> list = awaiting();
        // The same intent is kept for the restore below. ArrayList is Serializable, as the extra
        // needs.
        Intent go = new Intent().putExtra("publishInfoList", new ArrayList<>(list));
        CreateTasteActivity a = start(CreateTasteActivity.class, go);
        a.findViewById(R.id.rl_label).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.rv_publish);
        waitFor("the items", () -> items.getChildCount() == 2);
        // The second item is chosen so the restore has to keep the choice, not the default first
        // item.
        items.getChildAt(1).performClick();
        pickPictures(a, "j27-", 3);
        tv(a, R.id.et_beautiful_article).setText("品鉴草稿");
        a.findViewById(R.id.ll_save_draft).performClick();
        assertTrue(a.isFinishing());

        CreateTasteActivity again = start(CreateTasteActivity.class, go);
        assertEquals("品鉴草稿", shown(again, R.id.et_beautiful_article));
        // Four items means the three pictures plus the add tile.
        assertEquals(4, again.<RecyclerView>findViewById(R.id.rc_pics).getAdapter().getItemCount());
        assertEquals(list.get(1).getDescr(), shown(again, R.id.tv_label_content));
        // No place was set in the draft, so it is the first missing field once pictures and
        // article are restored.
        expect(again, "请标记发布地点");

        // without an item to evaluate, the restored draft still cannot be sent
        CreateTasteActivity none = start(CreateTasteActivity.class, new Intent().putExtra("publishInfoList", new ArrayList<PublishInfo>()));
        // The address text is set directly so the place check passes and the item check is
        // reached.
        tv(none, R.id.tv_location_address).setText("杭州市·龙井山茶舍");
        expect(none, "请先选择一个试喝商品");
    }

    // endregion

    // region J76–J79 brands

    @Test
    public void j76_myBrandsWithStates() {
        JsonObject u = login("13800110076");
        // Four brands are made, one for each enable value 1, 0, -1 and −3. Only the id of the
        // enabled one is kept.
        int ok = brand(u, "已启用牌", 1);
        brand(u, "审核牌", 0);
        brand(u, "停用牌", -1);
        brand(u, "驳回牌", -3);
        BrandListToShopActivity a = start(BrandListToShopActivity.class, null);
        View list = a.findViewById(R.id.rv_brandName);
        waitFor("my brands", () -> texts(list).contains("已启用牌"));
        List<String> shown = texts(list);
        // The array alternates a state label and a brand name. Each state other than enabled shows
        // its label as well as its name.
        for (String s : new String[]{"审核中", "审核牌", "未启用", "停用牌", "审核失败", "驳回牌"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Lists compare whole strings, so this asserts the enabled brand shows no label of its
        // own; it is not confused with 未启用.
        assertFalse(shown.contains("启用"));
        tapBrand(list, "审核牌");
        // Tapping a brand still under review opens nothing.
        assertNull(next(a));
        tapBrand(list, "已启用牌");
        Intent edit = next(a);
        assertEquals(BrandEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets a BrandInfo whose id is that of the enabled brand.
        assertEquals(ok, ((BrandInfo) edit.getSerializableExtra("brandInfo")).getId());
    }

    @Test
    public void j77_bindLibraryBrand() {
        JsonObject u = login("13800110077");
        BrandListToShopActivity mine = start(BrandListToShopActivity.class, null);
        // tv_add opens the library of all brands.
        mine.findViewById(R.id.tv_add).performClick();
        Intent go = next(mine);
        BrandListToAllActivity all = start(BrandListToAllActivity.class, go);
        View list = all.findViewById(R.id.rv_brandName);
        waitFor("the library", () -> texts(list).contains("云岭茶园"));
        // The add button is hidden in the library screen.
        assertEquals(View.GONE, all.findViewById(R.id.tv_add).getVisibility());
        tapBrand(list, "云岭茶园");
        waitToast("绑定成功");
        assertEquals(200, shadowOf(all).getResultCode());
        assertTrue(all.isFinishing());
        int uid = u.get("id").getAsInt();
        // Exactly one bind row must link this user to brand id 2.
        only("brandBinds", b -> Store.num(b, "userId", 0) == uid && Store.num(b, "brandId", 0) == 2);

        // Handing back the library's result makes my list reload with the bound brand.
        shadowOf(mine).receiveResult(go, 200, shadowOf(all).getResultIntent());
        waitFor("the bound brand in my brands", () -> texts(mine.findViewById(R.id.rv_brandName)).contains("云岭茶园"));
    }

    @Test
    public void j78_applyForBrand() throws Exception {
        JsonObject u = login("13800110078");
        BrandListToShopActivity mine = start(BrandListToShopActivity.class, null);
        // tv_edit opens the brand application form.
        mine.findViewById(R.id.tv_edit).performClick();
        Intent go = next(mine);
        BrandAddActivity a = start(BrandAddActivity.class, go);
        a.findViewById(R.id.tv_submit).performClick();
        // The name is checked before the logo.
        assertEquals("请输入品牌名称", ShadowToast.getTextOfLatestToast());
        tv(a, R.id.et_brandName).setText("新认证茶牌");
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加品牌LOGO", ShadowToast.getTextOfLatestToast());
        pickLogo(a, "j78-logo.png");
        a.findViewById(R.id.tv_submit).performClick();
        waitToast("提交成功");
        assertEquals(200, shadowOf(a).getResultCode());

        int uid = u.get("id").getAsInt();
        JsonObject b = only("brands", o -> Store.num(o, "userId", 0) == uid);
        assertEquals("新认证茶牌", Store.str(b, "name"));
        // picture() wrote text bytes, so a JPEG header shows the upload sent the picker's
        // processed image rather than the raw file.
        assertJpeg(fetch(Store.str(b, "logo")));
        // Passing the result back makes my list reload with the new brand.
        shadowOf(mine).receiveResult(go, 200, shadowOf(a).getResultIntent());
        waitFor("the new brand in my brands", () -> texts(mine.findViewById(R.id.rv_brandName)).contains("新认证茶牌"));
    }

    @Test
    public void j79_editBrand() throws Exception {
        JsonObject u = login("13800110079");
        int id = brand(u, "旧名茶牌", 1);
        BrandListToShopActivity mine = start(BrandListToShopActivity.class, null);
        View list = mine.findViewById(R.id.rv_brandName);
        waitFor("my brand", () -> texts(list).contains("旧名茶牌"));
        tapBrand(list, "旧名茶牌");
        Intent go = next(mine);
        BrandEditActivity a = start(BrandEditActivity.class, go);
        assertEquals("旧名茶牌", shown(a, R.id.et_brandName));
        tv(a, R.id.et_brandName).setText("新名茶牌");
        // Removing the current logo makes submit ask for one again.
        a.findViewById(R.id.iv_brandLogo_del).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加品牌LOGO", ShadowToast.getTextOfLatestToast());
        pickLogo(a, "j79-logo.png");
        a.findViewById(R.id.tv_submit).performClick();
        waitToast("修改成功");
        assertEquals(200, shadowOf(a).getResultCode());
        // The brand is looked up by the id returned when it was inserted.
        JsonObject b = server.store.table("brands").get(id);
        synchronized (server.store) {
            assertEquals("新名茶牌", Store.str(b, "name"));
        }
        // The new logo, like the applied one, must come back as a JPEG.
        assertJpeg(fetch(Store.str(b, "logo")));
        shadowOf(mine).receiveResult(go, 200, shadowOf(a).getResultIntent());
        waitFor("the new name in my brands", () -> texts(list).contains("新名茶牌"));
    }

    // endregion

    // region helpers

    private static TextView tv(Activity a, int id) {
        // The generic findViewById infers TextView, so the id must name a TextView or a subclass
        // such as EditText.
        return a.findViewById(id);
    }

    private static String shown(Activity a, int id) {
        // Returns the current text for labels and edit fields alike.
        return tv(a, id).getText().toString();
    }

    /** Taps tv_create and checks the message shown. */
    private static void expect(Activity a, String msg) {
        // The toast is read right after the click, so the check has to raise it synchronously.
        a.findViewById(R.id.tv_create).performClick();
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    /** Ticks the agreement (taps on one id within 500 ms count as one). */
    private static void tick(Activity a) {
        // Moving the clock a full second past any earlier tap puts this one outside the 500 ms
        // window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_choose).performClick();
    }

    /** Makes n image files in the pictures folder, picks them in the picker from the add tile and waits for the upload. */
    private static List<String> pickPictures(Activity a, String prefix, int n) {
        RecyclerView rc = a.findViewById(R.id.rc_pics);
        // The count includes the add tile as the last item. On an empty form before is 1 and the
        // tile sits at position 0.
        int before = rc.getAdapter().getItemCount();
        // The tile's holder may not be bound yet, so the test waits for it before tapping.
        waitFor("the add tile", () -> rc.findViewHolderForAdapterPosition(before - 1) != null);
        rc.findViewHolderForAdapterPosition(before - 1).itemView.findViewById(R.id.iv_pic).performClick();
        // The picker intent carries max_select_count, which is used below for the confirm label.
        Intent pick = next(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The files are written before the picker activity starts, so it can list them.
            names.add(picture(prefix + i + ".png"));
        }
        ImageSelectorActivity sel = start(ImageSelectorActivity.class, pick);
        // Each name appears as text in a picker cell, and the cell is tapped through the text's
        // parent.
        for (String name : names) {
            ((View) text(sel.getWindow().getDecorView(), name).getParent()).performClick();
        }
        // The confirm label shows picked over maximum. For example, three picks with a maximum of
        // 9 read 确定(3/9).
        text(sel.getWindow().getDecorView(), "确定(" + n + "/" + pick.getIntExtra("max_select_count", 0) + ")").performClick();
        // The picker's result intent is delivered to the form as RESULT_OK.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        // the add tile goes at nine pictures
        waitFor("the upload", () -> rc.getAdapter().getItemCount() == Math.min(before + n, 9));
        return names;
    }

    /** Picks one logo file in the single-pick picker of iv_brandLogo and waits for its upload. */
    private static void pickLogo(Activity a, String name) {
        // The logo picker is single-pick, so tapping a cell returns at once with no confirm
        // button.
        a.findViewById(R.id.iv_brandLogo).performClick();
        Intent pick = next(a);
        // The file is written before the picker starts so it is listed.
        picture(name);
        ImageSelectorActivity sel = start(ImageSelectorActivity.class, pick);
        ((View) text(sel.getWindow().getDecorView(), name).getParent()).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        // The delete icon only shows once a logo is set, so it marks the upload as done.
        waitFor("the logo upload", () -> a.findViewById(R.id.iv_brandLogo_del).getVisibility() == View.VISIBLE);
    }

    private static String picture(String name) {
        // mkdirs creates the public pictures folder in case the test environment has not.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The content is text that is unique per name, which lets the publish test match
            // served files to the picked names.
            out.write(("picture " + name).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The checked exception is wrapped so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
        return name;
    }

    /** Picks the first category and brand (preselected) in GoodsTypeActivity. */
    private static void pickTypeAndBrand(Activity a) {
        a.findViewById(R.id.tv_brand_goodsType).performClick();
        Intent go = next(a);
        GoodsTypeActivity g = start(GoodsTypeActivity.class, go);
        // Both lists must have entries before save, because save prompts when no type or brand is
        // selected.
        waitFor("the lists", () -> texts(g.findViewById(R.id.rv_rightName)).size() > 0 && texts(g.findViewById(R.id.rv_brandName)).size() > 0);
        g.findViewById(R.id.tv_save).performClick();
        // The screen's own result code is passed on here, unlike the other helpers, which pass
        // 200.
        shadowOf(a).receiveResult(go, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    }

    /** Picks province, city and district in the CitySelect sheet of tv_place. */
    private static void pickOrigin(Activity a) {
        a.findViewById(R.id.tv_place).performClick();
        // The sheet shows each level in this one list view.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        TextView place = a.findViewById(R.id.tv_place);
        // Tapping the first row up to three times goes through province, city and district. The
        // loop stops as soon as tv_place gets text.
        for (int i = 0; i < 3 && place.getText().length() == 0; i++) {
            // performItemClick is called with a null view, position 0 and id 0.
            lv.performItemClick(null, 0, 0);
        }
        assertTrue(place.getText().length() > 0);
    }

    /** Picks the nearest place in LocationActivity (the device at Longjing, Hangzhou); its shopAddress. */
    private static String pickPlace(Activity a) {
        a.findViewById(R.id.ll_location).performClick();
        Intent go = next(a);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before LocationActivity starts, so it may read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.2267);
        l.setLongitude(120.1253);
        l.setTime(System.currentTimeMillis());
        // The simulated GPS fix becomes the shadow manager's location, which the screen uses to
        // find nearby places.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        LocationActivity loc = start(LocationActivity.class, go);
        RecyclerView rv = loc.findViewById(R.id.rv_data);
        waitFor("nearby places", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        assertEquals(200, shadowOf(loc).getResultCode());
        Intent data = shadowOf(loc).getResultIntent();
        shadowOf(a).receiveResult(go, 200, data);
        // The form must show the same shopAddress that the screen returned.
        assertEquals(data.getStringExtra("shopAddress"), shown(a, R.id.tv_location_address));
        return data.getStringExtra("shopAddress");
    }

    /** An order of the user for one taste of shop 1 in that status (4: signed for, awaiting evaluation); its id. */
    private static int receivedOrder(JsonObject user, int tasteId, int status) {
        // Each order has one line for a single unit of the taste, with a deposit, freight, and
        // shop and merchant both 1.
        synchronized (server.store) {
            JsonObject line = new JsonObject();
            line.addProperty("tasteId", tasteId);
            line.addProperty("tasteTotal", "1");
            line.addProperty("depositPrice", "20.00");
            JsonArray lines = new JsonArray();
            lines.add(line);
            JsonObject o = new JsonObject();
            o.addProperty("userId", user.get("id").getAsInt());
            o.addProperty("shopId", 1);
            o.addProperty("merchant", 1);
            o.addProperty("status", status);
            o.addProperty("freightPrice", "8.00");
            o.add("tasteVos", lines);
            server.store.table("orders").insert(o);
            // The orderCode is set after insert because the id only exists then. For example, id 7
            // gives "J7".
            o.addProperty("orderCode", "J" + Store.num(o, "id", 0));
            return Store.num(o, "id", 0);
        }
    }

    /** The logged-in user's items awaiting evaluation, as HomeActivity gets them. */
    private List<PublishInfo> awaiting() {
        HomeActivity home = start(HomeActivity.class, null);
        // tasteOrderList runs the same fetch as the menu entry. The list is taken from the intent
        // it launches.
        home.tasteOrderList();
        waitFor("the items awaiting evaluation", () -> shadowOf(home).peekNextStartedActivity() != null);
        return (List<PublishInfo>) next(home).getSerializableExtra("publishInfoList");
    }

    /** A brand the user applied for, in that state; its id. */
    private static int brand(JsonObject user, String name, int enable) {
        synchronized (server.store) {
            JsonObject b = new JsonObject();
            b.addProperty("name", name);
            // The logo URL comes from server.fileUrl for the name plus ".png".
            b.addProperty("logo", server.fileUrl(name + ".png"));
            b.addProperty("enable", enable);
            b.addProperty("type", "1");
            b.addProperty("userId", user.get("id").getAsInt());
            // insert returns the stored object, and the assigned id is read from it.
            return Store.num(server.store.table("brands").insert(b), "id", 0);
        }
    }

    /**
     * The text's parent is taken as the row, and the tap goes to that row's logo view, which
     * handles brand clicks.
     */
    private static void tapBrand(View list, String name) {
        ((View) text(list, name).getParent()).findViewById(R.id.iv_brandLogo).performClick();
    }

    /** The one record of a table that matches. */
    private static JsonObject only(String table, Predicate<JsonObject> p) {
        synchronized (server.store) {
            // The failure message lists the matches, and the assertion fails on zero matches or
            // more than one.
            List<JsonObject> found = server.store.table(table).where(p);
            assertEquals(table + " " + found, 1, found.size());
            return found.get(0);
        }
    }

    /** The file at the URL, fetched from the stand-in backend. */
    private static byte[] fetch(String url) throws Exception {
        // readAllBytes reads the whole response body into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A logo is the picker's square cut, a JPEG. */
    private static void assertJpeg(byte[] file) {
        // The JPEG format starts every file with the start-of-image marker bytes FF D8.
        assertTrue(file.length > 2 && file[0] == (byte) 0xFF && file[1] == (byte) 0xD8);
    }

    /** The item view (a direct child of a list) showing the text. */
    private static View row(View root, String text) {
        // If no view shows the text, tv is null and the loop ends at once, so null is returned.
        TextView tv = text(root, text);
        View v = tv;
        // Climbs parent by parent until the view's parent is a RecyclerView, which makes it a list
        // item.
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The visible TextView with exactly this text, or null. */
    private static TextView text(View v, String text) {
        // Hidden or gone subtrees are skipped whole, so text in an invisible tile never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must be equal as a string, not contain it.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // The search is depth-first in child order and returns the first match.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // endregion
}
