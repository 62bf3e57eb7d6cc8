package valrenia.preventloseld.resbean;

/**
 * 短信验证码应答
 */
public class ResVerificationCodeBean {
    private int errorCode;
    private String verify_code;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
