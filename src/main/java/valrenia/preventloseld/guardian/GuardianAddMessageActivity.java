/*
 * Lets the user add a new guardian or edit one passed in the intent: name, phone, region, detailed
 * address, work unit and up to a few photos. Photos chosen from the camera or gallery are stored
 * in mCurResource and added to the front of a grid in onResume; the grid's last entry is a blank
 * placeholder that opens the source picker. On submit, checkData checks required fields and name
 * or phone clashes against the guardian list passed in, then startUpload compresses and uploads
 * each photo on a worker thread, collecting server URLs in pictures. upDataAll then Base64-encodes
 * a request bean on the UI thread and sends it, and upAllGuardianHandler reports the server's
 * answer.
 */
package valrenia.preventloseld.guardian;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.AddGuardianMessagerBean;
import valrenia.preventloseld.userbean.Guardian;
import valrenia.preventloseld.userbean.GuardianModifyBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.calendar.SelectCalendarPopupWindow;
import valrenia.preventloseld.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, the region field, the add-image
 * button and the submit button; grid items and popups use their own listeners.
 */
public class GuardianAddMessageActivity extends Activity implements OnClickListener {

	private MyGridView mGridView;
	private ImageShowDelAdapter imageShowAdapter;
	private String workDir;
	private ImageView mAdd_image;
	private SelectResPopupWindow mSelectPopupWindow;
	/**
	 * Grid data: real pictures first, then one placeholder with an empty path and picture number
	 * 0; showImage replaces the whole list.
	 */
	private List<Resource> mResItems;
	/**
	 * Server id of the guardian being edited; it stays 0 in add mode and is sent with the request.
	 */
	private int mIds = 0;
	private String mAddress;

