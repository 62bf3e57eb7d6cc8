/*
 * Checks the guards around the children jobs. These are the form's required fields and
 * future-birthday refusal, the server's refusal of a duplicate name, the list's empty hint and
 * empty delete choice, a failed payment, a missing price plan, a cancelled camera, and a failed
 * upload followed by a retry. Each test starts from the logged-in account that ChildScreens.phone
 * sets up. Most end by asserting that the Store's wards are unchanged, so a rule letting data
 * through would show up as an extra or altered ward. Some screens get hand-built intents carrying
 * the extras ("babyl", "baby") a list would otherwise pass.
 */
package valrenia.preventloseld.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.baby.BabyListActivity;
import valrenia.preventloseld.baby.BabyMessageActivity;
import valrenia.preventloseld.baby.BabyModificationActivity;
import valrenia.preventloseld.baby.BabyNewMessageActivity;
import valrenia.preventloseld.baby.SucceedActCodeActivity;
import valrenia.preventloseld.parpayment.PaymentInfoesBabyActivity;
import valrenia.preventloseld.resbean.WardsMseeage;

/** The rules the children jobs rest on: required fields, birthdays, unique names, the delete choice, a failed payment or upload. */
@RunWith(RobolectricTestRunner.class)
public class ChildRulesTest extends ChildScreens {

