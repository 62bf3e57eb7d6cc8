/*
 * Reply holding an int errorCode and an int status; both read 0 when the reply leaves them out.
 */
package valrenia.preventloseld.resbean;

/**
 * 保密状态应答
 */
public class ResCondientBean {
    private int errorCode;
    private int status;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
