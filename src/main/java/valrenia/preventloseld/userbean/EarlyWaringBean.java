/*
 * Holds the publish_warning fields describing a person: a name, an int age and sex, a time, two
 * addresses, free text and pictures, plus two phone numbers.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 发布预警
 */
public class EarlyWaringBean {
    private String method = "publish_warning";
    private String name;
    /**
     * age and sex are ints defaulting to 0, so an unset value cannot be told apart from an
     * explicit 0.
     */
    private int age;
    private int sex;
    /**
     * contact_phone and phone are separate fields and may differ; both are stored as given.
     */
    private String contact_phone;
    private String phone;
    /**
     * time is free text; no date parsing or format check happens here.
     */
    private String time;
    private String address;
    /**
     * address and detailed_address are stored independently; neither is derived from the other.
     */
    private String detailed_address;
    private String other;
    /**
     * pictures is held by reference and is null until set.
     */
    private List<String> pictures;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
