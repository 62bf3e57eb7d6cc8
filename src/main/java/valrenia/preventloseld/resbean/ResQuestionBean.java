/*
 * Holds a numeric errorCode and a list of Problems entries; until the setters run, errorCode reads
 * 0 and getProblems returns null.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 密保问题应答
 */
public class ResQuestionBean {
    private int errorCode;
    private List<Problems> problems;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Problems> getProblems() {
        return problems;
    }

    public void setProblems(List<Problems> problems) {
        this.problems = problems;
    }
}
