/*
 * Adds to the shared charge fields a credential mapped into a CredentialUpacp object.
 */
package valrenia.preventloseld.parpayment;

/**
 * Ping++ 支付凭据(银联)
 */
public class JsonResponsePayUpacp extends Charge {
    private CredentialUpacp credential;

    public CredentialUpacp getCredential() {
        return credential;
    }

    public void setCredential(CredentialUpacp credential) {
        this.credential = credential;
    }
}
