/*
 * Robolectric tests that drive the address list and forms, the location picker, the My tab with
 * its trial-post and evaluation lists, and the account screens for avatar, gender, nickname,
 * profile and region, all against a local backend whose Store the tests seed and inspect directly.
 * Each test logs in, writes rows into server.store tables, starts a screen, taps its views and
 * then waits for toasts, list contents, stored fields or saved preferences. Every read or write of
 * the store here is made under a lock on server.store. The list tests rely on pages of 20 rows, so
 * 21 seeded rows show 20 at first and 21 after loading more. outage() replaces the static server
 * by stopping it and starting a new one on the same Store, so later requests in a test still find
 * its data.
 */
package com.garvebex.ask.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.network.entity.AddressInfo;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.details.TeaCommentActivity;
import com.garvebex.ask.tea.activity.details.TeaFreeDetailsActivity;
import com.garvebex.ask.tea.activity.my.SetActivity;
import com.garvebex.ask.tea.activity.my.account.AccountActivity;
import com.garvebex.ask.tea.activity.my.account.SetAccountNameActivity;
import com.garvebex.ask.tea.activity.my.account.SetAccountPlaceActivity;
import com.garvebex.ask.tea.activity.my.account.SetAccountProfileActivity;
import com.garvebex.ask.tea.activity.my.address.AddressAddActivity;
import com.garvebex.ask.tea.activity.my.address.AddressEditActivity;
import com.garvebex.ask.tea.activity.my.address.AddressListActivity;
import com.garvebex.ask.tea.activity.my.address.LocationActivity;
import com.garvebex.ask.tea.activity.my.wallet.WalletActivity;
import com.garvebex.ask.tea.activity.order.OrderActivity;
import com.garvebex.ask.tea.activity.shop.ShopActivity;
import com.garvebex.ask.tea.fragment.AskTeaFragment;
import com.garvebex.ask.tea.fragment.MyFrament;
import com.garvebex.ask.tea.fragment.my.MyFreeFragment;
import com.garvebex.ask.tea.fragment.my.MyTestFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.Store;

/** J45–J56: addresses and the map, the My page, account and profile. */
public class AccountTest extends AppTest {

    // ---- J45 / J46 addresses ----

    @Test
    public void j45_manageAddresses() {
        // The fourth argument of address() is the isDefault flag as a string; the checks below
        // show "1" marks the default address and "0" an ordinary one.
        int uid = id(login("13900130451"));
        JsonObject home = address(uid, "张三", "1");
        JsonObject office = address(uid, "李四", "0");
        AddressListActivity a = start(AddressListActivity.class, new Intent().putExtra("from", "account"));
        RecyclerView rv = a.findViewById(R.id.rv_data);
        // waitFor polls until the list has loaded from the backend, one row per seeded address.
        waitFor("two addresses", () -> rv.getChildCount() == 2);
        assertTrue(texts(rowWith(rv, "张三")).contains("默认"));

        // The toast is read at once, not waited for, because tapping set-default on the row that
        // already is the default is answered without a round trip to the backend.
        rowWith(rv, "张三").findViewById(R.id.tv_setDefault).performClick();
        assertEquals("当前已是默认地址，无需重复设置", ShadowToast.getTextOfLatestToast());
        // Making the other address the default must move the label in the list and also clear
        // isDefault on the old default in the store.
        rowWith(rv, "李四").findViewById(R.id.tv_setDefault).performClick();
        waitToast("设置成功");
        waitFor("the new default shown", () -> texts(rowWith(rv, "李四")).contains("默认") && !texts(rowWith(rv, "张三")).contains("默认"));
        assertEquals("0", field(home, "isDefault"));

        rowWith(rv, "李四").findViewById(R.id.tv_edit).performClick();
        // next(a) yields the intent the list started; the editor gets the address id as the int
        // extra "id", with 0 as the fallback when it is absent.
        Intent edit = next(a);
        assertEquals(AddressEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id(office), edit.getIntExtra("id", 0));
        // In account mode, tapping the row body rather than a button also opens the editor, with
        // that row's id.
        rowWith(rv, "张三").performClick();
        assertEquals(id(home), next(a).getIntExtra("id", 0));

        // deleting the default one leaves the other as the default
        rowWith(rv, "李四").findViewById(R.id.tv_del).performClick();
        // The delete goes to the backend, so its toast is waited for before the list and the store
        // are checked.
        waitToast("删除成功");
        waitFor("one address left", () -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).contains("默认"));
        // The deleted row is gone from the store's addresses table, which is keyed by id.
        assertFalse(server.store.table("addresses").containsKey(id(office)));
        // The one address left is flagged as the default again in the store, not only in the list.
        assertEquals("1", field(home, "isDefault"));
        a.findViewById(R.id.tv_add).performClick();
        assertEquals(AddressAddActivity.class.getName(), next(a).getComponent().getClassName());

