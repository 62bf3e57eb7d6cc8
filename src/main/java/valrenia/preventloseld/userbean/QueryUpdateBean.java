/*
 * Request bean whose method field starts as query_update, so a new instance needs no setter call.
 */
package valrenia.preventloseld.userbean;

/**
 * 版本更新查询
 *
 */
public class QueryUpdateBean {
    private String method = "query_update";

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
