/*
 * Holds two string parameters, tn and mode, with a getter and setter each and no checks.
 */
package valrenia.preventloseld.parpayment;

/**
 * 银联支付参数
 */
public class Upacp {
    private String tn;
    private String mode;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
