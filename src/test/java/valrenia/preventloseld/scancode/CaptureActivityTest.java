package valrenia.preventloseld.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import valrenia.preventloseld.jsonhttp.JsonCmd;

/** The scanner as its callers start it ("activite"=0, for result): the phone's camera photographs a QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private Activity activity;

    /**
     * The phone's media provider: an app with targetSdkVersion below 30 that passes a file Uri in EXTRA_OUTPUT
     * has it scanned into MediaStore by the platform (Intent.maybeConvertFileToContentUri); this one hands the
     * file Uri back, so the camera writes the picture to that very file.
     */
    public static class MediaProvider extends ContentProvider {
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
            return null;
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

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("activite", 0);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** Answers the camera intent the scanner started: writes a photo of a QR code holding text, or cancels. */
    private void camera(String text) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        if (text == null) {
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap photo = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    private void assertAnswer(int resultCode, String result) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(result, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void clothingCodeAddressesComeBackAsTheirCode() throws Exception {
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
        assertEquals(120, shadowOf(activity).getResultCode());
    }
}
