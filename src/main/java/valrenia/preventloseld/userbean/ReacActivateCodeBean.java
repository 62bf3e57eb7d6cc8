/*
 * Holds the reactivate_code fields: phone, code, description, int time_id and ward_id, and a
 * picture list; unlike ActivateCodeBean, it has no amount or channel.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 重新激活二维码
 */
public class ReacActivateCodeBean {
    private String method = "reactivate_code";
    private String phone;
    private String code;
    private String description;
    /**
     * time_id and ward_id default to 0 when their setters are not called.
     */
    private int time_id;
    private int ward_id;
    /**
     * The field and its accessors are spelled pictrues, unlike pictures in ActivateCodeBean, so
     * any code that reads fields by name sees that spelling.
     */
    private List<String> pictrues;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTime_id() {
        return time_id;
    }

    public void setTime_id(int time_id) {
        this.time_id = time_id;
    }

    public int getWard_id() {
        return ward_id;
    }

    public void setWard_id(int ward_id) {
        this.ward_id = ward_id;
    }

    public List<String> getPictrues() {
        return pictrues;
    }

    public void setPictrues(List<String> pictrues) {
        this.pictrues = pictrues;
    }
}
