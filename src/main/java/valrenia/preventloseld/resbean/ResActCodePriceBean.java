/*
 * Price reply: an int errorCode, one float price and a list of CodePrices options. The list stays
 * null and the numbers stay 0 when the reply leaves them out.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 套餐价格应答
 */
public class ResActCodePriceBean {
    private int errorCode;
    private float price;
    private List<CodePrices> prices;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<CodePrices> getPrices() {
        return prices;
    }

    public void setPrices(List<CodePrices> prices) {
        this.prices = prices;
    }
}
