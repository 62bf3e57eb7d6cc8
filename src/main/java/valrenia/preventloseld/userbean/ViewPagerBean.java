/*
 * Holds a banner request whose only field, method, defaults to "get_banner".
 */
package valrenia.preventloseld.userbean;

/**
 * 首页轮播图查询
 */
public class ViewPagerBean {
    private String method = "get_banner";

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
