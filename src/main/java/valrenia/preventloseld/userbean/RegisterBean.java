/*
 * Request body for "register": phone, password and verify_code, with method preset. The setters
 * store values without checks.
 */
package valrenia.preventloseld.userbean;

/**
 * 注册
 */
public class RegisterBean {
    private String method = "register";
    private String phone;
    private String password;
    /**
     * Kept as a String, so a code with leading zeros such as "0123" keeps them.
     */
    private String verify_code;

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

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
