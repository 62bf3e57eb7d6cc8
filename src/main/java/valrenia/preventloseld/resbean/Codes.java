/*
 * Code entry with three strings and a list of picture strings; Serializable so it can travel in an
 * Intent extra or Bundle.
 */
package valrenia.preventloseld.resbean;

import java.io.Serializable;
import java.util.List;

/**
 * 二维码信息
 */
public class Codes implements Serializable {
    private String code;
    private String description;
    private String serial_number;
    /**
     * Serializing this object also serializes the list, so the list object put here must itself be
     * Serializable.
     */
    private List<String> pictures;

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

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
