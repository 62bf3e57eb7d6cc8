/*
 * Request body for "check_verify", carrying phone with either verify_code or a list of ProblemsSet
 * answers. setAnswers builds that list from Problems questions and answer strings matched up by
 * position.
 */
package valrenia.preventloseld.userbean;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.resbean.Problems;

/**
 * 校验短信验证码或密保答案（由服务器比对）
 */
public class VerifyCheckBean {
    private String method = "check_verify";
    private String phone;
    private String verify_code;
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

    /** 把用户的密保问题依次配上填写的答案 */
    public void setAnswers(List<Problems> questions, String... answers) {
        // Replaces any earlier list instead of adding to it, so a second call keeps only its own
        // answers.
        problems = new ArrayList<ProblemsSet>();
        // Loops over questions, so answers needs at least questions.size() entries or answers[i]
        // throws ArrayIndexOutOfBoundsException; extra answers are ignored. For example, questions
        // with ids 3 and 7 and answers "a","b" give [{3,"a"},{7,"b"}].
        for (int i = 0; i < questions.size(); i++) {
            ProblemsSet problem = new ProblemsSet();
            // The int id becomes a string, so 7 becomes "7".
            problem.setProblem_id(String.valueOf(questions.get(i).getId()));
            problem.setAnswer(answers[i]);
            problems.add(problem);
        }
    }
}
