/*
 * Carries rename_code with a phone, the code to change, a new description and a list of pictures;
 * every field except method stays null until set.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 修改二维码名称和图片
 */
public class ModificationRenameBean {
    private String method = "rename_code";
    private String phone;
    private String code;
    /**
     * description and pictures are independent, so one can be set while the other stays null.
     */
    private String description;
    /**
     * The list is held by reference rather than copied.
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

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
