/*
 * Holds an SMS code request: method defaults to "send_sms_code", and phone stays null until the
 * caller sets it.
 */
package valrenia.preventloseld.userbean;

/**
 * 发送短信验证码
 */
public class VerificationCodeBean {
    private String method = "send_sms_code";
    private String phone;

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
}
