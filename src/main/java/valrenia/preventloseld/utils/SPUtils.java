/*
 * Saves every value as a string in share_data using String.valueOf, so 5 becomes "5" and null
 * becomes "null"; apply writes in the background.
 */
package valrenia.preventloseld.utils;

import android.content.Context;

/**
 * 本地键值存储，与 JdcodeApp.getValue/setValue 共用同一个文件
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, String.valueOf(object)).apply();
    }
}
