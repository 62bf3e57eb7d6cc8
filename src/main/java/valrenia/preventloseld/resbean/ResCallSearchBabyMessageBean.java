/*
 * Reply holding an int errorCode, an int confidential_status and five strings: birthday,
 * blood_group, allergies, food_taboos and pictures. Unlike Codes, pictures here is one string, not
 * a list.
 */
package valrenia.preventloseld.resbean;

/**
 * 报警人查看宝贝信息应答
 */
public class ResCallSearchBabyMessageBean {
    private int errorCode;
    /**
     * An int that stays 0 when the reply leaves it out, so absence and an explicit 0 look the
     * same.
     */
    private int confidential_status;
    /**
     * birthday is kept as text; no date parsing happens here.
     */
    private String birthday;
    private String blood_group;
    private String allergies;
    private String food_taboos;
    private String pictures;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getConfidential_status() {
        return confidential_status;
    }

    public void setConfidential_status(int confidential_status) {
        this.confidential_status = confidential_status;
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

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }
}
