package valrenia.preventloseld.userbean;

/**
 * 修改/找回密码
 */
public class ModificationPwdBean {
    private String method = "modify_password";
    private String phone;
    private String password;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
