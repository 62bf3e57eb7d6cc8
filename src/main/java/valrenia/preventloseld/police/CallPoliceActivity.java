/*
 * Collects pictures and a typed message, uploads each picture, then sends the returned URLs in one
 * request together with the code, phone and baojing_id extras. A gallery or camera pick fills
 * mCurResource in onActivityResult. onResume then passes it to setPreviewPicture, which inserts it
 * at the front of mResItems, a list that keeps a placeholder add entry at its end. The next button
 * leads to startUpload, whose worker thread compresses each item into workDir, uploads it and
 * counts successes, then hands control back to onSubmit on the UI thread. The reply to onSubmit's
 * request arrives in actScanCodeHandler, which opens CallBabyMessageActivity on success or shows
 * the shared popup otherwise.
 */
package valrenia.preventloseld.police;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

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

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.CallPicturesWebBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so initView can register the activity itself for the back button, the
 * next button and the empty-state add image.
 */
public class CallPoliceActivity extends Activity implements
		OnClickListener {
	private MyGridView mGridView;
	/**
	 * Grid entries in display order: real resources are inserted at index 0 and the placeholder
	 * from showAddPicture stays last, because long-press deletion skips the last position, so the
	 * number of real items is size() - 1.
	 */
	private List<Resource> mResItems;
	/**
	 * Resource being built by the current pick or camera action: created in resTypeItemsOnClick,
	 * filled in onActivityResult, then consumed and set back to null in onResume.
	 */
	private Resource mCurResource;
	private ImageView add_call_pictrue_iv;

	public static final int CAMERA_WITH_DATA = 1001;
	private final String SUFFIX_IMAGE = ".png";
	/**
	 * Request code for the gallery picker, matched in onActivityResult; UPDATE_PROGRESS below is
	 * the message code mHandler reacts to.
	 */
	private final int IMAGE_OPEN = 1011;
	private final int UPDATE_PROGRESS = 1016;
	/**
	 * Where the camera photo is looked for: workDir plus the millisecond name plus SUFFIX_IMAGE,
	 * the same three pieces handed to UseCameraActivity.
	 */
	private Uri uriSavePath;
	/**
	 * Cache directory for this launch, set by initWorkDir; it holds camera shots and the temporary
	 * compressed copies made during upload.
	 */
	private String workDir;
	private SelectResPopupWindow mSelectPopupWindow;

	private ImageShowDelAdapter imageShowAdapter;
	private GoogleApiClient mClient;
	private EditText leave_message_et;
	private String message = "";
	/**
	 * Static, so the flag is shared by every instance; exitBy2Click sets it and its timer clears
	 * it again after 2000 ms.
	 */
	private static Boolean isExit = false;
	private String mJdCode;
	/**
	 * Sent as the openid of the submitted bean and forwarded to the next screen, together with
	 * mJdCode.
	 */
	private String mPhone;

	/**
	 * Handles the buttons of the source-selection popup; each choice that starts an activity
	 * leaves mCurResource waiting for onActivityResult.
	 */
	private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			mSelectPopupWindow.dismiss();
			// The popup is dismissed before the limit test, so it closes whether or not another
			// resource may be added.
			if (imageShowAdapter.getCount() > 3) {
				AppUtil.toastText(CallPoliceActivity.this,
						getString(R.string.res_count_max), true, 0);
			} else {
				// A fresh Resource replaces any earlier unfinished one; it appears in the grid
				// only after onActivityResult gives it a path and onResume calls
				// setPreviewPicture.
				mCurResource = new Resource();
				switch (v.getId()) {
				// 照片
				case R.id.btn_open_local_pic: {
					// If launching the picker throws, for example because no activity handles
					// ACTION_PICK, the error is logged and shown as a toast instead of ending the
					// screen.
					try {
						mCurResource.setmType(1);
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, IMAGE_OPEN);
					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(CallPoliceActivity.this, "选择图片权限没有打开!",
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case R.id.btn_photograph: {
					mCurResource.setmType(1);
					// The current time in milliseconds names the photo, so each capture gets its
					// own file, such as <millis>.png inside workDir.
					String name = String.valueOf(System.currentTimeMillis());
					File file = new File(new File(workDir), name + SUFFIX_IMAGE);
					uriSavePath = Uri.fromFile(file);
					if (uriSavePath != null) {
					Intent intent = new Intent(CallPoliceActivity.this,
							UseCameraActivity.class);
					// onActivityResult looks for the photo at uriSavePath, so the directory, name
					// and suffix passed here must match the path built just above.
					intent.putExtra("uri", workDir);
					intent.putExtra("name", name);
					intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
					startActivityForResult(intent, CAMERA_WITH_DATA);
					} else {
						Toast.makeText(CallPoliceActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				// Video is refused here, although setPreviewPicture and startUpload also handle
				// type 2.
				case R.id.btn_local_video:
					AppUtil.toastText(CallPoliceActivity.this, "不能添加视频", true, 0);
					break;
				default:
					break;
				}
			}

		}

	};
	private PopupWindowAllTrue popupWindowAllTrue;

	/**
	 * Reads the code, phone and baojing_id extras that onSubmit later sends, builds the views and
	 * grid, requests permissions and creates a fresh workDir.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_police_act);
		mJdCode = getIntent().getStringExtra("code");
		mPhone = getIntent().getStringExtra("phone");
		baojing_id = getIntent().getStringExtra("baojing_id");
		initView();
		geSetPession();
		initWorkDir();
		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API)
				.build();
	}

	/**
	 * Requests storage, camera, wake-lock and location permissions; both callbacks are empty, so
	 * the screen goes on the same way whether they are granted or denied.
	 */
	private void geSetPession() {
		// 获取摄像头拍摄后写入存储卡的权限
		Acp.getInstance(this).request(
				new AcpOptions.Builder().setPermissions(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.WAKE_LOCK,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.ACCESS_FINE_LOCATION).build(),
				new AcpListener() {
					@Override
					public void onGranted() {

					}

					@Override
					public void onDenied(List<String> permissions) {

					}
				});

	}

	/**
	 * Builds <external storage>/<app_name>/cache/<millis> and returns whether AppUtil.createDir
	 * succeeded; onCreate ignores the result.
	 */
	private boolean initWorkDir() {
		workDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + getResources().getString(R.string.app_name)
				+ File.separator + "cache/" + String.valueOf(System.currentTimeMillis());
		return AppUtil.createDir(workDir);
	}

	/**
	 * Wires the header and next button, creates the lists and the grid, then adds the placeholder
	 * before deciding which view is visible.
	 */
	private void initView() {

		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.my_call_police_picture);
		findViewById(R.id.add_picture_next_btn).setOnClickListener(this);
		add_call_pictrue_iv = (ImageView) findViewById(R.id.add_call_pictrue_iv);
		add_call_pictrue_iv.setOnClickListener(this);
		leave_message_et = (EditText) findViewById(R.id.leave_message_et);
		mGridView = (MyGridView) findViewById(R.id.gridview_res);
		mResItems = new ArrayList<>();
		mResItemAll = new ArrayList<>();
		// Given an empty list here so that fields used by onSubmit and the upload thread are never
		// null, even before the first upload.
		pictures = new ArrayList<>();
		initGridView();
		showAddPicture();

		// showAddPicture has just added the placeholder, so size() is at least 1: this test shows
		// the grid and hides the large add image.
		if (mResItems.size() > 0) {
			add_call_pictrue_iv.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			add_call_pictrue_iv.setVisibility(View.VISIBLE);
		}

		// The adapter is built after the placeholder exists and is refreshed with
		// notifyDataSetChanged whenever mResItems changes.
		imageShowAdapter = new ImageShowDelAdapter(this, mResItems);
		mGridView.setAdapter(imageShowAdapter);

	}

	private void initGridView() {

		// A tap on the last position, the placeholder, opens the source popup; a tap on any other
		// position opens that file by its type and path.
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With more than 10 entries, the placeholder included, every tap is refused, even
				// one that would only open an existing item.
				if (mResItems.size() > 10) {
					Toast.makeText(CallPoliceActivity.this, "您添加的资源总数已达上限！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (position == (mResItems.size() - 1)) {
						mSelectPopupWindow = new SelectResPopupWindow(
								CallPoliceActivity.this, resTypeItemsOnClick);
						mSelectPopupWindow.showAtLocation(
								findViewById(R.id.ll_bind_activity),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					} else {

						HttpGetImage.openFile(
								CallPoliceActivity.this,
								mResItems.get(position).getmType(),
								mResItems.get(position).getmPath());

					}
				}
			}
		});

		// Long press on a real item asks to remove it, while the placeholder is ignored; returning
		// true consumes the press so no click follows it.
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != (mResItems.size() - 1)) {
					delDialog(mResItems, position);
				}

				return true;
			}
		});

	}

	/**
	 * Shows the removal dialog only when the list holds more than the placeholder; the confirm
	 * button removes from mResItems, the same list its only caller passes in.
	 */
	protected void delDialog(final List<Resource> mResItemsList,
			final int position) {
		if (mResItemsList.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
			builder.setMessage("确认移除已添加资源吗？"); // 设置内容
			builder.setTitle("提示");
			builder.setPositiveButton(getString(R.string.done),
					new DialogInterface.OnClickListener() { // 设置成功按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); // 关闭dialog
							mResItems.remove(position);
							// After a removal the placeholder is still there, so size() is at
							// least 1 and the grid stays visible.
							if (mResItems.size() > 0) {
								add_call_pictrue_iv.setVisibility(View.GONE);
								mGridView.setVisibility(View.VISIBLE);
							} else {
								mGridView.setVisibility(View.GONE);
								add_call_pictrue_iv.setVisibility(View.VISIBLE);
							}
							imageShowAdapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener() { // 设置失败按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * The next button reads the message and uploads; when no picture was added it first asks
	 * whether to add one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_allview_back:
			finish();
			break;
		case R.id.add_picture_next_btn:
			message = leave_message_et.getText().toString();
			// Created lazily here and reused by actScanCodeHandler without a null check; that
			// works because onSubmit is reached only through startUpload, which is called only
			// from this case.
			if (popupWindowAllTrue == null) {
				popupWindowAllTrue = new PopupWindowAllTrue(
						CallPoliceActivity.this);
			}
			if(message.equals("")){
			}
			// size() <= 1 means only the placeholder is present: the positive button just closes
			// the prompt so a picture can be added, and the negative one uploads with no pictures.
			if(mResItems.size()<=1){
				popupWindowAllTrue.setTitle("提示");
				popupWindowAllTrue.setTitleVisibility(View.GONE);
				popupWindowAllTrue.setMessage("是否上传宝贝照片\n让家长多份安心");
				popupWindowAllTrue.setPositiveButton("好",
						new PopupWindowListener() {
							@Override
							public void onClick() {
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.setNegativeButton("否",
						new PopupWindowListener() {
							@Override
							public void onClick() {
								startUpload();								
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);
			}else{
				startUpload();							
			}
			break;
			
		// The empty-state image opens the same source popup as the placeholder tile in the grid.
		case R.id.add_call_pictrue_iv:
			mSelectPopupWindow = new SelectResPopupWindow(
					CallPoliceActivity.this, resTypeItemsOnClick);
			mSelectPopupWindow.showAtLocation(
					findViewById(R.id.ll_bind_activity),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/**
	 * resultCode is not examined: the camera case decides by whether the photo file exists, and
	 * the gallery case by whether data carries a URI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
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
			if (null != data) {
				Uri uri = data.getData();
				if (null != uri) {
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(
								uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							// Without a cursor nothing is recorded, so mCurResource keeps no path.
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						// Only the first row is read, since the query targets the single picked
						// item.
						String pathString = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						if (null != pathString) {
							Log.e("urlPath==", pathString);
							mCurResource.setmType(1);
							mCurResource.setmPath(pathString);
							mCurResource.setBendi(true);
						}
					} else {
						mCurResource.setmType(1);
						mCurResource.setmPath(uri.getPath());
						mCurResource.setBendi(true);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from onDestroy; File.delete removes a directory only when it is empty.
	 */
	private void cleanWorkDir() {
		File file = new File(workDir);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Turns the resource waiting in mCurResource into a grid entry, but only if a thumbnail can be
	 * made from its path.
	 */
	private void setPreviewPicture() {
		if (mCurResource != null) {
			int nType = mCurResource.getmType();
			Bitmap addbmp = null;
			switch (nType) {
			case 1:
				// Pictures get a 200x200 thumbnail, rotated by the degree that
				// AppUtil.readPictureDegree reports for the same file.
				addbmp = ThumbnailUtils.extractThumbnail(
						AppUtil.scanningImage(mCurResource.getmPath()), 200,
						200);
				int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
				addbmp = AppUtil.rotaingImageView(degree, addbmp);
				break;
			case 2:
				// Videos get a frame with the player icon merged on top; a null frame skips the
				// merge and leaves addbmp null.
				addbmp = AppUtil.getVideoThumbnail(CallPoliceActivity.this,
						mCurResource.getmPath());
				if (addbmp != null) {
					Bitmap bitmapIcon = BitmapFactory.decodeResource(
							getResources(), R.drawable.player_icon);
					addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
				}
				break;
			default:
				break;
			}
			// When no bitmap results, the resource is not added and is simply discarded when
			// onResume clears mCurResource.
			if (addbmp != null) {
				mCurResource.setBendi(true);
				// Marks the entry as local with thumbnail path bendi and picturenu 1, unlike the
				// placeholder, which has an empty path and picturenu 0.
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);
				// Inserting at index 0 keeps the newest item first and the placeholder last.
				mResItems.add(0, mCurResource);
				imageShowAdapter.notifyDataSetChanged();
				if (mResItems.size()>1) {
					add_call_pictrue_iv.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				} else {
					mGridView.setVisibility(View.GONE);
					add_call_pictrue_iv.setVisibility(View.VISIBLE);
				}
				// The bitmap only served as the test above and is released at once; nothing here
				// keeps a reference to it.
				if (addbmp != null && !addbmp.isRecycled()) {
					addbmp.recycle();
				}
			}

		}

	}

	/**
	 * Android calls onActivityResult before onResume, so a resource filled by the picker or camera
	 * is added here; clearing it afterwards means it is added only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setPreviewPicture();
		mCurResource = null;
	}

	/**
	 * Removes workDir before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		cleanWorkDir();
		super.onDestroy();
	}

	// 末尾的占位项，用于点击添加资源
	private void showAddPicture() {
		// Placeholder entry: not local, empty path and picturenu 0, which sets it apart from real
		// items.
		Resource resource = new Resource();
		resource.setmType(1);
		resource.setBendi(false);
		resource.setmPath("");
		resource.setPicturenu(0);
		resource.setmThumbnailPath("");
		mResItems.add(resource);

	}

	/**
	 * Set to false by any compression, missing-file, IO or onError failure; the loop condition
	 * then stops before the next item.
	 */
	private boolean bSuccess = true;
	/**
	 * Number of success callbacks in the current upload; onSubmit compares it with
	 * mResItemAll.size().
	 */
	private int mUrlImageNum = 0;
	/**
	 * Snapshot of mResItems without the placeholder, taken in startUpload so that grid edits
	 * during the upload do not change what is sent.
	 */
	List<Resource> mResItemAll;
	private List<String> pictures;
	private String baojing_id;
	/**
	 * Resets the upload state, then either submits at once or uploads every item on a worker
	 * thread and calls onSubmit afterwards.
	 */
	private void startUpload() {
		pictures = new ArrayList<String>();
		mResItemAll = new ArrayList<Resource>();
		mResItemAll.addAll(mResItems);
		// Drops the last entry, which is always the placeholder.
		mResItemAll.remove(mResItemAll.size()-1);
		mUrlImageNum = 0;
		bSuccess = true;
		// With no pictures both mUrlImageNum and the size are 0, so onSubmit sends the request
		// right away on the UI thread.
		if (mResItemAll.size() == 0) {
			onSubmit();
		} else {
			new Thread() {
				public void run() {
					// Gives this worker thread a Looper, which Android requires before a Toast or
					// Handler can be created on it.
					Looper.prepare();
					String url = JsonCmd.mServAddrUpload;
					for (int i = 0; i < mResItemAll.size() && bSuccess; ++i) {
						// 重置文件名
						String path = UUID.randomUUID().toString();
						path = path.replaceAll("-", "");
						Map<String, String> params = new HashMap<String, String>();
						// 重新压缩上传
						String localPath;
						String suffix;
						localPath = mResItemAll.get(i).getmPath();
						// The extension counts only when the last dot follows the last slash:
						// /a/b.jpg gives .jpg, while /a.dir/photo gives an empty suffix.
						suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
						// The temporary copy is named after the current millisecond inside workDir
						// and is deleted after its upload attempt.
						String tempPath = workDir + File.separator
								+ String.valueOf(System.currentTimeMillis())
								+ suffix;
						File uploadFile = new File(tempPath);

						int type = mResItemAll.get(i).getmType();
						if (type == 1) {

							// 压缩图片
							String msg = String.format(
									getString(R.string.compressing_file),
									i + 1, getString(R.string.picture));
							// mHandler was created on the main thread, so these progress texts are
							// shown on the UI thread.
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));
							Bitmap bitmap = AppUtil.compressImage(localPath);
							if (bitmap == null) {
								AppUtil.toastText(CallPoliceActivity.this,
										getString(R.string.open_file_failed),
										true, 0);
								bSuccess = false;
								// break ends the whole loop with bSuccess already false, and
								// onSubmit then reports the failure because the count falls short.
								break;
							}
							boolean flag = AppUtil.saveImageToSDCard(
									CallPoliceActivity.this, bitmap, tempPath);
							System.out.println("压缩结果：" + flag);
							if (flag != true) {
								bSuccess = false;
								break;
							}
							msg = String.format(
									getString(R.string.uploadding_file), i + 1,
									getString(R.string.picture));
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));
							// Pictures are always named .png on the server, whatever the local
							// suffix.
							params.put("filename", path + ".png");
							Log.e("path", path);
							params.put("action", "upload");

						} else if (type == 2) {

							// 压缩视频
							String msg = String.format(
									getString(R.string.compressing_file),
									i + 1, getString(R.string.video));
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));
							VideoCompress videoCompress = new VideoCompress(
									CallPoliceActivity.this);
							boolean flag = videoCompress
									.execCompressedVideoCommand(localPath,
											tempPath);
							System.out.println("压缩结果：" + flag);
							if (flag != true) {
								bSuccess = false;
								break;
							}
							msg = String.format(
									getString(R.string.uploadding_file), i + 1,
									getString(R.string.video));
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));
							params.put("filename", path + ".mp4");
							Log.e("path", path);
							params.put("action", "upload");
						}
						// 上传文件
						if (!uploadFile.exists()) {
							AppUtil.toastText(CallPoliceActivity.this, "文件不存在！",
									true, 0);
							bSuccess = false;
						} else {
							try {
								// The file is posted as the uploadedfile field with the filename
								// and action params; each success parses the url field of the JSON
								// reply.
								HttpTransfer.uploadForm(params, uploadFile,
										"uploadedfile", uploadFile.getName(),
										url, new HttpTransfer.HttpHandler() {

											@Override
											public void setSize(int size) {
											}

											@Override
											public void onSuccess(String result) {
												Log.e("imageurl=",
														result.replaceAll(
																"\\\\", ""));
												mUrlImageNum++;
												try {
													JSONObject jsonObject = new JSONObject(
															result);
													String url = jsonObject
															.optString("url");
													// A URL is added only while pictures differs in size
													// from mResItems, which also counts the placeholder.
													if (pictures.size() != mResItems
															.size()) {
														pictures.add(url);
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
							// The temporary copy is removed whether the upload succeeded or
							// failed.
							uploadFile.delete();

						}

					}
					CommonDialog.hideProgressDialog();
					// onSubmit shows dialogs and starts the request with a UI handler, so it is
					// posted back to the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onSubmit();
						}
					});
				}

			}.start();
		}
	}

	/**
	 * Each UPDATE_PROGRESS message closes the current progress dialog and opens a new one showing
	 * the text in msg.obj.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATE_PROGRESS:
				String text = (String) msg.obj;
				CommonDialog.hideProgressDialog();
				setProgressDialogText(text);
				break;

			}

		}
	};

	private void setProgressDialogText(String text) {
		CommonDialog.showProgressDialog(this, text);
	}

	/**
	 * Sends the request only if every snapshot item produced a success callback: with 2 pictures
	 * and 1 failure, 1 != 2 and the upload_failed toast is shown instead.
	 */
	private void onSubmit() {
		if (mUrlImageNum == mResItemAll.size()) {
			CallPicturesWebBean callPicturesBean = new CallPicturesWebBean();
			callPicturesBean.setOpenid(mPhone);
			callPicturesBean.setCode(mJdCode);
			callPicturesBean.setMessage(message);
			callPicturesBean.setPictures(pictures);
			callPicturesBean.setBaojing_id(baojing_id);
			// The whole bean is Base64-encoded and passed to cmdScanCode, which replies through
			// actScanCodeHandler.
			String url = CommonBase64
					.getBase64String(callPicturesBean);
			CommonDialog.showProgressDialog(this,
					getResources().getString(R.string.loading));
			JsonCmd.cmdScanCode(this, actScanCodeHandler, url);
		} else {
			CommonDialog.hideProgressDialog();
			AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
		}
	}

	Handler actScanCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog is closed before any branch, so each reply ends the loading
			// state.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					//传给下一个页面
					Intent intent = new Intent(CallPoliceActivity.this,
							CallBabyMessageActivity.class);
					Bundle bundle = new Bundle();
					// pictures is always an ArrayList, assigned in initView and startUpload, which
					// is what makes this Serializable cast hold.
					bundle.putSerializable("pictures",(Serializable) pictures);
					bundle.putString("code", mJdCode);
					bundle.putString("phone", mPhone);
					intent.putExtra("call", bundle);
					startActivity(intent);
					CallPoliceActivity.this.finish();
					break;
				// Error codes 301, 303, 304, 305 and 307 each map to a fixed message, with 303 and
				// 307 sharing the same text; any other code shows network_error.
				case 301:
					popupWindowAllTrue.setMessage("码值不属于该系统");
					// The popup is shared with the no-picture prompt in onClick, so its negative
					// button is hidden again before every error message.
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 303:
					popupWindowAllTrue.setMessage("已有小主人了");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 304:
					popupWindowAllTrue.setMessage("码值未激活");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 305:
					popupWindowAllTrue.setMessage("码值已过有效期");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 307:
					popupWindowAllTrue.setMessage("已有小主人了");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
					
				default:
					popupWindowAllTrue.setMessage(getResources().getString(
							R.string.network_error));
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {
								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				// A transport error shows the text carried in msg.obj.
				popupWindowAllTrue.setMessage((String) msg.obj);
				popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
				popupWindowAllTrue.setPositiveButton("确定",
						new PopupWindowListener() {
							@Override
							public void onClick() {
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);
				break;
			default:
				break;

			}
			return false;
		}
	});
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes through exitApp, and super.onKeyDown is never called for any key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			break;
		}
		return false;
	}

	/**
	 * 双击退出程序
	 */
	private void exitApp() {
		// A first press, or one more than 2000 ms after the last, records the time and shows a
		// hint; a press within 2000 ms exits through ActivityQueueManager, so presses at t and
		// t+1500 exit, while at t and t+2500 the second only rearms.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			exitTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			ActivityQueueManager.getInstance().AppExit(this);
		}
	}

	/**
	 * Uses the static isExit flag rather than timestamps: the first press sets it and schedules a
	 * Timer that clears it after 2000 ms, and a second press in that window restarts MainActivity
	 * with CLEAR_TOP before System.exit(0) ends the process.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(CallPoliceActivity.this, "再按一次放弃报警",
					Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			Intent intent = new Intent(CallPoliceActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			System.exit(0);
		}
	}
	
}
