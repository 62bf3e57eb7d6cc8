/*
 * Small checks for push tags and aliases: blank text, allowed characters and network state.
 */
package valrenia.preventloseld.jpush;

import android.content.Context;

import java.util.regex.Pattern;

import valrenia.preventloseld.common.CheckNetworkUtils;

/**
 * 极光推送示例中的工具方法
 */
public class ExampleUtil {
    // 标签和别名只允许字母、数字、下划线、汉字和 @!#$&*+=.|
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        // Whitespace-only text also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        // Needs a whole-string match of one or more allowed characters, so an empty string fails.
        return TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return CheckNetworkUtils.isNetworkConnected(context);
    }
}
