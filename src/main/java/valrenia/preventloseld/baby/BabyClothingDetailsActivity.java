/*
 * Edits one clothing tag record: it shows the tag's QR code, serial number and description, plus a
 * grid of up to two pictures with a trailing "add" tile, and then either saves the changes or
 * unbinds the tag from the user's phone number. Pictures come from the gallery or a camera
 * activity. onActivityResult fills a pending Resource, and onResume moves it into the grid list.
 * On submit, a background thread compresses each new item into a per-instance work directory and
 * uploads it. The returned URLs are then sent with the description through JsonCmd, and the result
 * arrives on a main-thread Handler.
 */
package valrenia.preventloseld.baby;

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
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import valrenia.preventloseld.resbean.Codes;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.ModificationRenameBean;
import valrenia.preventloseld.userbean.UnbindCodeBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.EncodingHandler;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and submit buttons, and its own change listener for
 * the unbind radio group.
 */
public class BabyClothingDetailsActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

	/**
	 * Record passed in the "code" extra; supplies the code, serial number, description and
	 * existing picture URLs; when null the grid starts with only the add tile.
	 */
	private Codes codes;

	private TextView serial_number, baby_new_name;
	private EditText clothing_name_tv;
	private ImageView code_list_iv;

	private MyGridView clothings_image_gv;

	private RadioGroup mRadioClearBanding;
	/**
	 * Set only by onCheckedChanged; decides whether submit sends an unbind request or a save
	 * request.
	 */
	private boolean mCode_clear_bangding = false;

	private SelectResPopupWindow mSelectPopupWindow;
	private String workDir;
	private ImageShowDelAdapter imageShowAdapter;
	/**
	 * File URI chosen before launching the camera; onActivityResult accepts the photo only if a
	 * file exists at this path.
	 */
	private Uri uriSavePath;
	public static final int CAMERA_WITH_DATA = 1001;
	private List<String> pictures;
	private List<String> picture;
	/**
	 * URLs returned by the upload server for image items, collected on the upload thread and sent
	 * as the record's pictures in onSubmit.
	 */
	private List<String> pictrues;

	private Bitmap mQrcodeBitmap;
	private String phone;
	private String name;

	private final String SUFFIX_IMAGE = ".png";
	private final int IMAGE_OPEN = 1011;
	private final int UPDATE_PROGRESS = 1016;
	/**
	 * Snapshot of mResItems without the trailing add tile, taken at submit time; both the upload
	 * thread and onSubmit read it.
	 */
	List<Resource> mResItemAll;
	private int mLayoutViewNum = 2;
	/**
	 * Grid data; every builder and insertion keeps the add placeholder as the last element, which
	 * the click and delete logic rely on.
	 */
	private List<Resource> mResItems;
	/**
	 * Resource being picked: created by the picker listener, filled in onActivityResult, then
	 * consumed and reset in onResume.
	 */
	private Resource mCurResource;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_clothing_details_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		// Extras are read before initView because initView writes the name into its label.
		codes = (Codes) getIntent().getSerializableExtra("code");
		name = getIntent().getStringExtra("name");
		phone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");
		initView();
		// Runs after initView so that setValue and showImage can reach the views; showImage also
		// creates the adapter that the grid listeners use.
		geSetPession();
		if (codes != null)
		{
			setValue(codes);
		} else
		{
			showImage(new ArrayList<String>());
		}
		// The work directory is only needed later, by the camera option and by startUpload.
		initWorkDir();
	}

	private void geSetPession()
	{
		// Both callbacks are empty, so neither a grant nor a denial changes what this screen does
		// next.
		Acp.getInstance(this).request(
				new AcpOptions.Builder().setPermissions(
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.WAKE_LOCK,
						android.Manifest.permission.READ_EXTERNAL_STORAGE,
						android.Manifest.permission.CAMERA).build(),

						new AcpListener()
						{
							@Override
							public void onGranted()
							{
							}

							@Override
							public void onDenied(List<String> permissions)
							{
							}
						});
	}

	private void initView()
	{
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.clothing_code_manger);
		mRadioClearBanding = (RadioGroup) findViewById(R.id.code_clear_bangding);
		mRadioClearBanding.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		code_list_iv = (ImageView) findViewById(R.id.code_list_iv);
		baby_new_name = (TextView) findViewById(R.id.baby_new_name);
		if (name != null)
		{
			baby_new_name.setText(name);
		}
		serial_number = (TextView) findViewById(R.id.serial_number);
		clothing_name_tv = (EditText) findViewById(R.id.clothing_name_tv);
		clothings_image_gv = (MyGridView) findViewById(R.id.clothings_image_gv);

		initGridView();

	}

	private void setValue(Codes codes)
	{
		serial_number.setText(codes.getSerial_number());
		clothing_name_tv.setText(codes.getDescription());

		// Passes false, so the QR bitmap is generated locally from the code and not loaded from
		// the network.
		getCodeImage(code_list_iv, "http://www.codes.example/tag/?" + codes.getCode(), false);
		// Download results are posted to handler, which refreshes imageShowAdapter; that adapter
		// is created by showImage on the next line, before the main thread can handle any message.
		showImagexiazai(codes.getPictures());
		showImage(codes.getPictures());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_allview_back:
				InputTools.HideKeyboard(v);
				finish();
				break;

			case R.id.btn_submit:
				// When unbinding is selected, the description and pictures are ignored and only
				// the code and phone are sent.
				if (mCode_clear_bangding)
				{
					CommonDialog.confirmM(this, "确定要解除绑定?",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									UnbindCodeBean unbindCodeBean = new UnbindCodeBean();
									unbindCodeBean.setCode(codes.getCode());
									unbindCodeBean.setPhone(phone);
									String url = CommonBase64
											.getBase64String(unbindCodeBean);
									CommonDialog.showProgressDialog(
											BabyClothingDetailsActivity.this,
											getResources().getString(
													R.string.loading));
									JsonCmd.getCodeUnbind(
											BabyClothingDetailsActivity.this,
											getCodeunbindHandler, url);
								}
							});
				} else
				{
					// Only an empty string is rejected; a name made only of spaces passes the
					// check.
					if (clothing_name_tv.getText().toString().equals(""))
					{
						Toast.makeText(this, "衣服名称必须填写", Toast.LENGTH_SHORT)
								.show();
					} else
					{
						startUpload();
					}
				}
		}
	}

	/**
	 * Handles the unbind reply: always hides the progress dialog, finishes on error code 0, and
	 * otherwise shows a popup, using the server message for RESP_ERR.
	 */
	Handler getCodeunbindHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			CommonDialog.hideProgressDialog();
			switch (msg.what)
			{
				case JsonCmd.RESP_OK:

					ResAllBean res = (ResAllBean) msg.obj;
					switch (res.getErrorCode())
					{
						case 0:
							((JdcodeApp) getApplicationContext()).setBoolean(
									"Clothing", true);
							Toast.makeText(BabyClothingDetailsActivity.this,
									"提交成功", Toast.LENGTH_SHORT).show();
							finish();
							break;
						default:
							getTostShow(BabyClothingDetailsActivity.this,
									getResources().getString(
											R.string.network_error));
							break;
					}
					break;
				case JsonCmd.RESP_ERR:
					getTostShow(BabyClothingDetailsActivity.this,
							(String) msg.obj);

					break;

				default:
					break;
			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	/**
	 * Shows a one-button popup anchored at the bottom of the root layout; the positive button only
	 * dismisses it.
	 */
	private void getTostShow(Context context, String message)
	{
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定",
				new PopupWindowAllTrue.PopupWindowListener()
				{
					@Override
					public void onClick()
					{
						popupWindowAllTrue.dismiss();
					}
				});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Same flow as getCodeunbindHandler, but for the save reply sent from onSubmit.
	 */
	Handler getCodeNameHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			CommonDialog.hideProgressDialog();
			switch (msg.what)
			{
				case JsonCmd.RESP_OK:

					ResAllBean res = (ResAllBean) msg.obj;
					switch (res.getErrorCode())
					{
						case 0:
							((JdcodeApp) getApplicationContext()).setBoolean(
									"Clothing", true);
							finish();
							Toast.makeText(BabyClothingDetailsActivity.this,
									"成功修改", Toast.LENGTH_SHORT).show();
							break;
						default:
							getTostShow(BabyClothingDetailsActivity.this,
									getResources().getString(
											R.string.network_error));
							break;
					}
					break;
				case JsonCmd.RESP_ERR:
					getTostShow(BabyClothingDetailsActivity.this,
							(String) msg.obj);
					break;

				default:
					break;
			}
			return false;
		}
	});

	private void initGridView()
	{
		clothings_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{

				// 如果是最后一个，就添加
				if (position == mResItems.size() - 1 && mResItems.size() > 2)
				{
					Toast.makeText(BabyClothingDetailsActivity.this,
							"您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();

				} else if (position == mResItems.size() - 1)
				{
					mSelectPopupWindow = new SelectResPopupWindow(
							BabyClothingDetailsActivity.this,
							resTypeItemsOnClick);
					// 显示窗口
					mSelectPopupWindow.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				} else
				{
					// Any tile other than the add tile is opened by its type and path.
					HttpGetImage.openFile(BabyClothingDetailsActivity.this,
							mResItems.get(position).getmType(), mResItems
									.get(position).getmPath());
				}
			}
		});

		// 长按删除
		clothings_image_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						// The add tile can never be deleted; the event is consumed either way, so
						// a long press never also fires a normal click.
						if (position != mResItems.size() - 1)
						{
							delDialog(position);
						}
						return true;
					}
				});
	}

	protected void delDialog(final int position)
	{
		// A list of size 1 holds only the add tile, so no dialog is shown.
		if (mResItems.size() > 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("确认移除已添加资源吗？");
			builder.setTitle("提示");
			builder.setPositiveButton(getString(R.string.done),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Uses the position captured at long-press time; the placeholder stays
							// last because it is never the removed index.
							mResItems.remove(position);
							imageShowAdapter.notifyDataSetChanged();
						}
					});

			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	/*********************************
	 * 资源选择窗口监听
	 **********************************/
	private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mSelectPopupWindow.dismiss();
			// Repeats the limit check at selection time, comparing the adapter's count with 2.
			if (imageShowAdapter.getCount() > 2)
			{
				AppUtil.toastText(BabyClothingDetailsActivity.this,
						getString(R.string.res_counttwo_max), true, 0);
				return;
			}
			// A fresh Resource is created for each choice; it stays empty unless onActivityResult
			// fills it.
			mCurResource = new Resource();
			int selectId = v.getId();
			switch (selectId)
			{
				case R.id.btn_open_local_pic:
					try
					{
						mCurResource.setmType(1);
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, IMAGE_OPEN);
					} catch (Exception e)
					{
						Log.e("Exception", "error : ", e);
						Toast.makeText(BabyClothingDetailsActivity.this,
								"选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_local_video:
					AppUtil.toastText(BabyClothingDetailsActivity.this,
							"不能添加视频", true, 0);
					break;
				case R.id.btn_photograph:
					mCurResource.setmType(1);
					String filename = String
							.valueOf(System.currentTimeMillis());
					// The photo is named by the current time in milliseconds plus ".png", inside
					// the per-instance work directory.
					File out_file = new File(new File(workDir), filename
							+ SUFFIX_IMAGE);
					uriSavePath = Uri.fromFile(out_file);
					if (uriSavePath == null)
					{
						Toast.makeText(BabyClothingDetailsActivity.this,
								R.string.generate_photo_failed,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(
							BabyClothingDetailsActivity.this,
							UseCameraActivity.class);
					// The camera activity receives the directory, the base name and the suffix
					// separately, and so writes to the same file that uriSavePath points to.
					intent.putExtra("uri", workDir);
					intent.putExtra("name", filename);
					intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
					startActivityForResult(intent, CAMERA_WITH_DATA);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a cancel is detected by null data or by a missing photo file.
		// The new item is only added to the grid later, in onResume.
		switch (requestCode)
		{
			case CAMERA_WITH_DATA:
				// 拍照
				if (data != null)
				{
					String path = data.getStringExtra("image_path");
					Log.i("123", String.valueOf(path));
				}
				if (uriSavePath != null)
				{
					File outImage = new File(uriSavePath.getPath());
					if (outImage.exists())
					{
						mCurResource.setmType(1);
						mCurResource.setBendi(true);
						mCurResource.setmPath(uriSavePath.getPath());
					}
				}
				break;
			case IMAGE_OPEN:
				// 本地图片
				if (data == null)
				{
					break;
				}
				Uri uri = data.getData();
				if (uri != null)
				{
					// With no authority, the URI path is used directly as the file path.
					if (TextUtils.isEmpty(uri.getAuthority()))
					{
						// authority不存在的情况,各种各样拿不到Url的设备
						mCurResource.setmType(1);
						mCurResource.setmPath(uri.getPath());
						mCurResource.setBendi(true);
					} else
					{
						// With a content URI, the DATA column is queried to get a filesystem path;
						// a null cursor leaves mCurResource without a path.
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (cursor == null)
						{
							break;
						}
						cursor.moveToFirst();
						String urlPath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						if (urlPath != null)
						{
							Log.e("urlPath==", urlPath);
							mCurResource.setmType(1);
							mCurResource.setmPath(urlPath);
							mCurResource.setBendi(true);
						}
					}
				}
				break;
		}

	}

	/**
	 * 工作目录数据文件组织
	 * 
	 * @return
	 */
	private boolean initWorkDir()
	{
		// Builds a directory such as <external storage>/<app name>/cache/<millis>, so each
		// instance gets its own directory for photos and compressed uploads.
		workDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + getResources().getString(R.string.app_name)
				+ File.separator + "cache/" + String.valueOf(System.currentTimeMillis());
		return AppUtil.createDir(workDir);
	}

	/**
	 * 清除工作目录
	 */
	private void cleanWorkDir()
	{
		// Called from onDestroy; deletes the work directory if it exists.
		File dir = new File(workDir);
		if (dir.exists())
		{
			dir.delete();
		}
	}

	/**
	 * 资源预览(包括缩略图或视频图)
	 */
	private void setPreviewPicture()
	{
		// Does nothing unless a pick set mCurResource; a cancelled pick adds no path, so the
		// thumbnail is null and nothing is added.
		if (mCurResource != null)
		{
			Bitmap addbmp = null;
			int nType = mCurResource.getmType();
			switch (nType)
			{
				case 2: // 视频缩略图
					addbmp = AppUtil.getVideoThumbnail(this,
							mCurResource.getmPath());
					if (addbmp != null)
					{
						// 设置右下角的视频图标
						Bitmap bitmapIcon = BitmapFactory.decodeResource(
								getResources(), R.drawable.player_icon);
						addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
					}
					break;
				case 1: // 图片缩略图
					// For images, a 200x200 thumbnail is made and rotated by the file's stored
					// orientation, so camera photos taken sideways preview upright.
					addbmp = ThumbnailUtils.extractThumbnail(
							AppUtil.scanningImage(mCurResource.getmPath()),
							200, 200);
					// 解决系统相机拍照生成图片自动旋转90度
					int degree = AppUtil
							.readPictureDegree(mCurResource.getmPath());
					addbmp = AppUtil.rotaingImageView(degree, addbmp);
					break;
				default:
					break;
			}
			// The bitmap only proves that the file can be decoded; it is recycled right after
			// insertion, so the resource is added by path, not by this bitmap.
			if (addbmp != null)
			{
				mCurResource.setBendi(true);
				mCurResource.setmThumbnailPath("bendi");
				mCurResource.setPicturenu(1);
				// Inserting at index 0 keeps the add tile last and shows the newest pick first.
				mResItems.add(0, mCurResource);
				imageShowAdapter.notifyDataSetChanged();
				Log.e("size=", mResItems.size() + "个");
				if (addbmp != null && !addbmp.isRecycled())
				{
					addbmp.recycle();
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The lifecycle delivers onActivityResult before onResume, so the pick is applied here;
		// clearing it stops a later resume from adding it again.
		setPreviewPicture();
		mCurResource = null;
	}

	@Override
	public void onDestroy()
	{
		cleanWorkDir();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// An ID matching neither button leaves the current mode unchanged.
		if (checkedId == R.id.code_clear_bangding_yes)
		{
			mCode_clear_bangding = true;
		} else if (checkedId == R.id.code_clear_bangding_no)
		{
			mCode_clear_bangding = false;
		}
	}

	public void getCodeImage(ImageView iv, String content, boolean netImage)
	{
		if (netImage)
		{
			if (URLUtil.isNetworkUrl(content))
			{
				content = AppUtil.urlEncodeUTF8(content);
			} else
			{
				content = AppUtil.urlEncodeUTF8("http://" + content);
			}
			JdcodeApp.imageLoader.displayImage(content, iv, JdcodeApp.options);
		} else
		{
			try
			{
				/* 生成二维码 */
				mQrcodeBitmap = EncodingHandler.createQRCode(content,
						iv.getWidth());
				iv.setImageBitmap(mQrcodeBitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void showImagexiazai(List<String> pictrue)
	{
		// Starts one download thread per picture URL, using the same normalization as showImage so
		// that both work from the same URL string.
		if (pictrue != null && pictrue.size() != 0)
		{
			for (int i = 0; i < pictrue.size(); i++)
			{
				String p = pictrue.get(i);
				if (URLUtil.isNetworkUrl(p))
				{
					p = AppUtil.urlEncodeUTF8(p);
				} else
				{
					p = AppUtil.urlEncodeUTF8("http://" + p);
				}
				final String urls = p;
				new Thread()
				{
					public void run()
					{
						// HttpTransfer is called on a thread that has a prepared Looper, but
						// loop() is never called here.
						Looper.prepare();
						try
						{
							HttpTransfer.downloadForm("", urls, handler);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Any message from a download triggers a grid refresh; its contents are ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			imageadd();
		}
	};

	private void imageadd()
	{
		imageShowAdapter.notifyDataSetChanged();
	}

	private void showImage(List<String> pictrue)
	{
		// Rebuilds the list and adapter from scratch, so any locally added items are replaced.
		mResItems = new ArrayList<Resource>();
		mResItems.clear();
		if (pictrue.size() != 0)
		{
			// Runs size+1 times, and the extra pass adds the placeholder: for 2 URLs, indices 0
			// and 1 become pictures and index 2 becomes the add tile, giving size 3.
			for (int i = 0; i < pictrue.size() + 1; i++)
			{
				Resource mCurResource = new Resource();
				if (i == pictrue.size())
				{
					mCurResource.setmType(1);
					mCurResource.setBendi(false);
					mCurResource.setmPath("");
					mCurResource.setPicturenu(0);
					mCurResource.setmThumbnailPath("");
				} else
				{
					mCurResource.setmType(1);
					mCurResource.setBendi(true);
					mCurResource.setPicturenu(1);
					String p = pictrue.get(i);
					if (URLUtil.isNetworkUrl(p))
					{
						p = AppUtil.urlEncodeUTF8(p);
					} else
					{
						p = AppUtil.urlEncodeUTF8("http://" + p);
					}
					// The local path is the MD5 of the normalized URL plus ".png" under
					// JdcodeApp.localPath, and the URL itself is kept as the thumbnail path.
					String fileName = MD5EncryptString.MD5Encrypt(p) + ".png";
					mCurResource.setmPath(JdcodeApp.localPath + "/" + fileName);
					mCurResource.setmThumbnailPath(p);
				}
				mResItems.add(mCurResource);
			}
		} else if (pictrue.size() == 0)
		{
			Resource mCurResource = new Resource();
			mCurResource.setmType(1);
			mCurResource.setBendi(false);
			mCurResource.setmPath("");
			mCurResource.setPicturenu(0);
			mCurResource.setmThumbnailPath("");
			mResItems.add(mCurResource);
		}
		imageShowAdapter = new ImageShowDelAdapter(
				BabyClothingDetailsActivity.this, mResItems);
		clothings_image_gv.setAdapter(imageShowAdapter);
	}

	private boolean bSuccess = true;

	private void startUpload()
	{
		pictrues = new ArrayList<String>();
		mResItemAll = new ArrayList<Resource>();
		mResItemAll.clear();
		mResItemAll.addAll(mResItems);
		// Drops the trailing add tile so only real resources are uploaded.
		mResItemAll.remove(mResItemAll.size() - 1);
		// Resets the success counter and flag, which onSubmit compares against mResItemAll.size().
		mUrlImageNum = 0;
		bSuccess = true;

		// With nothing to upload, the counter 0 equals the size 0, so onSubmit goes straight to
		// the save request.
		if (mResItemAll.size() == 0)
		{
			onSubmit();
		} else
		{
			new Thread()
			{

				public void run()
				{
					Looper.prepare();
					String url = JsonCmd.mServAddrUpload;
					// The loop stops at the first failure that sets bSuccess to false.
					for (int i = 0; i < mResItemAll.size() && bSuccess; i++)
					{
						// The server filename is a random UUID with its dashes removed, plus
						// ".png" or ".mp4" according to the type.
						String path = UUID.randomUUID().toString()
								.replaceAll("-", "");
						Map<String, String> params = new HashMap<String, String>();
						String filePath = mResItemAll.get(i).getmPath();
						// Keeps the extension only if the last dot follows the last slash:
						// "/sdcard/a/photo.jpg" gives ".jpg", while "/sdcard/my.dir/photo" gives
						// "".
						String endfile = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath.substring(filePath.lastIndexOf(".")) : "";
						String outfile = workDir + File.separator
								+ String.valueOf(System.currentTimeMillis())
								+ endfile;
						File uploadFile = new File(outfile);
						final int type = mResItemAll.get(i).getmType();
						// 压缩照片
						if (type == 1)
						{
							// Progress text is sent through mHandler because this code runs on the
							// background thread.
							String msg = String
									.format(getString(R.string.compressing_file),
											i + 1,
											getString(R.string.picture));
							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));

							Bitmap bmp = AppUtil.compressImage(filePath);
							if (bmp == null)
							{
								AppUtil.toastText(
										BabyClothingDetailsActivity.this,
										getString(R.string.open_file_failed),
										true, 0);
								bSuccess = false;
								break;
							} else
							{
								boolean saveImage = AppUtil
										.saveImageToSDCard(
												BabyClothingDetailsActivity.this,
												bmp, outfile);
								System.out.println("压缩结果：" + saveImage);

								if (saveImage == false)
								{
									bSuccess = false;
									break;
								}

								msg = String
										.format(getString(R.string.uploadding_file),
												i + 1,
												getString(R.string.picture));
								mHandler.sendMessage(mHandler.obtainMessage(
										UPDATE_PROGRESS, msg));
							}
							params.put("filename", path + ".png");
							Log.e("path", path);
							params.put("action", "upload");

						} else if (type == 2)
						{
							String msg = String
									.format(getString(R.string.compressing_file),
											i + 1,
											getString(R.string.video));
							VideoCompress videoCompress = new VideoCompress(
									BabyClothingDetailsActivity.this);
							boolean saveImage = videoCompress
									.execCompressedVideoCommand(filePath,
											outfile);
							System.out.println("压缩结果：" + saveImage);

							if (saveImage == false)
							{
								bSuccess = false;
								break;
							}

							mHandler.sendMessage(mHandler.obtainMessage(
									UPDATE_PROGRESS, msg));

							params.put("filename", path + ".mp4");
							Log.e("path", path);
							params.put("action", "upload");
						}

						// A missing output file marks failure; the loop then stops on its next
						// condition check.
						if (!uploadFile.exists())
						{
							AppUtil.toastText(BabyClothingDetailsActivity.this,
									"文件不存在！", true, 0);
							bSuccess = false;
						} else
						{
							try
							{
								HttpTransfer.uploadForm(params,
										uploadFile,
										"uploadedfile",
										uploadFile.getName(),
										url,
										new HttpTransfer.HttpHandler()
										{

											@Override
											public void setSize(int size)
											{
											}

											@Override
											public void onSuccess(String result)
											{
												Log.e("imageurl=result", result);
												// Counts every success callback, even when the reply
												// cannot be parsed or belongs to a video.
												mUrlImageNum += 1;
												try
												{
													JSONObject jsonObject = new JSONObject(
															result);
													String s = jsonObject
															.optString("url");
													if (URLUtil
															.isNetworkUrl(s))
													{
														s = AppUtil
																.urlEncodeUTF8(s);
													} else
													{
														s = AppUtil
																.urlEncodeUTF8("http://"
																		+ s);
													}
													// Only image URLs are collected; a successful video
													// upload raises the count but adds no URL.
													if (type == 1)
													{
														pictrues.add(s);
													}

												} catch (JSONException e)
												{
													e.printStackTrace();
												}
											}

											@Override
											public void onError()
											{
												bSuccess = false;
											}
										});
							} catch (IOException e)
							{
								e.printStackTrace();
								bSuccess = false;
							}

							// Local items are compressed copies in the work directory, so the
							// upload file is deleted once it has been sent.
							if (mResItemAll.get(i).getBendi())
							{
								uploadFile.delete();
							}
						}
					}
					// onSubmit runs on the UI thread whether or not the loop succeeded; it decides
					// the outcome by comparing counts.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onSubmit();
						}
					});
				}
			}.start();
		}

	}

	private int mUrlImageNum;
	/**
	 * Swaps the progress dialog for one showing the new text each time a step begins.
	 */
	Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			switch (msg.what)
			{

				case UPDATE_PROGRESS:
					String obj = (String) msg.obj;
					CommonDialog.hideProgressDialog();
					setProgressDialogText(obj);
					break;
			}
			return false;
		}
	});

	private void onSubmit()
	{
		// The save is sent only if every item succeeded: with 2 items and one onError the count is
		// 1, not 2, so only the upload-failed toast is shown.
		if (mUrlImageNum == mResItemAll.size())
		{
			// 请求上传图片服务器，获得图片的url后请求服务器
			CommonDialog.hideProgressDialog();

			ModificationRenameBean modificationRenameBean = new ModificationRenameBean();
			modificationRenameBean.setPhone(phone);
			modificationRenameBean.setCode(codes.getCode());
			modificationRenameBean
					.setDescription(clothing_name_tv.getText().toString());
			modificationRenameBean.setPictures(pictrues);
			CommonDialog.showProgressDialog(this,
					getResources().getString(R.string.loading));
			// The bean is Base64-encoded by CommonBase64 before JsonCmd sends it; the reply goes
			// to getCodeNameHandler.
			String url = CommonBase64.getBase64String(modificationRenameBean);
			JsonCmd.getCodeNamebind(this, getCodeNameHandler, url);

		} else
		{
			CommonDialog.hideProgressDialog();
			AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
		}

	}

	/**
	 * Shows a progress dialog with the given text.
	 */
	private void setProgressDialogText(String text)
	{
		CommonDialog.showProgressDialog(this, text);

	}

}
