/*
 * Holds one ward record as plain fields with getters and setters, and has no logic or validation.
 * It implements Serializable, so a whole record can be put into an Intent extra or a Bundle; for
 * that to work, the List held in pictures must also be a serializable implementation. Besides the
 * descriptive data, it carries two UI flags, checkList and checkListShow, which change only
 * through their setters.
 */
package valrenia.preventloseld.resbean;

import java.io.Serializable;
import java.util.List;

/**
 * 宝贝信息
 */
public class WardsMseeage implements Serializable {
    private int id;
    private String name;
    /**
     * sex is a String here, while BabyMessageAddBean holds sex as an int, so moving a value
     * between the two needs an explicit conversion.
     */
    private String sex;
    private String birthday;
    private String blood_group;
    private String food_taboos;
    private String allergies;
    private List<String> pictures;
    private int secrecy;
    private String wardstatus;
    /**
     * The status and both dates are stored as the text they were set with; nothing here parses
     * them or checks that startdate comes before enddate.
     */
    private String startdate;
    private String enddate;
    /**
     * Both flags default to false and are independent of each other and of the data fields.
     */
    private boolean checkList;
    private boolean checkListShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public String getFood_taboos() {
        return food_taboos;
    }

    public void setFood_taboos(String food_taboos) {
        this.food_taboos = food_taboos;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public int getSecrecy() {
        return secrecy;
    }

    public void setSecrecy(int secrecy) {
        this.secrecy = secrecy;
    }

    public String getWardstatus() {
        return wardstatus;
    }

    public void setWardstatus(String wardstatus) {
        this.wardstatus = wardstatus;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public boolean isCheckList() {
        return checkList;
    }

    public void setCheckList(boolean checkList) {
        this.checkList = checkList;
    }

    public boolean isCheckListShow() {
        return checkListShow;
    }

    public void setCheckListShow(boolean checkListShow) {
        this.checkListShow = checkListShow;
    }
}
