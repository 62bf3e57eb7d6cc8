/*
 * Opens the feedback screen as the More tab does: it clicks the tab's button on the started app
 * and builds the activity from the intent that click records. Text is typed in, and pictures come
 * from the camera or gallery through the picture grid and the shared answer helpers. Sending must
 * upload each picture and post the text, phone and picture URLs, which the tests read back from
 * Store.feedback. Empty text and a fourth picture are refused.
 */
package valrenia.preventloseld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.settings.Steps.*;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.user_act.FeedbackActivity;

/** 意见反馈, opened from the "更多" tab after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private ActivityController<FeedbackActivity> feedback;

    @Before
    public void setUp() {
        Steps.setUp();
        click(settings(startApp().get()).getView().findViewById(R.id.btn_feedback));
        // The click only records an intent, so the screen is built from that same intent and gets
        // any extras the tab put on it.
        Intent i = nextIntent();
        assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
        feedback = Robolectric.buildActivity(FeedbackActivity.class, i).setup();
    }

    /** Taps the "+" cell (the last) and picks how to add a picture. */
    private void tapAdd(int how) {
        // The grid's last cell is the add cell, and tapping it opens the popup that offers camera
        // or gallery.
        tapLastItem(feedback.get().findViewById(R.id.feed_back_image_gv));
        tapPopup(how);
    }

    /**
     * The count includes the add cell, so n pictures give n + 1 cells; two pictures give 3.
     */
    private int cells() {
        return ((GridView) feedback.get().findViewById(R.id.feed_back_image_gv)).getAdapter().getCount();
    }

    @Test
    public void textAndPicturesAreUploadedThenSent() throws Exception {
        type(feedback.get(), R.id.feed_back_et, "扫码后页面打不开");
        tapAdd(R.id.btn_photograph);
        answerPicture(feedback, 50, 40);
        tapAdd(R.id.btn_open_local_pic);
        answerPicture(feedback, 30, 30);
        assertEquals(3, cells());

        click(feedback.get(), R.id.btn_feed_back);
        // Sending runs asynchronously, so the test waits for the screen to finish before it reads
        // the toast and the stored feedback.
        assertTrue(idleUntil(() -> feedback.get().isFinishing()));
        assertEquals("提交成功", latestToast());
        JSONObject sent = Store.feedback.get(0);
        assertEquals(PHONE, sent.getString("phone"));
        assertEquals("扫码后页面打不开", sent.getString("text"));
        assertEquals(2, sent.getJSONArray("pictures").size());
        // Each picture URL must end in the name of a file the upload put into Store.files.
        for (Object url : sent.getJSONArray("pictures")) {
            String u = (String) url;
            assertTrue(u, Store.files.containsKey(u.substring(u.lastIndexOf('/') + 1)));
        }
    }

    @Test
    public void emptyTextIsRefused() {
        click(feedback.get(), R.id.btn_feed_back);
        // A short idle lets any toast or request happen before the checks.
        idleFor(300);
        assertEquals("请填写您的宝贵意见", latestToast());
        assertFalse(feedback.get().isFinishing());
        assertTrue(Store.feedback.isEmpty());
    }

    @Test
    public void aFourthPictureIsRefused() throws Exception {
        // Three pictures fill the grid to 4 cells: three pictures plus the add cell.
        for (int n = 0; n < 3; n++) {
            tapAdd(R.id.btn_open_local_pic);
            answerPicture(feedback, 20, 20);
        }
        assertEquals(4, cells());
        tapAdd(R.id.btn_open_local_pic);
        idleFor(100);
        assertEquals(feedback.get().getString(R.string.res_count_max), latestToast());
        // Drains every intent started for a result; any left must carry a negative request code,
        // so the refused tap started no picker.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(feedback.get()).getNextStartedActivityForResult()) != null; ) {
            assertTrue(i.toString(), i.requestCode < 0);
        }
        assertEquals(4, cells());
    }
}
