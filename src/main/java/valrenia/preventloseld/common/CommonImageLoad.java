/*
 * Loads network images into ImageViews through one shared Volley queue and ImageLoader, backed by
 * an in-memory LruCache and PNG files under JdcodeApp.localPath named by an MD5 of the image
 * address. loadImage lazily builds the shared objects, then gives Volley a listener that sets the
 * bitmap or a fallback drawable. Lookups check memory, then disk, and downloaded bitmaps go to
 * both.
 */
package valrenia.preventloseld.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.zxing.DecodeHintType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;

/**
 * 图片下载通用类
 * 
 */
public class CommonImageLoad {

	/** 通过Volley生成 */
	private static RequestQueue mQueue = null;
	private static ImageLoader mImageLoader = null;

	private static String fileName;

	private static String localPath;

	/** 加载失败时显示的图标 */
	private static Drawable mFailImage = null;

	/**
	 * 生成RequestQueue和ImageLoader
	 * 
	 * @param context
	 */
	private static void initLoad(Context context) {
		// Each shared object is created only on the first call; later calls with another context
		// keep the first queue, loader and drawable.
		if (null == mQueue) {
			mQueue = Volley
					.newRequestQueue((JdcodeApp) context.getApplicationContext());
		}
		if (null == mImageLoader) {
			mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		}
		if (null == mFailImage) {
			mFailImage = context.getResources().getDrawable(R.drawable.fail_image);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void loadImage(Context context, String url,
			ImageView imageView) {

		initLoad(context);
		String oldurl1 = "";
		// Only network addresses are UTF-8 encoded and used; any other input leaves the request
		// key as an empty string.
		if (URLUtil.isNetworkUrl(url)) {
			String oldurl = url;
			oldurl1 = AppUtil.urlEncodeUTF8(oldurl);

		}
		Log.e("CommonImageLoad-url", oldurl1);
		fileName = MD5EncryptString.MD5Encrypt(oldurl1) + ".png";
		Log.e("CommonImageLoad-filenam", fileName);
		if (null == mImageLoader) {
			mImageLoader = new ImageLoader(JdcodeApp.mGlobalQueue, new BitmapCache());
		}
		// Volley first asks BitmapCache.getBitmap for this key, so a memory or disk hit skips the
		// network request.
		mImageLoader.get(oldurl1, new MyImageListener(imageView, mFailImage));
	}

	/**
	 * 
	 * @param bmp
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static boolean saveImageToGallery(Bitmap bmp, String path,
			String fileName) {
		boolean isSave = false;
		// 首先保存图片
		File appDir = new File(path);
		// Proceeds only if the folder exists or could be created; otherwise it returns false
		// without writing.
		if (appDir.exists() || appDir.mkdirs()) {

			File file = new File(appDir, fileName);
			Log.e("filegetpath---------", file.getPath());

			try {
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				// Set only after the stream is flushed and closed, so true means the whole file
				// was written.
				isSave = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return isSave;
	}

	/**
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getImage(String path) {
		Bitmap bitmap = null;
		if (path == null || TextUtils.isEmpty(path)) {
			return null;
		} else {
			// 二维码的图片大小
			int QR_HEIGHT = 200;

			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

			BitmapFactory.Options option = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size can be chosen before
			// any pixels are decoded.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, option);
			option.inJustDecodeBounds = false;
			// Integer ratio of the image height to 200 pixels, at least 1: a 1000 px tall image
			// gives 5, and a 150 px one gives 0, which becomes 1. BitmapFactory may round this
			// down to a power of two.
			int scale = (int) (option.outHeight / (float) QR_HEIGHT);
			if (scale <= 0) {
				scale = 1;
			}
			option.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(path, option);
		}

		return bitmap;
	}

	private static class MyImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;
		private Drawable failImage;

		public MyImageListener(ImageView imageView, Drawable failImage) {
			this.imageView = imageView;
			this.failImage = failImage;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			if (null != failImage) {
				imageView.setImageDrawable(failImage);
			}
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Volley may call this immediately with no bitmap while the download is pending, so a
			// null bitmap leaves the view unchanged.
			if (null != response.getBitmap()) {
				imageView.setImageBitmap(response.getBitmap());
			}
		}
	}

	private static class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// 100 MB, counted in bytes because sizeOf below returns byte counts; a 200x200
			// ARGB_8888 bitmap weighs 800 * 200 = 160,000.
			int maxSize = 100 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			// A disk hit is returned but not put back in memory, so each later lookup of that key
			// reads the file again.
			Bitmap bmpBitmap = mCache.get(url);
			if (bmpBitmap == null) {
				File dir = new File(JdcodeApp.localPath);
				boolean dirExists = true;
				if (!dir.isDirectory()) {
					dirExists = dir.mkdirs();
				}
				if (dirExists) {

					bmpBitmap = getImage(JdcodeApp.localPath  + File.separator + fileNameOf(url));
				} else {
					bmpBitmap = null;
				}
			}

			return bmpBitmap;

		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			if (null != bitmap && null != JdcodeApp.localPath) {
				saveImageToGallery(bitmap, JdcodeApp.localPath,
						fileNameOf(url));
			}
			Log.e("+++commom保存bitmap到本地+", JdcodeApp.localPath+ fileNameOf(url));
			mCache.put(url, bitmap);

		}

		/**
		 * 缓存键是 "#W宽#H高#S缩放" 加图片地址；本地文件名按地址本身取（同 loadImage 的 fileName），
		 * 不读共享的 fileName，几张图同时下载时各存各的文件
		 */
		private static String fileNameOf(String key) {
			return MD5EncryptString.MD5Encrypt(key.replaceFirst("^#W\\d+#H\\d+#S\\d+", "")) + ".png";
		}

	}

}
