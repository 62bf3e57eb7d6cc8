/*
 * Keeps at most one progress dialog in a static field and shows or dismisses it on the main
 * thread, running at once when already there and posting otherwise. Showing a new dialog first
 * dismisses the old one. The toast and confirm helpers create their UI directly on each call.
 */
package valrenia.preventloseld.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 加载框、提示和确认框。加载框可在任意线程显示和关闭。
 */
public class CommonDialog {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissing first stops repeated show calls from stacking dialogs that nothing
                // could close.
                dismiss();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(msg);
                // Not cancelable, so only hideProgressDialog or a later show removes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public static void hideProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 确认框：“确定”执行 listener，“取消”关闭
    public static void confirmM(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }

    private static void dismiss() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在界面已销毁
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            progressDialog = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
