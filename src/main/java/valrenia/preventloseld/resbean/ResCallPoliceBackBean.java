/*
 * Reply holding an int errorCode and a list of Records; the list is null when the reply omits it.
 */
package valrenia.preventloseld.resbean;

import java.util.List;

/**
 * 报警反馈列表应答
 */
public class ResCallPoliceBackBean {
    private int errorCode;
    private List<Records> records;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Records> getRecords() {
        return records;
    }

    public void setRecords(List<Records> records) {
        this.records = records;
    }
}
