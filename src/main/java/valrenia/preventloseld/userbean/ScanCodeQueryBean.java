/*
 * Pairs query_code with a phone and a code, the same two fields that CallQueryCodeBean carries
 * under scan_lost_code.
 */
package valrenia.preventloseld.userbean;

/**
 * 查询扫描的二维码状态
 */
public class ScanCodeQueryBean {
    private String method = "query_code";
    private String phone;
    /**
     * code is held as text and is not checked here.
     */
    private String code;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
