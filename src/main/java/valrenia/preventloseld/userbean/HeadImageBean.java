/*
 * Pairs set_head_image with a phone and headicon_url; the bean holds only the address string, not
 * the image data.
 */
package valrenia.preventloseld.userbean;

/**
 * 上传头像地址
 */
public class HeadImageBean {
    private String method = "set_head_image";
    private String phone;
    /**
     * headicon_url is stored as given, with no URL format check.
     */
    private String headicon_url;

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

    public String getHeadicon_url() {
        return headicon_url;
    }

    public void setHeadicon_url(String headicon_url) {
        this.headicon_url = headicon_url;
    }
}
