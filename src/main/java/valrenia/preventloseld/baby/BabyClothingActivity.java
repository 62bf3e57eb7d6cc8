/*
 * Lets the user pick one of their wards before scanning clothing codes. onCreate registers the
 * activity with ActivityQueueManager, sets up the list and fires an asynchronous request built
 * from the stored phone number. getUnderMessageHandler receives the reply: an empty ward list
 * brings up a prompt to add one, and a non-empty list is bound to the ListView. Tapping a row
 * opens ScanCodeListActivity with that ward. mWards is shared between the reply handler, which
 * fills it, and the row click listener, which indexes it.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.BabyCloseingListAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.userbean.UnderGuardBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

/**
 * 选择宝贝穿的衣服，页面跳转进去扫一扫ScanCodeListActivity
 * 
 * **/
public class BabyClothingActivity extends Activity implements View.OnClickListener {
	private Button mIv_allview_navigation;

	public static final String ACTASCAN = "activite";
	public static final int ACTASCANCODE = 201;
	private ListView mBaby_list;
	private BabyCloseingListAdapter adapter;
	/**
	 * Set only by getUnderMessageHandler on a successful reply; the adapter is built from this
	 * same list, so list positions index it directly.
	 */
	private List<WardsMseeage> mWards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_clothing_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
		// The request is asynchronous; the list stays empty until the reply reaches
		// getUnderMessageHandler.
		getBabyMessageList();
		((JdcodeApp) getApplicationContext()).setBoolean("Clothing", false);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText("选择宝贝");
		mBaby_list = (ListView) findViewById(R.id.baby_list);
		mBaby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly on mWards, e.g. tapping the third row sends
				// mWards.get(2) as the "baby" extra.
				Intent intent = new Intent(BabyClothingActivity.this, ScanCodeListActivity.class);
				intent.putExtra("baby", (Serializable) mWards.get(position));
				startActivity(intent);
			}

		});

	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(view);
			BabyClothingActivity.this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取宝贝信息
	 */
	private void getBabyMessageList() {
		// The phone number stored in the app under "PhoneNumber" is the only field set on the
		// request bean, which CommonBase64 turns into the string JsonCmd sends.
		String strPhone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");
		UnderGuardBean underGuardBean = new UnderGuardBean();
		underGuardBean.setPhone(strPhone);
		String urlunder = CommonBase64.getBase64String(underGuardBean);
		// The dialog shown here is hidden at the top of getUnderMessageHandler, whatever the
		// reply.
		CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
		JsonCmd.getUnderMessage(this, getUnderMessageHandler, urlunder);
	}

	/**
	 * 获取人员信息回调函数
	 * 
	 */
	Handler getUnderMessageHandler = new Handler(new Handler.Callback() {
		// The Handler is created while the activity is being constructed, so this callback runs on
		// that thread's Looper, where touching views is allowed.
		@Override
		public boolean handleMessage(Message message) {
			// The dialog is hidden before branching, so both OK and error replies dismiss it.
			CommonDialog.hideProgressDialog();
			switch (message.what) {
			case JsonCmd.RESP_OK:
				final ResUnderGuardBean res = (ResUnderGuardBean) message.obj;
				// Error code 0 means success; any other code shows the generic network_error
				// string rather than anything from the reply.
				switch (res.getErrorCode()) {
				case 0:
					mWards = res.getWards();
					// With no wards, both popup buttons close this screen; the positive one first
					// opens BabyListActivity so a ward can be added.
					if (mWards.size() == 0) {
						final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(BabyClothingActivity.this);
						popupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {
								BabyClothingActivity.this.finish();
								popupWindowAllTrue.dismiss();

							}
						});
						popupWindowAllTrue.setMessage("您还未添加宝贝，请先去添加宝贝吧");
						popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {
								Intent i = new Intent(BabyClothingActivity.this, BabyListActivity.class);
								startActivity(i);
								popupWindowAllTrue.dismiss();
								BabyClothingActivity.this.finish();
							}
						});
						popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						// Both check flags are cleared on every ward before binding, so the
						// adapter starts with every row in the same unchecked state.
						for (int i = 0; i < mWards.size(); i++) {
							mWards.get(i).setCheckList(false);
							mWards.get(i).setCheckListShow(false);
						}
						adapter = new BabyCloseingListAdapter(BabyClothingActivity.this, mWards);
						mBaby_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					getTostShow(BabyClothingActivity.this, getResources().getString(R.string.network_error));
					break;
				}
				break;
			// On RESP_ERR, obj carries a message string, which is shown as is.
			case JsonCmd.RESP_ERR:
				String strNG = (String) message.obj;
				getTostShow(BabyClothingActivity.this, strNG);
				break;
			}
			// Returning false lets the Handler's own handleMessage run too; the default one does
			// nothing.
			return false;
		}
	});

	/**
	 * Shows a one-button popup with the given text, anchored at the bottom centre of the
	 * ll_bind_activity view.
	 */
	private void getTostShow(Context context, String strTitle) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(strTitle);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 提示页面弹窗
	 */
	private void showPopuWindow(Context context, String strPerNum, String message, boolean bAdd) {
		// A two-button popup: confirm returns to MainActivity with the "main" extra set to -100,
		// and cancel just closes this screen.
		final PopupWindowAllTrue popupWnd = new PopupWindowAllTrue(context);
		popupWnd.setTitle(strPerNum);
		popupWnd.setMessage(message);

		popupWnd.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				Intent i = new Intent(BabyClothingActivity.this, MainActivity.class);
				// CLEAR_TOP finishes any activities above an existing MainActivity in the task
				// instead of stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("main", -100);
				startActivity(i);
				BabyClothingActivity.this.finish();
				popupWnd.dismiss();
			}
		});
		popupWnd.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				BabyClothingActivity.this.finish();
				popupWnd.dismiss();
			}
		});
		// context is cast to Activity to find the anchor, so it must be an Activity whose layout
		// contains ll_bind_activity.
		popupWnd.showAtLocation(((Activity) context).findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
	}

}
