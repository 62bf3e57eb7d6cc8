package valrenia.preventloseld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import valrenia.preventloseld.app.JdcodeApp;
import stubserver.StubServer;

/** What the tests do as a phone and its user would: the stub server, the main looper, typing, clicking, reading. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stub server (once per JVM) and empties its store. Call it in @Before. */
    public static void startServer() {
        StubServer.start();
        Store.reset();
    }

    /**
     * Runs the main looper while the server answers, until cond holds (true) or about timeoutMs passed (false).
     * Counts real sleeps: under Robolectric the clocks of the app's code stand still.
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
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
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> inFlight = (Set<?>) f.get(JdcodeApp.mGlobalQueue);
            boolean done = idleUntil(() -> {
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            return done;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for ms milliseconds. */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    public static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Creates, starts and resumes the activity with the very intent (extras) a calling screen passes. */
    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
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
            return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        if (!v.performClick()) {
            throw new AssertionError("no click listener on " + v);
        }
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

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest PopupWindow shown (PopupWindowAllTrue, the picture pickers ...), or null. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
