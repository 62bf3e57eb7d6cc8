package valrenia.preventloseld;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.fragment.HomeNewPageFragment;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.user_act.UseCameraActivity;
import stubserver.StubServer;

/**
 * What the tests do as a phone and its user would: the stub server, the main looper, the phone's camera, gallery and
 * media provider, logging in, typing, clicking, reading, and requests another phone sends.
 */
public final class AppTestSupport {
    /** The activities start() started, with their controllers (to send them to the background and back). */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppTestSupport() {
    }

    /** Starts the stub server (once per JVM) and empties its store. Call it in @Before. */
    public static void startServer() {
        StubServer.start();
        Store.reset();
        // Activities from the previous test are gone, so their controllers must not be reused.
        controllers.clear();
    }

    /** The phone: the stub server, its media provider and the permissions the app asks for (these four and more). */
    public static void startPhone(String... morePermissions) {
        startServer();
        installMediaProvider();
        // A mutable copy, because List.of cannot take addAll.
        List<String> granted = new ArrayList<>(List.of("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK", "android.permission.CAMERA"));
        granted.addAll(List.of(morePermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.toArray(new String[0]));
    }

    public static void installMediaProvider() {
        MediaProvider.galleryFiles.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media provider: an app with targetSdkVersion below 30 that passes a file Uri in EXTRA_OUTPUT
     * has it scanned into MediaStore by the platform (Intent.maybeConvertFileToContentUri); this one hands the
     * file Uri back, so the camera writes the picture to that very file. A query of a gallery picture's content
     * Uri answers its file path.
     */
    public static class MediaProvider extends ContentProvider {
        /** The gallery's pictures: id (the content Uri's last segment) to file path. */
        static final Map<String, String> galleryFiles = new HashMap<>();

        public boolean onCreate() {
            return true;
        }

        /** MediaStore.scanFile(resolver, file): method "scan_file", arg the file's path. */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Always one row. An id that pickFromGallery never stored answers a null path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{galleryFiles.get(u.getLastPathSegment())});
            return c;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static JdcodeApp app() {
        return (JdcodeApp) RuntimeEnvironment.getApplication();
    }

    /** The account the server holds for phone (as register stores it; the one it has, if any), with this password. */
    public static JSONObject account(String phone, String password) {
        // The password is overwritten on every call. A new account is an ordered JSONObject
        // holding only the phone, in the same key order as a registered one.
        JSONObject a = Store.accounts.computeIfAbsent(phone, p -> {
            JSONObject created = new JSONObject(true);
            created.put("phone", p);
            return created;
        });
        a.put("password", password);
        return a;
    }

    public static JSONObject account(String phone) {
        return account(phone, "abc123");
    }

    /** Logged in, as LoginActivity leaves the app after a login without "remember". */
    public static void loggedIn(String phone, String password) {
        account(phone, password);
        app().setValue("PhoneNumber", phone);
        app().setValue("SalesPwds", password);
    }

    /** Logged in (password "abc123"), and MainActivity as the login starts it. */
    public static ActivityController<MainActivity> loggedInOnMainActivity(String phone) {
        loggedIn(phone, "abc123");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Pictures the server holds, one of each colour (PNG): their addresses, as an upload leaves them. */
    public static JSONArray storedPictures(int... colours) {
        JSONArray urls = new JSONArray();
        for (int c : colours) {
            // Store.nextId() keeps the names unique across calls and across pictures from
            // pickFromGallery.
            String file = "seed" + Store.nextId() + ".png";
            Store.files.put(file, png(c));
            urls.add(StubServer.address() + "/files/" + file);
        }
        return urls;
    }

    /** The item of items (children, guardians ... the server holds) of that name. */
    public static JSONObject named(JSONArray items, String name) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match. An item without a name never matches.
            if (name.equals(items.getJSONObject(i).getString("name"))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("server holds no " + name + ": " + items);
    }

    /** A request to api.php as another phone's app sends it (its JSON); the answer. */
    public static JSONObject apiJson(String json) throws Exception {
        // The whole query string is the standard Base64 of the JSON's UTF-8 bytes, with no
        // parameter name.
        String q = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new URL("http://" + StubServer.address() + "/controls/api.php?" + q).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A request to api.php as another phone's app sends it, of these keys and values; the answer. */
    public static JSONObject api(Object... keysAndValues) throws Exception {
        JSONObject req = new JSONObject(true);
        // keysAndValues alternates String keys and values. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that isn't a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            req.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return apiJson(req.toJSONString());
    }

    /**
     * Runs the main looper while the server answers, until cond holds (true) or about timeoutMs passed (false).
     * Counts real sleeps: under Robolectric the clocks of the app's code stand still.
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        // At least one idle and one check run even when timeoutMs is 0. Only the 20 ms sleeps
        // count toward the timeout, not the time spent idling, so the real wait is longer. With
        // timeoutMs 50, for example, the condition is checked at 0, 20, 40 and 60 ms: four idles
        // and three sleeps.
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (waited >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean idleUntil(BooleanSupplier cond) {
        return idleUntil(cond, 10000);
    }

    /**
     * Runs the main looper until every request the app sent through Volley has been answered and handled
     * (the screens share one loading dialog, so a late answer to an earlier screen may close a later one's).
     */
    public static boolean answeredAll() {
        try {
            // Volley keeps every request in mCurrentRequests from add() until it has finished, so
            // an empty set means every answer has been delivered.
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> inFlight = (Set<?>) f.get(JdcodeApp.mGlobalQueue);
            boolean done = idleUntil(() -> {
                // Volley's own threads lock this set while they add or remove requests, so it is
                // read under the same lock.
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
            // One more idle runs whatever the last response handlers posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            return done;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for ms milliseconds. */
    public static void idleFor(long ms) {
        // The condition never holds, so this always waits the whole time and returns false.
        idleUntil(() -> false, ms);
    }

    public static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Creates, starts and resumes the activity with the very intent (extras) a calling screen passes. */
    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen (started by start()) goes to the background: another one covers it ... */
    public static void sendToBackground(Activity a) {
        // Only activities started through start() have a controller. For any other, get() is null
        // and this throws.
        controllers.get(a).pause().stop();
    }

    /** ... and comes back to the front. */
    public static void bringToFront(Activity a) {
        controllers.get(a).restart().resume();
        // Lets what onResume posted run before the test looks at the screen.
        idleFor(50);
    }

    /** The intent with which the app started a screen of class c (other started screens skipped), once it did. */
    public static Intent startedIntent(Class<?> c) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // found[0] is tested before nextIntent(), so nothing after the match is taken off the
            // queue. The screens skipped before it are taken off for good.
            for (Intent i; found[0] == null && (i = nextIntent()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        assertNotNull("no " + c.getSimpleName() + " started", found[0]);
        return found[0];
    }

    /** Starts the screen of class c the app asked for (other started screens skipped), as the system would. */
    public static <T extends Activity> T startStarted(Class<T> c) {
        return start(c, startedIntent(c));
    }

    /**
     * Runs the main looper until an activity of that class (or alias) is started for a result, and takes that
     * request off the queue (Robolectric keeps every start of the app in one queue, in no fixed order with a
     * screen's worker threads).
     */
    public static IntentForResult askedForResult(Activity screen, String className) {
        IntentForResult[] asked = new IntentForResult[1];
        assertTrue(idleUntil(() -> {
            // Same rule as startedIntent: the requests before the match are dropped, and the ones
            // after it stay queued.
            for (IntentForResult r; asked[0] == null && (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(className)) {
                    asked[0] = r;
                }
            }
            return asked[0] != null;
        }));
        return asked[0];
    }

    /** The intent of the activity started last, taken off the queue; null if none. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for next (as the system would); null if none. */
    public static Activity startNext() {
        Intent i = nextIntent();
        if (i == null) {
            return null;
        }
        try {
            // The app must have named its component explicitly, or getComponent() is null here.
            return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity the app asked for next, which must be of class c. */
    public static <T extends Activity> T startNext(Class<T> c) {
        Activity a = startNext();
        // The comparison goes through the class, so "nothing started" fails as an assertion rather
        // than as a NullPointerException.
        assertEquals(c, a == null ? null : a.getClass());
        return c.cast(a);
    }

    /** Waits until the loading dialog is gone (the server answered). */
    public static void answered() {
        assertTrue(answeredAll());
    }

    @SuppressWarnings("deprecation")
    public static <T extends Fragment> T fragment(Activity main, Class<T> c) {
        // Returns the first fragment of that class; a subclass matches too.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** The home page of MainActivity. */
    public static HomeNewPageFragment homePage(Activity main) {
        return fragment(main, HomeNewPageFragment.class);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's swipe to the next page. */
    public static void swipeLeft(View pages) {
        // Down at x 300, up at x 20 ten milliseconds later: 280 px in 10 ms is fast enough for the
        // pager to take it as a fling to the next page.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 50, 0));
    }

    /** Taps the last item of a picture grid: the one that adds a picture. */
    public static void tapLastItem(AdapterView<?> grid) {
        // Position count - 1 is the last item; no view is passed, so listeners must not rely on
        // one.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        // performClick returns false when the view has no click listener, which would otherwise
        // pass silently.
        if (!v.performClick()) {
            throw new AssertionError("no click listener on " + v);
        }
        // Runs what the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons and fields too) under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the main looper until a message or choice dialog shows (not the loading dialog, which is an
     * AlertDialog too) and returns the latest one; null if none showed.
     */
    public static AlertDialog shownAlert() {
        AlertDialog[] shown = new AlertDialog[1];
        idleUntil(() -> {
            // Every shown dialog is checked, so the last matching one wins. ProgressDialog is an
            // AlertDialog and has to be excluded by name.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    shown[0] = (AlertDialog) d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The latest PopupWindow shown (PopupWindowAllTrue, the picture pickers ...), or null. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The message of the message popup (PopupWindowAllTrue) showing, or null. */
    public static String popupMessage() {
        PopupWindow p = latestPopup();
        // Null when no popup shows or the one showing has no tv_msg, as a picture picker doesn't.
        return p == null || !p.isShowing() || p.getContentView().findViewById(R.id.tv_msg) == null ? null
                : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Taps a button of the popup showing (its "确定", a picker's photo button ...). */
    public static void tapPopup(int id) {
        assertNotNull(latestPopup());
        assertTrue(latestPopup().isShowing());
        click(latestPopup().getContentView().findViewById(id));
    }

    /** Taps "确定" of the message popup showing. */
    public static void tapPopupOk() {
        tapPopup(R.id.btn_positive);
    }

    /** What the QR code sewn into a clothing of code LDBBn holds. */
    public static String qrOf(String code) {
        // The first four characters of code are dropped: "LDBB12" gives MLDBBFAMILYCODE followed
        // by "12".
        return "http://www." + JsonCmd.MLDBBFAMILYCODE + code.substring(4);
    }

    /** A PNG picture of one colour. */
    public static byte[] png(int colour, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel, so any pixel of the picture has the colour.
        b.eraseColor(colour);
        return compressed(b);
    }

    public static byte[] png(int colour) {
        return png(colour, 64, 64);
    }

    /** A PNG picture of a QR code that holds text. */
    public static byte[] qrPicture(String text) throws Exception {
        // A 400 by 400 matrix; each cell becomes one black or white pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap photo = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return compressed(photo);
    }

    private static byte[] compressed(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour (each channel on or off: JPEG shifts it a little) of the middle of a photo the server holds. */
    public static int colourOf(String url) {
        // The server stores files under the last path segment of their address.
        byte[] b = Store.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull("no file for " + url, b);
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        // Each channel above 127 counts as on: a red pixel read back as (250, 6, 3) gives
        // Color.RED.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }

    /**
     * The card's folder where the screens write the compressed copies they upload goes away (a cleaning app, the
     * card taken out), so uploads fail until it is back (away false).
     */
    public static void cacheAway(boolean away) {
        File cache = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name) + "/cache");
        File aside = new File(cache.getPath() + ".away");
        // renameTo fails when the source is missing, so calling this twice with the same value, or
        // before the folder exists, fails the assertion.
        assertTrue(away ? cache.renameTo(aside) : aside.renameTo(cache));
    }

    public static void writeFile(String path, byte[] bytes) throws Exception {
        // The path must have a parent directory.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(bytes);
        }
    }

    /**
     * The phone's camera app answers the ACTION_IMAGE_CAPTURE that screen started: it writes picture to the file
     * of EXTRA_OUTPUT; null: the user leaves the camera without taking one.
     */
    public static void answerCameraApp(Activity screen, byte[] picture) throws Exception {
        // The capture request must be the next request the screen started for a result.
        IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        if (picture != null) {
            // getPath() works only because EXTRA_OUTPUT is a file Uri, which MediaProvider.call
            // hands back.
            writeFile(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture);
        }
        // The camera's answer intent is always empty; the picture reaches the app only through the
        // file.
        shadowOf(screen).receiveResult(capture.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
    }

    /**
     * The screen that asker started for a result (the scanner, UseCameraActivity) runs as the system runs it while
     * asker waits stopped: the phone's camera takes picture (null: the user leaves the camera without one), and
     * the result goes back to asker, which comes to the front again.
     */
    public static void photographThrough(ActivityController<? extends Activity> asker, byte[] picture) throws Exception {
        IntentForResult asked = shadowOf(asker.get()).getNextStartedActivityForResult();
        // The asker stops before the screen starts, as the system orders it.
        asker.pause().stop();
        Activity screen = start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
        answerCameraApp(screen, picture);
        // The screen must have finished itself on the camera's answer, or it has no result to pass
        // back.
        assertTrue(screen.isFinishing());
        shadowOf(asker.get()).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        asker.restart().resume();
        idleFor(50);
    }

    /** As photographThrough: the camera photographs a QR code of qr (a plain picture when qr is null). */
    public static void photograph(ActivityController<? extends Activity> asker, String qr) throws Exception {
        photographThrough(asker, qr == null ? png(Color.RED) : qrPicture(qr));
    }

    /** As photographThrough, where the screen asker started must be UseCameraActivity. */
    public static void takePhotoWithCamera(ActivityController<? extends Activity> asker, byte[] picture) throws Exception {
        // peek leaves the request queued for photographThrough to take.
        assertEquals(UseCameraActivity.class.getName(), shadowOf(asker.get()).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        photographThrough(asker, picture);
    }

    /** The camera takes a photo of one colour for the screen (started by start()). */
    public static void takePhotoWithCamera(Activity screen, int colour) throws Exception {
        takePhotoWithCamera(controllers.get(screen), png(colour));
    }

    /** The gallery (ACTION_PICK) that asker opened hands back picture, as a content Uri of the media provider. */
    public static void pickFromGallery(ActivityController<? extends Activity> asker, byte[] picture) throws Exception {
        IntentForResult asked = shadowOf(asker.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        asker.pause().stop();
        // The same counter as storedPictures, so gallery ids never repeat within a test.
        String id = String.valueOf(Store.nextId());
        String path = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/p" + id + ".png";
        writeFile(path, picture);
        MediaProvider.galleryFiles.put(id, path);
        // The Uri's last segment is the id MediaProvider.query looks up.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(asker.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        asker.restart().resume();
        idleFor(50);
    }

    /** The gallery hands back a photo of one colour to the screen (started by start()). */
    public static void pickFromGallery(Activity screen, int colour) throws Exception {
        pickFromGallery(controllers.get(screen), png(colour));
    }
}
