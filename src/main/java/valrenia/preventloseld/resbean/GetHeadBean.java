/*
 * Request body for fetching a head image: method is preset to get_head_image and only phone needs
 * setting.
 */
package valrenia.preventloseld.resbean;

/**
 * 获取头像
 */
public class GetHeadBean {
    private String method = "get_head_image";
    private String phone;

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
}
