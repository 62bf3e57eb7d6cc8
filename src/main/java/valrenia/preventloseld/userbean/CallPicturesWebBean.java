/*
 * Bundles the send_report_pictures method with an openid, a code, a message and a list of
 * pictures; unlike most beans here, it carries openid rather than phone.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 报警人上传照片
 */
public class CallPicturesWebBean {
    private String method = "send_report_pictures";
    private String openid;
    private String code;
    private String message;
    /**
     * pictures is held by reference and stays null until set.
     */
    private List<String> pictures;
    /**
     * baojing_id is held as a String, so it passes through without any numeric conversion.
     */
    private String baojing_id;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getBaojing_id() {
        return baojing_id;
    }

    public void setBaojing_id(String baojing_id) {
        this.baojing_id = baojing_id;
    }
}
