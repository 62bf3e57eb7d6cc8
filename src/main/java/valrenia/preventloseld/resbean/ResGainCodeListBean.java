/*
 * Reply holding an int errorCode and a list of Codes entries; the list is null when the reply
 * omits it.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 二维码列表应答
 */
public class ResGainCodeListBean {
    private int errorCode;
    private List<Codes> codes;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Codes> getCodes() {
        return codes;
    }

    public void setCodes(List<Codes> codes) {
        this.codes = codes;
    }
}
