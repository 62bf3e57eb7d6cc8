/*
 * Holds only the integer errorCode from a reply. It is 0 whenever it has not been set.
 */
package valrenia.preventloseld.resbean;

/**
 * 短信验证码应答（验证码只发到手机，由服务器校验）
 */
public class ResVerificationCodeBean {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
