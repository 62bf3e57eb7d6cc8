package valrenia.preventloseld.codes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;

/** What the code tests share: a parent's account and children, the login, what QR pictures hold, pay.php, a failed upload. */
final class Steps {
    /**
     * The account every helper here acts on; children and bound codes all belong to this phone.
     */
    static final String PHONE = "13900000002";

    private Steps() {
    }

    /** A child of the account (protected or not), as the children's area keeps it. */
    static JSONObject child(String name, boolean guarded) {
        JSONObject acc = account(PHONE);
        // Ordered, so fields keep the order they are put in.
        JSONObject w = new JSONObject(true);
        // Tests read this id both with getIntValue and getString, so it must stay numeric.
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("sex", 1);
        w.put("birthday", "2019-05-01");
        w.put("pictures", new JSONArray());
        // A protected child gets a status of "1" and dates running far into the future, so it
        // never expires during a test; an unprotected one gets "0" and empty dates.
        w.put("wardstatus", guarded ? "1" : "0");
        w.put("startdate", guarded ? "2024-01-01" : "");
        w.put("enddate", guarded ? "2099-12-31" : "");
        Store.array(acc, "wards").add(w);
        return w;
    }

    /** Code bound to the child, as an activation leaves it. */
    static void bound(String code, JSONObject child, String description) {
        JSONObject c = Store.codes.get(code);
        c.put("phone", PHONE);
        c.put("ward_id", child.getString("id"));
        c.put("description", description);
        c.put("pictures", new JSONArray());
        // A far end date keeps the bound code from reading as expired.
        c.put("enddate", "2099-12-31");
    }

    /** Logged in as LoginActivity leaves the app, on the home page. */
    static ActivityController<MainActivity> home() {
        return loggedInOnMainActivity(PHONE);
    }

    /** Taps a button of the home page. */
    static void tapHome(Activity main, int id) {
        click(homePage(main).getView().findViewById(id));
    }

    /** Waits until the app started c, and starts it as the system would. */
    static <T extends Activity> ActivityController<T> opened(Class<T> c) {
        // Only peeks, leaving the intent queued so nextIntent() can take it for the build below.
        assertTrue("no " + c.getSimpleName(), idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
        }));
        return Robolectric.buildActivity(c, nextIntent()).setup();
    }

    /** Taps an item of an AdapterView (the picture grid, the children's drop-down). */
    static void tapItem(AdapterView<?> v, int position) {
        // True only if the view has an item listener; the null view and id 0 are enough for the
        // listeners under test.
        assertTrue(v.performItemClick(null, position, 0));
        // Gives the screen's posted work time to run after the tap.
        idleFor(20);
    }

    /**
     * With the card's cache folder away the screen cannot upload its photos: submitting with button says so and
     * closes the loading dialog; with the folder back the screen is submitted again.
     */
    static void failedUploadThenAgain(ActivityController<? extends Activity> screen, int button) throws Exception {
        // The first submit must fail and close its loading dialog before the folder comes back;
        // otherwise the second submit would meet a dialog still open.
        cacheAway(true);
        click(screen.get(), button);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        assertFalse(latestDialog().isShowing());
        cacheAway(false);
        click(screen.get(), button);
    }

    static String waitPopup() {
        // Popups appear after server answers, so this waits before reading the message.
        assertTrue(idleUntil(() -> popupMessage() != null));
        return popupMessage();
    }

    /** A form posted to pay.php as the app's payment screens post it; the answer's text. */
    static String pay(String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Takes keys and values in pairs, so an odd count throws at i + 1; only the values are
        // URL-encoded, e.g. ("a", "x y") gives "a=x+y".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/controls/zhifu/example/pay.php").openConnection();
        // Setting output on turns the request into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // A 4xx or 5xx status makes getInputStream throw, so a failing pay.php fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What a QR picture holds. */
    static String decode(Bitmap b) throws Exception {
        // One int per pixel, rows laid out width apart.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE assumes the picture holds nothing but the code; anything else makes decode
        // throw.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
