/*
 * Groups the fields for activating a code, with method preset to activate_code_203; numeric fields
 * default to 0 and object fields to null until set.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 激活二维码(无需支付时)
 */
public class ActivateCodeBean {
    private String method = "activate_code_203";
    private String phone;
    private String code;
    private String description;
    /**
     * time_id and ward_id are ints here, whereas ConfidentialSetBean holds ward_id as a String.
     */
    private int time_id;
    /**
     * pictures is stored by reference, so later changes to the caller's list show up in this
     * object.
     */
    private List<String> pictures;
    private int ward_id;
    /**
     * amount is a float, so a price such as 0.1 is stored as the nearest binary value rather than
     * exactly.
     */
    private float amount;
    /**
     * channel stays null unless set; nothing here checks it against amount.
     */
    private String channel;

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

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public int getWard_id() {
        return ward_id;
    }

    public void setWard_id(int ward_id) {
        this.ward_id = ward_id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
