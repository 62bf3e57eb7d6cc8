/*
 * Carries set_secrecy with a phone, an int status and the ward_id to change; this class does not
 * define what each status number means.
 */
package valrenia.preventloseld.userbean;

/**
 * 设置宝贝信息保密状态
 */
public class ConfidentialSetBean {
    private String method = "set_secrecy";
    private String phone;
    private int status;
    /**
     * ward_id is a String here, unlike the int ward_id in ActivateCodeBean.
     */
    private String ward_id;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }
}
