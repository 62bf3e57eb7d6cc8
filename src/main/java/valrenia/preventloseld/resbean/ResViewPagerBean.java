/*
 * Pairs a numeric errorCode with a list of ViewPagerUrl entries; errorCode reads 0 and urls reads
 * null until their setters are called.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 首页轮播图应答
 */
public class ResViewPagerBean {
    private int errorCode;
    private List<ViewPagerUrl> urls;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<ViewPagerUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<ViewPagerUrl> urls) {
        this.urls = urls;
    }
}
