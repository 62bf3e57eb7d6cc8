/*
 * Adds to the shared charge fields a credential kept as an untyped fastjson JSONObject, read by
 * key.
 */
package valrenia.preventloseld.parpayment;

import com.alibaba.fastjson.JSONObject;

/**
 * Ping++ 支付凭据(支付宝)
 */
public class JsonResponsePayAlipay extends Charge {
    private JSONObject credential;

    public JSONObject getCredential() {
        return credential;
    }

    public void setCredential(JSONObject credential) {
        this.credential = credential;
    }
}
