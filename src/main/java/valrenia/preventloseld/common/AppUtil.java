/*
 * Static helpers for preparing pictures and videos: decode an image at a reduced size, read its
 * EXIF rotation and turn it upright, save it as JPEG, and build a video thumbnail with a centered
 * icon. It also has a delayed main-thread toast, partial URL encoding and an int preference write.
 * The methods keep no shared state and can be called in any order.
 */
package valrenia.preventloseld.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片、目录、提示等公共方法
 */
public class AppUtil {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the path is already a directory or was just created; false when it names a
        // file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    // 按比例缩小后读入，用于上传前压缩（长边不超过 1280）
    public static Bitmap compressImage(String path) {
        return decodeSampled(path, 1280, false);
    }

    // 读入用于生成缩略图的小图（短边不小于 200）
    public static Bitmap scanningImage(String path) {
        return decodeSampled(path, 200, true);
    }

    private static Bitmap decodeSampled(String path, int size, boolean shortSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only width and height and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = shortSide ? Math.min(opts.outWidth, opts.outHeight) : Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the power-of-two sample factor while the image would still be too big. With a
        // long side of 4000 and size 1280, 4000 > 1280 gives 2, 2000 > 1280 gives 4, and 1000
        // stops, so the long side ends near 1000 px. With a short side of 3000 and size 200, the
        // halvings checked are 1500, 750, 375 and 187, so it stops at sample 8 and the short side
        // is 375, never under 200.
        while (shortSide ? side / (sample * 2) >= size : side / sample > size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // If the file cannot be decoded, the loop never runs and this returns null.
        return BitmapFactory.decodeFile(path, opts);
    }

    // 以 JPEG（质量 80）保存到文件
    public static boolean saveImageToSDCard(Context context, Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Try-with-resources closes the stream even when compress throws; an IOException on
            // open or close yields false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    // 照片的旋转角度（EXIF）
    public static int readPictureDegree(String path) {
        try {
            // A missing tag counts as normal. Any orientation other than the three rotations,
            // mirrored ones included, gives 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // A null bitmap or a zero angle returns the same object; otherwise a new rotated bitmap is
        // made and the input is left as is.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getVideoThumbnail(Context context, String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    // 把 icon 画在 background 中央（视频缩略图上的播放图标）
    public static Bitmap mergeBitmap(Bitmap background, Bitmap icon) {
        // Copied as a mutable ARGB_8888 bitmap because Canvas draws only on mutable bitmaps, so
        // the background itself is unchanged. A 64x64 icon on a 320x240 background lands at (128,
        // 88).
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(icon, (result.getWidth() - icon.getWidth()) / 2f,
                (result.getHeight() - icon.getHeight()) / 2f, null);
        return result;
    }

    // 在主线程显示提示，delay 毫秒后显示
    public static void toastText(final Context context, final String text, final boolean isShort, long delay) {
        // Posting to the main looper lets any thread call this; even a zero delay runs later, not
        // inline.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        }, delay);
    }

    // 只编码非 ASCII 字符（如中文），其余保持原样，结果仍是可用的 URL
    public static String urlEncodeUTF8(String url) {
        StringBuilder sb = new StringBuilder();
        // Walks by code point so a character outside the basic plane is encoded as one unit. Only
        // code points of 128 and above change: "a 中" becomes "a %E4%B8%AD", and the space is kept.
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            String s = new String(Character.toChars(cp));
            try {
                sb.append(cp < 128 ? s : URLEncoder.encode(s, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            i += s.length();
        }
        return sb.toString();
    }

    public static void writeSharedPreferencesInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
