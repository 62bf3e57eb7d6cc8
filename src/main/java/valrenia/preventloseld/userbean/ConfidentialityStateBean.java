/*
 * Has the same phone and String ward_id as ConfidentialSetBean, but uses method get_secrecy and
 * has no status field.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取宝贝信息保密状态
 */
public class ConfidentialityStateBean {
    private String method = "get_secrecy";
    private String phone;
    /**
     * ward_id stays null until set and is not converted to a number here.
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

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }
}
