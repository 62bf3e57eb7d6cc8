/*
 * The method field starts as get_code_prices, so only phone needs to be set before the object is
 * used.
 */
package valrenia.preventloseld.userbean;

/**
 * 查询套餐价格
 */
public class ActCodePricesBean {
    private String method = "get_code_prices";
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
