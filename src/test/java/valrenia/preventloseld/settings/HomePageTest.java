/*
 * Starts the app against the stub server and checks the home page's banner pager, the family web
 * page, and push registration. Banner entries go into Store.data before the app starts, and each
 * has a square red PNG whose side equals the given size. The shown bitmap's width therefore tells
 * which entry is on screen. The push library is shadowed by PushService, which records what the
 * app registers and answers success. Broadcasting the app's message action must make the home page
 * load the banner again.
 */
package valrenia.preventloseld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.settings.Steps.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.babyfamily.BabyFamilyActivity;

/** The home page's banner and family page, and push, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomePageTest.PushService.class, instrumentedPackages = "cn.jpush.android.api")
public class HomePageTest {
    /**
     * This is the account returned by the shared setup; tests add children to it before the app
     * starts.
     */
    private JSONObject account;

    /** The phone's push service: keeps the alias and tags the app registers, and answers success. */
    @Implements(JPushInterface.class)
    public static class PushService {
        /**
         * The list is static so the shadow and the tests share it, and setUp clears it because it
         * outlives each test.
         */
        static final List<Object> registered = new ArrayList<>();

        @Implementation
        protected static void setAliasAndTags(Context c, String alias, Set<String> tags, TagAliasCallback cb) {
            // An alias call records the alias string, and a call with a null alias records the
            // tags as a list, so tags {phone} show as [phone].
            registered.add(alias != null ? alias : new ArrayList<>(tags));
            // Reports result 0 to the app's callback at once.
            cb.gotResult(0, alias, tags);
        }
    }

    @Before
    public void setUp() throws Exception {
        account = Steps.setUp();
        PushService.registered.clear();
        // Sets a default banner of one 12-pixel picture, so tests that set none still see one page
        // and one dot.
        banner(12);
    }

    /** The server's banner: n pictures of w x h pixels, each linking to a page. */
    private static void banner(int... sizes) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < sizes.length; i++) {
            // The size serves as the file name and both sides of the picture, e.g. 12 gives
            // b12.png at 12x12 pixels.
            Store.files.put("b" + sizes[i] + ".png", png(Color.RED, sizes[i], sizes[i]));
            JSONObject u = new JSONObject();
            u.put("picturesUrl", "http://" + StubServer.address() + "/files/b" + sizes[i] + ".png");
            // Entry i links to /news/i.html, so a click on the first page must open the link of
            // entry 0.
            u.put("linkUrl", "http://" + StubServer.address() + "/news/" + i + ".html");
            urls.add(u);
        }
        // Replaces any earlier banner, so banner(12, 16) after setUp leaves two entries, not
        // three.
        Store.data.put("banner", urls);
    }

    private static View pager(MainActivity main) {
        return homePage(main).getView().findViewById(R.id.home_viewpager);
    }

    private static int dots(View pager) {
        // The pager's second child holds one dot per banner entry.
        return ((ViewGroup) ((ViewGroup) pager).getChildAt(1)).getChildCount();
    }

    private static ImageView page(View pager) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) pager).getChildAt(0);
        // The first child of the pages container is the picture checked; this returns null while
        // no page has been added.
        return pages.getChildCount() == 0 ? null : (ImageView) pages.getChildAt(0);
    }

    private static int shownWidth(View pager) {
        Drawable d = page(pager) == null ? null : page(pager).getDrawable();
        // Returns -1 until a bitmap is shown, so waits on the width keep polling instead of
        // failing on a missing view.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void bannerShowsTheServersPicturesAndOpensTheirLinks() throws Exception {
        banner(12, 16);
        View pager = pager(startApp().get());
        // Width 12 identifies the first entry's picture.
        assertTrue(idleUntil(() -> shownWidth(pager) == 12));
        assertEquals(2, dots(pager));
        click(page(pager));
        Intent link = nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Store.data.getJSONArray("banner").getJSONObject(0).getString("linkUrl"), link.getDataString());
    }

    @Test
    public void familyPageIsTheServersPageForThePhone() throws Exception {
        ward(account, "小红", 0);
        MainActivity main = startApp().get();
        click(homePage(main).getView().findViewById(R.id.home_family));
        Activity family = startNext();
        assertEquals(BabyFamilyActivity.class, family.getClass());
        String url = shadowOf((WebView) family.findViewById(R.id.family_baby_webview)).getLastLoadedUrl();
        // The family page is the server's mall page with the stored phone as its query parameter.
        assertEquals("http://" + StubServer.address() + "/controls/shangcheng/baobeishangcheng.php?phone=" + PHONE, url);
        // Fetching the same URL from the test shows that the server's page lists the child added
        // above.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) {
                b.write(n);
            }
            assertTrue(new String(b.toByteArray(), StandardCharsets.UTF_8).contains("小红"));
        }
    }

    @Test
    public void pushRegistersThePhoneAndAMessageReloadsTheHomePage() throws Exception {
        MainActivity main = startApp().get();
        idleFor(200);
        // Registration happens twice in this order: first a tag set holding the phone, then the
        // phone as alias.
        assertEquals(Arrays.asList(Arrays.asList(PHONE), PHONE), PushService.registered);
        View pager = pager(main);
        // The banner from setUp has one entry, so one dot shows before the message.
        assertTrue(idleUntil(() -> dots(pager) == 1));

        // The server's banner changes first and the message comes after, so three dots and the
        // 10-pixel first picture prove a reload.
        banner(10, 14, 18);
        main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "新的预警"));
        boolean ok = idleUntil(() -> dots(pager) == 3 && shownWidth(pager) == 10);
        assertTrue(dots(pager) + " " + shownWidth(pager), ok);
    }

    /** With no phone stored (not a valid push tag) no tags are set, yet the screen takes push messages and closes cleanly. */
    @Test
    public void withoutAPhoneThePushReceiverIsStillThereAndTheScreenCloses() {
        // An empty stored phone must lead to no registration at all.
        app().setValue("PhoneNumber", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(200);
        assertTrue(PushService.registered.isEmpty());
        // Exactly one receiver for the message action is registered before the screen is
        // destroyed.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)).size());
        main.pause().stop().destroy();
    }
}
