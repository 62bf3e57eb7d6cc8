/*
 * Has the same shape as QuestionAnswerBean, a method string and a phone, but with method preset to
 * get_question_list.
 */
package valrenia.preventloseld.userbean;

/**
 * 获取可选的密保问题列表
 */
public class QuestionSecurityBean {
    private String method = "get_question_list";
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
