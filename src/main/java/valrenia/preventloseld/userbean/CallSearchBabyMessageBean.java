/*
 * Holds only the get_lost_ward method and a code, with no phone field, so the code is the only
 * value sent besides the method.
 */
package valrenia.preventloseld.userbean;

/**
 * 报警人查看宝贝信息
 */
public class CallSearchBabyMessageBean {
    private String method = "get_lost_ward";
    private String code;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
