/*
 * Request parameters for a payment order, each with a getter and setter.
 */
package valrenia.preventloseld.parpayment;

/**
 * 支付订单参数
 */
public class PayContext {
    /**
     * Preset to create_charge, so a new instance already names its request and only user, amount
     * and channel need setting. amount is a string passed on as given, with no numeric check.
     */
    private String method = "create_charge";
    private String user_id;
    private String amount;
    private String channel;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
