/*
 * Shows the codes bound to one ward, passed in as the "baby" intent extra, and lets the user
 * unbind one of them by scanning it. getCodeList sends the phone number and ward id to the server.
 * getCodelistHandler replaces codeList with the reply, starts background downloads of up to four
 * pictures per code and builds the list adapter; mHttpTransfer refreshes the rows as each download
 * succeeds. The navigation button starts CaptureActivity for a result, and onActivityResult
 * matches the scanned value against codeList. After confirmation it posts an unbind request, and
 * getCodeunbindHandler reloads the list when that succeeds. When the list is empty, a prompt
 * redirects the user to MainActivity instead.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.CodeListAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.Codes;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResGainCodeListBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.scancode.CaptureActivity;
import valrenia.preventloseld.userbean.ActCodeListBean;
import valrenia.preventloseld.userbean.UnbindCodeBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindowScan;

/**
 * @描述: 展示代码列表
 */
public class ScanCodeListActivity extends Activity implements View.OnClickListener {

	/**
	 * Ward whose codes are listed, read from the "baby" extra; initData and the dialogs call its
	 * getName, so this screen needs that extra to be present.
	 */
	private WardsMseeage mWards;

	private ListView mGridView;

	private CodeListAdapter mCodeListAdapter;

	/**
	 * Code value returned by the last successful scan; both the confirm dialog and
	 * resTypeItemsOnClickv send it in the unbind request.
	 */
	private String mJdCode;

	/**
	 * Ward id as a string, sent with the list query and stored for MainActivity by the empty-list
	 * prompt; it stays null if no ward was passed.
	 */
	private String ward_id;

	// 已经上传的二维码集合
	private List<Codes> codeList = new ArrayList<Codes>();
	private int resTypeItems = 0;

	/**
	 * Intent extra key read by CaptureActivity; this screen always passes 0 under it.
	 */
	public static final String ACTASCAN = "activite";
	/**
	 * Request code that onActivityResult checks to recognise results coming back from
	 * CaptureActivity.
	 */
	public static final int ACTASCANCODE = 201;

	private SelectResPopupWindowScan mSelectPopupWindowv;
	/**
	 * Picture resources built by showImage, one per picture processed; entries are appended on
	 * every list load.
	 */
	private List<Resource> mResItems;
	private List<String> pictures;
	/**
	 * Most recently shown prompt; the button listeners dismiss it through this field, so creating
	 * a newer popup replaces the reference they use.
	 */
	private PopupWindowAllTrue popupWindowAllTrue;

	private Button mIv_allview_navigation;
	/**
	 * Ward status, copied into the app values when the empty-list prompt redirects to
	 * MainActivity.
	 */
	private String mWardstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code_list_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		mWards = (WardsMseeage) getIntent().getSerializableExtra("baby");
		if (mWards != null) {
			ward_id = mWards.getId() + "";

			mWardstatus = mWards.getWardstatus();
		}