    /**
     * The name alone cannot be submitted, a birthday after today is refused and leaves the field
     * empty, and today is accepted.
     */
    @Test
    public void childFormNeedsNameAndAPastBirthday() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // On the last day of a year tomorrow's year is next year, which would need year wheel
        // index 101. The test is skipped then.
        assumeTrue(tomorrow.getYear() == LocalDate.now().getYear());
        Activity form = start(BabyNewMessageActivity.class);
        type(form, R.id.baby_name_et, "小明");
        click(form, R.id.btn_accomplish);
        assertEquals("您还未填完的信息！", latestToast());
        birthday(form, tomorrow);
        assertEquals("不能超过当前日期!", popupMessage());
        assertEquals("", text(form, R.id.baby_brither_et));
        birthday(form, LocalDate.now());
        assertEquals(LocalDate.now().toString(), text(form, R.id.baby_brither_et));
        type(form, R.id.baby_name_et, "");
        // The toast record is cleared so the second assertion sees a new toast rather than the
        // first one.
        ShadowToast.reset();
        click(form, R.id.btn_accomplish);
        assertEquals("您还未填完的信息！", latestToast());
        idleFor(300);
        assertFalse(form.isFinishing());
        assertTrue(stored().isEmpty());
    }

    /** The server refuses a name another of the account's children has (added meanwhile from another phone). */
    @Test
    public void nameTakenMeanwhileGets309ForAddAndEdit() throws Exception {
        seed("小明", 0, "");
        Activity form = start(BabyNewMessageActivity.class);
        type(form, R.id.baby_name_et, "小明");
        birthday(form, LocalDate.now().minusYears(3));
        click(form, R.id.btn_accomplish);
        assertTrue(idleUntil(() -> "宝贝昵称已存在".equals(popupMessage())));
        assertFalse(form.isFinishing());
        assertEquals(1, stored().size());

        // 小红 is seeded on the server and turned into the form's WardsMseeage through fastjson, so
        // the edit has a real id.
        WardsMseeage red = JSON.parseObject(seed("小红", 1, "").toJSONString(), WardsMseeage.class);
        Bundle seen = new Bundle();
        // The form's own list holds only 小红. The clash with 小明 can then only be found by the
        // server, as when another phone added it.
        seen.putSerializable("babylist", new ArrayList<>(Collections.singletonList(red)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyModificationActivity.class)
                .putExtra("babyl", seen).putExtra("baby", red);
        Activity edit = start(BabyModificationActivity.class, intent);
        type(edit, R.id.baby_name_et, "小明");
        click(edit, R.id.btn_accomplish);
        assertTrue(idleUntil(() -> "宝贝昵称已存在".equals(popupMessage())));
        assertFalse(edit.isFinishing());
        // 小红 is still at index 1 under her old name, so the refused edit changed nothing.
        assertEquals("小红", stored().getJSONObject(1).getString("name"));
    }

    /**
     * With no children the list shows its hint. In delete mode, deleting with nothing chosen asks
     * for a choice and deletes nothing.
     */
    @Test
    public void emptyListShowsItsHintAndDeleteNeedsAChoice() throws Exception {
        Activity empty = start(BabyListActivity.class);
        assertTrue(idleUntil(() -> empty.findViewById(R.id.title_hint).getVisibility() == View.VISIBLE));

        seed("小明", 0, "");
        Activity list = start(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        click(list, R.id.iv_allview_navigation);
        click(list, R.id.del_list_btn);
        assertEquals("请选中需要删除的宝贝", popupMessage());
        idleFor(300);
        assertEquals(1, stored().size());
    }

    /** A UnionPay payment the channel reports as failed says so and opens no success page (nothing is granted). */
    @Test
    public void failedUnionPayPaymentForAPaidAddSaysItFailed() throws Exception {
        // Builds by hand the "baby" bundle the payment screen reads for a paid add. It has empty
        // media lists, plan time_id 1, price 10.0 and the UnionPay channel upacp.
        Bundle b = new Bundle();
        b.putSerializable("pictures", new ArrayList<String>());
        b.putSerializable("videos", new ArrayList<String>());
        b.putString("method", "add_ward");
        b.putString("phone", ME);
        b.putString("name", "小明");
        b.putString("birthday", "2020-01-01");
        for (String k : new String[]{"blood_group", "allergies", "food_taboos"}) {
            b.putString(k, "");
        }
        b.putInt("time_id", 1);
        b.putFloat("pay", 10.0f);
        b.putString("mChannel", "upacp");
        // The payment activity answers "fail" for this test, in place of its default unpaid
        // answer.
        PaymentActivity.setNextResult("fail");
        Activity payment = start(PaymentInfoesBabyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentInfoesBabyActivity.class).putExtra("baby", b));
        String[] shown = pay(payment);
        assertEquals("upacp", JSON.parseObject(shown[0]).getString("channel"));
        assertEquals("支付结果：\n支付失败!", shown[1]);
        // Every activity started so far is checked, so a success page opened at any point would
        // fail the test.
        for (Intent i; (i = nextIntent()) != null; ) {
            assertFalse(i.toString(), String.valueOf(i.getComponent()).contains(SucceedActCodeActivity.class.getSimpleName()));
        }
        assertTrue(stored().isEmpty());
    }

    /** A photo the paid add cannot upload: it says so; the next tap goes on to the payment. */
    @Test
    public void paidAddSaysAFailedUploadAndGoesOnWhenTriedAgain() throws Exception {
        Activity form = start(BabyMessageActivity.class);
        // The form's startup requests, among them the price plan, must be answered before it is
        // filled.
        assertTrue(answeredAll());
        type(form, R.id.baby_name_et, "小明");
        birthday(form, LocalDate.now().minusYears(3));
        addPhoto(form, R.id.btn_open_local_pic);
        pickFromGallery(form, Color.RED);
        failedUploadThenAgain(form);
        Bundle order = startedIntent(PaymentInfoesBabyActivity.class).getBundleExtra("baby");
        // The retried submit carried the one picked picture on to the payment screen's order.
        assertEquals(1, ((List<?>) order.getSerializable("pictures")).size());
    }

    /** With no price plan from the server the paid-add form opens, and its submit says so. */
    @Test
    public void paidAddWithoutAPricePlanSaysSo() throws Exception {
        // Emptying the Store's prices gives the form no plan, so its submit shows the network
        // popup and starts no payment.
        Store.data.getJSONArray("prices").clear();
        Activity form = start(BabyMessageActivity.class);
        assertTrue(answeredAll());
        type(form, R.id.baby_name_et, "小明");
        birthday(form, LocalDate.now().minusYears(3));
        click(form, R.id.btn_accomplish);
        assertEquals("网络异常，请重试", popupMessage());
        assertNull(nextIntent());
    }

    /** The camera screen closed without an answer (as the system closes a screen that set none) leaves the form as it was. */
    @Test
    public void cameraScreenClosedWithoutAnAnswerLeavesThePaidAddForm() {
        Activity form = start(BabyMessageActivity.class);
        addPhoto(form, R.id.btn_photograph);
        // RESULT_CANCELED with no data, as the system returns for a screen that set no result.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Only the add cell remains: no photo was added from the empty answer.
        assertEquals(1, ((AdapterView<?>) form.findViewById(R.id.gridview_res_baby)).getAdapter().getCount());
    }

    /** A photo the child's form cannot upload: it says so; the next tap adds the child. */
    @Test
    public void addChildSaysAFailedUploadAndAddsItWhenTriedAgain() throws Exception {
        Bundle none = new Bundle();
        // An empty babylist gives the add form no local names to compare, so 小刚 passes straight to
        // upload and save.
        none.putSerializable("babylist", new ArrayList<WardsMseeage>());
        Activity add = start(BabyModificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BabyModificationActivity.class).putExtra("babyl", none));
        type(add, R.id.baby_name_et, "小刚");
        birthday(add, LocalDate.now().minusYears(3));
        addPhoto(add, R.id.btn_open_local_pic);
        pickFromGallery(add, Color.BLUE);
        failedUploadThenAgain(add);
        // The second tap, after the cache is back, saves the child and closes the form.
        assertTrue(idleUntil(add::isFinishing));
        assertEquals(Color.BLUE, colourOf(stored("小刚").getJSONArray("pictures").getString(0)));
    }
}
