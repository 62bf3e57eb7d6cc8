/*
 * Sends delete_ward with a phone and a list of Integer ids, so several wards can be named in one
 * request.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 删除宝贝
 */
public class DeletBabyBean {
    private String method = "delete_ward";
    private String phone;
    /**
     * The list is null until set and may contain duplicates; nothing here filters them.
     */
    private List<Integer> ids;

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

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
