/*
 * Only phone needs to be set; method starts as get_user_questions, while QuestionSecurityBean uses
 * get_question_list with the same phone field.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取用户已设置的密保问题及答案
 */
public class QuestionAnswerBean {
    private String method = "get_user_questions";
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
