/*
 * Runs once when the process starts and fills public static fields that the rest of the app reads:
 * a Volley request queue, the image cache directory path, and a Universal Image Loader with memory
 * and disk caching. It also wraps a single SharedPreferences file with string and boolean getters
 * and setters. The static fields stay null until onCreate has run.
 */
package valrenia.preventloseld.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.SPUtils;

/**
 * 应用入口：全局请求队列、图片缓存目录、图片加载器和本地存储的键值
 */
public class JdcodeApp extends Application {
    public static RequestQueue mGlobalQueue;
    // 图片缓存目录（文件名为 MD5(url).png）
    public static String localPath;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened first so the preference getters and setters work once onCreate returns.
        sp = getSharedPreferences(SPUtils.FILE_NAME, MODE_PRIVATE);
        mGlobalQueue = Volley.newRequestQueue(this);
        File dir = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name) + File.separator + "image");
        // The result is ignored; when the directory already exists nothing changes and localPath
        // still points at it.
        dir.mkdirs();
        localPath = dir.getAbsolutePath();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        // Registers the options as defaults, so display calls that pass no options still cache in
        // memory and on disk.
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    public String getValue(String key) {
        // An unset key yields an empty string, never null.
        return sp.getString(key, "");
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    // 未设置过时为 true（首次进入显示引导）
    public boolean getGuidBoolean(String key) {
        return sp.getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
