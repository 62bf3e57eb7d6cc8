/*
 * Only phone needs to be set; method starts as get_guardian_list and changes only through an
 * explicit setMethod call.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取监护人列表
 */
public class GuardianListBean {
    private String method = "get_guardian_list";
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
