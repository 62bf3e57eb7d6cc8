/*
 * Drives the app as a user would, against the stub server, starting from WelcomeActivity on a new
 * install. It first registers an account through direct api calls. Then it walks through the guide
 * and the login screen to the main screen and switches between the main screen's three tabs. Each
 * screen is taken with startNext only after the previous one reports isFinishing, and show prints
 * the texts each screen displays.
 */
package valrenia.preventloseld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import valrenia.preventloseld.fragment.EarlyWarningFragment;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.NavigationActivity;

/**
 * The start: the app from its launcher activity, as a phone starts it, on a new install, against the stub
 * server; prints each screen it reaches with its visible texts (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Before
    public void setUp() {
        startPhone();
    }

    @Test
    public void splashGuideLoginThenMainWithItsThreeTabs() throws Exception {
        // an account the server holds, registered as the app registers one
        api("method", "send_sms_code", "phone", "13800138000");
        // The verify code comes from Store.smsCodes, the stub server's own record of the code it
        // just sent, so registration succeeds without a real SMS.
        JSONObject answer = api("method", "register", "phone", "13800138000", "password", "abc123",
                "verify_code", Store.smsCodes.get("13800138000"));
        // errorCode 0 means the server accepted the request. If the assertion fails, its message
        // carries the whole answer.
        assertEquals(answer.toString(), 0, answer.getIntValue("errorCode"));

        Activity welcome = start(WelcomeActivity.class);
        show(welcome);
        // WelcomeActivity moves on by itself, so the test idles until it finishes before reading
        // the next started activity.
        assertTrue(idleUntil(() -> welcome.isFinishing()));

        Activity guide = startNext();
        assertEquals(NavigationActivity.class, guide.getClass());
        show(guide);
        // Three swipes bring the guide to its last page, the only page where login_btn is shown
        // (HelpTest checks that).
        for (int page = 1; page <= 3; page++) {
            swipeLeft(guide.findViewById(R.id.viewpager));
        }
        show(guide);
        click(guide, R.id.login_btn);

        Activity login = startNext();
        assertEquals(LoginActivity.class, login.getClass());
        show(login);
        type(login, R.id.et_phone_number, "13800138000");
        type(login, R.id.et_user_pwss, "abc123");
        click(login, R.id.btn_login);
        assertTrue(idleUntil(() -> login.isFinishing()));

        Activity main = startNext();
        assertEquals(MainActivity.class, main.getClass());
        // The home page is treated as loaded once the banner holds a clickable picture. Until then
        // bannerPage returns null and idleUntil keeps waiting.
        assertTrue(idleUntil(() -> bannerPage(homePage(main).getView().findViewById(R.id.home_viewpager)) != null));
        show(main);
        assertTrue(homePage(main).isVisible());

        RadioGroup tabs = main.findViewById(R.id.main_rg_new);
        // The tabs are switched by checking the RadioGroup directly. idleFor(100) lets the
        // fragment change run before visibility is asserted.
        tabs.check(R.id.radio_new_btn1);
        idleFor(100);
        show(main);
        assertTrue(fragment(main, EarlyWarningFragment.class).isVisible());
        assertTrue(!homePage(main).isVisible());

        tabs.check(R.id.radio_new_btn3);
        idleFor(100);
        show(main);
        assertTrue(fragment(main, SettingFragment.class).isVisible());

        // Checking the second button brings the home page back and hides settings.
        tabs.check(R.id.radio_new_btn2);
        idleFor(100);
        assertTrue(homePage(main).isVisible());
        assertTrue(!fragment(main, SettingFragment.class).isVisible());
    }

    /** A page of the home banner: a picture that opens its link. */
    private static View bannerPage(View v) {
        // Depth-first search. It returns the first ImageView that has a click listener, and null
        // when the tree holds none.
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View page = bannerPage(((ViewGroup) v).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    private static void show(Activity a) {
        // Prints one line per screen, for example "== LoginActivity: " followed by texts(a).
        System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a));
    }
}
