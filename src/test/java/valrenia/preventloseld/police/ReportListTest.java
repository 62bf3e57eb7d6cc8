/*
 * Seeds finder scans and messages through the stub server's API, then opens the guardian's report
 * list from the home page. It checks the rows before and after the navigation toggle and opens one
 * row in detail. A second test closes the list screen while the server is held busy, then checks
 * that the late answer raises no popup on the closed screen. Codes, phones and places come from
 * Steps.
 */
package valrenia.preventloseld.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.police.Steps.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;

/** Job 2: the guardians' list of reports and scans about their children, and one report in detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    @Before
    public void setUp() {
        // Grants the phone's fine and coarse location permissions before each test.
        Steps.setUp();
    }

    /** A finder's phone reports on a code: the scan, then (unless place is null) his place, message and phone. */
    private static void report(String code, Object[] place) throws Exception {
        // Each scan returns its own report id, and the message call must quote it back; a scan
        // with no message stays a bare entry.
        String id = api("method", "scan_lost_code", "phone", FINDER, "code", code).getString("baojing_id");
        if (place != null) {
            // The SMS code is requested first so that Store.smsCodes holds the code that
            // leave_message quotes; errorCode 0 means the message was taken.
            api("method", "send_sms_code", "phone", "13700000003");
            assertEquals(0, api("method", "leave_message", "code", code, "baojing_id", id, "openid", FINDER,
                    "phone", "13700000003", "verify_code", Store.smsCodes.get("13700000003"), "message", "孩子在地铁站", "injured", 0, "location", place[0],
                    "latitude", String.valueOf(place[1]), "longitude", String.valueOf(place[2])).getIntValue("errorCode"));
        }
    }

    /**
     * Renders row i through the adapter with no recycled view and returns its texts, so any row
     * can be checked without scrolling.
     */
    private static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void guardianSeesReportsOnlyThenAllAndOneInDetail() throws Exception {
        child(0);
        // This child sits on a different account and is bound to its own code, so its report must
        // stay out of this guardian's list.
        JSONObject other = new JSONObject(true);
        other.put("id", Store.nextId());
        other.put("name", "小红");
        Store.array(account("13900000009"), "wards").add(other);
        bind("LDBB100002", "13900000009", other.getIntValue("id"), "2099-12-31");
        // Gives three entries: a full report and a bare scan on this guardian's code, and a full
        // report on the other account's code.
        report(CODE, PLACES[0]);
        report(CODE, null);
        report("LDBB100002", PLACES[1]);

        MainActivity main = loggedInOnMainActivity(GUARDIAN).get();
        click(homePage(main).getView().findViewById(R.id.home_call_back));
        Activity back = startNext(CallPoliceBackActivity.class);
        answered();
        ListView list = back.findViewById(R.id.couple_back_lv);
        // The first view holds only reports with a message on this guardian's children, so it
        // excludes the bare scan and the other account's report, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).containsAll(List.of("联系电话：13700000003", "联系地址：" + PLACES[0][0], "所属宝贝：小明")));

        // The navigation icon switches to all entries, bare scans included, and a second tap
        // switches back to one row.
        click(back, R.id.iv_allview_navigation);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("联系电话：13700000003"));
        assertTrue(row(list, 1).contains("所属宝贝：小明"));
        // The bare scan's row names the child but carries no contact phone.
        assertTrue(row(list, 1).stream().noneMatch(t -> t.startsWith("联系电话")));
        click(back, R.id.iv_allview_navigation);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the only row opens the detail screen with the same child, phone and address.
        list.performItemClick(null, 0, 0);
        Activity detail = startNext(CallPoliceParticularsActivity.class);
        assertTrue(texts(detail).containsAll(List.of("所属宝贝：小明", "联系电话：13700000003", "联系地址：" + PLACES[0][0])));
    }

    @Test
    public void screenClosedBeforeTheAnswerShowsNothing() {
        child(0);
        loggedIn(GUARDIAN, "abc123");
        PopupWindow before = latestPopup();
        ActivityController<CallPoliceBackActivity> back;
        // The screen is built, backed out of and destroyed entirely inside the lock, so its
        // request can only be answered afterwards.
        synchronized (Store.class) { // the server is busy until the user has left the screen
            back = Robolectric.buildActivity(CallPoliceBackActivity.class).setup();
            click(back.get(), R.id.btn_allview_back);
            back.pause().stop().destroy();
        }
        answered();
        PopupWindow shown = latestPopup(); // another screen's may show meanwhile, not the closed one's
        // Passes when no new popup appeared, or when the newest one belongs to a context other
        // than the destroyed screen.
        assertTrue(shown == before || shown.getContentView().getContext() != back.get());
    }
}