		// initView replaces codeList with a fresh empty list, so it must run before the request
		// whose reply fills that list.
		initView();
		// Loading starts at once; the Clothing flag is then cleared, so onRestart reloads only if
		// the flag is set to true again later.
		getCodeList();
		((JdcodeApp) getApplicationContext()).setBoolean("Clothing", false);
	}

	/**
	 * Builds a new adapter over the current codeList on each list reply, because codeList is
	 * pointed at the server's list object rather than refilled.
	 */
	private void initData() {
		mCodeListAdapter = new CodeListAdapter(this, codeList,
				mWards.getName());
		mGridView = (ListView) this.findViewById(R.id.grid_list_code);
		// A transparent selector hides the default pressed highlight on rows.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mCodeListAdapter);
	}

	// 初始化
	private void initView() {
		this.findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.two_code_manger);
		codeList = new ArrayList<Codes>();
		pictures = new ArrayList<String>();
		mResItems = new ArrayList<Resource>();

		mIv_allview_navigation = (Button) findViewById(R.id.iv_allview_navigation);
		mIv_allview_navigation.setVisibility(View.INVISIBLE);
		mIv_allview_navigation.setText("扫码解除");
		mIv_allview_navigation.setTextSize(12);
		mIv_allview_navigation.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			ScanCodeListActivity.this.finish();
			break;

		case R.id.iv_allview_navigation:
			// With no codes there is nothing to unbind, so instead of scanning, the user is
			// offered a jump to add clothing.
			if (codeList.size() == 0) {
				popupWindowAllTrue = new PopupWindowAllTrue(this);
				popupWindowAllTrue.setMessage("赶紧去扫码增加中添加衣服吧");
				popupWindowAllTrue
						.setPositiveButton("确定",
								new PopupWindowAllTrue.PopupWindowListener() {

									@Override
									public void onClick() {
										Intent i = new Intent(
												ScanCodeListActivity.this,
												MainActivity.class);
										// CLEAR_TOP with NEW_TASK brings an existing MainActivity
										// to the front and removes the screens above it; the extra
										// main=1000 and the ActScan, ActScanID, Wardstatus and
										// ActScanName app values carry this ward over to it.
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.putExtra("main", 1000);
										((JdcodeApp) getApplicationContext())
												.setValue("ActScan", "act");
										((JdcodeApp) getApplicationContext())
												.setValue("ActScanID", ward_id);
										((JdcodeApp) getApplicationContext())
										.setValue("Wardstatus",
												mWardstatus);
								((JdcodeApp) getApplicationContext())
										.setValue("ActScanName",
												mWards.getName());

										startActivity(i);
										ScanCodeListActivity.this.finish();
										popupWindowAllTrue.dismiss();
									}
								});
				// Cancelling closes this screen as well, not just the popup.
				popupWindowAllTrue.setNegativeButton("取消",
						new PopupWindowAllTrue.PopupWindowListener() {

							@Override
							public void onClick() {
								ScanCodeListActivity.this.finish();
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);

				// Leaving the switch here keeps the scanner from starting.
				break;
			}
			Intent intent = new Intent(ScanCodeListActivity.this,
					CaptureActivity.class);
			intent.putExtra(ScanCodeListActivity.ACTASCAN, 0);
			// The scanned value comes back in onActivityResult under request code 201.
			startActivityForResult(intent, ACTASCANCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询接口
	 */
	public void getCodeList() {
		// The phone number kept in the app values identifies the user; together with ward_id it
		// forms the query.
		String phone = ((JdcodeApp) getApplicationContext())
				.getValue("PhoneNumber");
		ActCodeListBean actCodeListBean = new ActCodeListBean();
		actCodeListBean.setPhone(phone);
		actCodeListBean.setWard_id(ward_id);

		// CommonBase64 turns the bean into a Base64 string, which is passed as the request
		// parameter.
		String url = CommonBase64.getBase64String(actCodeListBean);
		CommonDialog.showProgressDialog(ScanCodeListActivity.this, getResources()
				.getString(R.string.loading));
		// The reply arrives later in getCodelistHandler, which hides the progress dialog shown
		// above.
		JsonCmd.getCodeList(ScanCodeListActivity.this, getCodelistHandler, url);
	}

	/**
	 * msg.what separates transport success (RESP_OK, carrying a ResGainCodeListBean) from failure
	 * (RESP_ERR, carrying a message string), and errorCode 0 marks a successful query.
	 */
	Handler getCodelistHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden first, so the dialog goes away on every outcome, including unknown message
			// codes.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResGainCodeListBean res = (ResGainCodeListBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					if (res != null) {
						// Empties the old list object before codeList is pointed at the server's
						// list; initData then builds a fresh adapter over the new one.
						codeList.clear();
						codeList = res.getCodes();
						for (int i = 0; i < codeList.size(); i++) {
							// Each code's picture list is handed to showImage in turn; after the
							// loop, the pictures field holds only the last code's list.
							pictures = codeList.get(i).getPictures();
							showImage(pictures);
						}
						// An empty result shows the same redirect prompt that the navigation
						// button shows.
						if (codeList.size() == 0) {
							popupWindowAllTrue = new PopupWindowAllTrue(
									ScanCodeListActivity.this);
							popupWindowAllTrue.setMessage("赶紧去扫码增加中添加衣服吧");
							popupWindowAllTrue
									.setPositiveButton("确定",
											new PopupWindowAllTrue.PopupWindowListener() {

												@Override
												public void onClick() {
													Intent i = new Intent(
															ScanCodeListActivity.this,
															MainActivity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP);
													i.putExtra("main", 1000);
													((JdcodeApp) getApplicationContext())
															.setValue(
																	"ActScan",
																	"act");
													((JdcodeApp) getApplicationContext())
															.setValue(
																	"ActScanID",
																	ward_id);
													((JdcodeApp) getApplicationContext())
													.setValue(
															"Wardstatus",
															mWardstatus);
											((JdcodeApp) getApplicationContext())
													.setValue(
															"ActScanName",
															mWards.getName());

													startActivity(i);
													ScanCodeListActivity.this
															.finish();
													popupWindowAllTrue
															.dismiss();
												}
											});
							popupWindowAllTrue
									.setNegativeButton("取消",
											new PopupWindowAllTrue.PopupWindowListener() {

												@Override
												public void onClick() {
													ScanCodeListActivity.this.finish();
													popupWindowAllTrue
															.dismiss();
												}
											});
							popupWindowAllTrue.showAtLocation(
									findViewById(R.id.ll_bind_activity),
									Gravity.CENTER, 0, 0);

						}
						// Runs in the empty case too, so the empty list is shown behind the
						// prompt.
						initData();
					} else {
						Toast.makeText(ScanCodeListActivity.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// Any non-zero error code is reported with the generic network error text.
					getTostShow(ScanCodeListActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(ScanCodeListActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 显示提示
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            提示框
	 */
	private void getTostShow(Context context, String message) {
		// A local popup, separate from the popupWindowAllTrue field, so it leaves the reference
		// used by the other dialogs alone; only its confirm button is visible, and that button
		// just dismisses it.
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 为前几张图片建立本地资源并在后台下载
	 */
	private void showImage(List<String> pictrues) {
		// show turns false when index 3 is reached, so the body runs for indices 0 to 3 and the
		// loop stops: six pictures yield four resources and four downloads, while two pictures
		// yield two.
		boolean show = true;
		if (pictrues.size() != 0) {
			for (int i = 0; i < pictrues.size() && show; i++) {
				if (i == 3) {
					show = false;
				}
				String url = pictrues.get(i);
				
				if (URLUtil.isNetworkUrl(url)) {
					url = AppUtil.urlEncodeUTF8(url);
				} else {
					url = AppUtil.urlEncodeUTF8("http://" + url);
				}
				final String urls = url;
				Resource resource = new Resource();
				resource.setmType(1);// 照片
				resource.setBendi(true);
				resource.setPicturenu(1);
				// The local file name is the MD5 of the encoded URL plus ".png", placed under
				// JdcodeApp.localPath.
				String fileName = MD5EncryptString.MD5Encrypt(urls) + ".png";
				// A second name, from the image loader's Md5FileNameGenerator for the same URL, is
				// only logged.
				String filenames=new Md5FileNameGenerator().generate(urls);
				Log.e("urlMd5",filenames);

				resource.setmPath(JdcodeApp.localPath + "/" + fileName);
				resource.setmThumbnailPath(url);
				mResItems.add(resource);
				// Each picture downloads on its own thread, keeping network work off the main
				// thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// On success, a what=1 message is posted to mHttpTransfer so the
							// adapter refresh runs on the main thread; size reports, errors and
							// IOExceptions do not touch the list.
							HttpTransfer.downloadFormImage("", urls,
									new HttpTransfer.HttpHandler() {

										@Override
										public void setSize(int size) {
										}

										@Override
										public void onSuccess(String result) {
											Message msg = mHttpTransfer
													.obtainMessage();
											msg.what = 1;
											mHttpTransfer.sendMessage(msg);
										}

										@Override
										public void onError() {
										}
									});
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so its messages are handled there; every
	 * message, whatever its what, refreshes the adapter so the rows pick up newly downloaded
	 * pictures.
	 */
	Handler mHttpTransfer = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mCodeListAdapter.notifyDataSetChanged();

			return false;
		}

	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTASCANCODE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// RESULT_OK expects data carrying a "result" extra that holds the scanned code.
				mJdCode = data.getExtras().getString("result");
				String phone = ((JdcodeApp) getApplicationContext())
						.getValue("PhoneNumber");
				// A match shows the unbind confirmation and stops the loop, while reaching the
				// last index without a match shows the mismatch notice. For example, with [A, B],
				// scanning B shows the confirmation at i=1; scanning C reaches i=1, differs and is
				// last, so the notice shows. An empty list shows neither.
				for (int i = 0; i < codeList.size(); i++) {
					if (mJdCode.equals(codeList.get(i).getCode())) {
						popupWindowAllTrue = new PopupWindowAllTrue(
								ScanCodeListActivity.this);
						popupWindowAllTrue.setTitle("提示");
						popupWindowAllTrue.setMessage(mWards.getName()
								+ "的二维码\n\n确认解除该码值的绑定吗?");
						popupWindowAllTrue
								.setPositiveButton("确定",
										new PopupWindowAllTrue.PopupWindowListener() {

											@Override
											public void onClick() {
												// Sends the scanned code and phone number through
												// getCodeUnbind; the reply goes to
												// getCodeunbindHandler.
												UnbindCodeBean unbindCodeBean = new UnbindCodeBean();
												unbindCodeBean.setCode(mJdCode);
												unbindCodeBean.setPhone(((JdcodeApp) getApplicationContext())
														.getValue("PhoneNumber"));
												String url = CommonBase64.getBase64String(unbindCodeBean);
												CommonDialog.showProgressDialog(
														ScanCodeListActivity.this,
														getResources().getString(
																R.string.loading));
												JsonCmd.getCodeUnbind(
														ScanCodeListActivity.this,
														getCodeunbindHandler, url);
												popupWindowAllTrue.dismiss();
											}
										});
						popupWindowAllTrue
								.setNegativeButton("取消",
										new PopupWindowAllTrue.PopupWindowListener() {

											@Override
											public void onClick() {
												// Cancelling the unbind also closes this screen.
												ScanCodeListActivity.this.finish();
												popupWindowAllTrue.dismiss();
											}
										});
						popupWindowAllTrue.showAtLocation(
								findViewById(R.id.ll_bind_activity),
								Gravity.CENTER, 0, 0);

						break;
					}
					if (!mJdCode.equals(codeList.get(i).getCode())
							&& i == codeList.size() - 1) {
						popupWindowAllTrue = new PopupWindowAllTrue(
								ScanCodeListActivity.this);
						// Informational popup: the negative button is hidden, so only confirm is
						// visible.
						popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
						popupWindowAllTrue.setMessage("该服装不属于当前宝贝");
						popupWindowAllTrue.setPositiveButton("确定",
								new PopupWindowAllTrue.PopupWindowListener() {

									@Override
									public void onClick() {

										popupWindowAllTrue.dismiss();
									}
								});
						popupWindowAllTrue.setNegativeButton("取消",
								new PopupWindowAllTrue.PopupWindowListener() {

									@Override
									public void onClick() {

										popupWindowAllTrue.dismiss();
									}
								});
						popupWindowAllTrue.showAtLocation(
								findViewById(R.id.ll_bind_activity),
								Gravity.CENTER, 0, 0);
					} 
				}
				break;
			case Activity.RESULT_CANCELED:
				// A cancelled scan may return no data; only a "result" of "-1" produces the
				// message below, and other cancellations are silent.
				String istrue = data == null ? null : data.getStringExtra("result");
				if ("-1".equals(istrue)) {
					getTostShow(ScanCodeListActivity.this, "码值不属于本系统");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @描述: 选择类型弹出框的点击监听
	 */
	private View.OnClickListener resTypeItemsOnClickv = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			mSelectPopupWindowv.dismiss();
			// btn_done sends the same unbind request as the confirm dialog in onActivityResult,
			// using mJdCode; any other id only dismisses the popup.
			switch (v.getId()) {
			case R.id.btn_done:
				UnbindCodeBean unbindCodeBean = new UnbindCodeBean();
				unbindCodeBean.setCode(mJdCode);
				unbindCodeBean.setPhone(((JdcodeApp) getApplicationContext())
						.getValue("PhoneNumber"));
				String url = CommonBase64.getBase64String(unbindCodeBean);
				CommonDialog.showProgressDialog(ScanCodeListActivity.this, getResources()
						.getString(R.string.loading));
				JsonCmd.getCodeUnbind(ScanCodeListActivity.this,
						getCodeunbindHandler, url);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On errorCode 0 it shows a toast and reloads the list through getCodeList, so the unbound
	 * code disappears; failures are reported through getTostShow.
	 */
	Handler getCodeunbindHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					Toast.makeText(ScanCodeListActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					getCodeList();
					break;
				default:
					getTostShow(ScanCodeListActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(ScanCodeListActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onRestart() {
		super.onRestart();
		// The Clothing flag lives in the app-wide store; when it is true, returning to this screen
		// reloads the list and clears the flag, so later restarts skip the reload.
		boolean colthing = ((JdcodeApp) getApplicationContext())
				.getGuidBoolean("Clothing");
		if (colthing) {
			getCodeList();
			((JdcodeApp) getApplicationContext()).setBoolean("Clothing", false);
		}
	}
}
