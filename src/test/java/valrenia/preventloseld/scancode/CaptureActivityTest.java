/*
 * Starts the scanner activity with a fresh intent for each scan. It answers the camera intent the
 * scanner launches with a photo of a generated QR code, or with a cancel, then checks how the
 * activity finishes. Addresses built from the three clothing-code prefixes come back as LDBB codes
 * with RESULT_OK. Any other content comes back as "-1" with RESULT_CANCELED, and leaving the
 * camera comes back as result code 120.
 */
package valrenia.preventloseld.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrenia.preventloseld.jsonhttp.JsonCmd;

/** The scanner as its callers start it ("activite"=0, for result): the phone's camera photographs a QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        installMediaProvider();
    }

    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("activite", 0);
        // Builds and sets up a new scanner on every call, so each scan in a loop checks its own
        // finish and result.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** Answers the camera intent the scanner started: writes a photo of a QR code holding text, or cancels. */
    private void camera(String text) throws Exception {
        // A null text answers the camera with no picture, which is how the leaving case is made.
        answerCameraApp(activity, text == null ? null : qrPicture(text));
    }

    private void assertAnswer(int resultCode, String result) {
        // A scanner that has answered must be finishing and must have set both the result code and
        // the "result" extra.
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(result, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void clothingCodeAddressesComeBackAsTheirCode() throws Exception {
        // Each pair maps a scanned address to the code expected back. The part after the prefix
        // comes back behind LDBB, so the first row gives LDBB100023.
        String[][] forms = {
                {"http://www." + JsonCmd.MLDBBFAMILYCODE + "100023", "LDBB100023"},
                {"http://" + JsonCmd.MLDBBFAMILYCODENew + "A7K2Q9", "LDBBA7K2Q9"},
                {"http://" + JsonCmd.MLDBBFAMILYCODENews + "300145", "LDBB300145"},
        };
        for (String[] form : forms) {
            activity = start();
            camera(form[0]);
            assertAnswer(Activity.RESULT_OK, form[1]);
        }
    }

    @Test
    public void foreignCodeComesBackAsMinusOne() throws Exception {
        activity = start();
        camera("https://shop.example.org/item?id=42");
        assertAnswer(Activity.RESULT_CANCELED, "-1");
    }

    @Test
    public void leavingTheCameraAnswers120() throws Exception {
        activity = start();
        camera(null);
        assertTrue(activity.isFinishing());
        // Only the code is checked here; 120 is what the scanner returns when the camera gives no
        // photo.
        assertEquals(120, shadowOf(activity).getResultCode());
    }
}
