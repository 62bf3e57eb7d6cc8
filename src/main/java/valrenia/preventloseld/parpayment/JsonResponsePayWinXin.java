/*
 * Wraps a payment reply: an int result code plus a nested ChargeWeiXin, which is held as a field
 * rather than inherited from Charge.
 */
package valrenia.preventloseld.parpayment;

/**
 * 支付应答: result 为 0 时 charge 为支付凭据
 */
public class JsonResponsePayWinXin {
    private int result;
    private ChargeWeiXin charge;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public ChargeWeiXin getCharge() {
        return charge;
    }

    public void setCharge(ChargeWeiXin charge) {
        this.charge = charge;
    }
}
