/*
 * Pairs a numeric errorCode with a list of WardsMseeage records; the getter returns the same list
 * object the setter stored, not a copy.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 宝贝列表应答
 */
public class ResUnderGuardBean {
    private int errorCode;
    private List<WardsMseeage> wards;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<WardsMseeage> getWards() {
        return wards;
    }

    public void setWards(List<WardsMseeage> wards) {
        this.wards = wards;
    }
}
