package valrenia.preventloseld.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.scancode.CaptureActivityTest;

/** What the police tests share: a guardian's child with its code, logins, the phone's camera, place and geocoder. */
final class Steps {
    static final String FINDER = "13800000001";
    static final String GUARDIAN = "13900000002";
    static final String CODE = "LDBB100001";
    /** What the QR code on a clothing of code LDBBn holds. */
    static String qrOf(String code) {
        return "http://www." + JsonCmd.MLDBBFAMILYCODE + code.substring(4);
    }

    /** Places the phone's geocoder knows: address, latitude, longitude. */
    static final Object[][] PLACES = {{"上海市黄浦区人民大道200号", 31.2304, 121.4737}, {"上海市徐汇区漕溪北路1111号", 31.1880, 121.4370}};

    private Steps() {
    }

    static void setUp() {
        startServer();
        Robolectric.setupContentProvider(CaptureActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** The guardian's account with one child (its details open when secrecy is 0) and CODE bound to it. */
    static JSONObject child(int secrecy) {
        Store.files.put("xiaoming.png", png(Color.BLUE));
        JSONObject ward = new JSONObject(true);
        ward.put("id", Store.nextId());
        ward.put("name", "小明");
        ward.put("sex", 0);
        ward.put("birthday", "2019-05-01");
        ward.put("blood_group", "A型");
        ward.put("allergies", "青霉素");
        ward.put("food_taboos", "花生");
        ward.put("pictures", new JSONArray(new ArrayList<>(List.of(StubServer.address() + "/files/xiaoming.png"))));
        ward.put("secrecy", secrecy);
        ward.put("wardstatus", "1");
        Store.array(account(GUARDIAN), "wards").add(ward);
        bind(CODE, GUARDIAN, ward.getIntValue("id"), "2099-12-31");
        return ward;
    }

    /** A code bound to a child until the end date (as the code area's activation leaves it). */
    static void bind(String code, String phone, int wardId, String enddate) {
        JSONObject c = Store.codes.get(code);
        c.put("phone", phone);
        c.put("ward_id", String.valueOf(wardId));
        c.put("enddate", enddate);
    }

    /** A request to api.php as another phone's app sends it; the answer. */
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

    static JSONObject account(String phone) {
        return Store.accounts.computeIfAbsent(phone, p -> {
            JSONObject a = new JSONObject(true);
            a.put("phone", p);
            a.put("password", "abc123");
            return a;
        });
    }

    /** Logged in, as LoginActivity leaves the app; MainActivity as the login starts it. */
    static ActivityController<MainActivity> loggedIn(String phone) {
        account(phone);
        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("PhoneNumber", phone);
        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("SalesPwds", "abc123");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @SuppressWarnings("deprecation")
    static <T extends Fragment> T fragment(Activity main, Class<T> c) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    static <T extends Activity> T next(Class<T> c) {
        Activity a = startNext();
        assertEquals(c, a == null ? null : a.getClass());
        return c.cast(a);
    }

    /** Waits until the loading dialog is gone (the server answered). */
    static void answered() {
        assertTrue(answeredAll());
    }

    /** The message of the PopupWindowAllTrue showing, or null. */
    static String popup() {
        PopupWindow p = latestPopup();
        return p == null || !p.isShowing() || p.getContentView().findViewById(R.id.tv_msg) == null ? null
                : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Taps a button of the popup showing (its "确定", a picker's photo button ...). */
    static void tapPopup(int id) {
        assertTrue(latestPopup().isShowing());
        click(latestPopup().getContentView().findViewById(id));
    }

    /** Taps the last tile of a picture grid: the one that adds a picture. */
    static void tapLastTile(GridView grid) {
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's last position fix, at a place the geocoder knows. */
    static void at(Object[] place) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude((Double) place[1]);
        l.setLongitude((Double) place[2]);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * The screen that asker started for a result (the scanner, the camera screen) runs as the system runs it while
     * asker waits stopped: the phone's camera photographs a QR code of qr (a plain picture when qr is null), and
     * the result goes back to asker, which comes to the front again.
     */
    static void photograph(ActivityController<? extends Activity> asker, String qr) throws Exception {
        camera(asker, qr == null ? png(Color.RED) : qr(qr));
    }

    /** As photograph, with this picture; null: the user leaves the camera without taking one. */
    static void camera(ActivityController<? extends Activity> asker, byte[] picture) throws Exception {
        IntentForResult asked = shadowOf(asker.get()).getNextStartedActivityForResult();
        asker.pause().stop();
        Activity screen = start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        if (picture != null) {
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream os = new FileOutputStream(out.getPath())) {
                os.write(picture);
            }
        }
        shadowOf(screen).receiveResult(camera.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        shadowOf(asker.get()).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        asker.restart().resume();
        idleFor(50);
    }

    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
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

    /** The phone's geocoding service: it knows the PLACES (Robolectric's own answers nothing unless set per instance). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) {
                if (Math.abs((Double) p[1] - latitude) < 0.001 && Math.abs((Double) p[2] - longitude) < 0.001) {
                    found.add(address(p));
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) {
                if (((String) p[0]).contains(name)) {
                    found.add(address(p));
                }
            }
            listener.onGeocode(found);
        }

        private static Address address(Object[] p) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, (String) p[0]);
            a.setLatitude((Double) p[1]);
            a.setLongitude((Double) p[2]);
            return a;
        }
    }
}
