/*
 * Callbacks through which CheckUpdate reports a forced exit, continuation, or failure.
 */
package valrenia.preventloseld.updata;

public interface UpdateListener {
    //直接退出应用
    public void forceExit(String tag);
    //跳转主页面
    public void continueExc();
    //升级异常
    public void onError();
}
