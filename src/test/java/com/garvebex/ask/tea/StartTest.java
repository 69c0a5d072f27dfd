/*
 * Drives the app's launch path under Robolectric: StartActivity shows a privacy dialog when no
 * consent is stored, and its agree, disagree and link views are clicked. Consent is checked in
 * three places: the privacyState key in HomeApplication.sp, the IM extension config, and a static
 * field of AMapLocationClient read by reflection through mapPrivacyAgreed. Once consent is stored,
 * a later start only waits out a countdown before opening HomeActivity. The home tabs and the
 * login gate are checked against the backend's server.store, and AgreementActivity is checked for
 * each agreement type. The tests share the preferences, the store and the map client's static
 * flag, so each test sets the state it relies on before starting a screen.
 */
package com.garvebex.ask.tea;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.dordabex.common.SharedPreferencesParameter;
import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.LoginActivity;
import com.garvebex.ask.tea.activity.StartActivity;
import com.garvebex.ask.tea.activity.my.company.AgreementActivity;
import com.garvebex.ask.tea.fragment.MyFrament;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import standin.Store;

/** The start, the privacy dialog, the home tabs and the agreements (J1, J2, J87). */
public class StartTest extends AppTest {

    @Test
    public void j1_firstStartAgreeKeepsPrivacyInitsImAndMapGoesHome() throws Exception {
        // Install the default config first so that the instanceof check further down can only pass
        // if agreeing replaced it with MyExtensionConfig; a config left over from an earlier test
        // would otherwise satisfy it.
        RongExtensionManager.getInstance().setExtensionConfig(new DefaultExtensionConfig());
        // Clear the map client's static consent flag, so that the true read back after the click
        // can only come from the agree handler.
        mapPrivacyAgreed(false);
        StartActivity start = start(StartActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue("the privacy dialog shows", privacy.isShowing());

        privacy.findViewById(R.id.tv_agree).performClick();

        assertFalse(privacy.isShowing());
        // The default false means a missing key counts as no consent, so this passes only if the
        // agree click wrote true.
        assertTrue(HomeApplication.sp.get(SharedPreferencesParameter.privacyState, false));
        assertTrue("IM initialised", RongExtensionManager.getInstance().getExtensionConfig() instanceof HomeApplication.MyExtensionConfig);
        assertTrue("map privacy agreed", mapPrivacyAgreed(null));
        assertEquals(HomeActivity.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void j1_disagreeClosesTheApp() {
        // Nothing here stores privacyState, so the start is expected to show the privacy dialog,
        // and the latest dialog is that dialog.
        StartActivity start = start(StartActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();

        assertTrue(start.isFinishing());
        // A null next intent shows that disagreeing finishes the activity without starting another
        // screen.
        assertNull(next(start));
        assertFalse(HomeApplication.sp.get(SharedPreferencesParameter.privacyState, false));
    }

    @Test
    public void j1_dialogLinksOpenTheAgreements() {
        StartActivity start = start(StartActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();

        // Each link click is read with next before the following click, so the two intents are
        // taken one at a time and in order.
        privacy.findViewById(R.id.user_service_agreement).performClick();
        Intent user = next(start);
        privacy.findViewById(R.id.privacy_policy).performClick();
        Intent policy = next(start);

        assertEquals(AgreementActivity.class.getName(), user.getComponent().getClassName());
        // The type extra selects the agreement: 1 for the user service agreement here and 2 for
        // the privacy policy below. The default 0 would mean the extra was missing.
        assertEquals(1, user.getIntExtra("type", 0));
        assertEquals(AgreementActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(2, policy.getIntExtra("type", 0));
        assertTrue("the dialog stays up", privacy.isShowing());
        assertFalse(start.isFinishing());
    }

    @Test
    public void j1_laterStartGoesHomeAfterTheCountdown() {
        // Stored consent makes this a later start, so no dialog is expected and only the countdown
        // runs.
        HomeApplication.sp.put(SharedPreferencesParameter.privacyState, true);
        StartActivity start = start(StartActivity.class, null);
        assertNull("no privacy dialog", ShadowDialog.getLatestDialog());

        // 900 ms of idle time still leaves no next screen, but 300 ms more (1200 ms in all) does,
        // so the countdown ends somewhere between 900 and 1200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull("still waiting", next(start));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(HomeActivity.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void j2_homeTabsFeedLoginGateAndJumpToMy() {
        // The controller is kept so that a new intent can be delivered to the same activity later
        // in the test.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        RecyclerView feed = home.findViewById(R.id.xrv);
        waitFor("the tea feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        // The expected row count is the number of stored tastes with enable 1 and approveTag 2.
        // The feed must show exactly those records, no fewer and no more.
        int shown = server.store.table("tastes").where(t -> Store.num(t, "enable", 0) == 1 && Store.num(t, "approveTag", 0) == 2).size();
        assertEquals(shown, feed.getAdapter().getItemCount());
        // All row texts are joined with a bar, so a single contains check can look for any one
        // stored name in the whole feed.
        String rows = String.join("|", texts(feed));
        assertTrue(rows, server.store.table("tastes").values().stream().anyMatch(t -> rows.contains(Store.str(t, "name"))));

        // logged out: My opens the login screen, the tea tab stays
        TextView tea = home.findViewById(R.id.tv_tea);
        TextView my = home.findViewById(R.id.tv_my);
        my.performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // The selected tab is told apart by its larger text size. While logged out, tapping My
        // leaves the tea tab selected and only opens the login screen.
        assertTrue(tea.getTextSize() > my.getTextSize());
        // A null result means the My fragment was never added, because the login gate stopped the
        // switch.
        assertNull(myFragment(home));

        // logged in, a new intent with jump=my selects My
        login("13900000102");
        // newIntent hands the jump=my extra to the running activity. The looper is then idled so
        // the fragment transaction it triggers is run before the checks.
        c.newIntent(new Intent(home, HomeActivity.class).putExtra("jump", "my"));
        shadowOf(getMainLooper()).idle();
        assertTrue(my.getTextSize() > tea.getTextSize());
        assertFalse(myFragment(home).isHidden());

        // the tea tab again, then My by its tab
        tea.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(myFragment(home).isHidden());
        my.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(myFragment(home).isHidden());
        // A null here means tapping My while logged in only switches tabs and starts no activity.
        assertNull("no login screen when logged in", next(home));
    }

    @Test
    public void j87_agreementsFromTheBackendAndThePrivacyPage() throws Exception {
        // Titles are indexed by type. Indexes 0 and 2 are empty because type 0 is not used and
        // type 2 is checked separately below.
        String[] titles = {"", "用户服务协议", "", "试喝规则", "企业信息"};
        for (int type : new int[]{1, 3, 4}) {
            AgreementActivity a = start(AgreementActivity.class, new Intent().putExtra("type", type));
            TextView content = a.findViewById(R.id.tv_content);
            // The content arrives from the backend after the screen starts, so the test waits for
            // non-empty text before comparing.
            waitFor("agreement " + type, () -> content.getText().length() > 0);
            // The shown text must equal the stored agreement for that type exactly.
            assertEquals(server.store.agreement(type), content.getText().toString());
            assertEquals(titles[type], ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        }

        // Type 2 is shown in a WebView instead of the text view, so the text view is expected to
        // be gone.
        AgreementActivity a = start(AgreementActivity.class, new Intent().putExtra("type", 2));
        WebView web = a.findViewById(R.id.web_yszc);
        assertEquals("隐私政策", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_content).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.teashop.example:8900/ard/privacy.html", url);
        // The test fetches the URL the WebView last loaded and checks that the served page
        // contains the stored privacy agreement text.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(server.store.agreement(2)));
        }
    }

    /**
     * Returns the first MyFrament among the activity's support fragments, or null when none was
     * ever added, which is the case the logged-out check relies on.
     */
    private static MyFrament myFragment(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFrament) {
                return (MyFrament) f;
            }
        }
        return null;
    }

    /** Reads (set null) or sets the privacy consent the map stand-in recorded. */
    private static boolean mapPrivacyAgreed(Boolean set) throws Exception {
        // privacyAgree is static, so it is read and written with a null receiver; setAccessible
        // lets the test reach it even though the field is private.
        Field f = AMapLocationClient.class.getDeclaredField("privacyAgree");
        f.setAccessible(true);
        if (set != null) {
            f.setBoolean(null, set);
        }
        return f.getBoolean(null);
    }
}