	private EditText mUser_phone_et, mContact_address_et, mWork_unit_et,
			mName_et;
	private TextView mContact_choose_address_et;
	/**
	 * mChoose_address holds the region as "province-city-district", either from the picker or read
	 * back from the field on submit.
	 */
	private String mId_card_number, mChoose_address = "", mPhone, mName,
			mWork_units;
	private Guardian mGuardianMessage;
	private List<String> pictures;
	/**
	 * Guardians passed in by the caller; checkData searches them for clashing names or phones.
	 */
	private List<Guardian> mGuardians;
	/**
	 * Name and phone as they were when editing began, so checkData can tell which of the two the
	 * user changed.
	 */
	private String nameyuan,phoneyuan;
	/**
	 * Copy of mResItems without the placeholder, rebuilt on each submit; the upload thread walks
	 * this list.
	 */
	List<Resource> mResItemAll;
	private int mLayoutViewNum = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录到启动队列
		ActivityQueueManager.getInstance().pushActivity(this);
		setContentView(R.layout.guardian_all_message);
		// A null guardian means add mode; the field must be set before initView, which picks the
		// title from it.
		mGuardianMessage = (Guardian) getIntent().getSerializableExtra(
				"guardian");
		Bundle bundle = getIntent().getBundleExtra("gudl");
		// The caller must put a bundle under "gudl" holding the list under "gudlist";
		// getBundleExtra returns null otherwise and the next call would throw.
		mGuardians = ( List<Guardian>)bundle.getSerializable("gudlist");
		// Views must exist before setValue and showImage write into them.
		initView();
		geSetPession();
		// Creates the timestamped cache folder that camera photos and compressed upload copies are
		// written into.
		initWorkDir();
		if (mGuardianMessage != null) {
			// Edit mode: setValue fills the fields and builds the grid from the stored picture
			// URLs.
			setValue(mGuardianMessage);
			mGridView.setVisibility(View.VISIBLE);
			mAdd_image.setVisibility(View.GONE);
			phoneyuan = mGuardianMessage.getPhone();
			nameyuan = mGuardianMessage.getName();
		} else {
			// Add mode: an empty list makes showImage build a grid with only the placeholder, so
			// the add button is shown instead of the grid.
			pictures = new ArrayList<String>();
			mGridView.setVisibility(View.GONE);
		mAdd_image.setVisibility(View.VISIBLE);
		showImage(pictures);
	}
		((JdcodeApp) getApplicationContext()).setBoolean("Guarian", false);
	}
	/**
	 * 动态申请权限
	 */
	private void geSetPession() {
		// Asks for storage, wake-lock and camera permissions; both callbacks are empty, so the
		// screen carries on whatever the user answers.
		Acp.getInstance(this).request(
				new AcpOptions.Builder()
						.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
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

	private void initView() {
		// Account phone number kept by the application object under "PhoneNumber".
		strPhone = ((JdcodeApp) getApplicationContext())
				.getValue("PhoneNumber");
		this.findViewById(R.id.btn_allview_back).setOnClickListener(this);
		TextView tv_nmae = (TextView) findViewById(R.id.tv_allview_name);
		mContact_choose_address_et = (TextView) this
				.findViewById(R.id.contact_choose_address_et);
		mContact_choose_address_et.setOnClickListener(this);
		// The title depends on whether a guardian was passed in.
		if (mGuardianMessage != null) {
			tv_nmae.setText(getResources().getString(
					R.string.guardian_modification_message_add));
		} else {
			tv_nmae.setText(getResources().getString(
					R.string.guardian_message_add));
		}

		mName_et = (EditText) this.findViewById(R.id.urgency_contacts_et);
		mUser_phone_et = (EditText) this.findViewById(R.id.user_phone_et);
		mContact_address_et = (EditText) this
				.findViewById(R.id.contact_address_et);
		mWork_unit_et = (EditText) this.findViewById(R.id.work_unit_et);
		mAdd_image = (ImageView) this.findViewById(R.id.add_image);
		mAdd_image.setOnClickListener(this);
		this.findViewById(R.id.true_submit).setOnClickListener(this);
		mGridView = (MyGridView) this.findViewById(R.id.gridview_res);
		initGridView();

	}

	private void initGridView() {

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// With more than 10 entries any tap only shows the limit toast; e.g. 10 pictures
				// plus the placeholder gives 11 and blocks even viewing.
				if (mResItems.size() > 10) {
					Toast.makeText(GuardianAddMessageActivity.this,
							"您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
				} else {
					// The last position is the placeholder, so tapping it opens the photo source
					// picker; other positions open the stored file by type and path.
					if (position == (mResItems.size() - 1)) {
						mSelectPopupWindow = new SelectResPopupWindow(
								GuardianAddMessageActivity.this,
								resTypeItemsOnClick);
						mSelectPopupWindow.showAtLocation(GuardianAddMessageActivity.this
								.findViewById(R.id.ll_bind_activity),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						HttpGetImage.openFile(GuardianAddMessageActivity.this,
								mResItems.get(position).getmType(),
								mResItems.get(position).getmPath());
					}
				}
			}
		});
		/**
		 * 长按让他删除
		 */
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder cannot be deleted; returning true consumes the long press so the
				// tap handler does not also run.
				if (position != mResItems.size() - 1) {
					delDialog(position);
				}
				return true;
			}
		});
	}

	/**
	 * 删除选择图片
	 *
	 * @param position
	 *            要删除的位置
	 */
	protected void delDialog(final int position) {
		// Asks only when there is more than one entry, i.e. at least one real picture besides the
		// placeholder.
		if (mResItems.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认移除已添加资源吗？");
			builder.setTitle("提示");
			builder.setPositiveButton(getString(R.string.done),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Removes the position captured when the dialog opened, then refreshes
							// the grid.
							mResItems.remove(position);
							imageShowAdapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	private void setValue(Guardian mGuardianMessage) {
		// address1 and address2 both hold the region string; address3 holds the detailed address.
		String address1 = mGuardianMessage.getAddress();
		String address2, address3;
		address2 = mGuardianMessage.getAddress();
		address3 = mGuardianMessage.getDetailed_address();
		mName_et.setText(mGuardianMessage.getName());
		mUser_phone_et.setText(mGuardianMessage.getPhone());
		mContact_choose_address_et.setText(address1);
		mContact_address_et.setText(address3);
		mWork_unit_et.setText(mGuardianMessage.getWork_units());
		mIds = mGuardianMessage.getId();
		// Downloads start before the grid is built; each finished download posts to mHttpTransfer,
		// which refreshes the adapter so the cached image appears.
		showImagexiazai(mGuardianMessage.getPictures());
		showImage(mGuardianMessage.getPictures());
	}

	@Override
	public void onClick(View v) {
		InputTools.HideKeyboard(v);
		switch (v.getId()) {
		case R.id.contact_choose_address_et:
			InputTools.HideKeyboard(v);

			// The popup's listener dismisses it on any button, but only btn_ok copies the selected
			// region into the field.
			selectCalendarPopupWindow = new SelectCalendarPopupWindow(this,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectCalendarPopupWindow.dismiss();
							switch (v.getId()) {
							case R.id.btn_ok:
								showSelectedResult();
								break;
							default:
								break;
							}
						}
					});
			selectCalendarPopupWindow
					.showAsDropDown(mContact_choose_address_et);
			break;
		case R.id.add_image:
			mSelectPopupWindow = new SelectResPopupWindow(this,
					resTypeItemsOnClick);
			mSelectPopupWindow.showAtLocation(this
					.findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.true_submit:
			// A fresh list receives the uploaded URLs for this submit, so URLs from an earlier
			// failed attempt are not sent again.
			pictures = new ArrayList<String>();
			checkData();
			break;
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

	private SelectCalendarPopupWindow selectCalendarPopupWindow;

	public void showSelectedResult() {
		// Joins the picker's three names with dashes, e.g. province "A", city "B", district "C"
		// gives "A-B-C".
		mChoose_address = selectCalendarPopupWindow.mCurrentProviceName + "-"
				+ selectCalendarPopupWindow.mCurrentCityName + "-"
				+ selectCalendarPopupWindow.mCurrentDistrictName;
		mContact_choose_address_et.setText(mChoose_address);
	}

	// 相机
	private Uri uriSavePath;
	/**
	 * Suffix for camera file names and for the file name sent with each upload.
	 */
	private final String SUFFIX_IMAGE = ".png";
	public static final int CAMERA_WITH_DATA = 1001;// 相机
	private final int IMAGE_OPEN = 1011; // 图片

	/*
	 * 拍照或选择图片回来后的回调操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success is judged by whether the photo file or a returned URI exists, not by resultCode;
		// the path set here is turned into a grid entry by setPreviewPicture in onResume, which
		// Android runs after this callback.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (null != uriSavePath) {
				// The camera screen was given the parts of uriSavePath, so the photo is expected
				// at that file.
				File file = new File(uriSavePath.getPath());
				if (file.exists()) {
					mCurResource.setmType(1);
					mCurResource.setBendi(true);
					mCurResource.setmPath(uriSavePath.getPath());
				}
			}
			break;
		case IMAGE_OPEN:
			if (null != data) {
				Uri uri = data.getData();
				if (null != uri) {
					// A URI with an authority is a content URI, so its file path is read from the
					// media DATA column; otherwise the URI path itself is used as the file path.
					String filename = uri.getAuthority();
					if (!TextUtils.isEmpty(filename)) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (null != cursor) {
							// Only the first row is read; the picker returns a single image.
							cursor.moveToFirst();
							String urlPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							if (null != urlPath) {
								Log.e("urlPath==", urlPath);
								mCurResource.setmType(1);
								mCurResource.setmPath(urlPath);
								mCurResource.setBendi(true);
							}
						}
					} else {
						mCurResource.setmType(1);
						mCurResource.setmPath(uri.getPath());
						mCurResource.setBendi(true);
					}
				}
			}
			break;
		}
	}

	// 创建工作路径
	private boolean initWorkDir() {
		// Folder is external storage / app name / cache / current milliseconds, so each screen
		// instance gets its own folder.
		workDir = Environment.getExternalStorageDirectory().toString() + File.separator
				+ getResources().getString(R.string.app_name) + File.separator
				+ "cache/" + String.valueOf(System.currentTimeMillis());
		return AppUtil.createDir(workDir);
	}

	// 清除自己创建工作路径
	private void cleanWorkDir() {
		// File.delete removes a folder only when it is empty.
		File f = new File(workDir);
		if (f.exists()) {
			f.delete();
		}
	}

	private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mSelectPopupWindow.dismiss();
			// When the adapter reports more than three items, no new photo is started and a limit
			// toast is shown.
			if (imageShowAdapter.getCount() > 3) {
				AppUtil.toastText(GuardianAddMessageActivity.this,
						getString(R.string.res_count_max), true, 0);
			} else {
				// Each pick starts a new Resource; onActivityResult fills its path and onResume
				// adds it to the grid.
				mCurResource = new Resource();
				switch (v.getId()) {
				case R.id.btn_photograph:
					mCurResource.setmType(1);
					// The timestamp names the photo; onActivityResult later checks for the file at
					// uriSavePath, which is built from the same folder, name and suffix passed to
					// the camera screen.
					String tempName = String.valueOf(System
							.currentTimeMillis());
					File file = new File(new File(workDir), tempName
							+ SUFFIX_IMAGE);
					uriSavePath = Uri.fromFile(file);
					if (null == uriSavePath) {
						Toast.makeText(GuardianAddMessageActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent0 = new Intent(
								GuardianAddMessageActivity.this,
								UseCameraActivity.class);
						intent0.putExtra("uri", workDir);
						intent0.putExtra("name", tempName);
						intent0.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
						startActivityForResult(intent0, CAMERA_WITH_DATA);
					}
					break;
				case R.id.btn_open_local_pic:
					// Starting the picker can throw, for example when no app handles ACTION_PICK;
					// the user then sees a toast.
					try {
						mCurResource.setmType(1);
						Intent imageIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(imageIntent, IMAGE_OPEN);
					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(GuardianAddMessageActivity.this,
								"选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
					}
					break;
				// Videos are refused here, although setPreviewPicture and the upload code also
				// handle type 2.
				case R.id.btn_local_video:
					AppUtil.toastText(GuardianAddMessageActivity.this,
							"不能添加视频", true, 0);

					break;
				}
			}
		}
	};
	private Resource mCurResource;

	// 设置消息列表预览图
	private void setPreviewPicture() {
		// Runs on every resume but only acts after a pick has set mCurResource.
		if (null != mCurResource) {
			int nType = mCurResource.getmType();
			Bitmap addbmp = null;
			switch (nType) {
			case 1:
				// Images become a 200x200 thumbnail rotated by the angle read from the file, so a
				// decode failure leaves addbmp null and nothing is added.
				addbmp = ThumbnailUtils.extractThumbnail(
						AppUtil.scanningImage(mCurResource.getmPath()), 200,
						200);
				int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
				addbmp = AppUtil.rotaingImageView(degree, addbmp);
				break;
			case 2:
				// Videos get a frame thumbnail with the player icon drawn over it.
				addbmp = AppUtil.getVideoThumbnail(GuardianAddMessageActivity.this,
						mCurResource.getmPath());
				if (null != addbmp) {
					Bitmap bitmapIcon = BitmapFactory.decodeResource(
							getResources(), R.drawable.player_icon);
					addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
				}
				break;
			}
			if (null != addbmp) {
				mCurResource.setBendi(true);
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);
				mGridView.setVisibility(View.VISIBLE);
				mAdd_image.setVisibility(View.GONE);
				// Inserting at index 0 keeps the placeholder last, which the click and delete
				// handlers depend on.
				mResItems.add(0, mCurResource);
				imageShowAdapter.notifyDataSetChanged();

				// The bitmap only proves the file can be decoded; the adapter gets the Resource,
				// not this bitmap, so it is recycled at once.
				if (addbmp != null && !addbmp.isRecycled()) {
					addbmp.recycle();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setPreviewPicture();
		// Clearing it stops a later resume from adding the same picture again.
		mCurResource = null;
	}

	@Override
	public void onDestroy() {
		cleanWorkDir();
		super.onDestroy();
	}

	// 展示修改信息的本地图片
	private void showImage(List<String> pictrue) {
		// A new list and a new adapter are built on each call, replacing what the grid showed.
		mResItems = new ArrayList<Resource>();
		mResItems.clear();
		if (pictrue.size() != 0) {
			// Runs one step past the URL count; the extra step adds the placeholder, e.g. two URLs
			// give two pictures and then the placeholder.
			for (int i = 0; i < pictrue.size() + 1; i++) {
				Resource resource = new Resource();
				if (i == pictrue.size()) {
					resource.setmType(1);
					resource.setBendi(false);
					resource.setmPath("");
					resource.setPicturenu(0);
					resource.setmThumbnailPath("");

				} else {
					resource.setmType(1);
					resource.setBendi(true);
					resource.setPicturenu(1);
					String url = pictrue.get(i);
					if (URLUtil.isNetworkUrl(url)) {
						url = AppUtil.urlEncodeUTF8(url);
					} else {
						url = AppUtil.urlEncodeUTF8("http://" + url);
					}
					String fileName = MD5EncryptString.MD5Encrypt(url) + ".png";
					resource.setmPath(JdcodeApp.localPath + "/" + fileName);
					resource.setmThumbnailPath(url);
				}
				mResItems.add(resource);
			}

		} else if (pictrue.size() == 0) {
			Resource resource = new Resource();
			resource.setmType(1);
			resource.setBendi(false);
			resource.setmPath("");
			resource.setPicturenu(0);
			resource.setmThumbnailPath("");
			mResItems.add(resource);
		}
		imageShowAdapter = new ImageShowDelAdapter(
				GuardianAddMessageActivity.this, mResItems);
		mGridView.setAdapter(imageShowAdapter);
	}

	// 下载已有图片，完成后刷新列表
	private void showImagexiazai(List<String> url) {
		// Starts one download thread per stored picture URL.
		if (url != null) {
			if (url.size() != 0) {
				for (int i = 0; i < url.size(); i++) {
					String urlString = url.get(i);
					if (URLUtil.isNetworkUrl(url.get(i))) {
						urlString = AppUtil.urlEncodeUTF8(url.get(i));

					} else {
						urlString = AppUtil.urlEncodeUTF8("http://" + url.get(i));
					}
					final String urls = urlString;
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// onSuccess posts message 1 to mHttpTransfer so the grid refresh
								// runs on the main thread; errors are ignored and the tile stays
								// empty.
								HttpTransfer.downloadFormImage("", urls, new HttpTransfer.HttpHandler(){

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
						}
					}.start();
				}
			}
		}
	}

	private String strPhone;

	// 验证数据
	private void checkData() {
		// A new popup is built for each submit; its cancel button is hidden so only "确定" shows.
		popupWindowAllTrue = new PopupWindowAllTrue(this);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		mName = mName_et.getText().toString();
		mAddress = mContact_address_et.getText().toString();
		mWork_units = mWork_unit_et.getText().toString();
		mPhone = mUser_phone_et.getText().toString();
		mChoose_address = mContact_choose_address_et.getText().toString();
		// The ID card number is always sent empty.
		mId_card_number = "";
		// （姓名、**省**市**区、详细地址、手机号码）
		if (!mName.equals("") && !mPhone.equals("")
				&& !mChoose_address.equals("") && !mAddress.equals("")
				&& !mName.isEmpty() && !mPhone.isEmpty() && !mAddress.isEmpty()) {
			// bb turns false at the first clash; it ends the search loops and keeps the upload
			// from starting.
			boolean bb = true;
			if (mGuardianMessage != null) {
				// Editing without changing name or phone skips the clash check, since the edited
				// guardian itself is in mGuardians.
				if (mName.equals(nameyuan) && mPhone.equals(phoneyuan)) {
				} else {
					// Both changed: a clash on either name or phone with any listed guardian
					// blocks the save.
					if (!mName.equals(nameyuan) && !mPhone.equals(phoneyuan)) {
						for (int i = 0; i < mGuardians.size() && bb; i++) {
							if (mName.equals(mGuardians.get(i).getName())
									||
									mPhone.equals(mGuardians.get(i).getPhone())) {
								popupWindowAllTrue.setMessage("监护人已存在");
								popupWindowAllTrue
										.setPositiveButton(
												"确定",
												new PopupWindowListener() {

													@Override
													public void onClick() {
														popupWindowAllTrue
																.dismiss();
													}
												});
								popupWindowAllTrue
										.showAtLocation(
												findViewById(R.id.ll_bind_activity),
												Gravity.CENTER, 0, 0);
								bb = false;
							}
						}
					} else if (!mName.equals(nameyuan)) {
						// Only the name changed; the phone is not compared, because e.g. keeping
						// phone "123" would match the edited guardian's own entry.
						for (int i = 0; i < mGuardians.size() && bb; i++) {
							if (mName.equals(mGuardians.get(i).getName())) {
								popupWindowAllTrue.setMessage("监护人已存在");
								popupWindowAllTrue
										.setPositiveButton(
												"确定",
												new PopupWindowListener() {

													@Override
													public void onClick() {
														popupWindowAllTrue
																.dismiss();
													}
												});
								popupWindowAllTrue
										.showAtLocation(
												findViewById(R.id.ll_bind_activity),
												Gravity.CENTER, 0, 0);
								bb = false;
							}
						}
					} else if (!mPhone.equals(phoneyuan)) {
						// Only the phone changed; the name is not compared, for the same reason.
						for (int i = 0; i < mGuardians.size() && bb; i++) {
							if (mPhone.equals(mGuardians.get(i).getPhone())) {
								popupWindowAllTrue.setMessage("监护人已存在");
								popupWindowAllTrue
										.setPositiveButton(
												"确定",
												new PopupWindowListener() {

													@Override
													public void onClick() {
														popupWindowAllTrue
																.dismiss();
													}
												});
								popupWindowAllTrue
										.showAtLocation(
												findViewById(R.id.ll_bind_activity),
												Gravity.CENTER, 0, 0);
								bb = false;
							}
						}
					}
				}

			} else {
				// Add mode: any listed guardian with the same name or the same phone blocks the
				// save.
				for (int i = 0; i < mGuardians.size() && bb; i++) {
					if (mName.equals(mGuardians.get(i).getName()) ||
                            mPhone.equals(mGuardians.get(i).getPhone())) {
						popupWindowAllTrue.setMessage("监护人已存在");
						popupWindowAllTrue
								.setPositiveButton(
										"确定",
										new PopupWindowListener() {

											@Override
											public void onClick() {
												popupWindowAllTrue.dismiss();
											}
										});
						popupWindowAllTrue
								.showAtLocation(
										findViewById(R.id.ll_bind_activity),
										Gravity.CENTER, 0, 0);
						bb = false;
					}
				}
			}

			if (bb) {
				if (mResItemAll == null)
					mResItemAll = new ArrayList<Resource>();
				// Resets the URL list, upload counter and success flag so each submit starts
				// clean.
				pictures.clear();
				mResItemAll.clear();
				mUrlImageNum = 0;
				bSuccess = true;
				mResItemAll.addAll(mResItems);
				// Drops the last entry, the placeholder, leaving only real pictures to upload.
				mResItemAll.remove(mResItemAll.size() - 1);
				// With no pictures, 0 uploads equal 0 items, so upDataAll sends the request at
				// once.
				if (mResItemAll.size() == 0) {
					upDataAll();
				} else {
					// 上传期间的加载框挡住再次提交
					CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
					startUpload();
				}
			}

		} else {
			Toast.makeText(GuardianAddMessageActivity.this, "请填写必填项！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the main thread with the activity, so messages sent from download threads are
	 * handled on the main thread.
	 */
	Handler mHttpTransfer = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			imageShowAdapter.notifyDataSetChanged();

			return false;
		}
	});
	/**
	 * Counts uploads whose onSuccess ran; upDataAll sends the request only when it equals the
	 * number of pictures.
	 */
	private int mUrlImageNum = 0;
	/**
	 * Cleared by any failed compress, missing file or upload error; the upload loop checks it
	 * before each picture.
	 */
	private boolean bSuccess = true;
	private PopupWindowAllTrue popupWindowAllTrue;

	/*
	 * 上传资源
	 */
	private void startUpload() {
		new Thread() {
			public void run() {
				Looper.prepare();
				String url = JsonCmd.mServAddrUpload;
				// Stops at the first failure; the remaining pictures are not uploaded.
				for (int i = 0; i < mResItemAll.size() && bSuccess; ++i) {
					String localPath = mResItemAll.get(i).getmPath();
					// Keeps the extension only when the last dot follows the last slash:
					// "/x/p.jpg" gives ".jpg", "/a.b/photo" gives "".
					String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
					// Compressed copy goes into the cache folder under a millisecond name.
					String tempPath = workDir
							+ File.separator
							+ String.valueOf(System.currentTimeMillis())
							+ suffix;
					File uploadFile = null;
					// Local pictures, which include cached copies of stored pictures since
					// showImage marks them local, are compressed to tempPath; others are sent from
					// their own path.
					if (mResItemAll.get(i).getBendi()) {
						uploadFile = new File(tempPath);
						int type = mResItemAll.get(i).getmType();
						if (type == 1) {

							String msg = String.format(
									getString(R.string.compressing_file), i + 1,
									getString(R.string.picture));
							// Progress text goes through mHandler because dialogs must be changed
							// on the main thread.
							Message m = mHandler.obtainMessage(UPDATE_PROGRESS,
									msg);
							mHandler.sendMessage(m);
							boolean flag = false;
							Bitmap bitmap = AppUtil.compressImage(localPath);
							if (null == bitmap) {
								AppUtil.toastText(
										GuardianAddMessageActivity.this,
										GuardianAddMessageActivity.this
												.getString(R.string.open_file_failed),
										true, 0);
								bSuccess = false;
								break;
							}

							flag = AppUtil.saveImageToSDCard(
									GuardianAddMessageActivity.this, bitmap,
									tempPath);
							System.out.println("压缩结果：" + flag);
							if (!flag) {
								bSuccess = false;
								break;
							}
							msg = String.format(
									getString(R.string.uploadding_file),
									i + 1, getString(R.string.picture));
							m = mHandler.obtainMessage(UPDATE_PROGRESS,
									msg);
							mHandler.sendMessage(m);
						}

					} else {
						uploadFile = new File(localPath);
					}
					// A missing file stops the loop at the next check.
					if (!uploadFile.exists()) {
						AppUtil.toastText(GuardianAddMessageActivity.this,
								"文件不存在！", true, 0);
						bSuccess = false;
					} else {
						Map<String, String> params = new HashMap<String, String>();
						// The server file name is a dash-free random UUID plus ".png", whatever
						// the source extension.
						String path = UUID.randomUUID().toString().replaceAll(
								"-", "");
						params.put("filename", path + SUFFIX_IMAGE);
						Log.e("path", path);
						params.put("action", "upload");
						try {
							HttpTransfer.uploadForm(params, uploadFile,
									"uploadedfile", uploadFile.getName(), url,
									new HttpTransfer.HttpHandler() {

										@Override
										public void setSize(int size) {
										}

										@Override
										public void onSuccess(String result) {
											Log.e("imageurlresult=", result);
											mUrlImageNum++;
											JSONObject jObject;
											try {
												jObject = new JSONObject(result);
												String urlString = jObject
														.optString("url");
												// Caps the URL list at the number of real pictures;
												// e.g. two pictures plus placeholder give size 3, so
												// at most two URLs are kept.
												if (pictures.size() != mResItems
														.size() - 1) {
													pictures.add(urlString);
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
						// Removes the temporary compressed copy after sending; non-local files are
						// left alone.
						if (mResItemAll.get(i).getBendi()) {
							uploadFile.delete();
						}
					}
				}
				// upDataAll shows dialogs and toasts, so it is posted to the UI thread after the
				// loop.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						upDataAll();
					}
				});
			}

		}.start();
	}

	private final int UPDATE_PROGRESS = 1016;
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Replaces the progress dialog with a new one carrying the updated message.
			switch (msg.what) {
			case UPDATE_PROGRESS:
				String text = (String) msg.obj;
				CommonDialog.hideProgressDialog();
				setProgressDialogText(text);
				break;

			default:
				break;
			}
			return false;
		}
	});

	private void setProgressDialogText(String text) {
		CommonDialog.showProgressDialog(this, text);
	}

	private void upDataAll() {

		// e.g. three pictures with one failed upload leave the counter at 2, so nothing is sent
		// and the failure toast is shown.
		if (mUrlImageNum == mResItemAll.size()) {
			CommonDialog.hideProgressDialog();
			if (mGuardianMessage != null) {
				// Edit request: the account phone goes in phone, the guardian's phone in mobile,
				// and the guardian id identifies the record.
				GuardianModifyBean guardianModifyBean = new GuardianModifyBean();
				guardianModifyBean.setPhone(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
				guardianModifyBean.setMobile(mPhone);
				guardianModifyBean.setName(mName);
				guardianModifyBean.setDetailed_address(mAddress);
				guardianModifyBean.setAddress(mChoose_address);
				guardianModifyBean.setId_card_number(mId_card_number);
				guardianModifyBean.setWork_units(mWork_units);
				guardianModifyBean.setPictures(pictures);
				guardianModifyBean.setId(mIds);
				String message = CommonBase64.getBase64String(guardianModifyBean);
				CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
				JsonCmd.upAllGuardian(this, upAllGuardianHandler, message);
			} else {
				// Add request: the account phone plus a list holding the one new guardian, whose
				// id is 0.
				AddGuardianMessagerBean addGuardianMessagerBean = new AddGuardianMessagerBean();
				addGuardianMessagerBean.setPhone(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
				List<Guardian> guardianList = new ArrayList<>();
				Guardian guardian = new Guardian();
				guardian.setName(mName);
				guardian.setPhone(mPhone);
				guardian.setAddress(mChoose_address);
				guardian.setDetailed_address(mAddress);
				guardian.setId_card_number(mId_card_number);
				guardian.setWork_units(mWork_units);
				guardian.setPictures(pictures);
				guardian.setId(mIds);
				guardianList.add(guardian);
				addGuardianMessagerBean.setGuardians(guardianList);
				// Both beans are Base64-encoded and sent the same way; the reply comes back to
				// upAllGuardianHandler.
				String message = CommonBase64.getBase64String(addGuardianMessagerBean);
				CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
				JsonCmd.upAllGuardian(this, upAllGuardianHandler, message);

			}
		} else {
			CommonDialog.hideProgressDialog();
			AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
		}

	}


	Handler upAllGuardianHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Hides the loading dialog whatever the reply.
					CommonDialog.hideProgressDialog();
					switch (msg.what) {
						case JsonCmd.RESP_OK:
							ResAllBean resAllBean = (ResAllBean)msg.obj;
							int code = resAllBean.getErrorCode();
							switch (code) {
								case 0:
									((JdcodeApp)getApplicationContext()).setBoolean("Guarian", true);
									if (mGuardianMessage != null){
										Toast.makeText(GuardianAddMessageActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(GuardianAddMessageActivity.this, "增加成功！", Toast.LENGTH_SHORT).show();
									}
									finish();
									break;
								// Server code 310 is shown with the same duplicate-guardian
								// message as the local check; the popup is built here if checkData
								// has not built one.
								case 310:
									if (popupWindowAllTrue == null) {
										popupWindowAllTrue = new PopupWindowAllTrue(GuardianAddMessageActivity.this);
										popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
									}
									popupWindowAllTrue.setMessage("监护人已存在");
									popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
										@Override
										public void onClick() {
											popupWindowAllTrue.dismiss();
										}
									});
									popupWindowAllTrue
											.showAtLocation(
													findViewById(R.id.ll_bind_activity),
													Gravity.CENTER, 0, 0);
									break;

								default:
									// Any other server code shows the network-error text.
									getTostShow(GuardianAddMessageActivity.this,
											getResources().getString(R.string.network_error));
									break;
							}
							break;
						case JsonCmd.RESP_ERR:
							// For an error reply the message object is the text to show.
							String errmsg = (String) msg.obj;
							getTostShow(GuardianAddMessageActivity.this,errmsg);
							break;

						default:
							break;
					}
					return false;
				}
			});
	private void getTostShow(final Context cont, final String message) {
		// Uses its own popup, shown at the bottom, so it does not disturb the shared duplicate
		// popup.
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				cont);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
