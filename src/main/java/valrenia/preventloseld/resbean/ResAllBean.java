/*
 * Reply shape holding errorCode, baojing_id, price and time. Only the keys a reply carries get
 * set; the rest stay 0 or null, so callers should read only the fields their request returns.
 */
package valrenia.preventloseld.resbean;

/**
 * 通用应答
 */
public class ResAllBean {
    private int errorCode;
    private String baojing_id;
    private float price;
    private String time;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBaojing_id() {
        return baojing_id;
    }

    public void setBaojing_id(String baojing_id) {
        this.baojing_id = baojing_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
