/*
 * Carries feedback with a phone, free text and a list of pictures; text and pictures are
 * independent, so either may stay null.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 意见反馈
 */
public class SetFeedbackBean {
    private String method = "feedback";
    private String phone;
    private String text;
    /**
     * The list is held by reference, so later changes the caller makes to it are visible here.
     */
    private List<String> pictures;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
