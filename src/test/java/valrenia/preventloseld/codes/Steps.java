package valrenia.preventloseld.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.fragment.HomeNewPageFragment;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.scancode.CaptureActivityTest;

/** What the code tests share: a parent's account and children, the login, the phone's camera, popups. */
final class Steps {
    static final String PHONE = "13900000002";

    private Steps() {
    }

    static void setUp() {
        startServer();
        Robolectric.setupContentProvider(CaptureActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK", "android.permission.CAMERA");
    }

    /** What the QR code sewn into a clothing of code LDBBn holds. */
    static String qrOf(String code) {
        return "http://www." + JsonCmd.MLDBBFAMILYCODE + code.substring(4);
    }

    /** The parent's account (registered). */
    static JSONObject account() {
        return Store.accounts.computeIfAbsent(PHONE, p -> {
            JSONObject a = new JSONObject(true);
            a.put("phone", p);
            a.put("password", "abc123");
            return a;
        });
    }

    /** A child of the account (protected or not), as the children's area keeps it. */
    static JSONObject child(String name, boolean guarded) {
        JSONObject acc = account();
        JSONObject w = new JSONObject(true);
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("sex", 1);
        w.put("birthday", "2019-05-01");
        w.put("pictures", new JSONArray());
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
        c.put("enddate", "2099-12-31");
    }

    /** Logged in as LoginActivity leaves the app, on the home page. */
    static ActivityController<MainActivity> home() {
        account();
        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("PhoneNumber", PHONE);
        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("SalesPwds", "abc123");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps a button of the home page. */
    @SuppressWarnings("deprecation")
    static void tapHome(Activity main, int id) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof HomeNewPageFragment) {
                click(f.getView().findViewById(id));
                return;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Waits until the app started c, and starts it as the system would. */
    static <T extends Activity> ActivityController<T> opened(Class<T> c) {
        assertTrue("no " + c.getSimpleName(), idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
        }));
        return Robolectric.buildActivity(c, nextIntent()).setup();
    }

    /**
     * The scanner or camera screen that asker started for a result runs while asker waits stopped: the phone's
     * camera photographs a QR code of qr (a plain picture when qr is null); the result goes back to asker.
     */
    static void photograph(ActivityController<? extends Activity> asker, String qr) throws Exception {
        IntentForResult asked = shadowOf(asker.get()).getNextStartedActivityForResult();
        asker.pause().stop();
        Activity screen = start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            os.write(qr == null ? png(Color.RED) : qr(qr));
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        shadowOf(asker.get()).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        asker.restart().resume();
        idleFor(50);
    }

    /** Taps an item of an AdapterView (the picture grid, the children's drop-down). */
    static void tapItem(AdapterView<?> v, int position) {
        assertTrue(v.performItemClick(null, position, 0));
        idleFor(20);
    }

    /** The message of the PopupWindowAllTrue showing, or null. */
    static String popup() {
        PopupWindow p = latestPopup();
        return p == null || !p.isShowing() || p.getContentView().findViewById(R.id.tv_msg) == null ? null
                : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    static String waitPopup() {
        assertTrue(idleUntil(() -> popup() != null));
        return popup();
    }

    /** Taps a button of the popup showing. */
    static void tapPopup(int id) {
        assertNotNull(latestPopup());
        assertTrue(latestPopup().isShowing());
        click(latestPopup().getContentView().findViewById(id));
    }

    /** A request to api.php as the app sends it; the answer. */
    static JSONObject api(Object... keysAndValues) throws Exception {
        JSONObject req = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            req.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        String q = Base64.getEncoder().encodeToString(req.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new URL("http://" + StubServer.address() + "/controls/api.php?" + q).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A form posted to pay.php as the app's payment screens post it; the answer's text. */
    static String pay(String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/controls/zhifu/example/pay.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    /** What a QR picture holds. */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap photo = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }
}
