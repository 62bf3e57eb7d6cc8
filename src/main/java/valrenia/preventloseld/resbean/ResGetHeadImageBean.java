/*
 * Reply holding an int errorCode and a headicon_url string, which is null when the reply leaves it
 * out.
 */
package valrenia.preventloseld.resbean;

/**
 * 头像应答
 */
public class ResGetHeadImageBean {
    private int errorCode;
    private String headicon_url;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getHeadicon_url() {
        return headicon_url;
    }

    public void setHeadicon_url(String headicon_url) {
        this.headicon_url = headicon_url;
    }
}
