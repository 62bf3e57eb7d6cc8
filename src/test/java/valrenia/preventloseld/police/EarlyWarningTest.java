/*
 * Robolectric tests of the early-warning tab of MainActivity, where a logged-in guardian fills in
 * the child's details, adds photos and publishes a warning to the stub server. setUp gives the
 * guardian child 0, logs in and switches to the tab. It waits until the name field shows 小明, so
 * each test starts on a loaded form held in the form field. The tests fill fields, accept the time
 * and region pickers, and add photos through the grid's last tile. They then check Store.warnings
 * and Store.files for what was published.
 */
package valrenia.preventloseld.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.police.Steps.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.earlywarning.EarlyWarningActivity;
import valrenia.preventloseld.fragment.EarlyWarningFragment;

/** Job 3: a guardian publishes an early warning for a lost child from the early-warning tab. */
@RunWith(RobolectricTestRunner.class)
public class EarlyWarningTest {
    /**
     * Kept as a controller rather than the activity, so photograph can hand camera results to it
     * and the first test can pause, stop, restart and resume it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the EarlyWarningFragment, taken once in setUp; every field read and write goes
     * through it.
     */
    private View form;

    @Before
    public void setUp() {
        Steps.setUp();
        // child(0) gives the guardian the child named 小明; setUp waits for that name so no test
        // types into a form that is still loading.
        child(0);
        main = loggedInOnMainActivity(GUARDIAN);
        ((RadioGroup) main.get().findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn1);
        form = fragment(main.get(), EarlyWarningFragment.class).getView();
        assertTrue(idleUntil(() -> "小明".equals(text(R.id.baby_name_choose_sp))));
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void fill(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void publishesTheChildWithTwoPhotosThenBackGoesToTheHomeTab() throws Exception {
        ((RadioGroup) form.findViewById(R.id.baby_sex_ragp)).check(R.id.baby_nv);
        // Age, contact phone, place and description are typed; time and region are taken from
        // their pickers accepted with btn_ok without moving them.
        fill(R.id.early_age_et, "5");
        fill(R.id.early_phone_et, "13900000002");
        fill(R.id.early_didian_et, "人民广场地铁站2号口");
        fill(R.id.early_message_et, "穿红色外套");
        click(form.findViewById(R.id.early_time_et));
        tapPopup(R.id.btn_ok);
        click(form.findViewById(R.id.early_address_tv));
        tapPopup(R.id.btn_ok);
        GridView grid = form.findViewById(R.id.gridview_res_baby);
        // Each camera photo adds one tile, and the grid counts photos plus the add tile, so after
        // photo n it holds n + 1.
        for (int photo = 1; photo <= 2; photo++) {
            tapLastItem(grid);
            tapPopup(R.id.btn_photograph);
            photograph(main, null);
            assertEquals(photo + 1, grid.getAdapter().getCount());
        }
        // With two photos the grid is full, so tapping its last tile only shows the limit toast.
        tapLastItem(grid);
        assertEquals("您添加的资源总数已达上限！", latestToast());

        // The success toast is awaited with idleUntil because it comes only once the upload and
        // the server's answer have come back.
        click(form.findViewById(R.id.btn_accomplish));
        assertTrue(idleUntil(() -> "发布成功！".equals(latestToast())));
        JSONObject w = Store.warnings.get(0);
        assertEquals("小明", w.getString("name"));
        // The checked baby_nv button is stored as sex 1, and the time is today in yyyy-MM-dd
        // because the time picker was accepted unchanged.
        assertEquals(1, w.getIntValue("sex"));
        assertEquals(5, w.getIntValue("age"));
        assertEquals(GUARDIAN, w.getString("phone"));
        assertEquals("13900000002", w.getString("contact_phone"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.getString("time"));
        assertEquals(text(R.id.early_address_tv), w.getString("address"));
        assertEquals("人民广场地铁站2号口", w.getString("detailed_address"));
        assertEquals("穿红色外套", w.getString("other"));
        assertEquals(2, w.getJSONArray("pictures").size());
        // Each picture URL's last path segment must name a file the stub Store holds, which shows
        // the photos were uploaded and not only listed.
        for (Object url : w.getJSONArray("pictures")) {
            assertNotNull(Store.files.get(url.toString().substring(url.toString().lastIndexOf('/') + 1)));
        }
        // After success the form resets: age is cleared and the grid is back to its single add
        // tile.
        assertEquals("", text(R.id.early_age_et));
        assertEquals(1, grid.getAdapter().getCount());

        // MainActivity is paused and stopped before the next started screen comes up, as it would
        // be when that screen covers it.
        main.pause().stop();
        Activity published = startNext(EarlyWarningActivity.class);
        // Back finishes the published-warning screen and starts MainActivity; after restart and
        // resume the home page is the visible fragment, not the early-warning tab.
        click(published, R.id.btn_allview_back);
        assertTrue(published.isFinishing());
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        main.restart().resume();
        idleFor(100);
        assertTrue(homePage(main.get()).isVisible());
        assertFalse(fragment(main.get(), EarlyWarningFragment.class).isVisible());
    }

    @Test
    public void aCancelledPhotoAddsNoTileAndAnEmptyFieldGetsItsMessage() throws Exception {
        GridView grid = form.findViewById(R.id.gridview_res_baby);
        // A cancelled camera flow adds no tile, so the grid still holds only its add tile.
        tapLastItem(grid);
        tapPopup(R.id.btn_photograph);
        photographThrough(main, null);
        assertEquals(1, grid.getAdapter().getCount());

        // The region and the description are left empty, so publishing stops on the
        // required-fields popup and no warning is posted.
        fill(R.id.early_age_et, "5");
        fill(R.id.early_phone_et, "13900000002");
        fill(R.id.early_didian_et, "人民广场地铁站2号口");
        click(form.findViewById(R.id.early_time_et));
        tapPopup(R.id.btn_ok);
        click(form.findViewById(R.id.btn_accomplish));
        assertEquals("*标示是必填项,请填写完整", popupMessage());
        assertTrue(Store.warnings.isEmpty());
    }

    @Test
    public void aPhotoThatFailsToUploadGetsItsMessageAndNothingIsPublished() throws Exception {
        fill(R.id.early_age_et, "5");
        fill(R.id.early_phone_et, "13900000002");
        fill(R.id.early_didian_et, "人民广场地铁站2号口");
        click(form.findViewById(R.id.early_time_et));
        tapPopup(R.id.btn_ok);
        click(form.findViewById(R.id.early_address_tv));
        tapPopup(R.id.btn_ok);
        tapLastItem(form.findViewById(R.id.gridview_res_baby));
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(main, png(Color.GREEN));
        // The form is complete with one green gallery photo; removing the cache folder makes its
        // upload fail.
        cacheAway(true);
        click(form.findViewById(R.id.btn_accomplish));
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        // On the failure the latest dialog is no longer showing, and no warning reaches the
        // server.
        assertFalse(latestDialog().isShowing());
        assertTrue(Store.warnings.isEmpty());
    }
}
