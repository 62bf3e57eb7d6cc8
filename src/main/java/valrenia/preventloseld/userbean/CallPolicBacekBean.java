/*
 * Only phone needs to be set; method already holds get_report_list, and setMethod can overwrite it
 * like any other field.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取报警反馈列表
 */
public class CallPolicBacekBean {
    private String method = "get_report_list";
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
