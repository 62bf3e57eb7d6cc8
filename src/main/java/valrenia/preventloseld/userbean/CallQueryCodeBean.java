/*
 * Pairs the scan_lost_code method with a phone and a code; both strings are null until set, and
 * nothing here validates them.
 */
package valrenia.preventloseld.userbean;

/**
 * 扫描走失宝贝的二维码(报警)
 */
public class CallQueryCodeBean {
    private String method = "scan_lost_code";
    private String phone;
    private String code;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
