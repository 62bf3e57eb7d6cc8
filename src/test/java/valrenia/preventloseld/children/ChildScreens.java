package valrenia.preventloseld.children;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/** What the children tests do as the phone and its user: a logged-in account, its children, date wheels, payment. */
abstract class ChildScreens {
    /**
     * The account key in the stub server's store. Every seeded child and charge hangs off it.
     */
    static final String ME = "13800138000";

    /** The user has registered and logged in (as LoginActivity leaves it). */
    @Before
    public void phone() {
        startPhone();
        loggedIn(ME, "abc123");
    }

    /** A child the account already has (sex 0 boy / 1 girl), protected until end ("" never), one photo per colour. */
    static JSONObject seed(String name, int sex, String end, int... colours) throws Exception {
        JSONObject w = new JSONObject();
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("sex", sex);
        // Sex 0 gives 2019-05-10 and sex 1 gives 2019-05-11. Only one-digit sex values make a
        // valid date.
        w.put("birthday", "2019-05-1" + sex);
        w.put("blood_group", "A型");
        w.put("allergies", "花生");
        w.put("food_taboos", "海鲜");
        w.put("secrecy", 1);
        w.put("pictures", storedPictures(colours));
        // An empty end means unprotected: status "0" and no start. Otherwise end must be
        // yyyy-MM-dd, and start is one year before it.
        w.put("wardstatus", end.isEmpty() ? "0" : "1");
        w.put("startdate", end.isEmpty() ? "" : LocalDate.parse(end).minusYears(1).toString());
        w.put("enddate", end);
        // Added straight into the account's wards, which the form screens then read from the
        // server.
        stored().add(w);
        return w;
    }

    static JSONArray stored() {
        return Store.array(Store.account(ME), "wards");
    }

    static JSONObject stored(String name) {
        return named(stored(), name);
    }

    /** Taps the photo grid's add cell (its last one) and the picture source in the popup. */
    static void addPhoto(Activity a, int source) {
        tapLastItem(a.findViewById(R.id.gridview_res_baby));
        tapPopup(source);
    }

    /**
     * With the card's cache folder away the form cannot upload its photos: submitting says so and closes the loading
     * dialog; with the folder back the form is submitted again.
     */
    static void failedUploadThenAgain(Activity form) throws Exception {
        cacheAway(true);
        click(form, R.id.btn_accomplish);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        assertFalse(latestDialog().isShowing());
        cacheAway(false);
        click(form, R.id.btn_accomplish);
    }

    /** Picks a date in the birthday wheels (opened by tapping the birthday field), then 确定. */
    static void birthday(Activity a, LocalDate d) {
        click(a, R.id.baby_brither_et);
        PopupWindow p = latestPopup();
        ((WheelView) p.getContentView().findViewById(R.id.wheel_year)).setCurrentItem(d.getYear() - LocalDate.now().getYear() + 100);
        ((WheelView) p.getContentView().findViewById(R.id.wheel_month)).setCurrentItem(d.getMonthValue() - 1);
        ((WheelView) p.getContentView().findViewById(R.id.wheel_day)).setCurrentItem(d.getDayOfMonth() - 1);
        click(p.getContentView().findViewById(R.id.btn_ok));
    }

    /** Picks a blood group (R.id.btn_blood_x) in the blood popup. */
    static void blood(Activity a, int button) {
        click(a, R.id.baby_abo_et);
        tapPopup(button);
    }

    /** Checks a radio button (sex, secrecy, pay channel). */
    static void check(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The payment screen asks pay.php for a charge and hands it to Ping++: the stand-in answers (unpaid unless the
     * test set another answer) and the screen shows its message. Returns the charge and the message shown.
     */
    static String[] pay(Activity screen) {
        ShadowActivity.IntentForResult asked = askedForResult(screen, PaymentActivity.class.getName());
        assertTrue(answeredAll());
        Activity ping = Robolectric.buildActivity(PaymentActivity.class, asked.intent).setup().get();
        // Delivers the Ping++ screen's result code and intent as that screen's onActivityResult.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        AlertDialog d = shownAlert();
        // The message is null when the payment screen showed no alert.
        return new String[]{asked.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE),
                d != null ? shadowOf(d).getMessage().toString() : null};
    }
}
