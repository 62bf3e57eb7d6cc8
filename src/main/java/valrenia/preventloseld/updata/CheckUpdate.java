/*
 * Asks the server whether a newer build exists and, if so, offers an update dialog whose button
 * starts CheckUpdateService. Both entry points append an encoded QueryUpdateBean to
 * JsonCmd.mServAddr and send it through the shared Volley queue. They parse the reply into the
 * data field with fastjson and compare its versionCode with the installed one. The data field must
 * be set before the dialog appears, because onClick and getUpdateContent read it. Results reach
 * the caller through the UpdateListener held in mListener or captured by the response callbacks.
 */
package valrenia.preventloseld.updata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.userbean.QueryUpdateBean;
import valrenia.preventloseld.utils.SPUtils;

/**
 * 升级
 */
public class CheckUpdate implements DialogInterface.OnClickListener {
    private Context context;
    private RequestQueue queue;
    /**
     * Last parsed server reply; it is replaced on each successful parse and read later by the
     * dialog text and its click handler.
     */
    private CheckData data;
    private UpdateListener mListener;
    /**
     * REGISTER names the preferences file and HAVE_NEW_VERSION the int key that checkVersion sets
     * to 1 or 0.
     */
    private static final String REGISTER = "register";
    private static final String HAVE_NEW_VERSION = "have_new_version";

    public CheckUpdate(Context context) {
        this.context = context;
    }
    /**
     * Shows a progress dialog only when updataUrl equals "11", and ignores force_update. A newer
     * version always opens the update dialog and stores "AppData" under key AppData without
     * calling the listener. No newer version calls continueExc and stores an empty string. A parse
     * or network failure calls onError.
     */
    public void checkAppUpdate(final String updataUrl,final UpdateListener listener) {
        this.mListener=listener;
        queue = JdcodeApp.mGlobalQueue;
        if (updataUrl.equals("11")) {
            CommonDialog.showProgressDialog(context,context.getResources().getString(R.string
                    .loading));
        }
        QueryUpdateBean queryUpdateBean = new QueryUpdateBean();
        String urlbase = CommonBase64.getBase64String(queryUpdateBean);
        String url = JsonCmd.mServAddr + urlbase;
        Log.e("checkAppUpdate url = ",url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonDialog.hideProgressDialog();
                // Only fastjson's JSONException is caught; on that failure data keeps its earlier
                // value and the callback returns right after onError.
                try {
                    data = JSON.parseObject(response, CheckData.class);
                } catch (JSONException e) {
                    listener.onError();
                    return;
                }
                Log.e("data = ",data.toString());
                int version = data.getVersionCode();
                if (compareVersion(version)) {
                    isCheckUpdate();
                    SPUtils.put(context,"AppData","AppData");
                } else {//无更新直接跳
                    listener.continueExc();
                    SPUtils.put(context,"AppData","");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonDialog.hideProgressDialog();
                listener.onError();
            }
        });
        queue.add(request);

    }

    /**
     * Sends the same request as checkAppUpdate but shows no progress dialog. It also records in
     * the register preferences whether a newer version exists, and opens the update dialog only
     * when force_update is 1. Any other force_update value saves "AppData" and calls continueExc,
     * so the caller proceeds without seeing the dialog.
     */
    public void checkVersion(final String updataUrl, final UpdateListener listener) {
        this.mListener=listener;
        queue = JdcodeApp.mGlobalQueue;
        QueryUpdateBean queryUpdateBean = new QueryUpdateBean();
        String urlbase = CommonBase64.getBase64String(queryUpdateBean);
        String url = JsonCmd.mServAddr + urlbase;
        Log.e("checkAppUpdate url = ",url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    data = JSON.parseObject(response, CheckData.class);
                } catch (JSONException e) {
                    listener.onError();
                    return;
                }
                int version = data.getVersionCode();
                if (compareVersion(version)) {
                    //找到版本
                    AppUtil.writeSharedPreferencesInt(context, REGISTER, HAVE_NEW_VERSION, 1);
                    //判断升级0不升级1强制升级
                    if (data.getForce_update() == 1) {
                        isCheckUpdate();
                    } else if (data.getForce_update() == 0) {
                        //不用升级
                        SPUtils.put(context,"AppData","AppData");
                        listener.continueExc();
                    } else {
                        //不用升级
                        SPUtils.put(context,"AppData","AppData");
                        listener.continueExc();
                    }
                } else {//无更新直接跳
                    // No newer version: the flag is reset to 0 and AppData is cleared before
                    // continueExc runs.
                    AppUtil.writeSharedPreferencesInt(context, REGISTER, HAVE_NEW_VERSION, 0);
                    SPUtils.put(context,"AppData","");
                    listener.continueExc();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                listener.onError();
            }
        });
        queue.add(request);
    }

    /**
     * Builds a dialog with a single positive button wired back to this object's onClick; its
     * message is the concatenated update notes.
     */
    private void isCheckUpdate() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(context.getResources().getString(R.string.version_update));
        mBuilder.setMessage(getUpdateContent());
        mBuilder.setPositiveButton(context.getResources().getString(R.string.update), this);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the installed package's versionCode through PackageManager so it can be compared with
     * the server value.
     */
    private int getVersion() {
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionCode;
    }

    //比较版本号
    private boolean compareVersion(int version) {
        // The server version must be strictly greater: server 12 against installed 11 returns
        // true, while an equal 11 returns false, so a matching build counts as up to date.
        if (version > getVersion()) {
            return true;
        }
        return false;
    }

    @Override
    // 获得事件
    public void onClick(DialogInterface dialog, int which) {
        // The positive branch starts CheckUpdateService with the server's url as apkUrl. When
        // force_update is 1, both branches call forceExit with tag "apk", so on the positive path
        // the exit comes only after the service has been started.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // 关闭消息提示框
                dialog.dismiss();
                if (data.getForce_update() == 1) {
                    mListener.forceExit("apk");
                }

                break;
            case DialogInterface.BUTTON_POSITIVE:
                // 开启一个后台服务，进行更新apk
                Intent intent = new Intent(context, CheckUpdateService.class);
                intent.putExtra("apkUrl", data.getUrl());
                context.startService(intent);
                if (data.getForce_update() == 1) {
                    mListener.forceExit("apk");
                }

                break;
            default:
                break;
        }
    }

    //手机端升级文案信息
    private String getUpdateContent() {
        // Joins the notes with no separator: ["a", "b"] yields "ab", and an empty list yields an
        // empty message.
        String updata = "";
        for (int i = 0; i < data.getUpdate().size(); i++) {
            updata += data.getUpdate().get(i);
        }
        return updata;
    }
}
