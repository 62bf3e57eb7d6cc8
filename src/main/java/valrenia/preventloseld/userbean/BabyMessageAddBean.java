/*
 * Collects the fields for adding a ward, with method preset to add_ward; every other field starts
 * at 0 or null and is filled through setters before use.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 添加宝贝信息
 */
public class BabyMessageAddBean {
    private String method = "add_ward";
    private String phone;
    private String name;
    /**
     * sex is an int here, while WardsMseeage keeps sex as a String.
     */
    private int sex;
    /**
     * birthday is free text; no date format is enforced here.
     */
    private String birthday;
    /**
     * allergies, food_taboos and blood_group are plain strings and are not validated.
     */
    private String allergies;
    private String food_taboos;
    private String blood_group;
    /**
     * pictures and videos are separate lists; each is held by reference and is null until set.
     */
    private List<String> pictures;
    private List<String> videos;
    /**
     * secrecy is an int that reads 0 when setSecrecy is never called.
     */
    private int secrecy;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getFood_taboos() {
        return food_taboos;
    }

    public void setFood_taboos(String food_taboos) {
        this.food_taboos = food_taboos;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    public int getSecrecy() {
        return secrecy;
    }

    public void setSecrecy(int secrecy) {
        this.secrecy = secrecy;
    }
}
