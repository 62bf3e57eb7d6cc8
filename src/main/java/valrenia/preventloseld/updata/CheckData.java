/*
 * Holds a version check result: versionCode, an int force_update flag, a download url and a list
 * of update text lines; every field stays at 0 or null until set.
 */
package valrenia.preventloseld.updata;

import java.util.List;

/**
 * 版本更新信息
 */
public class CheckData {
    private int versionCode;
    /**
     * force_update is an int, not a boolean, so callers compare it against a number.
     */
    private int force_update;
    private String url;
    private List<String> update;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getUpdate() {
        return update;
    }

    public void setUpdate(List<String> update) {
        this.update = update;
    }
}
