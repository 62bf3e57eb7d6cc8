/*
 * Holds the parameters of one unbind request: method starts as "unbind_code", while phone and code
 * stay null until the caller sets them; each getter and setter just reads or replaces its field.
 */
package valrenia.preventloseld.userbean;

/**
 * 解绑二维码
 */
public class UnbindCodeBean {
    private String method = "unbind_code";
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
