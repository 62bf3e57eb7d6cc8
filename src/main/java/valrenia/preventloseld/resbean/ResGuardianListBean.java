/*
 * Reply holding an int errorCode and a list of Guardian objects from the userbean package; the
 * list is null when the reply omits it.
 */
package valrenia.preventloseld.resbean;

import java.util.List;
import valrenia.preventloseld.userbean.Guardian;

/**
 * 监护人列表应答
 */
public class ResGuardianListBean {
    private int errorCode;
    private List<Guardian> guardians;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Guardian> getGuardians() {
        return guardians;
    }

    public void setGuardians(List<Guardian> guardians) {
        this.guardians = guardians;
    }
}
