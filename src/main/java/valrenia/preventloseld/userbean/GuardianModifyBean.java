/*
 * Collects the modify_guardian fields: the same descriptive data as Guardian without the UI flags,
 * plus both a phone and a mobile number and an int id.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 修改监护人信息
 */
public class GuardianModifyBean {
    private String method = "modify_guardian";
    private String phone;
    /**
     * phone and mobile are separate fields; setting one does not change the other.
     */
    private String mobile;
    private String name;
    /**
     * address and detailed_address are independent strings, as in Guardian.
     */
    private String address;
    private String detailed_address;
    /**
     * id_card_number stays a String, matching Guardian.
     */
    private String id_card_number;
    private String work_units;
    /**
     * pictures is held by reference, so edits made to the caller's list after setPictures are seen
     * here.
     */
    private List<String> pictures;
    /**
     * id is an int defaulting to 0, so a bean whose setId was never called carries 0.
     */
    private int id;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public void setDetailed_address(String detailed_address) {
        this.detailed_address = detailed_address;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getWork_units() {
        return work_units;
    }

    public void setWork_units(String work_units) {
        this.work_units = work_units;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
