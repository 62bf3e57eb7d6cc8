/*
 * Takes one photo with the system camera into a fixed cache file, decodes a QR code from it with
 * ZXing, and finishes with a result for the caller. Control runs from onCreate to takePicture,
 * then to the camera, then to onActivityResult and decode. A failed decode goes back to
 * takePicture, so the activity stays open until a code is decoded or the camera returns a non-OK
 * result. mFile is the shared state: every onCreate rebuilds it from the same path, so a recreated
 * activity still finds the photo the camera wrote.
 */
package valrenia.preventloseld.scancode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.ParseUrl;

/**
 * 扫码：用系统相机拍一张二维码照片，识别后返回码值。
 * 本系统的码：RESULT_OK，result = "LDBB"+码；其他二维码：RESULT_CANCELED，result = "-1"；用户离开：120。
 */
public class CaptureActivity extends Activity {
    private static final int TAKE_PICTURE = 1;
    /** 用户离开扫描 */
    public static final int RESULT_LEAVE = 120;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFile = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)
                + File.separator + "cache" + File.separator + "scan.jpg");
        // Launch the camera only on a fresh start; after recreation the camera request is already
        // pending, and its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        mFile.getParentFile().mkdirs();
        // Deleting the old photo first means that if the camera writes no new file, decode fails
        // instead of reading the previous scan.
        mFile.delete();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        startActivityForResult(camera, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any camera outcome other than OK, including cancel, goes through onBackPressed and is
        // reported as RESULT_LEAVE.
        if (resultCode != RESULT_OK) {
            onBackPressed();
            return;
        }
        String text = decode(mFile.getPath());
        // The photo is deleted right after decoding, whether or not a code was found.
        mFile.delete();
        if (text == null) {
            Toast.makeText(this, "未识别到二维码，请重新拍摄", Toast.LENGTH_SHORT).show();
            takePicture();
            return;
        }
        ParseUrl parseUrl = new ParseUrl(text);
        if (parseUrl.isLDCode()) {
            setResult(RESULT_OK, new Intent().putExtra("result", parseUrl.getCodeType() + parseUrl.getCode()));
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("result", "-1"));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_LEAVE, new Intent());
        finish();
    }

    /** 读出照片里二维码的内容，没有二维码时返回 null */
    private static String decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        // Halve the decode size until the longer side is at most 2048. For example, 4000x3000
        // gives 4000/1 > 2048, then 4000/2 = 2000, so inSampleSize is 2 and the bitmap is
        // 2000x1500. If the bounds pass failed, outWidth and outHeight are -1, the loop does not
        // run, and the next decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 2048) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Recycle the bitmap once the pixels are copied, since only the int array is used from
        // here on.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
