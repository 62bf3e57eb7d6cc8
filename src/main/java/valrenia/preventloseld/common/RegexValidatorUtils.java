package valrenia.preventloseld.common;

public class RegexValidatorUtils {
    // 是否为手机号：1 开头，第二位 3-9，共 11 位
    public static boolean IsHandset(String str) {
        return str.matches("1[3-9]\\d{9}");
    }
}
