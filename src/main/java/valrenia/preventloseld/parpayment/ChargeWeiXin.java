/*
 * Adds to the shared charge fields a credential mapped into a ChargeCredentialWX object rather
 * than left as raw JSON.
 */
package valrenia.preventloseld.parpayment;

/**
 * Ping++ 支付凭据(微信)
 */
public class ChargeWeiXin extends Charge {
    private ChargeCredentialWX credential;

    public ChargeCredentialWX getCredential() {
        return credential;
    }

    public void setCredential(ChargeCredentialWX credential) {
        this.credential = credential;
    }
}
