/*
 * Robolectric tests of the finder's path and the server rules behind it: a child's QR code is
 * scanned in MeCallPoliceActivity, and place, message and a verified phone are left in
 * CallPoliceLeaveMessageActivity. Photos are then added in CallPoliceActivity, and the child's
 * details are shown in CallBabyMessageActivity. Each screen is built from the intent the previous
 * one started, and answered() lets pending server answers arrive before the next step. The scan
 * already creates a report in the stub Store that later steps fill in, so tests read it as
 * Store.reports.get(0).
 */
package valrenia.preventloseld.police;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.police.Steps.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.user_act.UseCameraActivity;

/** Job 1: a finder reports a found child (settings "我要报警"), and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Steps.PhoneGeocoder.class)
public class FinderReportTest {
    /**
     * Phone typed on the leave-message screen; the report's phone field must hold this number only
     * once its sms code is verified.
     */
    private static final String TYPED_PHONE = "13700000003";

    @Before
    public void setUp() {
        Steps.setUp();
    }

    /** MeCallPoliceActivity as SettingFragment starts it: it opens the scanner at once. */
    private static ActivityController<MeCallPoliceActivity> meCall() {
        // setup() runs create, start and resume, so the scanner request is already started when
        // the controller is returned.
        return Robolectric.buildActivity(MeCallPoliceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeCallPoliceActivity.class)).setup();
    }

    /** Scans CODE and goes on to leave a message. */
    private static CallPoliceLeaveMessageActivity scanned(ActivityController<MeCallPoliceActivity> me) throws Exception {
        // The scanner gets a QR image of CODE; after the server answers, the title button opens
        // the leave-message screen.
        photograph(me, qrOf(CODE));
        answered();
        click(me.get(), R.id.call_police_title_btn);
        return startNext(CallPoliceLeaveMessageActivity.class);
    }

    private static void getSmsCode(Activity leave, String phone) {
        // Types the phone and asks for a code; the stub server keeps the code it sends in
        // Store.smsCodes under that phone, where the tests read it.
        type(leave, R.id.et_phone_number, phone);
        click(leave, R.id.verify_code_btn);
        answered();
    }

    @Test
    public void finderScansLeavesPlaceMessagePhoneAndThreePhotosThenSeesTheOpenDetails() throws Exception {
        // Child 0 is the ward behind CODE, and at(PLACES[0]) places the phone before the scan so
        // the report gets a starting location.
        JSONObject ward = child(0);
        at(PLACES[0]);
        MainActivity main = loggedInOnMainActivity(FINDER).get();
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        // The finder reaches the scanner through the settings tab's 我要报警 entry; the started intent
        // is rebuilt into a controller so camera results can be delivered.
        click(fragment(main, SettingFragment.class).getView().findViewById(R.id.mecallPolic_tv));
        ActivityController<MeCallPoliceActivity> me = Robolectric.buildActivity(MeCallPoliceActivity.class, nextIntent()).setup();

        CallPoliceLeaveMessageActivity leave = scanned(me);
        // The report exists right after the scan, before anything is typed.
        assertEquals(1, Store.reports.size());
        // Searching 漕溪北路 and pressing geocode replaces the location; the geocoder is shadowed by
        // Steps.PhoneGeocoder, and its latitude 31.188 is what the report keeps.
        type(leave, R.id.search_adress_et, "漕溪北路");
        click(leave, R.id.geocode);
        ((RadioGroup) leave.findViewById(R.id.baby_injured)).check(R.id.baby_injured_yes);
        type(leave, R.id.leave_message_et, "孩子在地铁站等家人");
        getSmsCode(leave, TYPED_PHONE);
        type(leave, R.id.et_verification_code, Store.smsCodes.get(TYPED_PHONE));
        click(leave, R.id.submit_message_call_btn);
        answered();
        // With the correct code the screen finishes, and the report holds the code, ward id, typed
        // phone, message, injured flag 1 and the searched place.
        assertTrue(leave.isFinishing());
        JSONObject report = Store.reports.get(0);
        assertEquals(CODE, report.getString("code"));
        assertEquals(String.valueOf(ward.get("id")), report.getString("ward_id"));
        assertEquals(TYPED_PHONE, report.getString("phone"));
        assertEquals("孩子在地铁站等家人", report.getString("message"));
        assertEquals(1, report.getIntValue("injured"));
        assertEquals("漕溪北路", report.getString("location"));
        assertEquals(31.188, report.getDoubleValue("latitude"), 1e-6);

        ActivityController<CallPoliceActivity> pol = Robolectric.buildActivity(CallPoliceActivity.class, nextIntent()).setup();
        GridView grid = pol.get().findViewById(R.id.gridview_res);
        // The first photo is asked for through the add icon and later ones through the grid's last
        // tile, so after photo n the grid holds n + 1 tiles.
        click(pol.get(), R.id.add_call_pictrue_iv);
        for (int photo = 1; photo <= 3; photo++) {
            tapPopup(R.id.btn_photograph);
            photograph(pol, null);
            assertEquals(photo + 1, grid.getAdapter().getCount());
            tapLastItem(grid);
        }
        // After three photos the popup still opens, but the camera choice only toasts
        // res_count_max; any waiting started-for-result intent is not the camera screen.
        tapPopup(R.id.btn_photograph);
        idleFor(50);
        assertEquals(pol.get().getString(R.string.res_count_max), latestToast());
        IntentForResult asked = shadowOf(pol.get()).getNextStartedActivityForResult();
        assertTrue(asked == null || !asked.intent.getComponent().getClassName().equals(UseCameraActivity.class.getName()));
        type(pol.get(), R.id.leave_message_et, "照片是在站台拍的");
        // Next uploads the three photos with their message, and the screen finishes only after the
        // upload.
        click(pol.get(), R.id.add_picture_next_btn);
        assertTrue(idleUntil(() -> pol.get().isFinishing()));
        List<String> pictures = report.getJSONArray("pictures").toJavaList(String.class);
        assertEquals(3, pictures.size());
        for (String url : pictures) {
            assertNotNull(Store.files.get(url.substring(url.lastIndexOf('/') + 1)));
        }
        assertEquals("照片是在站台拍的", report.getString("pictures_message"));

        // Because this ward's details are open, the screen shows the thank-you popup, the
        // open-details view and the birthday, blood group, allergy and taboo values.
        Activity baby = startNext(CallBabyMessageActivity.class);
        answered();
        assertTrue(popupMessage().startsWith("感谢您的爱心行动"));
        assertEquals(View.VISIBLE, baby.findViewById(R.id.yes_open_baby_message).getVisibility());
        assertTrue(texts(baby).containsAll(List.of("2019-05-01", "A型", "青霉素", "花生")));
        // The ward's first picture is cached in JdcodeApp.localPath under
        // MD5EncryptString.MD5Encrypt of its UTF-8-encoded http URL plus .png; it must match
        // xiaoming.png byte for byte.
        String url = AppUtil.urlEncodeUTF8("http://" + ward.getJSONArray("pictures").getString(0));
        File photo = new File(JdcodeApp.localPath, MD5EncryptString.MD5Encrypt(url) + ".png");
        assertTrue(idleUntil(photo::exists));
        assertArrayEquals(Store.files.get("xiaoming.png"), Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void foreignAndUnusableCodesGetTheirMessageAndOneScannerAgain() throws Exception {
        // LDBB100003 is bound to the guardian's child with a past date, and the server answers it
        // with the expired-code message.
        bind("LDBB100003", GUARDIAN, child(0).getIntValue("id"), "2020-01-01");
        ActivityController<MeCallPoliceActivity> me = meCall();
        String[][] cases = {{"LDBB100009", "码值不属于该系统"}, {"LDBB100002", "码值未激活"}, {"LDBB100003", "码值已过有效期"}};
        // Each refused code gets the server's message in a popup, and btn_positive dismisses it so
        // the same scanner scans again.
        for (String[] c : cases) {
            photograph(me, qrOf(c[0]));
            answered();
            assertEquals(c[1], popupMessage());
            tapPopup(R.id.btn_positive);
        }
        // A plain web URL that is not one of these codes is refused in the app with a toast.
        photograph(me, "https://shop.example.org/item?id=42");
        assertEquals("码值不属于本系统", latestToast());
        // After all the refusals exactly one scanner request is waiting and no report was created,
        // while the scanner screen stays open.
        assertNotNull(shadowOf(me.get()).getNextStartedActivityForResult());
        assertNull(shadowOf(me.get()).getNextStartedActivityForResult());
        assertTrue(Store.reports.isEmpty());
        assertFalse(me.get().isFinishing());
    }

    @Test
    public void phoneMustBeGivenAndSmsCodeMatchThenTheReportGoesWithoutPhotos() throws Exception {
        child(0);
        at(PLACES[0]);
        CallPoliceLeaveMessageActivity leave = scanned(meCall());
        // With no phone typed, the code button shows a popup asking for one.
        click(leave, R.id.verify_code_btn);
        assertEquals("请输入手机号码", popupMessage());
        tapPopup(R.id.btn_positive);
        getSmsCode(leave, TYPED_PHONE);
        String sent = Store.smsCodes.get(TYPED_PHONE);
        // The typed code always differs from the one sent: 654321 if the stub sent 123456, else
        // 123456.
        type(leave, R.id.et_verification_code, sent.equals("123456") ? "654321" : "123456");
        click(leave, R.id.submit_message_call_btn);
        answered();
        // The wrong code leaves the report's phone empty.
        assertEquals("验证码有误或已过期，请重新获取验证码", popupMessage());
        tapPopup(R.id.btn_positive);
        assertEquals("", Store.reports.get(0).getString("phone"));
        JSONObject scan = Store.reports.get(0); // the server wants the code too, not only the app
        // The request carries code, baojing_id and phone but no sms code, and gets errorCode 202.
        assertEquals(202, api("method", "leave_message", "code", scan.getString("code"), "baojing_id", scan.getString("id"),
                "phone", TYPED_PHONE).getIntValue("errorCode"));

        // The code that was sent lets the message go; with no geocode search the location is
        // PLACES[0]'s place and injured stays 0.
        type(leave, R.id.et_verification_code, sent);
        click(leave, R.id.submit_message_call_btn);
        answered();
        JSONObject report = Store.reports.get(0);
        assertEquals(TYPED_PHONE, report.getString("phone"));
        assertEquals(PLACES[0][0], report.getString("location"));
        assertEquals(0, report.getIntValue("injured"));

        Activity pol = startNext(CallPoliceActivity.class);
        // Next with no photos asks whether to upload some; the negative button sends the report
        // with an empty pictures array and opens the details screen.
        click(pol, R.id.add_picture_next_btn);
        assertEquals("是否上传宝贝照片\n让家长多份安心", popupMessage());
        tapPopup(R.id.btn_negative);
        answered();
        assertTrue(report.getJSONArray("pictures").isEmpty());
        startNext(CallBabyMessageActivity.class);
    }

    @Test
    public void detailsTheGuardiansKeepSecretStayHidden() throws Exception {
        // Child 1's details are confidential: get_lost_ward answers confidential_status 1 with
        // empty strings for the private fields and pictures.
        child(1);
        JSONObject answer = api("method", "get_lost_ward", "code", CODE);
        assertEquals(1, answer.getIntValue("confidential_status"));
        for (String k : new String[]{"birthday", "blood_group", "allergies", "food_taboos", "pictures"}) {
            assertEquals("", answer.getString(k));
        }
        Bundle call = new Bundle();
        call.putString("code", CODE);
        // The details screen is started directly with the code in a "call" bundle; it keeps the
        // open-details view INVISIBLE and the private fields and photo grid empty.
        Activity baby = start(CallBabyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallBabyMessageActivity.class).putExtra("call", call));
        answered();
        assertTrue(popupMessage().startsWith("感谢您的爱心行动"));
        assertEquals(View.INVISIBLE, baby.findViewById(R.id.yes_open_baby_message).getVisibility());
        for (int id : new int[]{R.id.date_of_birth, R.id.blood_group, R.id.irritability_back, R.id.taboo_food}) {
            assertEquals("", ((TextView) baby.findViewById(id)).getText().toString());
        }
        assertEquals(0, ((GridView) baby.findViewById(R.id.gridview_res_baby)).getCount());
    }

    @Test
    public void aPhotoThatFailsToUploadGetsItsMessageAndGoesOnTheNextTap() throws Exception {
        child(0);
        // The baojing_id comes from a scan_lost_code request sent directly, and the photo screen
        // is started with it, CODE and FINDER as extras.
        String id = api("method", "scan_lost_code", "phone", FINDER, "code", CODE).getString("baojing_id");
        ActivityController<CallPoliceActivity> pol = Robolectric.buildActivity(CallPoliceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallPoliceActivity.class).putExtra("code", CODE)
                        .putExtra("phone", FINDER).putExtra("baojing_id", id)).setup();
        click(pol.get(), R.id.add_call_pictrue_iv);
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(pol, png(Color.GREEN));
        // With the cache folder away, Next toasts the upload failure and the screen stays open;
        // with it back, the next tap uploads the one photo and finishes.
        cacheAway(true);
        click(pol.get(), R.id.add_picture_next_btn);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        assertFalse(pol.get().isFinishing());

        cacheAway(false);
        click(pol.get(), R.id.add_picture_next_btn);
        assertTrue(idleUntil(() -> pol.get().isFinishing()));
        assertEquals(1, Store.reports.get(0).getJSONArray("pictures").size());
    }
}
