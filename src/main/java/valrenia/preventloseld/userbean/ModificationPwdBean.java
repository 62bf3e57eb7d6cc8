/*
 * Request body for "modify_password": phone, new password, verify_code and a ProblemsSet list. Any
 * field the caller leaves unset stays null.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 修改/找回密码：带短信验证码或密保答案，由服务器校验
 */
public class ModificationPwdBean {
    private String method = "modify_password";
    private String phone;
    /**
     * Held as the plain string passed in; nothing here hashes or checks it.
     */
    private String password;
    private String verify_code;
    /**
     * Uses the same ProblemsSet element type that VerifyCheckBean.setAnswers builds, so a list
     * from that helper fits here.
     */
    private List<ProblemsSet> problems;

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

    public List<ProblemsSet> getProblems() {
        return problems;
    }

    public void setProblems(List<ProblemsSet> problems) {
        this.problems = problems;
    }
}
