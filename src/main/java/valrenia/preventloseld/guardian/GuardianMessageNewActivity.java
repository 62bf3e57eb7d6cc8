/*
 * Runs a form for entering up to three guardians, each in an inflated block with text fields, a
 * region picker and an image grid, then submits them all to the server. viewNum counts inflated
 * blocks and picks which of the three parallel field, list, adapter and grid sets a call works on.
 * onclickNum records which grid opened the image picker, and mCurResource carries the picked image
 * from onActivityResult to onResume, which adds it to that grid. On submit, checkData validates
 * and flattens the images, startUpload compresses and uploads local ones on a worker thread and
 * collects returned URLs per guardian, and upDataAll sends one Base64-encoded bean whose reply
 * upAllGuardianHandler handles.
 */
package valrenia.preventloseld.guardian;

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
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.BabyNewMessageActivity;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.AddGuardianMessagerBean;
import valrenia.preventloseld.userbean.Guardian;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.HttpTransfer.HttpHandler;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.calendar.SelectCalendarPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监护人信息界面
 * 
 */
public class GuardianMessageNewActivity extends Activity implements OnClickListener {
	/**
	 * Request code for UseCameraActivity, matched in onActivityResult to read the photo written to
	 * uriSavePath.
	 */
	public static final int CAMERA_WITH_DATA = 1001;
	/**
	 * Static, so the flag is shared by every instance; only exitBy2Click sets it, and a timer
	 * clears it 2 seconds later.
	 */
	private static Boolean isExit = false;
	/**
	 * Grid items for the first guardian; the entry with picturenu 0 and an empty path is the add
	 * button and is kept last, because new images are inserted at index 0 and the last position
	 * cannot be deleted.
	 */
	private List<Resource> mResItems;
	private List<Resource> mResItems2;
	private List<Resource> mResItems3;
	private LinearLayout mAdd_guardian_true;
	private GridView mGridView;
	private SelectResPopupWindow mSelectPopupWindow;
	/**
	 * File URI of the photo the camera screen is asked to write; onActivityResult checks that this
	 * file exists.
	 */
	private Uri uriSavePath;
	/**
	 * Resource being built between launching a picker and the next onResume; null means nothing is
	 * pending.
	 */
	private Resource mCurResource;
	private String mName;// 姓名
	private String mPhone;// 手机号码
	private String mAddress;// 地址
	private String mId_card_number;// 身份证号码
	private String mWork_units;// 工作单位
	private PopupWindowAllTrue popupWindowAllTrue;
	private LinearLayout mGuardian_person_item_view;
	private SelectCalendarPopupWindow selectCalendarPopupWindow;
	private ImageShowDelAdapter imageShowAdapter;
	private ImageShowDelAdapter imageShowAdapter2;
	private ImageShowDelAdapter imageShowAdapter3;
	private GridView mGridView2;
	private GridView mGridView3;
	private String mName2;
	private String mPhone2;
	private String mAddress2;
	private String mId_card_number2;
	private String mWork_units2;
	private String mName3;
	private String mPhone3;
	private String mAddress3;
	private String mId_card_number3;
	private String mWork_units3;
	/**
	 * Per-launch cache directory holding camera photos and compressed upload copies; cleanWorkDir
	 * removes it on destroy.
	 */
	private String workDir;
	/**
	 * Server URLs for each guardian's images, recreated empty on every submit and filled by upload
	 * callbacks.
	 */
	private List<String> pictures;
	private List<String> pictures2;
	private List<String> pictures3;
	/**
	 * Id of the Guardian each block was built from, sent back unchanged with that guardian.
	 */
	private int mIds = 0;
	private int mIds2 = 0;
	private int mIds3 = 0;
	private final String SUFFIX_IMAGE = ".png";
	private final int IMAGE_OPEN = 1011;// 打开图片
	private final int UPDATE_PROGRESS = 1016;//下载或上传进度提示信息
	private long exitTime;
	TextView contact_choose_address_et;
	String mChoose_address = "";//选中的地址
	/**
	 * Count of ivitAddView calls; values 1 to 3 name the block being built, and a fourth call only
	 * hides the add button.
	 */
	int viewNum = 0;
	/**
	 * Which grid (1, 2 or 3) opened the resource popup, so the picked image lands in that grid's
	 * list.
	 */
	private int onclickNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guardian_message_new_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		// initView inflates the first guardian block, so viewNum is 1 and mGridView exists before
		// any click or resume.
		initView();
		geSetPession();
		initWorkDir();
		
	}
	 
	/**
	 * Asks at runtime for storage, wake lock and camera permissions; both callbacks are empty, so
	 * the screen carries on the same way whether they are granted or denied.
	 */
	private void geSetPession() {
		Acp.getInstance(this).request(new AcpOptions.Builder()
				.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.WAKE_LOCK" ,
						"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.CAMERA").build(),
				new AcpListener() {
					@Override
					public void onGranted() {
					}

					@Override
					public void onDenied(List<String> permissions) {}
				});
	}

	private void initView() {
		// The "gu" extra decides the back button: 0 wires it to finish, any other value, including
		// -1 when the extra is absent, hides it while keeping its space.
		int g = getIntent().getIntExtra("gu",-1);
		if (g ==0 ) {
			findViewById(R.id.btn_allview_back).setOnClickListener(this);
		} else {
			findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
		}
		mAdd_guardian_true = (LinearLayout)findViewById(R.id.add_guardian_true);
		mAdd_guardian_true.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.guardian_message);

		findViewById(R.id.submit_duardian_btn).setOnClickListener(this);
		mGuardian_person_item_view = (LinearLayout)findViewById(R.id.guardian_person_item_view);
		// The first block starts from an empty Guardian, so its fields and grid begin blank apart
		// from the add placeholder.
		ivitAddView(this,new Guardian(),mGuardian_person_item_view);
	}
	/**
	 * 这个产生路径
	 */
	private boolean initWorkDir() {
		// Builds external storage / app name / cache/ plus the current millis, for example
		// .../cache/1700000000000, then returns whether AppUtil.createDir succeeded.
		workDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + getResources().getString(R.string.app_name)
				+ File.separator + "cache/"
				+ String.valueOf(System.currentTimeMillis()) ;
		return AppUtil.createDir(workDir);
	}
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action so popups are not covered by it.
		InputTools.HideKeyboard(v);
		switch (v.getId()) {
		case R.id.add_guardian_true:
			ivitAddView(this,new Guardian(),mGuardian_person_item_view);
			
			break;
		case R.id.contact_choose_address_et://选择地址弹出框
			InputTools.HideKeyboard(v);
			// Remembers the exact field that was tapped, because ivitAddView also assigns this
			// field and it would otherwise point at the last inflated block.
			contact_choose_address_et = (TextView) v;
			// A new picker is built on every tap; any button dismisses it, and only btn_ok writes
			// the selection.
			selectCalendarPopupWindow = new SelectCalendarPopupWindow(this,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectCalendarPopupWindow.dismiss();
							switch (v.getId()) {
							case R.id.btn_ok:
								showSelectedResult();
								break;
							}
						}
					});
			selectCalendarPopupWindow.showAtLocation(
					findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
			break;
		case R.id.submit_duardian_btn:
			// URL lists are reset before validation so upload callbacks fill them from empty on
			// each attempt.
			pictures = new ArrayList<String>();
			pictures2 = new ArrayList<String>();
			pictures3 = new ArrayList<String>();
			checkData();			
			break;
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			finish();
			break;
		default:break;
		}
	}
	public void showSelectedResult() {
			// Joins province, city and district with "-", giving text such as "P-C-D"; the value
			// is also kept in mChoose_address, which checkData tests for the single-guardian case.
			mChoose_address = selectCalendarPopupWindow.mCurrentProviceName+"-"+selectCalendarPopupWindow.mCurrentCityName+"-"+selectCalendarPopupWindow.mCurrentDistrictName;
            contact_choose_address_et.setText(mChoose_address);
    }
	/**
	 * 动态添加新的看护人view
	 * @param context
	 */
	private void ivitAddView(Context context,Guardian guardians,LinearLayout linearlayout) {
		// viewNum is incremented first, so inside the method it is the 1-based index of the block
		// being built; past 3 nothing is inflated.
		++ viewNum;
		if (viewNum > 3 ){
			mAdd_guardian_true.setVisibility(View.GONE);
		} else {
		View person = View.inflate(context, R.layout.guardian_person_frg_item, null);
		linearlayout.addView(person);
		EditText urgency_contacts_et = (EditText) person.findViewById(R.id.urgency_contacts_et);
			EditText user_phone_et = (EditText) person.findViewById(R.id.user_phone_et);
			EditText contact_address_et = (EditText) person.findViewById(R.id.contact_address_et);
			contact_choose_address_et = (TextView) person.findViewById(R.id.contact_choose_address_et);
			contact_choose_address_et.setOnClickListener(this);
			EditText id_number_et = (EditText) person.findViewById(R.id.id_number_et);
			EditText work_unit_et = (EditText) person.findViewById(R.id.work_unit_et);
			GridView gridView = (GridView) person.findViewById(R.id.gridview_res);
			// Grid and id go into the slot for this block; this must happen before showImage,
			// which sets the adapter on that slot's grid.
			if (viewNum == 1) {
				mGridView  = gridView;
				mIds = guardians.getId();
			}
			if (viewNum == 2){
				mGridView2 = gridView;
				mIds2 = guardians.getId();
			} 
			if (viewNum ==3) {
				mGridView3 = gridView;
				// Reaching the third block hides the add button, so a fourth block is normally
				// never requested.
				mAdd_guardian_true.setVisibility(View.GONE);
				mIds3 = guardians.getId();
			}
			String name = guardians.getName();
			String phone =guardians.getPhone();
			String address = guardians.getAddress();
			String id_number = guardians.getId_card_number();
			String work_unit = guardians.getWork_units();
			List<String> pictrues = guardians.getPictures();
			// A null picture list is treated as empty, which gives the grid only the add
			// placeholder.
			if (pictrues == null) {
				pictrues = new ArrayList<>();
			}
			showImage(pictrues);
			urgency_contacts_et.setText(name);
			user_phone_et.setText(phone);
			contact_address_et.setText(address);
			id_number_et.setText(id_number);
			work_unit_et.setText(work_unit);

		// viewNum is at least 1 here, so listeners are always registered: grid 1 again on each
		// call, and grid 2 or 3 for the block just built.
		if (viewNum >= 1) {
			initGridView();
		}
		}
	}
	/**
	 * 显示图片
	 */
	private void showImage(List<String> pictrue) {
		
		if (viewNum ==1) {
			// Each block gets a fresh list for its slot, so earlier blocks' lists are left
			// untouched.
			mResItems = new ArrayList<Resource>();
			mResItems.clear();
		}
		if(viewNum ==2) {
			mResItems2 = new ArrayList<Resource>();
			mResItems2.clear();
		}
		if (viewNum ==3) {
			mResItems3 = new ArrayList<Resource>();
			mResItems3.clear();
		}
		if (pictrue.size() != 0) {
			// For n pictures this builds n + 1 items with the placeholder last; for example 2 URLs
			// give images at positions 0 and 1 and the add button at 2.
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
					// The local cache path is JdcodeApp.localPath, "/", the MD5 of the encoded URL
					// and ".png", while the thumbnail path keeps the URL itself.
					final String fileName = MD5EncryptString.MD5Encrypt(url)
							+ SUFFIX_IMAGE;					
					resource.setmPath(JdcodeApp.localPath + "/" + fileName);
					resource.setmThumbnailPath(url);
					
				}
				if (viewNum == 1) {
					mResItems.add(resource);
				}
				if (viewNum ==2) {
					mResItems2.add(resource);
				}
				if (viewNum ==3) {
					mResItems3.add(resource);
				}
			}
		} else if (pictrue.size() == 0) {
			Resource resource = new Resource();
			resource.setmType(1);
			resource.setBendi(false);
			resource.setmPath("");
			resource.setPicturenu(0);
			resource.setmThumbnailPath("");
			if (viewNum ==1) {
				mResItems.add(resource);
			}
			if (viewNum ==2) {
				mResItems2.add(resource);
			}
			if (viewNum ==3) {
				mResItems3.add(resource);
			}
		}
		if (viewNum==1) {
			// Each slot gets its own adapter over its own list; delDialog and setPreviewPicture
			// notify the matching adapter after changing that list.
			imageShowAdapter = new ImageShowDelAdapter(this,
					mResItems);
			mGridView.setAdapter(imageShowAdapter);
		}
		if (viewNum == 2) {
			imageShowAdapter2 = new ImageShowDelAdapter(this, mResItems2);
			mGridView2.setAdapter(imageShowAdapter2);
		}
		if (viewNum == 3) {
			imageShowAdapter3 = new ImageShowDelAdapter(this, mResItems3);
			mGridView3.setAdapter(imageShowAdapter3);
		}
	}
	/**
	 * 初使化GridView
	 */
	private void initGridView() {
		// In each grid a tap on the last position opens the resource popup and records the grid in
		// onclickNum, a tap elsewhere opens the file, and more than 10 items only shows the limit
		// toast.
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mResItems.size()>10) {
					Toast.makeText(GuardianMessageNewActivity.this, "您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
				}else if (position == mResItems.size() - 1) {
					onclickNum = 1;
					mSelectPopupWindow = new SelectResPopupWindow(
							GuardianMessageNewActivity.this, resTypeItemsOnClick);
					mSelectPopupWindow
							.showAtLocation(findViewById(R.id.ll_bind_activity),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					HttpGetImage.openFile(GuardianMessageNewActivity.this,
							mResItems.get(position).getmType(), mResItems
									.get(position).getmPath());
				}
			}
		});
		// Long-press deletion is offered for any item except the trailing add placeholder.
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != mResItems.size() - 1) {
					delDialog(mResItems,position);
				}
				return true;
			}
		});
		// Grid 2 and grid 3 listeners are attached only while their own block is being built,
		// because their grids do not exist before then.
		if (viewNum ==2) {
			mGridView2.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (mResItems2.size()>10) {
						Toast.makeText(GuardianMessageNewActivity.this, "您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
					}else if (position == mResItems2.size() - 1) {
						onclickNum =2;
						mSelectPopupWindow = new SelectResPopupWindow(
								GuardianMessageNewActivity.this, resTypeItemsOnClick);
						mSelectPopupWindow
								.showAtLocation(findViewById(R.id.ll_bind_activity),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						HttpGetImage.openFile(GuardianMessageNewActivity.this,
								mResItems2.get(position).getmType(), mResItems2
										.get(position).getmPath());
					}
				}
			});
			mGridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position != mResItems2.size() - 1) {
						delDialog(mResItems2,position);
					}
					return true;
				}
			});
		}
		if (viewNum == 3 ) {
			mGridView3.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (mResItems3.size() >10) {
						Toast.makeText(GuardianMessageNewActivity.this, "您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
					}else if (position == mResItems3.size() - 1) {
						onclickNum =3;
						mSelectPopupWindow = new SelectResPopupWindow(
								GuardianMessageNewActivity.this, resTypeItemsOnClick);
						mSelectPopupWindow
								.showAtLocation(findViewById(R.id.ll_bind_activity),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						HttpGetImage.openFile(GuardianMessageNewActivity.this,
								mResItems3.get(position).getmType(), mResItems3
										.get(position).getmPath());
					}
				}
			});
			mGridView3.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position != mResItems3.size() - 1) {
						delDialog(mResItems3,position);
					}
					return true;
				}
			});
		}
	}
	/**
	 * 删除Gridview item
	 * @param mResItemsList
	 * @param position
	 */
	protected void delDialog(final List<Resource> mResItemsList,final int position) {
		// Nothing happens when the list holds only the placeholder; otherwise the removal runs
		// only after confirmation.
		if (mResItemsList.size()>1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认移除已添加资源吗？");
			builder.setTitle("提示");
			builder.setPositiveButton(getString(R.string.done),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
							// Lists are matched by reference so the right adapter is notified; the
							// position was captured at long-press time.
							if(mResItemsList ==mResItems) {
								mResItems.remove(position);
								imageShowAdapter.notifyDataSetChanged();
							} else if(mResItemsList ==mResItems2) {
								mResItems2.remove(position);
								imageShowAdapter2.notifyDataSetChanged();
							} else if(mResItemsList ==mResItems3) {
								mResItems3.remove(position);
								imageShowAdapter3.notifyDataSetChanged();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancle),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	/** 添加资源弹出框点击事件 */
	private OnClickListener resTypeItemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is closed first; the adapter is picked by onclickNum (1, 2, otherwise 3),
			// and one reporting more than 3 items blocks further additions.
			mSelectPopupWindow.dismiss();
			if ((onclickNum == 1 ? imageShowAdapter : onclickNum == 2 ? imageShowAdapter2 : imageShowAdapter3).getCount() > 3) {
				AppUtil.toastText(GuardianMessageNewActivity.this,
						getString(R.string.res_count_max), true, 0);
			} else {
				// A fresh resource is created before launching, so onActivityResult fills it and
				// onResume adds it to the grid.
				mCurResource = new Resource();
				switch (v.getId()) {
				case R.id.btn_photograph:// 调用照相机
					mCurResource.setmType(1);
					// The photo name is the current millis; the camera screen gets directory, name
					// and suffix separately, while uriSavePath points at workDir/<millis>.png for
					// the existence check later.
					String name = String.valueOf(System.currentTimeMillis());
					File temp = new File(new File(workDir), name + SUFFIX_IMAGE);
					GuardianMessageNewActivity.this.uriSavePath = Uri.fromFile(temp);
					if (uriSavePath == null) {
						Toast.makeText(GuardianMessageNewActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						Intent intent = new Intent(GuardianMessageNewActivity.this,
								UseCameraActivity.class);
						intent.putExtra("uri", workDir);
						intent.putExtra("name", name);
						intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
						startActivityForResult(intent, CAMERA_WITH_DATA);
					}
					break;
				// Videos are refused here, so the pending resource never gets a path from this
				// branch.
				case R.id.btn_local_video:// 打开视频
						AppUtil.toastText(GuardianMessageNewActivity.this, "不能添加视频",true, 0);	
					break;
				case R.id.btn_open_local_pic:// 打开本地图片
					try {
	    	 		mCurResource.setmType(1);
					// Picks from the shared image collection; any exception while starting it is
					// logged and shown as a permission message.
					Intent intent2 = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent2, IMAGE_OPEN);
					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(GuardianMessageNewActivity.this,"选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; for the camera the presence of the written file decides
		// whether the resource gets its path.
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
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// URIs with an authority are content URIs, resolved to a file path through the
					// DATA column; others are used by their path directly.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							String urlPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));	
							if (urlPath != null) {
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
		default:
			break;
		}
	}

	/**
	 * 清理工作目录
	 */
	private void cleanWorkDir() {
		// File.delete removes a directory only when it is empty, so this succeeds only if no files
		// remain inside it.
		File file = new File(workDir);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * 设置图片显示
	 */
	private void setPreviewPicture() {
		// Called from onResume; a null resource means no picker result is waiting.
		if (mCurResource != null) {
			int nType = mCurResource.getmType();
			Bitmap addbmp = null;
			switch (nType) {
			case 1:// 图片
				// Images are decoded, cut to a 200 by 200 thumbnail and rotated by the angle
				// AppUtil reads from the file, so camera shots display upright.
				addbmp = ThumbnailUtils.extractThumbnail(
						AppUtil.scanningImage(mCurResource.getmPath()), 200,
						200);
				// 读取图片是应该先看看拍摄的照片是否需要旋转保存
				int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
				addbmp = AppUtil.rotaingImageView(degree, addbmp);
				break;
			case 2:// 视频
				// Video thumbnails get the player icon merged on top when a frame could be
				// extracted.
				addbmp = AppUtil.getVideoThumbnail(this,
						mCurResource.getmPath());
				if (addbmp != null) {
					Bitmap bitmapIcon = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.player_icon);
					addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
				}
				break;
			}

			// The resource is added only when a thumbnail could be made; "bendi" as thumbnail path
			// marks it as local.
			if (addbmp != null) {
				mCurResource.setBendi(true);
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);

				if (onclickNum ==1) {
					// Inserting at index 0 keeps the add placeholder last in the list.
					mResItems.add(0,mCurResource);
					imageShowAdapter.notifyDataSetChanged();
				}
				if (onclickNum ==2) {
					mResItems2.add(0,mCurResource);
					imageShowAdapter2.notifyDataSetChanged();
				}
				if (onclickNum ==3) {
					mResItems3.add(0,mCurResource);
					imageShowAdapter3.notifyDataSetChanged();
				}
				// The bitmap only proves the file decodes; the grid receives the resource, so the
				// bitmap is recycled straight away.
				if (addbmp != null && !addbmp.isRecycled()) {
					addbmp.recycle();
				}
			}
		}
	}

	// 如果设置后mCurResource为null就不调用setPreviewPicture方法
	@Override
	public void onResume() {
		// On return from a picker Android calls onActivityResult before onResume, so the resource
		// filled there is shown here, then cleared so later resumes do not add it again.
		super.onResume();
		setPreviewPicture();
		mCurResource = null; // 回收就置空
	}

	@Override
	public void onDestroy() {
		// The cache directory is removed before the activity is torn down.
		cleanWorkDir();
		super.onDestroy();
	}
	private int mNumImage = 1;
	/**
	 * Number of uploads that returned, compared with mResItemAll's size in upDataAll to tell
	 * success from failure.
	 */
	private int mUrlImageNum = 0;
	/**
	 * Cleared on the first failed compression, missing file or upload error, which stops the
	 * upload loop.
	 */
	private boolean bSuccess = true;
	/**
	 * Images of all blocks flattened in block order without their placeholders; upload callbacks
	 * depend on this order.
	 */
	List<Resource> mResItemAll;
	/**
	 * 验证新增监护人信息
	 */
	private void checkData() {
		// Field values are copied from the views first; slots for blocks that do not exist keep
		// their earlier values.
		getViewData();
		// With one block, name, phone, chosen region and detailed address are required; with two
		// or three blocks only names and phones are checked.
		if (viewNum ==1&&(mName.equals("") || mPhone.equals("") ||mChoose_address.equals("") || mAddress.equals("")|| mName.isEmpty() || mPhone.isEmpty() ||mAddress.isEmpty())) {
			Toast.makeText(this, "请填写必填项！", Toast.LENGTH_SHORT).show();
			return;
		} else if (viewNum ==2&&(mName.equals("") || mPhone.equals("")|| mName2.equals("") || mPhone2.equals("")|| mName.isEmpty() || mPhone.isEmpty()|| mName2.isEmpty() || mPhone2.isEmpty())) {
			Toast.makeText(this, "请填写必填项！", Toast.LENGTH_SHORT).show();
			return;
		} else if (viewNum ==3&&(mName.equals("") || mPhone.equals("")|| mName2.equals("") || mPhone2.equals("")||mName3.equals("") || mPhone3.equals("")|| mName.isEmpty() || mPhone.isEmpty()||mName3.isEmpty() || mPhone3.isEmpty()|| mName2.isEmpty() || mPhone2.isEmpty())) {
			Toast.makeText(this, "请填写必填项！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mResItemAll ==null) {
			mResItemAll = new ArrayList<Resource>();
		}
		// Counters and the list are reset so a repeated submit starts from zero.
		mResItemAll.clear();
		mUrlImageNum=0;
		bSuccess = true;
		mResItemAll.addAll(mResItems);
		// Each block's list is copied and then its last element, the placeholder, is removed; for
		// example 2 images plus placeholder, then only a placeholder, leaves 2 items.
		mResItemAll.remove(mResItemAll.size()-1);
		if (viewNum >= 2) {
			mResItemAll.addAll(mResItems2);
			mResItemAll.remove(mResItemAll.size()-1);
		}
		if (viewNum ==3){
			mResItemAll.addAll(mResItems3);
			mResItemAll.remove(mResItemAll.size()-1);
		}
		// With no images the form is sent straight away on the UI thread; otherwise the upload
		// thread calls upDataAll when it finishes.
		if(mResItemAll.size() == 0) {
			upDataAll();
		} else {
			startUpload();
		}
	}
	/**
	 * 开始上传图片
	 */
	private void startUpload() {
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper, which Android requires for objects such as
				// Toast or Handler created on that thread.
				Looper.prepare();
				String url = JsonCmd.mServAddrUpload;
				// Items are processed in order and the loop stops at the first failure.
				for (int i = 0; i < mResItemAll.size() && bSuccess; i++) {
					String localPath = mResItemAll.get(i).getmPath();
					// The extension is taken only when the last dot comes after the last slash:
					// "/x/img.jpg" gives ".jpg", "/a.b/photo" gives "".
					String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
					String tempPath = workDir
							+ File.separator
							+ String.valueOf(System.currentTimeMillis())
							+ suffix; // 第一段压缩的文件位置
					File uploadFile = null;
					// Local images are compressed into a temporary file in workDir and that copy
					// is uploaded; other items are uploaded from their stored path.
					if (mResItemAll.get(i).getBendi()) {
						uploadFile = new File(tempPath);
						int type = mResItemAll.get(i).getmType();
						if (type == 1) {
							final String msg = String.format(
									getString(R.string.compressing_file),
									i + 1, getString(R.string.picture));
							// Progress text goes through mHandler because the dialog can be
							// changed only on the UI thread.
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));
							Bitmap bitmap = AppUtil.compressImage(localPath);
							if (bitmap == null) {
								AppUtil.toastText(
										GuardianMessageNewActivity.this,
										getString(R.string.open_file_failed),
										true, 0);
								bSuccess = false;
								break;
							}
							boolean flag = AppUtil.saveImageToSDCard(
									GuardianMessageNewActivity.this,
									bitmap, tempPath);
							System.out.println("压缩结果：" + flag);
							if (!flag) {
								bSuccess = false;
								break;
							}
							final String msg2 = String.format(
									getString(R.string.uploadding_file),
									i + 1, getString(R.string.picture));
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg2));
						}

					} else {
						uploadFile = new File(localPath);
					}
					if (!uploadFile.exists()) {
						AppUtil.toastText(GuardianMessageNewActivity.this,
								"文件不存在！", true, 0);
						bSuccess = false;
					} else {
						// The server file name is a random UUID without dashes plus ".png",
						// whatever the source suffix was.
						String path = UUID.randomUUID().toString()
								.replaceAll("-", "");
						Map<String, String> params = new HashMap<String, String>();
						params.put("filename", path + SUFFIX_IMAGE);
						Log.e("path", path);
						params.put("action", "upload");
						try {
							HttpTransfer.uploadForm(params, uploadFile,
									"uploadedfile", uploadFile.getName(), url,
									new HttpHandler() {

										@Override
										public void setSize(int item) {
											
											
										}

										@Override
										public void onSuccess(String result) {
											Log.e("imageurlresult=", result);
											mUrlImageNum = mUrlImageNum + 1;
											String url;
											try {
												url = new JSONObject(result).optString("url");
												// Each URL fills the first guardian list that is
												// still short of that block's image count; for
												// example 2 images in block one and 1 in block two
												// send the first two URLs to pictures and the third
												// to pictures2, which holds only if results arrive
												// in mResItemAll order.
												if (pictures.size() != mResItems.size()-1) {										
												pictures.add(url);
												}else if (pictures2.size() !=mResItems2.size()-1) {
													pictures2.add(url);
												}else if (pictures3.size()!= mResItems3.size()-1) {
													pictures3.add(url);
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
						// Only the temporary compressed copy is deleted; the user's original image
						// stays.
						if (mResItemAll.get(i).getBendi()) {
							uploadFile.delete();
						}

					}
				}
				// Submission always runs on the UI thread, and upDataAll compares the success
				// count to decide whether anything is sent.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						upDataAll();
					}
				});
			}
		}.start();
	}
	/** 进度框提示信息 */
	private void setProgressDialogText(String text) {
		CommonDialog.showProgressDialog(this, text);
	}
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there;
	 * each progress message replaces the dialog with new text.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				final String message = (String) msg.obj;
				CommonDialog.hideProgressDialog();
				setProgressDialogText(message);
				// 进度信息提示
				break;

			}
			return false;
		}
	});
	/**
	 * 上传所有信息
	 */
	Handler upAllGuardianHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog is hidden for any reply; error code 0 opens
			// BabyNewMessageActivity and closes this screen, 310 shows a single-button popup
			// reused across replies, and other codes show a generic network error.
			CommonDialog.hideProgressDialog();
			switch(msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean)msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					Intent intent = new Intent(GuardianMessageNewActivity.this,BabyNewMessageActivity.class);
					startActivity(intent);
					finish();
					break;
				case 310:
					if (popupWindowAllTrue == null) {
						popupWindowAllTrue = new PopupWindowAllTrue(GuardianMessageNewActivity.this);
						popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					}
					popupWindowAllTrue.setMessage("监护人已存在");
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();													
						}
					});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
					break;
				default:
					getTostShow(GuardianMessageNewActivity.this,
							getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				// For RESP_ERR the message object carries the text to show.
				getTostShow(GuardianMessageNewActivity.this, (String)msg.obj);
				break;
			}
			return false;
		}
	});
	/***
	 * 提交所有监护人信息
	 */
	private void upDataAll() {
		// Sends only when every image produced a result; with no images both counts are 0, so the
		// form is sent.
		if (mUrlImageNum == mResItemAll.size()) {
			CommonDialog.hideProgressDialog();
			AddGuardianMessagerBean addGuardianMessagerBean = new AddGuardianMessagerBean();
			addGuardianMessagerBean.setPhone(((JdcodeApp)getApplicationContext()).getValue("PhoneNumber"));
			List<Guardian> guardianList = new ArrayList<Guardian>();
			Guardian guardian = new Guardian();
			Guardian guardian2 = new Guardian();
			Guardian guardian3 = new Guardian();
			guardian.setName(mName);
			guardian.setPhone(mPhone);
			// The region is read from the first block's picker field through region(0), and the
			// typed address goes into the detailed address.
			guardian.setAddress(region(0));
			guardian.setDetailed_address(mAddress);
			guardian.setId_card_number(mId_card_number);
			guardian.setWork_units(mWork_units);
			// The URL list is handed over as it stands after the uploads.
			guardian.setPictures(pictures);
			guardian.setId(mIds);
			// With one block the request holds one guardian; with two it holds both in block
			// order.
			if (viewNum < 2) {
				guardianList.add(guardian);
				addGuardianMessagerBean.setGuardians(guardianList);
				String url = CommonBase64.getBase64String(addGuardianMessagerBean);
				CommonDialog.showProgressDialog(GuardianMessageNewActivity.this,
						getResources().getString(R.string.loading));
				JsonCmd.upAllGuardian(GuardianMessageNewActivity.this, upAllGuardianHandler, url);				
			}else {
				guardian2.setName(mName2);
				guardian2.setPhone(mPhone2);
				guardian2.setAddress(region(1));
				guardian2.setDetailed_address(mAddress2);
				guardian2.setId_card_number(mId_card_number2);
				guardian2.setWork_units(mWork_units2);
				guardian2.setPictures(pictures2);
				guardian2.setId(mIds2);
				if (viewNum<3){
					guardianList.add(guardian);
					guardianList.add(guardian2);
					addGuardianMessagerBean.setGuardians(guardianList);
					String url = CommonBase64.getBase64String(addGuardianMessagerBean);
					CommonDialog.showProgressDialog(GuardianMessageNewActivity.this,
							getResources().getString(R.string.loading));
					JsonCmd.upAllGuardian(GuardianMessageNewActivity.this, upAllGuardianHandler, url);				                                   
				}else{
					// With three blocks the third is added only when its name and phone are
					// non-empty, and then it is placed first, so the list order is 3, 1, 2.
					if (mName3.equals("") || mPhone3.equals("")) {
						
					} else {
						guardian3.setName(mName3);
						guardian3.setPhone(mPhone3);
						guardian3.setAddress(region(2));
						guardian3.setDetailed_address(mAddress3);
						guardian3.setId_card_number(mId_card_number3);
						guardian3.setWork_units(mWork_units3);
						guardian3.setPictures(pictures3);
						guardian3.setId(mIds3);
						guardianList.add(guardian3);
					}
					guardianList.add(guardian);
					guardianList.add(guardian2);
					addGuardianMessagerBean.setGuardians(guardianList);
					String url = CommonBase64.getBase64String(addGuardianMessagerBean);
					CommonDialog.showProgressDialog(GuardianMessageNewActivity.this,
							getResources().getString(R.string.loading));
					JsonCmd.upAllGuardian(GuardianMessageNewActivity.this, upAllGuardianHandler, url);				
				}				
			}		
			
			
		} else {
			// Fewer results than images counts as failure: nothing is sent and a toast is shown.
			CommonDialog.hideProgressDialog();
			AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
		}		
	}
	
	/** 第i个监护人选中的地区 */
	private String region(int i) {
		// Reads the region text from the i-th inflated block; the index must be below the number
		// of blocks.
		return ((TextView) mGuardian_person_item_view.getChildAt(i).findViewById(R.id.contact_choose_address_et)).getText().toString();
	}

	private void getTostShow(Context context,String message) {
		// A new single-button popup is built on each call and closes itself when confirmed.
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
			
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 获取控件中的数据
	 */
	private void getViewData() {
		// Each child of the container is one block, and its index picks the slot its fields are
		// copied into.
		for (int i = 0 ;i < mGuardian_person_item_view.getChildCount();i++){
			LinearLayout ll = (LinearLayout) mGuardian_person_item_view.getChildAt(i);
			EditText urgency_contacts_et = (EditText)ll.findViewById(R.id.urgency_contacts_et);
			EditText user_phone_et = (EditText) ll.findViewById(R.id.user_phone_et);
			EditText contact_address_et = (EditText) ll.findViewById(R.id.contact_address_et);
			EditText id_number_et = (EditText) ll.findViewById(R.id.id_number_et);
			EditText work_unit_et = (EditText) ll.findViewById(R.id.work_unit_et);
			if (i == 0){
				mName = urgency_contacts_et.getText().toString();
				mAddress = contact_address_et.getText().toString();
				mWork_units = work_unit_et.getText().toString();
				mPhone = user_phone_et.getText().toString();
				mId_card_number = id_number_et.getText().toString();
			}
			if (i == 1){
				mName2 = urgency_contacts_et.getText().toString();
				mAddress2 = contact_address_et.getText().toString();
				mWork_units2 = work_unit_et.getText().toString();
				mPhone2 = user_phone_et.getText().toString();
				mId_card_number2 = id_number_et.getText().toString();
			}
			if (i == 2){
				mName3 = urgency_contacts_et.getText().toString();
				mAddress3 = contact_address_et.getText().toString();
				mWork_units3 = work_unit_et.getText().toString();
				mPhone3 = user_phone_et.getText().toString();
				mId_card_number3 = id_number_et.getText().toString();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exitApp and does not reach super.onKeyDown; other keys keep the
		// default handling.
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			bRet = false;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}
	private void exitApp() {
		// Two back presses within 2000 ms leave the app: a press at 10000 then 11500 ms exits,
		// while 12500 ms starts a new window; exitTime starts at 0, so the first press only shows
		// the toast.
		if(System.currentTimeMillis()- exitTime >2000) {
			exitTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			ActivityQueueManager.getInstance().AppExit(this);
		}
	}
	private void exitBy2Click() {
		Timer tExit;
		// The first press sets the flag and a timer clears it after 2000 ms on the timer's own
		// thread; a second press inside that window finishes the activity and ends the process.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
}
