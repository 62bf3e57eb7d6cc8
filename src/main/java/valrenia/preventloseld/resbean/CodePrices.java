/*
 * One price option: an int id, a float price and a time string, each with a getter and setter.
 */
package valrenia.preventloseld.resbean;

/**
 * 套餐价格
 */
public class CodePrices {
    private int id;
    private float price;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
