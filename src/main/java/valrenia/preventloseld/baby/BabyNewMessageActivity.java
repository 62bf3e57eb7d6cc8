/*
 * Screen for entering a new baby's profile (name, birthday, blood type, sex, allergies, food
 * taboos, public or confidential) with up to a few attached pictures, then sending it to the
 * server. onCreate builds the views, asks for storage and camera permissions and creates a
 * per-instance cache directory that onDestroy deletes. The grid is backed by mResItems, whose last
 * entry is an "add" placeholder; choosing a camera or gallery picture fills mCurResource in
 * onActivityResult, and onResume, which Android runs after that result, moves it to the front of
 * the list. On submit, the real resources go to the inherited startUploads, whose returned picture
 * URLs are packed with the form fields by onSubmit and sent through JsonCmd, with addBabyHandler
 * handling the reply.
 */
package valrenia.preventloseld.baby;

import android.Manifest;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.AcpListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.BaseMainActivity;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.interfaceall.ChooseDate;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.CodePrices;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.BabyMessageAddBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.DataCleanManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowBlood;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.T;
import valrenia.preventloseld.utils.UrlPictrueVideo;
import valrenia.preventloseld.view.MyGridView;

/**
 * Add baby information
 */
public class BabyNewMessageActivity extends BaseMainActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private EditText mBaby_name_et;// baby name
	private TextView mBaby_brither_et;// birthday
	private TextView digitalclock;
	private TextView mBaby_abo_et;// baby blood type
	private EditText mBaby_irritability_et;// allergens
	private EditText mBorbid_food_et;// food taboos

	private RadioGroup mBaby_sex_ragp;// baby sex
	private String mBaby_name_str;
	private String mBaby_brither_str;
	private String mBaby_abo_str;
	private String mBaby_irritability_str;
	private String mBorbid_food_str;

	/**
	 * Sex sent to the server: onCheckedChanged sets 0 for baby_nan and 1 for baby_nv, and an
	 * untouched group submits the starting 0.
	 */
	private int mOpen_Confiden = 0;// sex
	/**
	 * Visibility flag sent as secrecy: 0 when baby_publicity is checked, 1 for
	 * baby_confidentiality, and the starting 1 is what goes out if the user never touches the
	 * group.
	 */
	private int mOpen_Confiden_message =1;// whether the info is public
	private RadioGroup mBaby_message_ragp;// public or confidential

	/**
	 * Request code for UseCameraActivity; onActivityResult matches on it to accept the captured
	 * photo.
	 */
	public static final int CAMERA_WITH_DATA = 1001;// camera capture

	public static final int LOCAL_VEDIO = 1004;// local video recording


	private MyGridView mGridView;
	private SelectResPopupWindow mSelectPopupWindow;// resource type selection popup
	/**
	 * Built when the photo option is chosen; onActivityResult only accepts the capture if a file
	 * exists at this path.
	 */
	private Uri uriSavePath;// save path of the captured photo
	/**
	 * Resource being filled in: created by the source popup, given a path in onActivityResult,
	 * then added to the grid and reset to null in onResume.
	 */
	private Resource mCurResource;
	private ImageShowDelAdapter imageShowAdapter;
	/**
	 * Grid contents. The add-button placeholder from showImage stays last because new items are
	 * inserted at index 0 and the long-click handler never removes the last position.
	 */
	private List<Resource> mResItems;
	/**
	 * Per-instance directory named by its creation time in milliseconds; camera photos are written
	 * here and cleanWorkDirs deletes it.
	 */
	private String workDir; // temporary files directory
	private PopupWindowAllTrue popupWindowAllTrue;
	private String strPhone;
	private TextView menoy_show ;
	private int mId;
	/**
	 * Picture URLs returned by the upload, rebuilt on each submit and sent as the bean's pictures.
	 */
	private List<String> pictrues;
	private List<CodePrices> prices = new ArrayList<CodePrices>();
	private final int IMAGE_OPEN = 1011;
	private final int UPDATE_PROGRESS = 1016; // update progress bar
	private final String SUFFIX_IMAGE = ".jpg";// image file suffix
	/**
	 * Copy of mResItems without the placeholder, passed to startUploads.
	 */
	List<Resource> mResItemAll;
	/**
	 * Result of uploading the baby information
	 */
	Handler addBabyHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		CommonDialog.hideProgressDialog();
		switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
					case 0:
						Intent intent = new Intent(
								BabyNewMessageActivity.this,
								ActivateScanActivity.class);
						intent.putExtra("actscan", 0);
						intent.putExtra("startFang", "loginto");
						startActivity(intent);
						finish();
						break;
					case 309:
						// The popup is created once and reused for later 309 replies, with only
						// its positive button shown.
						if (popupWindowAllTrue == null){
							popupWindowAllTrue = new PopupWindowAllTrue(BabyNewMessageActivity.this);
							popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
						}

						popupWindowAllTrue.setMessage("宝贝昵称已存在");
						popupWindowAllTrue.setPositiveButton("确定",new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {
								popupWindowAllTrue.dismiss();
							}
						});
						popupWindowAllTrue.showAtLocation(
								findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
						break;
					default:

						// Server error codes other than 0 and 309 get the generic network-error
						// text, not a server-supplied message.
						getTostShow(BabyNewMessageActivity.this
								,getResources().getString(R.string.network_error));
						break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(BabyNewMessageActivity.this,(String) msg.obj);
				break;
			default:
				break;
		}
	}
};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_new_message_act);
		// push this Activity onto the activity stack
		ActivityQueueManager.getInstance().pushActivity(this);

		// Phone number kept by the application object; it is sent as the bean's phone so the baby
		// is attached to this user.
		strPhone = ((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");
		initViews();
		// The permission request runs after the views exist; the working directory is made
		// afterwards, before any photo can be taken, since the camera path is built from workDir.
		initDatas();

		// initialise the working directory
		this.initWorkDir();


	}

	@Override
	public void initViews() {
		super.initViews();
		((TextView)findViewById(R.id.btn_allview_back)).setText("首页");
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText("添加宝贝详情");
		findViewById(R.id.btn_accomplish).setOnClickListener(this);
		mGridView = (MyGridView) findViewById(R.id.gridview_res_baby);
		mBaby_name_et = (EditText) findViewById(R.id.baby_name_et);// baby name
		mBaby_brither_et = (TextView)findViewById(R.id.baby_brither_et);// birthday
		mBaby_brither_et.setOnClickListener(this);
		mBaby_abo_et = (TextView) findViewById(R.id.baby_abo_et);// baby blood type
		mBaby_abo_et.setOnClickListener(this);
		mBaby_irritability_et = (EditText) findViewById(R.id.baby_irritability_et);
		mBorbid_food_et = (EditText) findViewById(R.id.forbid_food_et);
		digitalclock = (TextView)findViewById(R.id.digitalclock);
		digitalclock.setOnClickListener(this);

		mBaby_sex_ragp = (RadioGroup)findViewById(R.id.baby_sex_ragp);
		mBaby_sex_ragp.setOnCheckedChangeListener(this);
		mBaby_message_ragp = (RadioGroup)findViewById(R.id.baby_message_ragp);
		mBaby_message_ragp.setOnCheckedChangeListener(this);

		// Reset to the same defaults as the field initialisers, so the submitted sex and
		// visibility match the radio groups' starting state.
		mOpen_Confiden = 0;
		mOpen_Confiden_message=1;
		mResItems = new ArrayList<Resource>();
		// mResItems must exist before showImage, which adds the placeholder to it and binds it to
		// the adapter.
		mResItemAll = new ArrayList<>();
		// load the image set
		showImage();
		initGridView();
	}

	@Override
	public void initDatas() {
		super.initDatas();

		// Both callbacks are empty, so granting or denying the permissions does not change how
		// this screen behaves.
		String[] pression = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};
		geSetPessions(new AcpListener() {
			@Override
			public void onGranted() {

			}

			@Override
			public void onDenied(List<String> permissions) {

			}
		},pression);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// The birthday text and the clock view open the same date picker, and the chosen date
			// is written into mBaby_brither_et, which submit reads.
			case R.id.baby_brither_et:
			case R.id.digitalclock:// birthday
				chooseDate(v, new ChooseDate() {
					@Override
					public void chooseDate(String chooseDate) {
						mBaby_brither_et.setText(chooseDate);
					}
				});
				break;
			case R.id.baby_abo_et:// baby blood type
				setBloodBB();
				break;
			case R.id.btn_accomplish:
				mBaby_name_str = mBaby_name_et.getText().toString();
				mBaby_abo_str = mBaby_abo_et.getText().toString();
				mBaby_brither_str = mBaby_brither_et.getText().toString();
				mBaby_irritability_str = mBaby_irritability_et.getText().toString();
				mBorbid_food_str = mBorbid_food_et.getText().toString();

				// Only name and birthday are required; blood type, allergies and food taboos may
				// be submitted empty.
				if(mBaby_name_str.equals("")||mBaby_brither_str.equals("")){
					Toast.makeText(this,"您还未填完的信息！",Toast.LENGTH_SHORT).show();
				}else {
					if (!CheckNetworkUtils.isNetworkConnected(this)) {
						T.show(this, "当前无网络！", Toast.LENGTH_SHORT);
					} else {
						// Fresh lists on each tap, so a second submit does not carry over the
						// previous upload's URLs or resources.
						pictrues=new ArrayList<>();
						mResItemAll = new ArrayList<>();
						mResItemAll.clear();
						pictrues.clear();

						mResItemAll.addAll(mResItems);

						// the last item is the "add" button, not a resource
						mResItemAll.remove(mResItemAll.size()-1);

						// With no pictures the form is sent straight away with an empty picture
						// list.
						if(mResItemAll.size()==0){
							onSubmit();
						}else {
							startUploads(mResItemAll, new UrlPictrueVideo() {
								@Override
								public void urlpictruevideo(List<List> url) {
									// If the callback returns no lists, pictrues stays empty and
									// the form is still submitted.
									if(url.size()!=0){
										pictrues.addAll(url.get(0));
									}
									onSubmit();
								}
							});
						}
					}
				}
				break;

			case R.id.btn_allview_back:
				// The on-screen back button does the same as the hardware back key: MainActivity
				// with "main" set to "100" and CLEAR_TOP, then this screen finishes.
				Intent i= new Intent(BabyNewMessageActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("main","100");
				startActivity(i);
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Submit the baby information
	 */
	private void onSubmit() {
		// Hides any dialog left from the upload step; addBabyHandler hides it again when the reply
		// arrives.
		CommonDialog.hideProgressDialog();
		BabyMessageAddBean babyMessageAddBean = new BabyMessageAddBean();
		babyMessageAddBean.setPhone(strPhone);
		babyMessageAddBean.setName(mBaby_name_str);
		babyMessageAddBean.setSex(mOpen_Confiden);
		babyMessageAddBean.setBirthday(mBaby_brither_str);
		babyMessageAddBean.setAllergies(mBaby_irritability_str);
		babyMessageAddBean.setFood_taboos(mBorbid_food_str);
		babyMessageAddBean.setBlood_group(mBaby_abo_str);
		babyMessageAddBean.setPictures(pictrues);
		// Videos are sent as null; the video option in the source popup only shows a toast.
		babyMessageAddBean.setVideos(null);
		babyMessageAddBean.setSecrecy(mOpen_Confiden_message);
		// The filled bean is turned into a string by CommonBase64 and passed to
		// JsonCmd.addBabyMessage, whose reply goes to addBabyHandler.
		String url = CommonBase64.getBase64String(babyMessageAddBean);
		JsonCmd.addBabyMessage(this, addBabyHandler, url);
	}

	/**
	 * A new popup is built on each call and anchored at the bottom of the root layout, unlike the
	 * reused centred popup for code 309.
	 */
	private void getTostShow(Context context,String message){
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定",new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	// set the blood type
	private void setBloodBB(){
		// Each of the four blood-type buttons writes its label into mBaby_abo_et, which submit
		// reads as the blood group; cancel leaves the current text.
		final PopupWindowBlood popupWindowBlood = new PopupWindowBlood(this);
		popupWindowBlood.setNegativeButton("取消", new PopupWindowBlood.PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowBlood.dismiss();
			}
		});
		popupWindowBlood.setAPositiveButton("A型",new PopupWindowBlood.PopupWindowListener() {
			@Override
			public void onClick() {
				mBaby_abo_et.setText("A型");
				popupWindowBlood.dismiss();
			}
		});
		popupWindowBlood.setBPositiveButton("B型", new PopupWindowBlood.PopupWindowListener() {
			@Override
			public void onClick() {
				mBaby_abo_et.setText("B型");
				popupWindowBlood.dismiss();
			}
		});

		popupWindowBlood.setABPositiveButton("AB型", new PopupWindowBlood.PopupWindowListener() {
			@Override
			public void onClick() {
				mBaby_abo_et.setText("AB型");
				popupWindowBlood.dismiss();
			}
		});

		popupWindowBlood.setOPositiveButton("O型", new PopupWindowBlood.PopupWindowListener() {
			@Override
			public void onClick() {
				mBaby_abo_et.setText("O型");
				popupWindowBlood.dismiss();
			}
		});
		popupWindowBlood.showAtLocation(
				findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Create the temporary working directory
	 */
	public boolean initWorkDir() {
		// Path is external storage, then the app name, then "cache/", then the current time in
		// milliseconds, so each instance gets its own folder.
		workDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + getResources().getString(R.string.app_name)
				+ File.separator
				+ "cache/"
				+ String.valueOf(System.currentTimeMillis());
		return AppUtil.createDir(workDir);
	}

	/**
	 * Set up the click listeners of the image grid
	 */
	private void initGridView() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// With more than 4 entries (four resources plus the placeholder) every grid tap is
				// refused, including viewing an existing item.
				if (mResItems.size() > 4) {
					Toast.makeText(BabyNewMessageActivity.this, "您添加的资源总数已达上限！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The last position is the placeholder, which opens the source popup; any other
				// position opens that resource's file by type and path.
				if (position == mResItems.size() - 1) {
					// choose picture or video
					mSelectPopupWindow = new SelectResPopupWindow(
							BabyNewMessageActivity.this, resTypeItemsOnClick);
					mSelectPopupWindow.showAtLocation(findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
				} else {
					HttpGetImage.openFile(BabyNewMessageActivity.this, mResItems
									.get(position).getmType(),
							mResItems.get(position).getmPath());
				}
			}

		});
		/**
		 * Long press removes an image from the set
		 */
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The placeholder cannot be long-pressed away; only real resources reach the
				// removal dialog.
				if (position != mResItems.size() - 1) {
					Log.e("有几个",""+mResItems.size()+mResItems.get(0).getmPath());
					delDialog(position);
				}
				return true;
			}

		});
	}

	/**
	 * Ask whether to remove an added resource
	 *
	 */
	protected void delDialog(final int position) {

		// More than one entry means at least one real resource besides the placeholder.
		if (mResItems.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认移除已添加资源吗？");

			builder.setTitle("提示");

			builder.setPositiveButton(getString(R.string.done),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Removes by the position captured when the dialog was built, then
							// refreshes the grid.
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


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.baby_nan) {
			mOpen_Confiden = 0;
		} else if (checkedId == R.id.baby_nv) {
			mOpen_Confiden = 1;
		}else if(checkedId == R.id.baby_publicity){
			mOpen_Confiden_message = 0;
		}else if(checkedId == R.id.baby_confidentiality){
			mOpen_Confiden_message = 1;
		}
	}

	/**
	 * Handles clicks in the add-resource popup
	 */
	private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mSelectPopupWindow.dismiss();
			// Stops before a new resource is started once the adapter reports more than 3 entries.
			if (imageShowAdapter.getCount() > 3){
				AppUtil.toastText(BabyNewMessageActivity.this,
						getString(R.string.res_count_max), true, 0);
				return ;
			}

			// An unfinished resource is reused rather than replaced.
			if (mCurResource == null) {
				mCurResource = new Resource();
			}

			switch (v.getId()) {
				case R.id.btn_photograph: // take a photo
					mCurResource.setmType(1);
					// The file name is the current time in milliseconds plus ".jpg" inside
					// workDir; the extras below pass the directory, base name and suffix
					// uriSavePath was built from, and onActivityResult checks that path for a
					// file.
					String name = String.valueOf(System.currentTimeMillis());
					File file = new File(new File(workDir), name + SUFFIX_IMAGE);
					uriSavePath = Uri.fromFile(file);
					if (uriSavePath == null) {
						Toast.makeText(BabyNewMessageActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// open the camera screen
					Intent intent = new Intent(BabyNewMessageActivity.this,
							UseCameraActivity.class);
					intent.putExtra("uri", workDir);
					intent.putExtra("name", name);
					intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
					startActivityForResult(intent, CAMERA_WITH_DATA);
					break;

				case R.id.btn_open_local_pic:// local picture
					try {
						mCurResource.setmType(1);
						// pick an image from the gallery
						Intent intenti = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intenti, IMAGE_OPEN);
					} catch (Exception e) {
						Log.e("Exception", "error : ", e);
						Toast.makeText(BabyNewMessageActivity.this,
								"选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
					}

					break;

				// Videos cannot be added; this option only shows a message.
				case R.id.btn_local_video:// local video
					AppUtil.toastText(BabyNewMessageActivity.this,
							"不能添加视频", true, 0);

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Refresh the preview
	 */
	private void setPreviewPicture() {
		// Runs from onResume; mCurResource is non-null only after a source was picked in the
		// popup.
		if (mCurResource != null) {
			Bitmap addbmp = null;
			int nType = mCurResource.getmType();
			switch (nType) {
				case 1:
					addbmp = AppUtil
							.scanningImage(mCurResource.getmPath());
					// Picture previews are scaled to 200 by 200 and rotated by the degree
					// AppUtil.readPictureDegree returns for the file.
					addbmp = ThumbnailUtils.extractThumbnail(addbmp, 200, 200);
					int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
					addbmp = AppUtil.rotaingImageView(degree, addbmp);
					break;
				case 2:
					addbmp = AppUtil.getVideoThumbnail(this,
							mCurResource.getmPath());
					if (addbmp != null) {
						Bitmap bitmapIcon = BitmapFactory.decodeResource(
								getResources(), R.drawable.player_icon);
						addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
					}
					break;
			}
			// The resource is added only when a bitmap was produced; otherwise the list is left
			// unchanged.
			if (addbmp != null) {
				if (addbmp != null && !addbmp.isRecycled()) {
					addbmp.recycle();
				}
				mCurResource.setBendi(true);
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);
				// Inserting at index 0 keeps the placeholder at the end of the list.
				mResItems.add(0, mCurResource);
				imageShowAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showImage() {
		// Placeholder entry: empty path, Picturenu 0 and bendi false, where real resources get 1
		// and true.
		Resource resource = new Resource();
		resource.setmType(1);// add button
		resource.setBendi(false);
		resource.setmPath("");
		resource.setPicturenu(0);
		resource.setmThumbnailPath("");
		mResItems.add(resource);
		imageShowAdapter = new ImageShowDelAdapter(this, mResItems);
		mGridView.setAdapter(imageShowAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh the preview
		setPreviewPicture();
		// Cleared after use so the next resume does not add the same resource again.
		mCurResource = null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_WITH_DATA:
				// photo taken with the camera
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
				// picture picked from the gallery
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String urlPath;
						// Content URIs with an authority are resolved through the MediaStore DATA
						// column to a file path; URIs without one use their own path directly.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver()
									.query(uri,
											new String[] { MediaStore.Images.Media.DATA },
											null, null, null);
							if (null == cursor) {
								// A missing cursor or path returns early, leaving mCurResource
								// with no path set.
								return;
							}
							cursor.moveToFirst();
							urlPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
							if (urlPath == null) {
								return;
							}
							Log.e("urlPath==", urlPath);
							mCurResource.setmType(1);
							mCurResource.setmPath(urlPath);
							mCurResource.setBendi(true);

						} else {
							urlPath = uri.getPath();
							Log.e("urlPath==", urlPath);
							mCurResource.setmType(1);
							mCurResource.setmPath(urlPath);
							mCurResource.setBendi(true);
						}
					}
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes this instance's cache folder when the screen is destroyed.
		cleanWorkDirs();
	}

	/**
	 * Remove the working directory
	 */
	@Override
	public void cleanWorkDirs() {
		super.cleanWorkDirs();
		// The folder is deleted only if it was actually created.
		File file = new File(workDir);
		if (file.exists())
			DataCleanManager.deleteFolderFile(workDir, true);
	}

	// hardware back button returns to the main screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent i= new Intent(BabyNewMessageActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("main","100");
				startActivity(i);
				finish();
				// Back is fully handled by going to MainActivity and finishing, so the default
				// back handling is not run.
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
