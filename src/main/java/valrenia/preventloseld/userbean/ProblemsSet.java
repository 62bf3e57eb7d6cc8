/*
 * Serializable holder pairing one answer with the problem_id it answers, with plain getters and
 * setters and no checks on either field.
 */
package valrenia.preventloseld.userbean;

import java.io.Serializable;

/**
 * 找回密码时-需要回答的问题
 *
 */
public class ProblemsSet implements Serializable {
    private String answer;
    private String problem_id;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getProblem_id() {
        return problem_id;
    }

    public void setProblem_id(String problem_id) {
        this.problem_id = problem_id;
    }
}
