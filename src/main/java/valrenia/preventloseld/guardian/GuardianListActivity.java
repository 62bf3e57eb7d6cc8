/*
 * Lists the guardians bound to the phone number stored in the app, and lets the user open one, add
 * one, or select several and delete them. initgetShuju sends a Base64-encoded request through
 * JsonCmd, and getguardListHandler replaces mGuardians with the response, resets selection flags
 * and rebuilds the adapter and button visibility. setDelZhuangtai toggles selection mode through
 * per-guardian show/check flags. The delete button sends the checked ids, and cmdDelPersonHandler
 * re-fetches the list on success. Errors go to getTostShow, whose popup closes the activity, and
 * the "Guarian" application flag triggers a reload in onResume.
 */
package valrenia.preventloseld.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.GuardianListAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResGuardianListBean;
import valrenia.preventloseld.userbean.DeletGuardianBean;
import valrenia.preventloseld.userbean.Guardian;
import valrenia.preventloseld.userbean.GuardianListBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

public class GuardianListActivity extends Activity implements View.OnClickListener {

	private TextView mTitle_hint;
	private ListView mGuardian_list;
	private List<Guardian> mGuardians;
	private Button iv_allview_navigation;
	private GuardianListAdapter guardianListAdapter;
	private Button add_guardian_true_tv;
	private Button del_list_btn;
	private LinearLayout mAdd_guardian_true;
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private PopupWindowAllTrue popupWindowAllTrue;
	/**
	 * Only the first successful load, when this is 0, adds the footer, so repeated reloads do not
	 * stack footers.
	 */
	private int first = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guardian_person_new_frg);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
		initData();
		initgetShuju();
		JdcodeApp mApp = (JdcodeApp) this.getApplicationContext();
		// Cleared after the first fetch has started, so the onResume that follows onCreate does
		// not request the list a second time.
		mApp.setBoolean("Guarian", false);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_allview_name)).setText("监护人信息列表");
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		iv_allview_navigation = (Button) findViewById(R.id.iv_allview_navigation);
		iv_allview_navigation.setVisibility(View.VISIBLE);
		iv_allview_navigation.setText("删除");

		add_guardian_true_tv = (Button) findViewById(R.id.add_guardian_true_tv);
		add_guardian_true_tv.setOnClickListener(this);
		add_guardian_true_tv.setVisibility(View.VISIBLE);

		iv_allview_navigation.setOnClickListener(this);

		mTitle_hint = (TextView) findViewById(R.id.title_hint);
		mGuardians = new ArrayList<Guardian>();
		mGuardian_list = (ListView) findViewById(R.id.guardian_list);
		mGuardian_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The detail screen receives the whole list (nested Bundle "gudl" holding
						// "gudlist") plus the tapped guardian, indexed by position in mGuardians,
						// the same list the adapter was built from.
						Intent intent = new Intent(GuardianListActivity.this,
								GuardianDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("gudlist",
								(Serializable) mGuardians);
						intent.putExtra("gudl", bundle);
						intent.putExtra("guardian",
								(Serializable) mGuardians.get(position));
						startActivity(intent);
					}
				});
		del_list_btn = (Button) findViewById(R.id.del_list_btn);
		del_list_btn.setOnClickListener(this);

	}

	/**
	 * Adds the hidden "add" footer to the list. It is called once, from the first successful
	 * response, before setAdapter there, which older ListView versions require for footers.
	 */
	private void getAddMesageBtn() {

		View views = LayoutInflater.from(this).inflate(
				R.layout.all_add_message_btn, null);
		mAdd_guardian_true = (LinearLayout) views
				.findViewById(R.id.add_guardian_true);
		TextView textView = (TextView) views
				.findViewById(R.id.add_guardian_true_tv);
		textView.setText("添加监护人信息");
		mAdd_guardian_true.setOnClickListener(this);
		mAdd_guardian_true.setVisibility(View.GONE);
		mGuardian_list.addFooterView(views);
	}

	private void initData() {

	}

	private void initgetShuju() {
		// Without a connection only a dialog is shown, and its button closes the activity; no
		// request is sent.
		if (!CheckNetworkUtils.isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(
					R.string.no_network_connection));
			builder.setPositiveButton(
					getResources().getString(R.string.done),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GuardianListActivity.this.finish();
						}
					});
			builder.show();
		} else {
			GuardianListBean guardianListBean = new GuardianListBean();
			JdcodeApp mApp = (JdcodeApp) this.getApplicationContext();
			// The request carries only the stored phone number, serialised and Base64-encoded.
			// getguardListHandler hides the progress dialog shown here on every reply.
			guardianListBean.setPhone(mApp.getValue("PhoneNumber"));

			String str = CommonBase64.getBase64String(guardianListBean);

			CommonDialog.showProgressDialog(this, getResources().getString(
					R.string.loading));
			JsonCmd.getGuardList(this, getguardListHandler, str);
		}
	}

	// what: 0 = response received, 1 = error message in obj
	private Handler getguardListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_ERR:
				getTostShow((String) msg.obj);
				break;
			case JsonCmd.RESP_OK:
				// A RESP_OK message carries the parsed response, and any error code other than 0
				// is reported as a generic network error.
				ResGuardianListBean res = (ResGuardianListBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					if (res != null) {
						// clear empties the previous list, which the old adapter still holds, and
						// the field then points at the response's list. Every guardian starts
						// unchecked with its check box hidden, which ends selection mode.
						mGuardians.clear();
						mGuardians = res.getGuardians();
						for (int i = 0; i < mGuardians.size(); i++) {
							mGuardians.get(i).setCheckList(false);
							mGuardians.get(i).setCheckListShow(false);
						}
						guardianListAdapter = new GuardianListAdapter(
								GuardianListActivity.this, mGuardians);

						if (first == 0) {
							getAddMesageBtn();
							first++;
						}
						if (mGuardians.size() == 0) {
							mTitle_hint.setVisibility(View.VISIBLE);
						} else {
							mTitle_hint.setVisibility(View.GONE);
						}
						iv_allview_navigation.setText("删除");
						// With two or more guardians the top add button is hidden. The footer and
						// the delete button stay hidden in both branches, since a reload leaves
						// selection mode.
						if (mGuardians.size() >= 2) {
							add_guardian_true_tv.setVisibility(View.GONE);
							mAdd_guardian_true.setVisibility(View.GONE);
							del_list_btn.setVisibility(View.GONE);
						} else {
							add_guardian_true_tv.setVisibility(View.VISIBLE);
							mAdd_guardian_true.setVisibility(View.GONE);
							del_list_btn.setVisibility(View.GONE);
						}
						mGuardian_list.setAdapter(guardianListAdapter);
						guardianListAdapter.notifyDataSetChanged();
					} else {
						mTitle_hint.setVisibility(View.VISIBLE);
					}
					break;
				default:
					getTostShow(getResources().getString(
							R.string.network_error));
					break;
				}
				break;
			}
			return false;
		}

	});

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add_guardian_true:
			intent = new Intent(this, GuardianAddMessageActivity.class);
			Bundle bundlea = new Bundle();
			bundlea.putSerializable("gudlist", (Serializable) mGuardians);
			intent.putExtra("gudl", bundlea);
			startActivity(intent);
			break;
		case R.id.add_guardian_true_tv:
			intent = new Intent(this, GuardianAddMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gudlist", (Serializable) mGuardians);
			intent.putExtra("gudl", bundle);
			startActivity(intent);
			break;

		case R.id.del_list_btn:
			// Collects the ids of checked guardians; for example, checked ids 4 and 9 give [4, 9].
			// The list is final so the confirm callback can send it later.
			final List<Integer> idList = new ArrayList<Integer>();
			idList.clear();
			for (int i = 0; i < mGuardians.size(); i++) {
				if (mGuardians.get(i).isCheckList()) {
					int id_str = mGuardians.get(i).getId();
					idList.add(id_str);
					Log.e("name==", "" + id_str);
				}
			}

			// With nothing checked, an information popup with only an OK button appears and
			// selection mode stays on.
			if (idList.size() == 0) {
				popupWindowAllTrue = new PopupWindowAllTrue(this);
				popupWindowAllTrue.setMessage("请选中需要删除的监护人");
				popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
				popupWindowAllTrue
						.setPositiveButton("确定",
								new PopupWindowAllTrue.PopupWindowListener() {

									@Override
									public void onClick() {
										popupWindowAllTrue.dismiss();
									}
								});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);

			} else {
				popupWindowAllTrue = new PopupWindowAllTrue(this);
				popupWindowAllTrue.setMessage("确定要删除所选联系人?" + "\n"
						+ "删除之后不可恢复!");
				popupWindowAllTrue.setNegativeButton("取消",
						new PopupWindowAllTrue.PopupWindowListener() {

							@Override
							public void onClick() {
								// The delete button is visible only in selection mode, so
								// setDelZhuangtai here switches that mode off.
								setDelZhuangtai();
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.setPositiveButton("确定",
						new PopupWindowAllTrue.PopupWindowListener() {

							@Override
							public void onClick() {
								// Sends the phone number with the collected ids;
								// cmdDelPersonHandler handles the reply and hides the progress
								// dialog shown here.
								DeletGuardianBean deletGuardianBean = new DeletGuardianBean();
								JdcodeApp mApp = (JdcodeApp) GuardianListActivity.this
										.getApplicationContext();
								deletGuardianBean.setPhone(mApp
										.getValue("PhoneNumber"));
								deletGuardianBean.setIds(idList);
								String url = CommonBase64
										.getBase64String(deletGuardianBean);
								CommonDialog.showProgressDialog(
										GuardianListActivity.this,
										getResources().getString(R.string.loading));
								JsonCmd.cmdDelPerson(GuardianListActivity.this,
										cmdDelPersonHandler, url);
								popupWindowAllTrue.dismiss();

							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			finish();
			break;
		case R.id.iv_allview_navigation:
			setDelZhuangtai();
			break;
		}
	}

	/**
	 * Toggles selection mode. All show flags are set together, so the first guardian stands for
	 * the whole list. A non-empty list means a response has arrived, so the adapter and footer
	 * exist; with an empty list the call does nothing.
	 */
	private void setDelZhuangtai() {

		if (mGuardians != null && mGuardians.size() != 0) {
			if (mGuardians.get(0).isCheckListShow()) {
				for (int i = 0; i < mGuardians.size(); i++) {
					mGuardians.get(i).setCheckListShow(false);
					mGuardians.get(i).setCheckList(false);
				}
				iv_allview_navigation.setText("删除");
				del_list_btn.setVisibility(View.GONE);
				// Leaving the mode clears every check and restores the add button under the same
				// fewer-than-two rule as the list response.
				add_guardian_true_tv.setVisibility(mGuardians.size() >= 2 ? View.GONE : View.VISIBLE);

				mAdd_guardian_true.setVisibility(View.GONE);

			} else if (!mGuardians.get(0).isCheckListShow()) {
				for (int i = 0; i < mGuardians.size(); i++) {
					mGuardians.get(i).setCheckListShow(true);
				}
				del_list_btn.setVisibility(View.VISIBLE);
				iv_allview_navigation.setText("取消");
				mAdd_guardian_true.setVisibility(View.GONE);
				add_guardian_true_tv.setVisibility(View.GONE);

			}

			guardianListAdapter.notifyDataSetChanged();

		}
	}

	Handler cmdDelPersonHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_ERR:
				getTostShow((String) msg.obj);
				break;
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					// The reload is asynchronous: the visibilities set below apply until its
					// response recomputes them, which includes hiding the add button again when
					// two or more guardians remain.
					initgetShuju();
					iv_allview_navigation.setText("删除");
					del_list_btn.setVisibility(View.GONE);

					mAdd_guardian_true.setVisibility(View.GONE);
					add_guardian_true_tv.setVisibility(View.VISIBLE);
					Toast.makeText(GuardianListActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					getTostShow(getResources().getString(
							R.string.network_error));
					break;
				}
				break;
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		JdcodeApp mApp = (JdcodeApp) this.getApplicationContext();
		boolean bool = mApp.getGuidBoolean("Guarian");
		// When the flag reads true, the list is reloaded once and the flag is reset, so later
		// resumes fetch again only if it is set true again.
		if (bool) {
			initgetShuju();
			mApp.setBoolean("Guarian", false);
		}
	}

	/**
	 * Reuses an existing popup and hides any cancel button a delete confirmation left on it. The
	 * OK button both dismisses the popup and finishes the activity, so every error reported here
	 * closes the list.
	 */
	private void getTostShow(String message) {
		if (popupWindowAllTrue == null) {
			popupWindowAllTrue = new PopupWindowAllTrue(this);
		}
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {

			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
				GuardianListActivity.this.finish();
			}
		});

		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
