/*
 * Drives activation of a scanned code for one of the user's wards (宝贝). onCreate opens the scanner
 * at once, and actScanCodeHandler checks the scanned code with JsonCmd. On a 304 answer it shows
 * the price and loads the ward list through initData and getUnderMessageHandler. The user then
 * adds up to two pictures to the grid and types a description; startUpload compresses and uploads
 * them on a worker thread. onSubmit then either sends the activation request directly or passes
 * the picture URLs and choices to PaymentInfoesActivity. Fields such as mJdCode, mMoney,
 * mWardstatus, mBbId, mId and pictrues carry state between these asynchronous steps, so each step
 * depends on the earlier ones having filled them.
 */
package valrenia.preventloseld.baby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pingplusplus.android.Pingpp;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import valrenia.preventloseld.BaseMainActivity;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.parpayment.ChargeWeiXin;
import valrenia.preventloseld.parpayment.JsonResponsePayAlipay;
import valrenia.preventloseld.parpayment.JsonResponsePayUpacp;
import valrenia.preventloseld.resbean.CodePrices;
import valrenia.preventloseld.resbean.ResActCodePriceBean;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.scancode.CaptureActivity;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.ActivateCodeBean;
import valrenia.preventloseld.userbean.ReacActivateCodeBean;
import valrenia.preventloseld.userbean.ScanCodeQueryBean;
import valrenia.preventloseld.userbean.UnderGuardBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectBaByPopupWindow;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.T;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.view.MyGridView;
import valrenia.preventloseld.parpayment.PaymentInfoesActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活列表
 */