        // from the cart a tap hands the address back
        AddressListActivity pick = start(AddressListActivity.class, new Intent().putExtra("from", "cart"));
        RecyclerView prv = pick.findViewById(R.id.rv_data);
        waitFor("the address", () -> prv.getChildCount() == 1);
        prv.getChildAt(0).performClick();
        // The list answers the cart with result code 200, not RESULT_OK, and the address goes back
        // as a Serializable AddressInfo under the key "AddressInfo"; the screen then finishes
        // itself.
        assertEquals(200, shadowOf(pick).getResultCode());
        assertEquals("张三", ((AddressInfo) shadowOf(pick).getResultIntent().getSerializableExtra("AddressInfo")).getContactName());
        assertTrue(pick.isFinishing());
    }

    /** With two pages shown, a returning edit, a delete and a page-1 reload at the end of the list start again from page 1; a failed page is asked again. */
    @Test
    public void addresses_reloadFromPageOne() throws IOException {
        int uid = id(login("13900130452"));
        // 21 addresses make two pages at 20 a page: 20 rows on the first load and one more after
        // scrolling to the end.
        for (int i = 0; i < 21; i++) {
            address(uid, "收件人" + i, "0");
        }
        AddressListActivity a = start(AddressListActivity.class, new Intent().putExtra("from", "account"));
        RecyclerView rv = a.findViewById(R.id.rv_data);
        // getItemCount counts adapter items, not attached child views, so rows scrolled off screen
        // are counted too.
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        toEnd(rv);
        assertEquals(21, rv.getAdapter().getItemCount());

        // Row 0 is the address seeded last (index 20), as the rename below shows by expecting the
        // new name in row 0.
        row(rv, 0).findViewById(R.id.tv_edit).performClick();
        Intent edit = next(a);
        // The store is changed directly, as if the edit screen had saved, under the store lock.
        synchronized (server.store) {
            server.store.table("addresses").first(x -> "收件人20".equals(Store.str(x, "contactName"))).addProperty("contactName", "王五");
        }
        // Returning 200 from the editor makes the list reload from page 1: the new name shows in
        // row 0 and the count drops from 21 to 20.
        shadowOf(a).receiveResult(edit, 200, new Intent());
        waitFor("the edited address", () -> texts(row(rv, 0)).contains("王五"));
        assertEquals(20, rv.getAdapter().getItemCount());
        // Loading more after that reload asks for page 2 again, bringing the count back to 21.
        more(rv);
        waitFor("the second page again", () -> rv.getAdapter().getItemCount() == 21);

        // A delete also reloads page 1: 21 stored minus 1 leaves 20, all of them on page 1, and
        // the renamed row is gone.
        row(rv, 0).findViewById(R.id.tv_del).performClick();
        waitToast("删除成功");
        waitFor("the list without it", () -> rv.getAdapter().getItemCount() == 20 && rowWith(rv, "王五") == null);

        // The new address brings the store back to 21, so page 2 holds one row; the first
        // load-more fails in the outage, and the retry must ask for page 2 again rather than skip
        // ahead, giving 21.
        address(uid, "赵六", "0");
        outage(() -> more(rv));
        more(rv);
        waitFor("the failed page", () -> rv.getAdapter().getItemCount() == 21);
    }

    /**
     * Fills the add form, picks the region and the detail through the location screen, saves, then
     * edits the same address and checks that only the typed detail changes.
     */
    @Test
    public void j46_addAndEditAddress() {
        int uid = id(login("13900130461"));
        // A null intent starts the form with no extras, as a new address.
        AddressAddActivity add = start(AddressAddActivity.class, null);
        type(add, R.id.et_consignee_name, "王五");
        type(add, R.id.et_consignee_mobile, "13700000046");
        // pickRegion chooses province, city and district; the area label joins the three names
        // with no separator.
        pickRegion(add);
        assertEquals("浙江省杭州市西湖区", ((TextView) add.findViewById(R.id.tv_consignee_area)).getText().toString());
        add.findViewById(R.id.ll_location).performClick();
        // The location entry opens LocationActivity for a result; handing back 200 with
        // contactAddrDetail fills the detail field.
        Intent loc = next(add);
        assertEquals(LocationActivity.class.getName(), loc.getComponent().getClassName());
        shadowOf(add).receiveResult(loc, 200, new Intent().putExtra("contactAddrDetail", "龙井路88号"));
        assertEquals("龙井路88号", ((EditText) add.findViewById(R.id.et_consignee_area_detail)).getText().toString());
        ((Switch) add.findViewById(R.id.switch_default)).setChecked(true);
        add.findViewById(R.id.tv_save).performClick();
        waitToast("保存成功");
        // A successful save leaves result 200 for the caller.
        assertEquals(200, shadowOf(add).getResultCode());
        JsonObject saved;
        synchronized (server.store) {
            // The saved row is looked up by this user's id, under the store lock.
            saved = server.store.table("addresses").first(x -> Store.num(x, "userId", 0) == uid);
        }
        // Province, city and county are stored apart, contactAddr holds the joined area label, and
        // the switch becomes "1".
        assertEquals(Arrays.asList("王五", "13700000046", "浙江省", "杭州市", "西湖区", "浙江省杭州市西湖区", "龙井路88号", "1"),
                fields(saved, "contactName", "contactPhone", "province", "city", "county", "contactAddr", "contactAddrDetail", "isDefault"));

        // the editor is filled from getAddr; the typed detail is saved
        AddressEditActivity edit = start(AddressEditActivity.class, new Intent().putExtra("id", id(saved)));
        EditText name = edit.findViewById(R.id.et_consignee_name);
        // The editor fills itself from the backend, so the test waits until the name field shows
        // the stored name.
        waitFor("the address loaded", () -> "王五".equals(name.getText().toString()));
        assertTrue(((Switch) edit.findViewById(R.id.switch_default)).isChecked());
        assertEquals("浙江省杭州市西湖区", ((TextView) edit.findViewById(R.id.tv_consignee_area)).getText().toString());
        // Only the detail is retyped; county and isDefault must come through the save unchanged.
        type(edit, R.id.et_consignee_area_detail, "梅灵北路1号");
        edit.findViewById(R.id.tv_save).performClick();
        waitToast("修改成功");
        assertEquals(200, shadowOf(edit).getResultCode());
        // The check reads the object fetched before the edit, so it expects the update to change
        // that stored object in place.
        assertEquals(Arrays.asList("梅灵北路1号", "西湖区", "1"), fields(saved, "contactAddrDetail", "county", "isDefault"));
    }

    @Test
    public void addressForm_asksForEachMissingFieldInOrder() {
        int uid = id(login("13900130462"));
        AddressAddActivity add = start(AddressAddActivity.class, null);
        View save = add.findViewById(R.id.tv_save);
        // With every field empty, only the first failing check shows its toast; the order tested
        // is name, phone, region, then detail.
        save.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_consignee_name, "赵六");
        save.performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_consignee_mobile, "13700000047");
        // The detail is typed before a region is picked, so the region check is the one that fails
        // next.
        type(add, R.id.et_consignee_area_detail, "茶园路1号");
        save.performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        pickRegion(add);
        // A detail of spaces alone is refused like an empty one, so the form trims before
        // checking.
        type(add, R.id.et_consignee_area_detail, "   ");
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // Idling the main looper runs any posted work; after it the form must still be open and no
        // address stored for this user.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        synchronized (server.store) {
            assertTrue(server.store.table("addresses").where(x -> Store.num(x, "userId", 0) == uid).isEmpty());
        }
    }

    // ---- J47 the map ----

    @Test
    public void j47_pickPlace() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted first, so the permission overlay stays hidden and
        // the nearby search can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // the device stands at the tea museum in Hangzhou
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates become the last known GPS fix that the screen reads.
        here.setLatitude(30.2357);
        here.setLongitude(120.1318);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LocationActivity a = start(LocationActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.rl_request_permission).getVisibility());
        RecyclerView near = a.findViewById(R.id.rv_data);
        waitFor("the nearby places", () -> near.getChildCount() > 0);
        // The first text of the first nearby row is its title, expected to be the place at those
        // coordinates.
        assertEquals("中国茶叶博物馆", texts(near.getChildAt(0)).get(0));

        EditText keyword = a.findViewById(R.id.et_content);
        // A blank keyword is refused on the spot, so that toast is read at once.
        keyword.setText(" ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // A keyword with no matches is sent, and its toast only comes after the search returns.
        keyword.setText("火星基地");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitToast("对不起，没有搜索到相关的数据");

        // A matching keyword shows the separate search list, each row showing the title and then
        // the address.
        keyword.setText("梅家坞");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = a.findViewById(R.id.rv_search_data);
        waitFor("the places found", () -> found.getVisibility() == View.VISIBLE && found.getChildCount() > 0);
        assertEquals(Arrays.asList("梅家坞茶园", "西湖区梅灵北路梅家坞村"), texts(found.getChildAt(0)));
        // Tapping a found place returns 200 with the address as contactAddrDetail and shopAddress
        // built as city, a middle dot and the place title.
        found.getChildAt(0).performClick();
        assertEquals(200, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("西湖区梅灵北路梅家坞村", result.getStringExtra("contactAddrDetail"));
        assertEquals("杭州市·梅家坞茶园", result.getStringExtra("shopAddress"));
    }

    @Test
    public void location_overlayUntilPermissionAnswered_refusalToast() {
        // With no permission granted, the overlay shows and the permission request uses request
        // code 23.
        LocationActivity a = start(LocationActivity.class, null);
        View overlay = a.findViewById(R.id.rl_request_permission);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(23, shadowOf(a).getLastRequestedPermission().requestCode);
        // The answer is delivered by hand with both permissions denied; the toast follows and the
        // overlay hides.
        a.onRequestPermissionsResult(23, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取定位权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    // ---- J48–J50 the My page ----

    @Test
    public void j48_myPage() {
        // Logs in as a seeded user with a name, gender, profile, region and photo, who also sees
        // the shop entry.
        login("13800000001");
        HomeActivity home = start(HomeActivity.class, null);
        View my = myPage(home);
        assertEquals("山茶小铺", text(my, R.id.tv_name));
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_gender).getVisibility());
        assertEquals("专注岩茶与红茶二十年", text(my, R.id.tv_profile));
        // The four region parts are joined by two spaces, the same form j56 stores.
        assertEquals("亚洲  中国  福建  福州", text(my, R.id.tv_address));
        assertNotNull(((ImageView) my.findViewById(R.id.civ_photo)).getDrawable());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_shop).getVisibility());
        // entries and screens are parallel arrays: tapping entries[i] must open screens[i], so the
        // header and the profile text both open AccountActivity.
        int[] entries = {R.id.rl_account_info, R.id.tv_profile, R.id.tv_set, R.id.tv_order, R.id.tv_wallet, R.id.ll_shop};
        Class<?>[] screens = {AccountActivity.class, AccountActivity.class, SetActivity.class, OrderActivity.class, WalletActivity.class, ShopActivity.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        // The share icon starts no activity, so next(home) gives null.
        my.findViewById(R.id.iv_share).performClick();
        assertEquals(null, next(home));
    }

    @Test
    public void myPage_newUserSeesDefaultsAndNoShop() {
        // A user inserted with an empty name and type 1; insert gives it the id that the expected
        // name below is built from.
        JsonObject u = new JsonObject();
        u.addProperty("phone", "13900130481");
        u.addProperty("name", "");
        u.addProperty("type", 1);
        synchronized (server.store) {
            server.store.table("users").insert(u);
        }
        login("13900130481");
        View my = myPage(start(HomeActivity.class, null));
        // An empty name is shown as a fixed prefix followed by the user's id; the gender icon and
        // the shop entry are hidden and the profile and region show their placeholder texts.
        assertEquals("茶友" + id(u), text(my, R.id.tv_name));
        assertEquals(View.GONE, my.findViewById(R.id.iv_gender).getVisibility());
        assertEquals("点击添加介绍，让大家认识你", text(my, R.id.tv_profile));
        assertEquals("添加地址标签", text(my, R.id.tv_address));
        assertEquals(View.GONE, my.findViewById(R.id.ll_shop).getVisibility());
    }

    @Test
    public void j49_myTrialPosts() {
        // One done order with one line of taste 2 shows as one trial post.
        trialOrder(id(login("13900130491")), 2, 1);
        HomeActivity home = start(HomeActivity.class, null);
        myPage(home);
        // MyFreeFragment is a child page of the My tab, found through the tab's child fragment
        // manager.
        RecyclerView rv = page(home, MyFreeFragment.class).getView().findViewById(R.id.xrv);
        waitFor("my trial post", () -> rv.getChildCount() == 1);
        assertTrue(texts(rv.getChildAt(0)).contains("山茶小铺"));
        rv.getChildAt(0).performClick();
        Intent details = next(home);
        assertEquals(TeaFreeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping the post opens the trial details with tasteId 2, the taste of the order line.
        assertEquals(2, details.getIntExtra("tasteId", 0));
    }

    /** Two pages of trial posts: a refresh after the end loads later pages again, a failed page is asked again, a row without pictures shows none. */
    @Test
    public void myTrialPosts_pages() throws IOException {
        int uid = id(login("13900130492"));
        // 21 lines of one taste that has a picture make 21 posts: 20 on the first page.
        trialOrder(uid, taste("有图试喝", picture("free.png")), 21);
        HomeActivity home = start(HomeActivity.class, null);
        myPage(home);
        RecyclerView rv = page(home, MyFreeFragment.class).getView().findViewById(R.id.xrv);
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        // Waiting until the pictures are loaded makes a later placeholder check mean a fresh row
        // rather than a slow load.
        waitPictures(rv);

        // A new taste without pictures, in a new order, comes first after a pull-to-refresh, and
        // its row keeps the placeholder.
        trialOrder(uid, taste("无图试喝", null), 1);
        pull(rv);
        waitFor("the new post first", () -> texts(row(rv, 0)).contains("无图试喝"));
        assertTrue("a fresh row's picture", preload(row(rv, 0)));
        // After scrolling to the end a third post is added; the refresh must reset paging to 20
        // rows, and one load-more then brings all 23, since page 2 holds the remaining 3.
        toEnd(rv);
        trialOrder(uid, taste("新试喝", null), 1);
        pull(rv);
        waitFor("the new post first", () -> rv.getAdapter().getItemCount() == 20 && texts(row(rv, 0)).contains("新试喝"));
        more(rv);
        waitFor("all posts", () -> rv.getAdapter().getItemCount() == 23);

        // 23 posts: page 1 holds 20, so the retried page must bring the count to 23.
        failedPageAskedAgain(rv, 23);
    }

    @Test
    public void j50_myEvaluationsWithLikes() {
        // Logs in as the seeded user with id 2, the id the like check below looks for.
        login("13800000002");
        HomeActivity home = start(HomeActivity.class, null);
        myPage(home).findViewById(R.id.ll_test).performClick();
        RecyclerView rv = page(home, MyTestFragment.class).getView().findViewById(R.id.xrv);
        // Both conditions are waited on: three items in the adapter and at least one row attached.
        waitFor("my three evaluations", () -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        // the newest first: evaluation 3, not liked yet
        String first = "岩骨花香，焙火恰到好处，七泡仍有余韵。";
        // Rows are found by their text, since the row that shows evaluation 3 may not be the first
        // child.
        waitFor("evaluation 3", () -> rowWith(rv, first) != null);
        assertEquals("0", text(rowWith(rv, first), R.id.tv_praise_count));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        rowWith(rv, first).findViewById(R.id.ll_praise).performClick();
        waitToast("点赞成功");
        waitFor("the like shown", () -> "1".equals(text(rowWith(rv, first), R.id.tv_praise_count)));
        synchronized (server.store) {
            // The like is stored as a row of the likes table with userId 2 and evalId 3.
            assertNotNull(server.store.table("likes").first(l -> Store.num(l, "userId", 0) == 2 && Store.num(l, "evalId", 0) == 3));
        }
        rowWith(rv, first).performClick();
        Intent comment = next(home);
        assertEquals(TeaCommentActivity.class.getName(), comment.getComponent().getClassName());
        // Tapping the row body opens the comments with productEvalId 3.
        assertEquals(3, comment.getIntExtra("productEvalId", 0));
    }

    /** Two pages of evaluations: a like on the second page replaces the list, a refresh after the end loads later pages again, a failed page is asked again, a row without pictures shows none. */
    @Test
    public void myEvaluations_pages() throws IOException {
        JsonObject u = login("13900130502");
        String pic = picture("eval.png");
        // 21 evaluations with a picture make two pages: 20 rows at first.
        for (int i = 0; i < 21; i++) {
            eval(u, "品鉴" + i, pic);
        }
        HomeActivity home = start(HomeActivity.class, null);
        myPage(home).findViewById(R.id.ll_test).performClick();
        RecyclerView rv = page(home, MyTestFragment.class).getView().findViewById(R.id.xrv);
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        waitPictures(rv);

        // A new evaluation without pictures comes first after a refresh, and its row keeps the
        // placeholder.
        eval(u, "无图品鉴", null);
        pull(rv);
        waitFor("the new evaluation first", () -> texts(row(rv, 0)).contains("无图品鉴"));
        assertTrue("a fresh row's picture", preload(row(rv, 0)));
        // Page 2 now holds 2 of the 22 evaluations, so loading more shows 22.
        more(rv);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 22);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Liking a row while page 2 is loaded replaces the list with page 1, so the count drops
        // from 22 to 20.
        row(rv, 0).findViewById(R.id.ll_praise).performClick();
        waitToast("点赞成功");
        waitFor("the like shown", () -> "1".equals(text(row(rv, 0), R.id.tv_praise_count)));
        assertEquals(20, rv.getAdapter().getItemCount());

        // After the end is reached, a 23rd evaluation is added; the refresh resets to 20 with it
        // first, and one load-more brings the other 3.
        toEnd(rv);
        eval(u, "新品鉴", pic);
        pull(rv);
        waitFor("the new evaluation first", () -> rv.getAdapter().getItemCount() == 20 && texts(row(rv, 0)).contains("新品鉴"));
        more(rv);
        waitFor("all evaluations", () -> rv.getAdapter().getItemCount() == 23);

        failedPageAskedAgain(rv, 23);
    }

    @Test
    public void myLists_emptyViewsLeadToTheTeaTab() {
        // A fresh user with no orders and no evaluations, so both My lists show their empty view.
        login("13900130501");
        HomeActivity home = start(HomeActivity.class, null);
        myPage(home);
        MyFrament my = fragment(home, MyFrament.class);
        View free = page(home, MyFreeFragment.class).getView();
        waitFor("the empty trial list", () -> free.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // The empty view of the trial list switches HomeActivity to the tea tab with its pager on
        // page 0.
        free.findViewById(R.id.tv_empty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AskTeaFragment tea = fragment(home, AskTeaFragment.class);
        assertTrue(my.isHidden() && !tea.isHidden());
        ViewPager teaPager = tea.getView().findViewById(R.id.vp_tea);
        assertEquals(0, teaPager.getCurrentItem());

        // The My tab is hidden after the first switch, so it is opened again before the evaluation
        // page is used.
        myPage(home);
        View test = page(home, MyTestFragment.class).getView();
        waitFor("the empty evaluation list", () -> test.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        test.findViewById(R.id.tv_empty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(my.isHidden() && !tea.isHidden());
        // The empty view of the evaluation list leads to page 1 of the tea pager instead.
        assertEquals(1, teaPager.getCurrentItem());
    }

    // ---- J51–J56 account and profile ----

    /** Opens the account screen and waits until its own fetch of the user has been kept. */
    private static AccountActivity startAccount(JsonObject u) {
        // A marker profile is put in the stored user, and once the marker reaches the preferences
        // the screen's own fetch has been saved, so later checks on the preferences run after that
        // write.
        synchronized (server.store) {
            u.addProperty("profile", "fetched");
        }
        AccountActivity a = start(AccountActivity.class, null);
        waitFor("the user fetched", () -> "fetched".equals(sp(SharedPreferencesParameter.userProfile)));
        return a;
    }

    @Test
    public void j51_accountShowsFreshUserData() {
        JsonObject u = login("13900130511");
        // The token is kept so the test can check that saving the fetched user leaves it alone.
        String token = sp(SharedPreferencesParameter.token);
        synchronized (server.store) {
            u.addProperty("name", "新茶友");
            u.addProperty("sex", "0");
            // Before the fetch the screen shows local data: the phone number and the label for a
            // password not yet set.
            u.addProperty("password", "cipher");
        }
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity a = c.get();
        assertEquals("13900130511", text(a.getWindow().getDecorView(), R.id.tv_mobile));
        assertEquals("设置", text(a.getWindow().getDecorView(), R.id.tv_pwd_status));
        // The fetched name reaching the preferences shows the fresh user has been saved.
        waitFor("the fresh user data", () -> "新茶友".equals(sp(SharedPreferencesParameter.userName)));
        assertEquals(token, sp(SharedPreferencesParameter.token));
        // Pausing and resuming redraws from the saved data: the new name, the gender label for sex
        // "0", and the password label for a password that is set.
        c.pause().resume();
        View v = a.getWindow().getDecorView();
        assertEquals(Arrays.asList("新茶友", "女", "修改"), Arrays.asList(text(v, R.id.tv_nickname), text(v, R.id.tv_gender), text(v, R.id.tv_pwd_status)));
        v.findViewById(R.id.ll_address).performClick();
        Intent addresses = next(a);
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        // The address entry opens the list with from set to "account", the mode that edits rather
        // than picks.
        assertEquals("account", addresses.getStringExtra("from"));
    }

    /** Picks through the picker with crop, in the graphics mode that StartApp runs the app in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j52_changeAvatar() throws Exception {
        JsonObject u = login("13900130521");
        // Camera and storage are granted, so tapping the photo opens the image selector without
        // the overlay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountActivity a = startAccount(u);
        a.findViewById(R.id.civ_photo).performClick();
        Intent pick = next(a);
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());

        // A 40x20 PNG is written to the public Pictures folder for the selector to list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageSelectorActivity sel = start(ImageSelectorActivity.class, pick);
        ((View) withText(sel.getWindow().getDecorView(), "me.png").getParent()).performClick();
        Intent result = shadowOf(sel).getResultIntent();
        // With crop, the selector returns a cropped copy that lies in the account screen's cache
        // directory.
        String cropped = result.getStringArrayListExtra("select_result").get(0);
        assertTrue(cropped, cropped.startsWith(a.getCacheDir().getPath()));
        // Handing the selector's result back to the account screen uploads the copy; the stored
        // user then gets a photo URL, also saved in the preferences.
        shadowOf(a).receiveResult(pick, shadowOf(sel).getResultCode(), result);
        waitFor("the photo saved", () -> !field(u, "photo").isEmpty());
        String url = field(u, "photo");
        assertEquals(url, sp(SharedPreferencesParameter.userPhoto));
        // The upload is found in the store's files by the last path segment of the URL; it decodes
        // to 20x20, the 40x20 picture cropped square to its shorter side.
        byte[] sent = server.store.files.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap square = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals("20x20", square.getWidth() + "x" + square.getHeight());
        // The cropped copy is deleted after the upload, while the picked original stays.
        assertFalse(new File(cropped).exists());
        assertTrue(photo.exists());
    }

    @Test
    public void avatar_permissionRefused() {
        JsonObject u = login("13900130522");
        // No permission is granted here, so tapping the photo shows the overlay and asks with
        // request code 23.
        AccountActivity a = startAccount(u);
        a.findViewById(R.id.civ_photo).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_request_permission).getVisibility());
        a.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败，请手动打开手机相机权限和读取手机存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.rl_request_permission).getVisibility());
        // Every intent started after the refusal is drained; each must have no component, so no
        // explicit screen is opened.
        for (Intent i = next(a); i != null; i = next(a)) {
            assertEquals(null, i.getComponent());
        }
    }

    @Test
    public void j53_changeGender() {
        JsonObject u = login("13900130531");
        AccountActivity a = startAccount(u);
        a.findViewById(R.id.ll_gender).performClick();
        // The gender choice is shown as a dialog, and the option is tapped by its text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "女").performClick();
        waitToast("修改成功");
        assertEquals("女", text(a.getWindow().getDecorView(), R.id.tv_gender));
        // The chosen label is saved as "0" in both the stored user and the preferences.
        assertEquals("0", field(u, "sex"));
        assertEquals("0", sp(SharedPreferencesParameter.userGender));
    }

    @Test
    public void j54_changeNickname() {
        JsonObject u = login("13900130541");
        SetAccountNameActivity a = start(SetAccountNameActivity.class, null);
        EditText name = a.findViewById(R.id.et_nikename);
        // The field is filled from the stored name, which for this login ends in the phone's last
        // four digits.
        assertEquals("茶友0541", name.getText().toString());
        // A name of spaces is refused at once, without a request.
        name.setText("  ");
        a.getTvMenu().performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("清风");
        a.getTvMenu().performClick();
        // The save goes through the menu view; on success the screen finishes and both the store
        // and the preferences hold the new name.
        waitToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("清风", field(u, "name"));
        assertEquals("清风", sp(SharedPreferencesParameter.userName));
    }

    @Test
    public void nickname_refusedKeepsScreenAndStoredName() {
        JsonObject u = login("13900130542");
        // Dropping the user's tokens on the backend makes the save be refused as logged out.
        server.store.dropTokens(id(u));
        SetAccountNameActivity a = start(SetAccountNameActivity.class, null);
        ((EditText) a.findViewById(R.id.et_nikename)).setText("明月");
        a.getTvMenu().performClick();
        waitToast("登录已失效，请重新登录");
        // On that refusal the screen stays open and neither the preferences nor the store change.
        assertFalse(a.isFinishing());
        assertEquals("茶友0542", sp(SharedPreferencesParameter.userName));
        assertEquals("茶友0542", field(u, "name"));
    }

    @Test
    public void j55_changeProfile() {
        JsonObject u = login("13900130551");
        SetAccountProfileActivity a = start(SetAccountProfileActivity.class, null);
        EditText profile = a.findViewById(R.id.et_profile);
        // An empty profile is refused at once, with no request made.
        a.getTvMenu().performClick();
        assertEquals("请输入简介", ShadowToast.getTextOfLatestToast());
        profile.setText("爱喝岩茶");
        a.getTvMenu().performClick();
        waitToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("爱喝岩茶", field(u, "profile"));
        assertEquals("爱喝岩茶", sp(SharedPreferencesParameter.userProfile));
    }

    @Test
    public void j56_changeRegion() {
        JsonObject u = login("13900130561");
        SetAccountPlaceActivity a = start(SetAccountPlaceActivity.class, null);
        ListView list = a.findViewById(R.id.lv_list);
        // The four levels are picked in turn, and picking the last one saves the region.
        for (String place : new String[]{"亚洲", "中国", "浙江", "杭州"}) {
            pick(list, place);
        }
        waitToast("修改成功");
        assertTrue(a.isFinishing());
        // The stored region joins the four names with two spaces.
        assertEquals("亚洲  中国  浙江  杭州", field(u, "addr"));
        assertEquals("亚洲  中国  浙江  杭州", sp(SharedPreferencesParameter.userAddress));
    }

    /** Back on the province tab after a refused pick, a province without cities hides the city tab. */
    @Test
    public void region_provinceWithoutCities() {
        JsonObject u = login("13900130562");
        // Dropping the tokens makes the save after the last pick be refused, which leaves the
        // screen open for the province tab.
        server.store.dropTokens(id(u));
        SetAccountPlaceActivity a = start(SetAccountPlaceActivity.class, null);
        ListView list = a.findViewById(R.id.lv_list);
        for (String place : new String[]{"亚洲", "中国", "浙江", "杭州"}) {
            pick(list, place);
        }
        waitToast("登录已失效，请重新登录");
        a.findViewById(R.id.tv_province).performClick();
        // Picking a province that has no cities leaves the city tab not visible.
        pick(list, "澳门");
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.tv_city).getVisibility());
    }

    // ---- helpers ----

    private static int id(JsonObject o) {
        // Throws if the object has no "id", since get returns null there.
        return o.get("id").getAsInt();
    }

    /**
     * Reads under the store lock, like every store access in this file.
     */
    private static String field(JsonObject o, String name) {
        synchronized (server.store) {
            return Store.str(o, name);
        }
    }

    private static List<String> fields(JsonObject o, String... names) {
        // Values come in the order of names, so one assertEquals can check many fields.
        List<String> out = new ArrayList<>();
        for (String n : names) {
            out.add(field(o, n));
        }
        return out;
    }

    private static String sp(String key) {
        // A missing key reads as "", so it compares as empty instead of null; the cast assumes the
        // stored value is a String.
        return (String) HomeApplication.sp.get(key, "");
    }


    /** The shown row of the list holding this text, or null. */
    private static View rowWith(RecyclerView rv, String text) {
        // Only attached child views are searched, so rows scrolled off screen are never found; the
        // first match wins.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text. */
    private static View withText(View root, String text) {
        // Depth-first in view order; the whole text must match, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the entry of the picker list with this name. */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter item itself is compared with the name, so the items must be Strings; the
            // click passes no view and uses i as both position and id.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here shows which name the list lacked.
        throw new AssertionError("no " + name + " to pick");
    }

    /** Picks 浙江省 杭州市 西湖区 in the CitySelect dialog of the address form. */
    private static void pickRegion(Activity form) {
        // The region dialog is taken as the latest dialog shown after tapping the area entry.
        form.findViewById(R.id.ll_consignee_area).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lv_list);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            pick(list, name);
        }
        // After the district is picked the dialog must have closed itself.
        assertFalse(d.isShowing());
    }

    /** Opens the My tab; its view. */
    private static View myPage(HomeActivity home) {
        home.findViewById(R.id.tv_my).performClick();
        // Idling lets the tab switch finish before the fragment's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, MyFrament.class).getView();
    }

    /** A page of the My tab. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F page(HomeActivity home, Class<F> type) {
        // Searches the My fragment's child fragments and returns the first of the wanted type.
        for (Fragment f : fragment(home, MyFrament.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** After a refresh, a load-more that meets a network error loads the same page at the next try. */
    private static void failedPageAskedAgain(RecyclerView rv, int all) throws IOException {
        // The refresh resets to page 1 (20 rows); the load-more during the outage fails, and the
        // retry must bring the count to all.
        pull(rv);
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 20);
        outage(() -> more(rv));
        more(rv);
        waitFor("the failed page", () -> rv.getAdapter().getItemCount() == all);
    }

    /** The backend is down while the request is made (a network error), then back as it was. */
    private static void outage(Runnable request) throws IOException {
        // The Store is kept so the restarted server serves the same tables; the request runs while
        // no server answers, and the network toast must appear before the restart.
        Store kept = server.store;
        StandInServer.stop();
        request.run();
        waitToast("网络连接失败，请检查网络");
        // The new server listens on port 8900 with the kept store and replaces the static server
        // field for later requests.
        server = StandInServer.start(8900, kept);
    }

    /** A picture kept by the backend; its address. */
    private static String picture(String name) {
        // The picture is a 40x20 PNG kept in the store's files under this name; the returned URL
        // is the one the backend serves it at.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        server.store.files.put(name, out.toByteArray());
        return server.fileUrl(name);
    }

    private static JsonArray pics(String pic) {
        JsonArray pics = new JsonArray();
        // A null picture gives an empty array, the case of a row without pictures.
        if (pic != null) {
            pics.add(pic);
        }
        return pics;
    }

    /** An approved evaluation of taste 1 by the user. */
    private static void eval(JsonObject u, String descr, String pic) {
        // The evaluation is of taste 1 in shop 1 by this user, with approveTag 1.
        JsonObject e = new JsonObject();
        e.addProperty("tasteId", 1);
        e.addProperty("shopId", 1);
        e.addProperty("authorId", id(u));
        e.addProperty("descr", descr);
        e.addProperty("approveTag", 1);
        e.add("pics", pics(pic));
        synchronized (server.store) {
            server.store.table("evals").insert(e);
        }
    }

    /** A taste of the seed shop like taste 2; its id. */
    private static int taste(String descr, String pic) {
        synchronized (server.store) {
            // A deep copy of taste 2 leaves the stored row untouched, and dropping the id lets
            // insert assign a new one; the lock covers the read, the change and the insert.
            JsonObject t = server.store.table("tastes").get(2).deepCopy();
            t.remove("id");
            t.addProperty("descr", descr);
            t.add("pics", pics(pic));
            return id(server.store.table("tastes").insert(t));
        }
    }

    /** A done order of the user with this many lines of the taste. */
    private static void trialOrder(int uid, int tasteId, int lines) {
        // Each line is one unit of the taste, and each becomes one trial post, as j49 and
        // myTrialPosts_pages count.
        JsonArray tasteVos = new JsonArray();
        for (int i = 0; i < lines; i++) {
            JsonObject line = new JsonObject();
            line.addProperty("tasteId", tasteId);
            line.addProperty("tasteTotal", "1");
            tasteVos.add(line);
        }
        JsonObject order = new JsonObject();
        order.addProperty("userId", uid);
        order.addProperty("shopId", 1);
        // The order belongs to shop 1 with status 5, the value used for every order seeded here.
        order.addProperty("status", 5);
        order.add("tasteVos", tasteVos);
        synchronized (server.store) {
            server.store.table("orders").insert(order);
        }
    }

    /** Waits until every shown row shows its loaded picture. */
    private static void waitPictures(RecyclerView rv) {
        // Fails while any attached row still shows the placeholder.
        waitFor("the pictures", () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (preload(rv.getChildAt(i))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Whether the row's picture is the placeholder a fresh row shows. */
    private static boolean preload(View row) {
        ImageView iv = row.findViewById(R.id.iv_pic);
        // Compares the resource id recorded by Robolectric for the drawable with R.mipmap.preload.
        return shadowOf(iv.getDrawable()).getCreatedFromResId() == R.mipmap.preload;
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Searches the activity's top-level fragments; the cast follows the isInstance check.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        // Failing here names the fragment type that was not found.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
