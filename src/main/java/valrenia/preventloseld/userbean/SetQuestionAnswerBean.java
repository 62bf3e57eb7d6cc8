package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 设置密保问题
 */
public class SetQuestionAnswerBean {
    private String method = "set_user_questions";
    private String phone;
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

    public List<ProblemsSet> getProblems() {
        return problems;
    }

    public void setProblems(List<ProblemsSet> problems) {
        this.problems = problems;
    }
}
