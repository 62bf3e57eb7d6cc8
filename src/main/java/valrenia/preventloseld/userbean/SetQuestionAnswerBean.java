/*
 * Request body for "set_user_questions". It carries phone, the new problems list, verify_code and
 * old_problems, with method preset.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 设置密保问题
 */
public class SetQuestionAnswerBean {
    private String method = "set_user_questions";
    private String phone;
    /**
     * Each entry pairs a problem_id with an answer, in the shape VerifyCheckBean.setAnswers
     * produces.
     */
    private List<ProblemsSet> problems;
    private String verify_code;
    /**
     * Uses the same ProblemsSet type as problems, so both lists can be built the same way.
     */
    private List<ProblemsSet> old_problems;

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

    public List<ProblemsSet> getProblems() {
        return problems;
    }

    public void setProblems(List<ProblemsSet> problems) {
        this.problems = problems;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public List<ProblemsSet> getOld_problems() {
        return old_problems;
    }

    public void setOld_problems(List<ProblemsSet> old_problems) {
        this.old_problems = old_problems;
    }
}
