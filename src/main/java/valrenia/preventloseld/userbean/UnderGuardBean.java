/*
 * Holds a ward list request: method defaults to "get_ward_list", and phone stays null until the
 * caller sets it.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取宝贝列表
 */
public class UnderGuardBean {
    private String method = "get_ward_list";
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
