/*
 * Holds a charge credential's object type string together with its WeChat credential details,
 * exposed through plain getter and setter pairs.
 */
package valrenia.preventloseld.parpayment;

public class ChargeCredentialWX {
    private String object;
    private CredentialWX wx;

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public CredentialWX getWx() {
        return wx;
    }

    public void setWx(CredentialWX wx) {
        this.wx = wx;
    }
}