public class ActivateScanActivity extends BaseMainActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * 扫描跳转Extra
	 */
	public static final String ACTASCAN = "activite";
	/**
	 * 扫描二维码请求码
	 */
	public static final int ACTASCANCODE = 200;
	/**
	 * 扫码结果
	 */
	private String mJdCode;
	/**
	 * Description the user typed, read when btn_next is pressed and sent as the activation
	 * description.
	 */
	private String mScan_name_str;
	private EditText mScan_name_et;
	/**
	 * Scratch directory for this instance, set by initWorkDir; camera photos and the compressed
	 * copies made before upload are written here.
	 */
	private String workDir;
	public static final int CAMERA_WITH_DATA = 1001;
	public static final int LOCAL_VEDIO = 1004;
	/**
	 * File URI of the photo the camera screen is asked to write; the CAMERA_WITH_DATA result
	 * accepts the photo only if this file exists.
	 */
	private Uri uriSavePath;

	private TextView menoy_show, add_name;
	private List<CodePrices> prices = new ArrayList<CodePrices>();
	/**
	 * Price taken from a 304 scan answer; it stays 0 until then, and zero means no payment, which
	 * decides both add_baby_pay visibility and the branch in onSubmit.
	 */
	private float mMoney = 0; // 支付金额
	/**
	 * Price period id sent as time_id; only actCodePriceHandler assigns it, from the first price
	 * entry, so otherwise it stays 0.
	 */
	private int mId = 0; // 时间id
	/**
	 * Status of the chosen ward; "0" with a nonzero price leads to payment, while "1" or a zero
	 * price skips payment.
	 */
	private String mWardstatus = ""; // 宝贝各种状态
	/**
	 * Id of the chosen ward; set from the "bbadd" extra, from the first loaded ward, or from the
	 * popup selection.
	 */
	private int mBbId; // 宝贝id
	private String strPhone;
	private final int IMAGE_OPEN = 1011;
	private final int UPDATE_PROGRESS = 1016;
	private final String SUFFIX_IMAGE = ".jpg";
	/**
	 * URLs of uploaded pictures; startUpload makes a new list each time, and upload callbacks fill
	 * it.
	 */
	private List<String> pictrues;
	private String mTimeCode;
	private List<String> mNameList;
	private MyGridView mGridView;
	/**
	 * Grid items; the last entry is always the add placeholder made by showImage, and real
	 * resources are inserted at index 0 so the placeholder stays last.
	 */
	private List<Resource> mResItems;
	/**
	 * Copy of mResItems without the placeholder, taken when the upload starts so the worker thread
	 * walks a fixed list.
	 */
	private List<Resource> mResItemAll;
	/**
	 * Resource being added; the camera or gallery result fills it, and the next onResume consumes
	 * it and then clears it.
	 */
	private Resource mCurResource;
	private ImageShowDelAdapter imageShowAdapter;
	private TextView baby_name_choose_sp;
	private SelectResPopupWindow mSelectPopupWindow;
	/**
	 * Ward list from the last successful initData answer; its order matches mNameList, which the
	 * selection popup depends on.
	 */
	private List<WardsMseeage> mWards;
	private String bbadd, phone, bbaddName;
	private LinearLayout bbadd_layout, add_baby_pay;
	/**
	 * Entry source passed to the scanner and, when it is "mainto" or "loginto", also to the
	 * payment screen.
	 */
	private String startFang = "";

	/**
	 * toScan runs before initView, so the scanner opens while the layout is still being built, and
	 * its result comes back later in onActivityResult. A non-empty "bbadd" extra fixes the ward in
	 * advance: the chooser row is hidden, the id is parsed with Integer.parseInt (which throws on
	 * text that is not a number), and the status comes from the "wardstatus" extra instead of the
	 * ward list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_scan_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		strPhone = ((JdcodeApp) getApplicationContext())
				.getValue("PhoneNumber");
		bbadd = getIntent().getStringExtra("bbadd");
		bbaddName = getIntent().getStringExtra("bbadds");
		startFang = getIntent().getStringExtra("startFang");
		geSetPession();
		toScan();
		initView();
		initWorkDir();

		if (bbadd != null && !(bbadd.equals(""))) {
			bbadd_layout.setVisibility(View.GONE);
			add_name.setVisibility(View.VISIBLE);
			mBbId = Integer.parseInt(bbadd);
			mWardstatus = getIntent().getStringExtra("wardstatus");
			add_name.setText("宝贝昵称:" + "\t\t\t" + bbaddName);

		} else {
			bbadd_layout.setVisibility(View.VISIBLE);
			add_name.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for storage, wake lock and camera permissions through Acp. Both callbacks are empty, so
	 * the screen goes on the same way whether the user grants or denies them.
	 */
	private void geSetPession() {
		Acp.getInstance(this).request(
				new AcpOptions.Builder().setPermissions(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.WAKE_LOCK,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
	}

	// 查询宝贝信息
	private void initData() {
		// Looks up the user's wards by phone number. It is only called after a 304 scan answer, so
		// mMoney is already set when getUnderMessageHandler decides whether to show the payment
		// block.
		UnderGuardBean underGuardBean = new UnderGuardBean();
		underGuardBean.setPhone(strPhone);
		String urlunder = CommonBase64.getBase64String(underGuardBean);
		CommonDialog.showProgressDialog(ActivateScanActivity.this,
				getResources().getString(R.string.loading));
		JsonCmd.getUnderMessage(ActivateScanActivity.this,
				getUnderMessageHandler, urlunder);
	}

	/**
	 * Opens CaptureActivity with ACTASCANCODE. It runs from onCreate and again when a getTostShows
	 * popup is confirmed or the scanner reports a code outside this system, so every rescan comes
	 * back through onActivityResult.
	 */
	private void toScan() {
		phone = ((JdcodeApp) getApplicationContext())
				.getValue("PhoneNumber");
		Intent intent = new Intent(ActivateScanActivity.this,
				CaptureActivity.class);
		intent.putExtra(ActivateScanActivity.ACTASCAN, 0);
		intent.putExtra("startFang", startFang);
		startActivityForResult(intent, ACTASCANCODE);
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		TextView tv_nmae = (TextView) findViewById(R.id.tv_allview_name);
		menoy_show = (TextView) findViewById(R.id.menoy_show);
		tv_nmae.setText(R.string.activite_scan);
		findViewById(R.id.btn_next).setOnClickListener(this);
		mScan_name_et = (EditText) findViewById(R.id.scan_name_et);
		RadioGroup rd = (RadioGroup) findViewById(R.id.pay_gv);
		rd.setOnCheckedChangeListener(this);
		baby_name_choose_sp = (TextView) findViewById(R.id.baby_name_choose_sp);
		baby_name_choose_sp.setOnClickListener(this);
		mNameList = new ArrayList<String>();
		mGridView = (MyGridView) findViewById(R.id.gridview_res_baby);
		mResItems = new ArrayList<Resource>();
		mResItemAll = new ArrayList<Resource>();
		// showImage needs the mGridView and mResItems assigned just above; it adds the placeholder
		// item and creates imageShowAdapter, which the grid listeners and onResume use.
		showImage();
		initGridView();
		bbadd_layout = (LinearLayout) findViewById(R.id.bbadd_layout);
		add_baby_pay = (LinearLayout) findViewById(R.id.add_baby_pay);
		add_name = (TextView) findViewById(R.id.add_name);
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The last position is the placeholder. With two real items plus the placeholder
				// (size 3), tapping it only shows the limit toast; with fewer items it opens the
				// source chooser. Any other position opens the stored file by its type and path.
				if (position == mResItems.size() - 1 && mResItems.size() > 2) {
					Toast.makeText(ActivateScanActivity.this, "您添加的资源总数已达上限！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (position == mResItems.size() - 1) {
						mSelectPopupWindow = new SelectResPopupWindow(
								ActivateScanActivity.this, resTypeItemsOnClick);
						// 显示窗口
						mSelectPopupWindow.showAtLocation(
								findViewById(R.id.ll_bind_activity),
								Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
					} else {
						HttpGetImage.openFile(ActivateScanActivity.this,
								mResItems.get(position).getmType(), mResItems
										.get(position).getmPath());
					}
				}
			}
		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the placeholder is ignored; returning true consumes the press in
				// every case, so no item click follows it.
				if (position != mResItems.size() - 1) {
					Log.e("有几个", mResItems.size() + mResItems.get(0).getmPath());
					delDialog(position);
				}
				return true;
			}
		});
	}

	// 长按移除图片
	protected void delDialog(final int position) {

		// A size above 1 means at least one real item sits before the placeholder; the index
		// removed is the pressed position, which the long-click check keeps off the placeholder.
		if (mResItems.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认移除已添加资源吗？");
			builder.setTitle("提示");
			builder.setPositiveButton(getString(R.string.done),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mResItems.remove(position);
							imageShowAdapter.notifyDataSetChanged();
						}
					});

			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	/**
	 * 使用R.id.*进行选择
	 */
	private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mSelectPopupWindow.dismiss();
			// The same limit as the grid: a size above 2 means two real resources are already
			// present next to the placeholder.
			if (mResItems.size() > 2) {
				AppUtil.toastText(ActivateScanActivity.this,
						getString(R.string.res_counttwo_max), true, 0);
			} else {
				mCurResource = new Resource();
				switch (v.getId()) {
				case R.id.btn_photograph:
					mCurResource.setmType(1);
					// The photo is named after the current milliseconds. The CAMERA_WITH_DATA
					// branch checks the file at uriSavePath, so the workDir, name and suffix
					// passed to UseCameraActivity must lead to this same workDir/name.jpg path.
					String name = String.valueOf(System.currentTimeMillis());
					File file = new File(new File(workDir), name
							+ SUFFIX_IMAGE);
					uriSavePath = Uri.fromFile(file);
					if (uriSavePath == null) {
						Toast.makeText(ActivateScanActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(ActivateScanActivity.this,
							UseCameraActivity.class);
					intent.putExtra("uri", workDir);
					intent.putExtra("name", name);
					intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
					startActivityForResult(intent, CAMERA_WITH_DATA);

					break;

				// Video is refused here, so this chooser only adds type 1 resources, although
				// setPreviewPicture and startUpload also handle type 2.
				case R.id.btn_local_video:
					AppUtil.toastText(ActivateScanActivity.this,
							"不能添加视频", true, 0);
					break;
				case R.id.btn_open_local_pic:
					// Opens the gallery picker for external images; if starting it throws, the
					// exception is logged and a permission toast is shown instead.
					try {
						mCurResource.setmType(1);
						Intent i = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, IMAGE_OPEN);

					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(ActivateScanActivity.this, "选择图片权限没有打开!",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};

	/**
	 * Hides the loading dialog and, on error code 0, stores the ward list. An empty list closes
	 * the screen, since there is no ward to attach the code to. Without a preset ward, the first
	 * ward becomes the default choice. Names are added to mNameList in list order. The payment
	 * block shows only for status "0" with a nonzero price, the same rule the popup selection
	 * applies.
	 */
	Handler getUnderMessageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResUnderGuardBean res = (ResUnderGuardBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					mWards = res.getWards();
					if (mWards != null && mWards.size() == 0) {
						Toast.makeText(ActivateScanActivity.this, "宝贝信息还没有填写！",
								Toast.LENGTH_SHORT).show();
						ActivateScanActivity.this.finish();
						return false;
					}
					if (bbadd == null || bbadd.equals("")) {
						mBbId = mWards.get(0).getId(); // 初始化id 宝贝id
						mWardstatus = mWards.get(0).getWardstatus();
						Log.e("mBbId=", "" + mBbId);
						baby_name_choose_sp.setText(mWards.get(0).getName());
					}
					for (int i = 0; i < mWards.size(); i++) {
						mNameList.add(mWards.get(i).getName());
					}
					if (mWardstatus != null && mWardstatus.equals("0")
							&& mMoney != 0) {
						add_baby_pay.setVisibility(View.VISIBLE);
					} else {
						add_baby_pay.setVisibility(View.GONE);
					}
					break;

				default:
					getTostShow(ActivateScanActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;

			case JsonCmd.RESP_ERR:
				String erorrinfo = (String) msg.obj;
				getTostShow(ActivateScanActivity.this, erorrinfo);
				break;
			}
			return false;

		}
	});

	/**
	 * One-button popup at the bottom of ll_bind_activity; confirming only closes it.
	 */
	private void getTostShow(Context context, String info) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(info);
		popupWindowAllTrue.setPositiveButton("确定",
				new PopupWindowAllTrue.PopupWindowListener() {
					@Override
					public void onClick() {
						popupWindowAllTrue.dismiss();

					}
				});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Same popup as getTostShow, but confirming also restarts the scanner. The scan-answer handler
	 * uses it when a code is rejected, so the user can scan again.
	 */
	private void getTostShows(final Activity context, String info) {

		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(info);
		popupWindowAllTrue.setPositiveButton("确定",
				new PopupWindowAllTrue.PopupWindowListener() {
					@Override
					public void onClick() {
						popupWindowAllTrue.dismiss();
						toScan();

					}
				});
		popupWindowAllTrue.showAtLocation(
				context.findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private SelectBaByPopupWindow selectBaByPopupWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chooser needs the ward list; mNameList stays empty until getUnderMessageHandler has
		// filled it.
		case R.id.baby_name_choose_sp:
			if (mNameList.size() == 0) {
				getTostShow(ActivateScanActivity.this, "当前还没有添加宝贝");
				return;
			}
			selectBaByPopupWindow = new SelectBaByPopupWindow(this, mNameList,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							selectBaByPopupWindow.dismiss();
							baby_name_choose_sp.setText(mNameList
									.get(position));
							// The popup position indexes mWards directly, which works because
							// mNameList was built from mWards in the same order.
							mBbId = mWards.get(position).getId();
							mWardstatus = mWards.get(position).getWardstatus();
							Log.e("mBbId=", "" + mBbId);
							if (mWardstatus != null
									&& mWardstatus.equals("0") && mMoney != 0) {
								add_baby_pay.setVisibility(View.VISIBLE);
							} else {
								add_baby_pay.setVisibility(View.GONE);
							}
						}
					});
			selectBaByPopupWindow.showAsDropDown(baby_name_choose_sp);
			break;
		case R.id.btn_next:
			mScan_name_str = mScan_name_et.getText().toString();
			// An empty description stops here; otherwise startUpload runs, and it always ends in
			// onSubmit.
			if (mScan_name_str.equals("")) {
				Toast.makeText(this, "请填写服装名称！", Toast.LENGTH_SHORT).show();
			} else {
				startUpload();
			}
			break;
		case R.id.btn_allview_back:
			// An "actscan" extra of 0 means leaving must return to MainActivity with CLEAR_TOP
			// instead of just finishing; onKeyDown and the scanner's RESULT_LEAVE follow the same
			// rule.
			if (getIntent().getIntExtra("actscan", -1) == 0) {
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				InputTools.HideKeyboard(v);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTASCANCODE) {
			switch (resultCode) {
				case RESULT_OK:
					// The scanned code is kept in mJdCode for every later request; the check
					// answer arrives in actScanCodeHandler.
					mJdCode = data.getExtras().getString("result");
					ScanCodeQueryBean scanCodeQueryBean = new ScanCodeQueryBean();
					scanCodeQueryBean.setPhone(strPhone);
					scanCodeQueryBean.setCode(mJdCode);
					String url = CommonBase64.getBase64String(scanCodeQueryBean);
					CommonDialog.showProgressDialog(ActivateScanActivity.this,
							getResources().getString(R.string.loading));
					JsonCmd.cmdScanCode(this, actScanCodeHandler, url);
					break;
				case RESULT_CANCELED:
					if (data != null) {
						String str = data.getExtras().getString("result");
						// A "-1" result from the scanner means a code outside this system; the
						// toast is followed by a new scan, while any other cancellation leaves the
						// screen as it is.
						if (str != null && str.equals("-1")) {
							Toast toast = Toast.makeText(
									ActivateScanActivity.this, "码值不属于本系统",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 15);
							toast.show();
							toScan();
						}
					}
					break;
				case CaptureActivity.RESULT_LEAVE:
					if (getIntent().getIntExtra("actscan", -1) == 0) {
						Intent i = new Intent(this, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					} else {
						finish();
					}
					break;
				default:
					break;
			}
		}else {
			switch (requestCode) {
				case CAMERA_WITH_DATA:
					// The photo is accepted only if the file exists at the path built in
					// resTypeItemsOnClick; the item itself is added to the grid in onResume, which
					// runs after this method.
					if (uriSavePath != null) {
						File file = new File(uriSavePath.getPath());
						if (file.exists()) {
							mCurResource.setmType(1);
							mCurResource.setBendi(true);
							mCurResource.setmPath(uriSavePath.getPath());
						}
					}
					break;
				case IMAGE_OPEN:
					if (data != null) {
						String urlPath;
						final Uri uri = data.getData();
						if (uri == null) {
							return;
						}

						// A URI with an authority is resolved to a file path through the media
						// store DATA column; a URI without one is used as a plain file path.
						// Either way mCurResource is filled for onResume.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							// 查询选择图片
							Cursor cursor = getContentResolver().query(uri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							// 返回 没找到选择图片
							if (null == cursor) {
								return;
							} else {
								// 光标移动至开头 获取图片路径
								cursor.moveToFirst();
								urlPath = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
								cursor.close();
								if (null != urlPath) {
									Log.e("urlPath==", urlPath);
									mCurResource.setmType(1);
									mCurResource.setmPath(urlPath);
									mCurResource.setBendi(true);
								}
							}
						} else {
							urlPath = uri.getPath();
							Log.e("urlPath==", urlPath);
							mCurResource.setmType(1);
							mCurResource.setmPath(urlPath);
							mCurResource.setBendi(true);
						}

					}
					break;
			}
		}

		// For a Ping++ payment, only RESULT_OK is handled: the "pay_result" string goes to
		// handlePaymentResults, and the error and extra messages are only logged.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/*
				 * 处理返回值 "success" - payment succeed "fail" - payment failed
				 * "cancel" - user canceld "invalid" - payment plugin not installed
				 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				Log.e("Clicent==", "errorMsg=" + errorMsg + "extraMsg = "
						+ extraMsg);

				handlePaymentResults(result);

			}
		}
	}

	/**************** ping++ *****************/
	private void handlePaymentResults(String result) {
		// "success" opens the success screen and closes this one; "fail", "cancel" and "invalid"
		// each show a message, and any other value does nothing.
		if (result.equals("success")) {
			// 激活成功
			Intent intent = new Intent(ActivateScanActivity.this,
					SucceedActCodeActivity.class);
			startActivity(intent);
			finish();
		} else if (result.equals("fail")) {
			// 提示
			showMsg("支付结果：", "支付失败!", "请检查网络或联系我们！");

		} else if (result.equals("cancel")) {
			// 提示
			showMsg("支付结果：", "支付已取消!", "");

		} else if (result.equals("invalid")) {
			// 提示
			showMsg("支付结果：", "支付已取消!", "请先安装支付功能插件!");
		}
	}

	/**
	 * Puts each non-empty part on its own line after the title; for example ("支付结果：", "支付已取消!",
	 * "") gives two lines, because the empty third part is dropped.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivateScanActivity.this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * onResume runs after every onActivityResult, so this is where a newly captured or picked
	 * picture enters the grid; clearing mCurResource afterwards stops a later resume from adding
	 * it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setPreviewPicture();
		mCurResource = null;
	}

	@Override
	public void onDestroy() {
		cleanWorkDir();
		super.onDestroy();
	}

	/**
	 * 删除缓存目录
	 */
	private void cleanWorkDir() {
		// File.delete removes a directory only when it is empty, so any files left inside keep it
		// in place.
		File file = new File(workDir);
		if (file.exists())
			file.delete();
	}

	/**
	 * 初始化缓存目录
	 *
	 * @return 目录是否创建成功
	 */
	private boolean initWorkDir() {
		// Builds external storage/app_name/cache/<current millis>, so each activity instance gets
		// its own directory; the result of AppUtil.createDir is returned.
		workDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator
				+ getResources().getString(R.string.app_name)
				+ File.separator + "cache/"
				+ String.valueOf(System.currentTimeMillis());
		return AppUtil.createDir(workDir);
	}

	/**
	 * 设置预览画面图片
	 */
	private void setPreviewPicture() {
		// Decoding acts as a check: the resource is inserted only when a bitmap is produced. Type
		// 1 is decoded, cut to a 200x200 thumbnail and rotated by the degree
		// AppUtil.readPictureDegree reports; type 2 gets a video frame with the player icon merged
		// on top.
		if (mCurResource != null) {
			// 不为空
			int nType = mCurResource.getmType();
			Bitmap addbmp = null;
			switch (nType) {
				case 1:
					try {
						// 提取资源图像信息
						addbmp = AppUtil.scanningImage(mCurResource.getmPath());
						addbmp = ThumbnailUtils.extractThumbnail(addbmp, 200, 200);
						int degree = AppUtil.readPictureDegree(mCurResource
								.getmPath());
						addbmp = AppUtil.rotaingImageView(degree, addbmp);
					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(ActivateScanActivity.this, "选择图片权限没有打开!",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					addbmp = AppUtil.getVideoThumbnail(
							ActivateScanActivity.this,
							mCurResource.getmPath());
					if (addbmp != null) {
						Bitmap bitmapIcon = BitmapFactory.decodeResource(
								getResources(), R.drawable.player_icon);
						addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
					}
					break;
			}
			// The bitmap only proves the file can be decoded and is recycled at once; the item
			// keeps its path, the "bendi" thumbnail marker and picturenu 1, and goes in at index 0
			// so the placeholder stays last.
			if (addbmp != null) {
				if (null != addbmp && !addbmp.isRecycled()) {
					addbmp.recycle();
				}
				mCurResource.setBendi(true);
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);
				mResItems.add(0, mCurResource);
				imageShowAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 显示最下方的图片资源
	 */
	private void showImage() {
		// The placeholder is type 1, not local, with an empty path and picturenu 0; it is added
		// before anything else, so it stays the last entry.
		Resource resource = new Resource();
		resource.setmType(1);
		resource.setBendi(false);
		resource.setmPath("");
		resource.setPicturenu(0);
		resource.setmThumbnailPath("");
		mResItems.add(resource);
		imageShowAdapter = new ImageShowDelAdapter(this, mResItems);
		mGridView.setAdapter(imageShowAdapter);
	}

	/**
	 * Number of upload success callbacks; onSubmit compares it with mResItemAll.size() to decide
	 * whether every item was uploaded.
	 */
	private int mUrlImageNum;
	/**
	 * Any failure clears this flag, and the upload loop checks it each round, so no later items
	 * are processed after a failure.
	 */
	private boolean bSuccess = true;
	/**
	 * Receives progress text from the upload thread on the main thread; it hides and then reopens
	 * the progress dialog with the new text.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS:
					String textInfo = (String) msg.obj;
					CommonDialog.hideProgressDialog();
					setProgressDialogText(textInfo);
					break;

				default:
					break;
			}
			return false;
		}
	});

	/**
	 * 上传
	 */
	private void startUpload() {
		pictrues = new ArrayList<>();
		mResItemAll = new ArrayList<Resource>();
		mResItemAll.clear();
		mResItemAll.addAll(mResItems);
		// Removes the placeholder, which is always the last entry, so only real resources are
		// uploaded.
		mResItemAll.remove(mResItemAll.size() - 1);
		mUrlImageNum = 0;
		bSuccess = true;
		// With no resources both counts are 0, so onSubmit treats the upload as complete and goes
		// on to activation or payment.
		if (mResItemAll.size() == 0) {
			onSubmit();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a message queue; Android throws if a Toast or Handler
				// is created on a thread without a Looper, and the toastText calls below run on
				// this thread.
				Looper.prepare();
				final String uploadUrl = JsonCmd.mServAddrUpload;
				for (int i = 0; i < mResItemAll.size() && bSuccess; i++) {
					File uploadFile = null;
					String tempPath = "";
					final String path = UUID.randomUUID().toString()
							.replaceAll("-", "");
					Map<String, String> params = new HashMap<String, String>();
					String localPath = mResItemAll.get(i).getmPath();
					// The suffix is taken only when the last dot comes after the last slash:
					// "/a/b.jpg" gives ".jpg", while "/a.b/c" gives "". The temporary copy is then
					// workDir/<millis><suffix>.
					String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
					tempPath = workDir + File.separator
							+ String.valueOf(System.currentTimeMillis())
							+ suffix;
					uploadFile = new File(tempPath);
					final int type = mResItemAll.get(i).getmType();
					// A picture is compressed and saved to tempPath; if decoding or saving fails,
					// bSuccess is cleared and the loop ends at once.
					if (type == 1) {
						String msg = String.format(
								getString(R.string.compressing_file), i + 1,
								getString(R.string.picture));
						mHandler.sendMessage(mHandler.obtainMessage(
								UPDATE_PROGRESS, msg));
						Bitmap bitmap = AppUtil.compressImage(localPath);
						if(bitmap == null){
							AppUtil.toastText(ActivateScanActivity.this,
									getString(R.string.open_file_failed),
									true, 0);
							bSuccess = false;
							break;
						}
						boolean flag = AppUtil.saveImageToSDCard(
								ActivateScanActivity.this, bitmap, tempPath);
						System.out.println("压缩结果：" + flag);
						if (!flag) {
							bSuccess = false;
							break;
						}
						msg = String.format(
								getString(R.string.uploadding_file), i + 1,
								getString(R.string.picture));
						mHandler.sendMessage(mHandler.obtainMessage(
								UPDATE_PROGRESS, msg));
						// The server file name is a random UUID with its dashes removed, plus
						// ".png" for pictures or ".mp4" for videos, whatever the local suffix was.
						params.put("filename", path + ".png");
						Log.e("path", path);
						params.put("action", "upload");
					} else if (type == 2) {
						String msg = String.format(
								getString(R.string.compressing_file), i + 1,
								getString(R.string.video));
						VideoCompress videoCompress = new VideoCompress(
								ActivateScanActivity.this);
						boolean flag = videoCompress
								.execCompressedVideoCommand(localPath,
										tempPath);
						System.out.println("压缩结果：" + flag);
						if (!flag) {
							bSuccess = false;
							break;
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								UPDATE_PROGRESS, msg));
						params.put("filename", path + ".mp4");
						Log.e("path", path);
						params.put("action", "upload");
					}
					// The upload runs only if the temporary copy exists; a missing file clears
					// bSuccess, which ends the loop at the next condition check.
					if (!uploadFile.exists()) {
						AppUtil.toastText(ActivateScanActivity.this, "文件不存在！",
								true, 0);
						bSuccess = false;
					} else {
						try {
							HttpTransfer.uploadForm(params, uploadFile,
									"uploadedfile", uploadFile.getName(),
									uploadUrl, new HttpTransfer.HttpHandler() {
							
										@Override
										public void setSize(int size) {
										}
							
										@Override
										public void onSuccess(String result) {
											Log.e("imageurl=result", result);
											// The count goes up before the response is parsed, so
											// an answer that fails to parse still counts toward
											// the total but adds no URL.
											mUrlImageNum++;
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												String url = jsonObject
														.optString("url");
												if (URLUtil.isNetworkUrl(url)) {
													url = AppUtil
															.urlEncodeUTF8(url);
												} else {
													url = AppUtil
															.urlEncodeUTF8("http://"
																	+ url);
												}
												if (type == 1) {
													pictrues.add(url);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
							
										}
							
										@Override
										public void onError() {
											bSuccess = false;
										}
									});
						} catch (IOException e) {
							e.printStackTrace();
							bSuccess = false;
						}
						// 删除压缩文件
						if (mResItemAll.get(i).getBendi())
							uploadFile.delete();
					}
				}
				// onSubmit goes back to the main thread, because it opens dialogs and activities.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSubmit();
					}
				});

			}
		}.start();
	}

	private void setProgressDialogText(String text) {
		CommonDialog.showProgressDialog(ActivateScanActivity.this, text);
	}

	private void onSubmit() {
		// Activation goes on only if every item reported success. With a price and status "0" the
		// user goes to the payment screen; with a price and any status other than "0" or "1"
		// nothing happens; with no price or status "1" the code is activated directly through
		// cmdActCode. For example, mMoney 9.9 with status "0" goes to payment, and mMoney 0 with
		// status "0" goes to cmdActCode.
		if (mUrlImageNum == mResItemAll.size()) {

			CommonDialog.hideProgressDialog();
			if (mMoney != 0 && !mWardstatus.equals("1")) {
				if (mMoney != 0 && mWardstatus.equals("0")) // 先去支付
				{
					Intent intent = new Intent(this, PaymentInfoesActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("pictures", (Serializable) pictrues);
					bundle.putString("method", "activate_code_203");
					bundle.putFloat("pay", mMoney);
					if (startFang != null && startFang.equals("mainto")) {
						bundle.putString("startFang", startFang);
					} else if (startFang != null && startFang.equals("loginto")) {
						bundle.putString("startFang", startFang);
					}
					bundle.putString("phone", strPhone);// 用户电话
					bundle.putString("code", mJdCode);// 扫描的二维码
					bundle.putString("description", mScan_name_str);
					bundle.putInt("time_id", mId);
					bundle.putString("mChannel", mPayFangShi);
					bundle.putInt("ward_id", mBbId);
					intent.putExtra("scan", bundle);
					startActivity(intent);
					finish();
				}
				return;
			} else // 不需要交钱，我们直接请求网络，看看是否成功
			{

				ActivateCodeBean activateCodeBean = new ActivateCodeBean();
				activateCodeBean.setPhone(strPhone);
				activateCodeBean.setCode(mJdCode);
				activateCodeBean.setDescription(mScan_name_str);
				activateCodeBean.setTime_id(mId);
				activateCodeBean.setPictures(pictrues);
				activateCodeBean.setWard_id(mBbId);
				activateCodeBean.setAmount(mMoney);
				activateCodeBean.setChannel(mPayFangShi);
				String url = CommonBase64.getBase64String(activateCodeBean);
				CommonDialog.showProgressDialog(ActivateScanActivity.this,
						getResources().getString(R.string.loading));
				JsonCmd.cmdActCode(this, actCodeHandler, url);
			}
		} else {
			CommonDialog.hideProgressDialog();
			AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
		}
	}

	/**
	 * 按所选渠道请求支付凭据
	 */
	private void payPlan() {
		// Joins one to three picture URLs with commas, for example "u1,u2". The amount is sent in
		// cents: 9.9 becomes Math.round(990.0) = "990". The channel in mPayFangShi picks the
		// request; each answer is turned into JSON with fastjson and passed to startPay, and a
		// missing network only shows a toast.
		String picturess = "";
		if (pictrues.size() == 2) {
			picturess = pictrues.get(0) + "," + pictrues.get(1);
		}
		if (pictrues.size() == 3) {
			picturess = pictrues.get(0) + "," + pictrues.get(1) + ","
					+ pictrues.get(2);
		}
		if (pictrues.size() == 1) {
			picturess = pictrues.get(0);
		}
		String amount = "" + Math.round(mMoney * 100);
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "activate_code_203");
		map.put("phone", strPhone);
		map.put("code", mJdCode);
		map.put("description", mScan_name_str);
		map.put("time_id", "" + mId);
		map.put("ward_id", "" + mBbId);
		map.put("channel", mPayFangShi);
		map.put("amount", amount);
		map.put("pictures", picturess);
		if (!CheckNetworkUtils.isNetworkConnected(this)) {
			T.show(this, "当前无网络！", 0);
		} else if (mPayFangShi.equals("wx")) {
			JsonCmd.cmdWeiXin(this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						ChargeWeiXin chargeWeiXin = (ChargeWeiXin) msg.obj;
						String data = JSON.toJSONString(chargeWeiXin);
						startPay(data);
						break;
					case 1:
						AppUtil.toastText(ActivateScanActivity.this,
								getString(R.string.request_failed), true, 0);
						break;
					}
					return false;
				}
			}), map);
		} else if (mPayFangShi.equals("alipay")) {
			JsonCmd.cmdZhiFu(this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						JsonResponsePayAlipay jsonResponsePay = (JsonResponsePayAlipay) msg.obj;
						String data = JSON.toJSONString(jsonResponsePay);
						startPay(data);
						break;
					case 1:
						AppUtil.toastText(ActivateScanActivity.this,
								getString(R.string.request_failed), true, 0);
						break;
					}
					return false;
				}
			}), map);
		} else if (mPayFangShi.equals("upacp")) {
			JsonCmd.cmdUpacp(this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						JsonResponsePayUpacp jsonResponsePay = (JsonResponsePayUpacp) msg.obj;
						String data = JSON.toJSONString(jsonResponsePay);
						startPay(data);
						break;
					case 1:
						AppUtil.toastText(ActivateScanActivity.this,
								getString(R.string.request_failed), true, 0);
						break;
					}
					return false;
				}
			}), map);
		}
	}

	/**
	 * A non-empty charge string is handed to Pingpp.createPayment, and the result comes back
	 * through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
	 */
	private void startPay(String data) {
		if (data != null && !data.isEmpty()) {
			Log.e("charge", data);
			Pingpp.createPayment(this, data);
		} else {
			showMsg("请求出错", "请检查网络设置或者与我们联系！", "");
		}
	}

	/**
	 * Payment channel code sent to the server; "wx" until a radio button changes it.
	 */
	private String mPayFangShi = "wx";

	/**
	 * 单选框的监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the radio buttons to channel codes: zhifubao_pay gives "alipay", wx_pay gives "wx"
		// and yinlian_pay gives "upacp"; any other id keeps the current channel.
		switch (checkedId) {
		case R.id.zhifubao_pay:
			mPayFangShi = "alipay";
			break;
		case R.id.wx_pay:
			mPayFangShi = "wx";
			break;
		case R.id.yinlian_pay:
			mPayFangShi = "upacp";
			break;

		default:
			break;
		}
	}

	/**
	 * Answer to the activation request. Code 0 opens the success screen and closes this one; 301
	 * and 303 show a message without rescanning, because the pictures and description already
	 * entered stay on the screen.
	 */
	Handler actCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();

			switch (msg.what) {
			case 0:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					if (res == null) {
						Toast.makeText(ActivateScanActivity.this, "返回值不对！",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					Intent intent = new Intent(ActivateScanActivity.this,
							SucceedActCodeActivity.class);
					startActivity(intent);
					finish();
					break;
				case 301:
					getTostShow(ActivateScanActivity.this, "码值不属于该系统");
					break;
				case 303:
					getTostShow(ActivateScanActivity.this, "已有小主人了");
					break;

				default:
					getTostShow(ActivateScanActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;

			case 1:
				String erorrinfo = (String) msg.obj;
				getTostShow(ActivateScanActivity.this, erorrinfo);
				break;
			}
			return false;
		}
	});

	// 获取激活码价格
	Handler actCodePriceHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();

			switch (msg.what) {
			case 0:
				ResActCodePriceBean res = (ResActCodePriceBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					if (res == null) {
						Toast.makeText(ActivateScanActivity.this, "返回值不对！",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					prices = res.getPrices();
					if (prices.size() == 0) {

					}
					menoy_show.setText("保护您的宝贝只需"
							+ prices.get(0).getPrice() + "元"
							+ prices.get(0).getTime());
					mId = prices.get(0).getId();

					break;

				default:
					getTostShow(ActivateScanActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;

			case 1:
				String erorrinfo = (String) msg.obj;
				getTostShow(ActivateScanActivity.this, erorrinfo);
				break;
			}
			return false;
		}
	});

	/**
	 * Answer to the scan check. 304 means the code can be activated: the price and period are
	 * stored and shown, then the wards are loaded. 307 sends an activation request right away with
	 * whatever description, ward, period and pictures are held now. 301, 305, other codes and
	 * transport errors use the popup that rescans when confirmed.
	 */
	private Handler actScanCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();

			switch (msg.what) {
			case 0:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 301:
					getTostShows(ActivateScanActivity.this, "码值不属于该系统");
					break;
				case 303:
					getTostShows(ActivateScanActivity.this, "已有小主人了");
					break;
				case 304:
					if (res == null) {
						Toast.makeText(ActivateScanActivity.this, "返回值不对！",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					mMoney = res.getPrice();
					mTimeCode = res.getTime();
					menoy_show.setText("保护您的宝贝只需" + mMoney + "元"
							+ mTimeCode);

					initData();
					break;
				case 305:
					getTostShows(ActivateScanActivity.this, "码值已过有效期");
					break;
				case 307:
					{
						ReacActivateCodeBean reacActivateCodeBean = new ReacActivateCodeBean();
						reacActivateCodeBean.setPhone(strPhone);
						reacActivateCodeBean.setCode(mJdCode);
						reacActivateCodeBean.setDescription(mScan_name_str);
						reacActivateCodeBean.setTime_id(mId);
						reacActivateCodeBean.setWard_id(mBbId);
						reacActivateCodeBean.setPictrues(pictrues);
						String urls = CommonBase64
								.getBase64String(reacActivateCodeBean);
						CommonDialog.showProgressDialog(ActivateScanActivity.this,
								getResources().getString(R.string.loading));
						JsonCmd.cmdActCode(ActivateScanActivity.this,
								actCodeHandler, urls);
					}
					break;

				default:
					getTostShows(ActivateScanActivity.this, getResources()
							.getString(R.string.network_error));
					break;
				}
				break;

			case 1:
				String erorrinfo = (String) msg.obj;
				getTostShows(ActivateScanActivity.this, erorrinfo);
				break;
			}
			return false;
		}
	});

	/**
	 * Static, so it is shared by all instances; exitBy2Click sets it, and a timer resets it.
	 */
	private static Boolean isExit = false;

	// 是否在宝贝列表过来
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 按下的如果是BACK
			if (getIntent().getIntExtra("actscan", -1) == 0) {
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				finish();
			}
			isBack = false;
			break;

		default:
			isBack = super.onKeyDown(keyCode, event);
			break;
		}
		return isBack;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first call sets isExit and starts a timer that clears it after 2000 ms; a second
		// call within that window finishes the activity and ends the process with System.exit(0).
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			finish();
			System.exit(0);
		}
	}

}
