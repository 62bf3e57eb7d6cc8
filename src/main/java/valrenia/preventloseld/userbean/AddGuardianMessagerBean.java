/*
 * Carries the add_guardian method name, the account phone and a list of Guardian records, so
 * several guardians can be sent in one request.
 */
package valrenia.preventloseld.userbean;

import java.util.List;

/**
 * 添加监护人
 */
public class AddGuardianMessagerBean {
    private String method = "add_guardian";
    private String phone;
    /**
     * The list is held by reference and defaults to null, not to an empty list.
     */
    private List<Guardian> guardians;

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

    public List<Guardian> getGuardians() {
        return guardians;
    }

    public void setGuardians(List<Guardian> guardians) {
        this.guardians = guardians;
    }
}
