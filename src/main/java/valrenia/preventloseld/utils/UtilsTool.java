/*
 * Two static string helpers; each calls a method on str, so null input throws.
 */
package valrenia.preventloseld.utils;

public class UtilsTool {
    // 是否为纯数字
    public static boolean fouNumber(String str) {
        // The whole string must match, so "" and "12a" both fail.
        return str.matches("\\d+");
    }

    // 去掉空格、制表符和换行
    public static String replaceBlank(String str) {
        return str.replaceAll("\\s", "");
    }
}
