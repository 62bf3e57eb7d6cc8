/*
 * Holds one guardian record as plain fields with accessors and no logic. It is Serializable so a
 * record can travel in an Intent extra or a Bundle, which requires the pictures List to be a
 * serializable implementation. It is also the element type of the guardians list in
 * AddGuardianMessagerBean.
 */
package valrenia.preventloseld.userbean;

import java.io.Serializable;
import java.util.List;

/**
 * 监护人信息
 */
public class Guardian implements Serializable {
    /**
     * id defaults to 0 when never set.
     */
    private int id;
    private String name;
    /**
     * phone is text, so formatting such as spaces is kept as given.
     */
    private String phone;
    private String address;
    private String detailed_address;
    /**
     * id_card_number is a String, so leading zeros and non-digit characters are kept unchanged.
     */
    private String id_card_number;
    private String work_units;
    private List<String> pictures;
    /**
     * Both UI flags default to false and are independent of the data fields and of each other.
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
