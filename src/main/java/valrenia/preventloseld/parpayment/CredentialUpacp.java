/*
 * Pairs a credential's object type string with its Upacp details, as a plain bean with getter and
 * setter pairs.
 */
package valrenia.preventloseld.parpayment;

public class CredentialUpacp {
    private String object;
    private Upacp upacp;

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public Upacp getUpacp() {
        return upacp;
    }

    public void setUpacp(Upacp upacp) {
        this.upacp = upacp;
    }
}
