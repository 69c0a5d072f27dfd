package com.garvebex.ask.tea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.Userinfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/** Base of the app's tests: a fresh stand-in backend per test class, and ways to wait for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(8900);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Lets answers still on their way land while this test's screens live, not in the next test. */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = server.idle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on a background thread), at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a toast with this text shows. */
    protected static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static final Map<Integer, Long> TAPPED = new HashMap<>();

    /** Taps as a user does: the app ignores a second tap on the same view within 500 ms of the real clock. */
    protected static void tap(View v) {
        long wait = TAPPED.getOrDefault(v.getId(), 0L) + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("nothing to tap", v.performClick());
        TAPPED.put(v.getId(), System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in as the user with this phone (made at its first SMS login) the way LoginActivity does: keeps the user. */
    protected static JsonObject login(String phone) {
        Store st = server.store;
        JsonObject u;
        synchronized (st) {
            u = st.table("users").first(o -> phone.equals(Store.str(o, "phone")));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("phone", phone);
                u.addProperty("name", "茶友" + phone.substring(7));
                u.addProperty("type", 1);
                st.table("users").insert(u);
            }
        }
        JsonObject withToken = u.deepCopy();
        withToken.addProperty("token", st.issueToken(u.get("id").getAsInt()));
        HomeApplication.saveUserInfo(new Gson().fromJson(withToken, Userinfo.class));
        return u;
    }

    /** Puts an address of the user into the backend. */
    protected static JsonObject address(int userId, String name, String isDefault) {
        JsonObject a = new JsonObject();
        a.addProperty("userId", userId);
        a.addProperty("contactName", name);
        a.addProperty("contactPhone", "13700000045");
        a.addProperty("province", "浙江省");
        a.addProperty("city", "杭州市");
        a.addProperty("county", "西湖区");
        a.addProperty("contactAddr", "浙江省杭州市西湖区");
        a.addProperty("contactAddrDetail", "龙井路1号");
        a.addProperty("isDefault", isDefault);
        synchronized (server.store) {
            return server.store.table("addresses").insert(a);
        }
    }

    /** The row at the adapter position, scrolled into view. */
    protected static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        waitFor("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A pull down from the top, let go. */
    protected static void pull(RecyclerView rv) {
        rv.scrollToPosition(0);
        waitFor("the top", () -> !rv.canScrollVertically(-1));
        long t = SystemClock.uptimeMillis();
        float y = 150 * rv.getResources().getDisplayMetrics().density;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Scrolls to the last row and lets the list come to rest. */
    protected static void more(RecyclerView rv) {
        row(rv, rv.getAdapter().getItemCount() - 1);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Loads more while the login of the user with this phone has expired (refused), then logs in again. */
    protected static void moreWithExpiredLogin(RecyclerView rv, String phone) {
        server.store.dropTokens(login(phone).get("id").getAsInt());
        ShadowToast.reset();
        more(rv);
        waitToast("登录已失效，请重新登录");
        login(phone);
    }

    /** Loads more until the list says it has no more. */
    protected static void toEnd(RecyclerView rv) {
        ShadowToast.reset();
        waitFor("the end of the list", () -> {
            more(rv);
            return "没有数据了".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** The texts of every TextView under the view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
