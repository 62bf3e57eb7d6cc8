/*
 * Wraps one spinner ProgressDialog for a context: show creates it if needed and displays the
 * message, and hide cancels it and drops it so the next show builds a fresh one.
 */
package valrenia.preventloseld.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 
 * ProgressDialog操作基类
 */

public class ProgressDialogEx {

	/** progressdialog对象 */
	private ProgressDialog progressDialog = null;

	/** Context */
	private Context context = null;

	/**
	 * 构造函数
	 */
	public ProgressDialogEx(Context context) {
		this.context = context;
	}

	/**
	 * ProgressDialog表示操作
	 * 
	 * @param tips
	 */
	public void show(String tips) {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(tips);
		// Neither back nor an outside touch closes it, so the caller must call hide.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * ProgressDialog隐藏操作
	 */
	public void hide() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
