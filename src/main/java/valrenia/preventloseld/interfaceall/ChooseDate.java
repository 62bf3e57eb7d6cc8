/*
 * Single-method callback that receives one picked date as text.
 */
package valrenia.preventloseld.interfaceall;

/**
 * 选择日期的回调，日期格式 yyyy-MM-dd
 */
public interface ChooseDate {
    void chooseDate(String chooseDate);
}
