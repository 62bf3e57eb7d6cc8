/*
 * Collects a child's profile (name, birthday, blood type, allergies, food taboos, sex, secrecy
 * flag and payment channel) and lets the user attach pictures that are shown as thumbnails in a
 * grid. On creation it asks for a price from the server, and submitting is refused until that
 * price list arrives. On submit each attached file is compressed into a work directory and
 * uploaded on a worker thread, and the returned URLs are collected. When every upload has been
 * counted, all fields, URLs and the first price go in a Bundle to the payment Activity. Picking is
 * split across calls: resTypeItemsOnClick creates mCurResource, onActivityResult fills its path,
 * and onResume turns it into a grid entry and clears it.
 */
package valrenia.preventloseld.baby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.CodePrices;
import valrenia.preventloseld.resbean.ResActCodePriceBean;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.ActCodePricesBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.BindResoucePlayerActivity;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowBlood;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.utils.date.PopBirthHelper;
import valrenia.preventloseld.view.MyGridView;
import valrenia.preventloseld.parpayment.PaymentInfoesBabyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every button and as the checked-change listener
 * for the sex, secrecy and payment radio groups, so both callbacks dispatch on view ids.
 */
public class BabyMessageActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Used both to build the camera file name and as an extra handed to the camera Activity, so
     * the path rebuilt in uriSavePath matches the file that Activity writes.
     */
    private final String SUFFIX_IMAGE = ".png";
    private PopBirthHelper popBirthHelper;
    private TextView digitalclock;
    private TextView mBaby_brither_et;
    private TextView mBaby_abo_et;
    private EditText mBaby_name_et;
    private EditText mBaby_irritability_et;
    private EditText mBorbid_food_et;
    private RadioGroup mBaby_sex_ragp;
    private EditText mBaby_sex_et;
    private RadioGroup mBaby_message_ragp;
    private TextView mConfidentiality;
    private TextView mOpen;
    /**
     * Sent as "sex" in the payment Bundle; starts at 1 and becomes 0 only when the baby_nan radio
     * is checked.
     */
    private int mOpen_Confiden = 1;

    private MyGridView mGridView;
    private MyGridView mGridViewv;
    /**
     * Rows backing the picture grid, each a map whose "itemImage" key holds a Bitmap;
     * setPreviewPicture keeps the add tile as the last row and inserts new thumbnails in front of
     * it.
     */
    private ArrayList<HashMap<String, Object>> mImageItem;
    private ArrayList<HashMap<String, Object>> mImageItemv;
    private SimpleAdapter simpleAdapter;   // 适配器
    private SimpleAdapter simpleAdapterv;
    /**
     * Bitmap of the add tile, decoded once in initGridView.
     */
    private Bitmap mBitmap;
    /**
     * File URI that the camera result is expected at; onActivityResult checks this file for
     * existence instead of trusting the returned extra.
     */
    private Uri uriSavePath;
    /**
     * workDir is a per-launch timestamped directory where camera shots and compressed upload
     * copies are written.
     */
    private String workDir, workDirv;
    /**
     * Incremented only in the upload success callback; onSubmit compares it with
     * mResItemAll.size() to decide between payment and failure.
     */
    private int mUrlImageNum = 0;//记录图片上传到那张了
    /**
     * Request code for the gallery pick; onActivityResult matches it to fill mCurResource.
     */
    private final int IMAGE_OPEN = 1011;
    private final int IMAGE_OPEN2 = 10112;
    private final int IMAGE_OPEN3 = 10113;
    private final int UPDATE_UI = 1012;
    public final int CLEAR_EDITTEXT = 1013;
    private final int UPLOAD_SUCCESS = 1014;
    private final int UPLOAD_FAILED = 1015;
    /**
     * Message what used by the worker thread to post progress text to mHandler, which runs on the
     * main thread.
     */
    private final int UPDATE_PROGRESS = 1016;
    /**
     * Sent as "secrecy"; 0 when the publicity radio is checked, 1 (the default) for the
     * confidentiality radio.
     */
    private int mOpen_Confiden_message = 1;
    /**
     * Pending selection: created in resTypeItemsOnClick, given a path in onActivityResult,
     * consumed by setPreviewPicture and reset to null in onResume.
     */
    private Resource mCurResource;
    private Resource mCurResourcev;
    /**
     * Accepted resources in grid order, so entry k here corresponds to grid row k; the add tile
     * has no entry.
     */
    private List<Resource> mResItems;
    /**
     * Snapshot of mResItems taken at submit time so the worker thread iterates a list the UI does
     * not change.
     */
    List<Resource> mResItemAll;
    /**
     * URLs returned by the server, in upload order; sent as "pictures".
     */
    private List<String> pictrues;
    private List<String> pictrues2;
    /**
     * Empty until the price response arrives; while empty, submit shows a network error, and entry
     * 0 supplies the price and time_id.
     */
    private List<CodePrices> prices = new ArrayList<>();
    private SelectResPopupWindow mSelectPopupWindow;
    private PopupWindowAllTrue popupWindowAllTrue;

    private String mBaby_name_str,mBaby_abo_str,mBaby_brither_str,mBaby_irritability_str,mBorbid_food_str,mBaby_sex_str;
    /**
     * Id of the first price entry, sent as "time_id".
     */
    private int mId;
    /**
     * Static, so the double-back state is shared by every instance and lasts the 2 second window
     * set in exitBy2Click.
     */
    private static Boolean isExit = false;

    /**
     * Request code for UseCameraActivity; its result is handled by checking the file at
     * uriSavePath.
     */
    public static final int CAMERA_WITH_DATA = 1001;
    public static final int CAMERA_WITH_DATA2 = 10012;
    public static final int CAMERA_WITH_DATA3 = 10013;
    public static final int ALBUMS_WITH_DATA = 1003;
    /**
     * Request code whose result is checked against the size and duration limits in
     * judgeVideoLimitv.
     */
    public static final int LOCAL_VEDIO = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_message_act);
        ActivityQueueManager.getInstance().pushActivity(this);
        // initView must run before initGridView because the grid fields are looked up there;
        // initWorkDir must run before any camera shot so the photo path has a directory.
        initView();
        initWorkDir();
        geSetPession();
        initGridView();
        initData();

    }
    private void geSetPession() {
        // Asks for storage, wake lock and camera permissions through Acp; both callbacks are
        // empty, so the screen works the same whether or not they are granted.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).build(),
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
        ((TextView) findViewById(R.id.btn_allview_back)).setText("首页");
        findViewById(R.id.btn_allview_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_allview_name)).setText("添加宝贝详情");
        findViewById(R.id.btn_accomplish).setOnClickListener(this);
        mOpen = (TextView) findViewById(R.id.open);
        mConfidentiality = (TextView) findViewById(R.id.confidentiality);
        mOpen.setOnClickListener(this);
        mConfidentiality.setOnClickListener(this);
        mGridView = (MyGridView) findViewById(R.id.gridview_res_baby);
        mGridViewv = (MyGridView) findViewById(R.id.gridview_vido_res_baby);
        mBaby_name_et =  (EditText) findViewById(R.id.baby_name_et);
        mBaby_brither_et = (TextView) findViewById(R.id.baby_brither_et);
        mBaby_brither_et.setOnClickListener(this);
        mBaby_abo_et = (TextView) findViewById(R.id.baby_abo_et);
        mBaby_abo_et.setOnClickListener(this);
        mBaby_irritability_et = (EditText) findViewById(R.id.baby_irritability_et);
        mBorbid_food_et = (EditText) findViewById(R.id.forbid_food_et);
        digitalclock = (TextView) findViewById(R.id.digitalclock);
        digitalclock.setOnClickListener(this);
        mBaby_sex_ragp = (RadioGroup) findViewById(R.id.baby_sex_ragp);
        mBaby_sex_ragp.setOnCheckedChangeListener(this);
        mBaby_message_ragp = (RadioGroup) findViewById(R.id.baby_message_ragp);
        mBaby_message_ragp.setOnCheckedChangeListener(this);
        // Both flags start at 1 so a form sent without touching the radios is submitted as sex 1
        // and secrecy 1.
        mOpen_Confiden = 1;
        mOpen_Confiden_message =1;

        // The payment group shares onCheckedChanged with the other two groups; until one of its
        // radios is checked mPayFangShi keeps its "wx" default.
        RadioGroup payGv = (RadioGroup) findViewById(R.id.pay_gv);
        payGv.setOnCheckedChangeListener(this);
        //金额显示
        menoy_show = (TextView)findViewById(R.id.menoy_show);

    }

    /**
     * Reads the stored phone number, keeps the screen on while this Activity is shown, and starts
     * the asynchronous price request whose reply arrives in actCodePriceHandler.
     */
    private void initData(){
        strPhone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");
        mResItems = new ArrayList<>();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActCodePricesBean actCodePricesBean = new ActCodePricesBean();
        actCodePricesBean.setPhone(strPhone);
        // The request bean with the phone is Base64-encoded and passed to JsonCmd as the request
        // argument.
        String url = CommonBase64.getBase64String(actCodePricesBean);
        JsonCmd.actCodePrice(BabyMessageActivity.this, actCodePriceHandler, url);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The birthday field and the clock view both open the same date picker, whose result
            // always goes into mBaby_brither_et.
            case R.id.baby_brither_et://出生日期
            case R.id.digitalclock:
                 chooseDate(view);
                break;
            case R.id.baby_abo_et://血型
                setBloodBB();
                break;
            // Only name and birthday are required; blood type, allergies and food taboos may be
            // empty strings and are sent as such.
            case R.id.btn_accomplish:
                mBaby_name_str = mBaby_name_et.getText().toString();
                mBaby_abo_str = mBaby_abo_et.getText().toString();
                mBaby_brither_str = mBaby_brither_et.getText().toString();
                mBaby_irritability_str = mBaby_irritability_et.getText().toString();
                mBorbid_food_str = mBorbid_food_et.getText().toString();
                if (!mBaby_name_str.equals("") && !mBaby_brither_str.equals("")){
                    // An empty list means the price reply has not arrived or did not carry prices,
                    // so no amount can be passed to payment.
                    if (prices.size() == 0) {//价格未取到，无法支付
                        getTostShow(BabyMessageActivity.this, getResources().getString(R.string.network_error));
                    } else {
                        startUpload();
                    }
                }else {
                    Toast.makeText(BabyMessageActivity.this,"您还未填完的信息！",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_allview_back://返回首页
                Intent i = new Intent(BabyMessageActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TOP brings an existing MainActivity to the front and removes
                // the Activities above it; the "main" extra is read by MainActivity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("main","100");
                startActivity(i);
                finish();
                break;
        }
    }
    private PopupWindowBlood popupWindowBlood;
    /**
     * Each of the four buttons writes its fixed label into mBaby_abo_et and closes the popup; the
     * cancel button closes it without changing the field.
     */
    private void setBloodBB() {
        popupWindowBlood = new PopupWindowBlood(BabyMessageActivity.this);
        popupWindowBlood.setNegativeButton("取消", new PopupWindowBlood.PopupWindowListener() {
            @Override
            public void onClick() {
                popupWindowBlood.dismiss();
            }
        });
        popupWindowBlood.setAPositiveButton("A型", new PopupWindowBlood.PopupWindowListener() {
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

        // Anchored to the root layout ll_bind_activity at the bottom centre, the same anchor used
        // by the other popups here.
        popupWindowBlood.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /*时间控件*/
    private void chooseDate(View view) {
        // A new helper is created on every tap and the OK listener is attached after show, before
        // the user can confirm.
        popBirthHelper = new PopBirthHelper(BabyMessageActivity.this);
        popBirthHelper.show(view);
        popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String year,String month,String day) {
                // Calendar.MONTH is zero-based, hence the +1 so it can be compared with the
                // picker's one-based month.
                Calendar c = Calendar.getInstance();
                int yeary = c.get(Calendar.YEAR);//获取系统当前时间
                int monthy = c.get(Calendar.MONTH) + 1; //获取月份
                int dayy = c.get(Calendar.DAY_OF_MONTH);//获取日
                int yearal = Integer.parseInt(year);
                int monthal = Integer.parseInt(month);
                int dayal = Integer.parseInt(day);
                // Compares year, then month, then day: an earlier year passes whatever its month,
                // while the same year and month with a later day than today is rejected.
                if (yearal > yeary) {
                    getTostShow(BabyMessageActivity.this,"不能超过当前日期!");
                } else if (yearal == yeary && monthal > monthy) {
                    getTostShow(BabyMessageActivity.this, "不能超过当前日期!");
                } else if (yearal == yeary && monthal == monthy && dayal > dayy) {
                    getTostShow(BabyMessageActivity.this, "不能超过当前日期!");
                } else {
                    // Pads month and day to two digits: "3" gives "03", "12" stays "12", and "03"
                    // is parsed to 3 and padded back to "03".
                    String monthxiu;
                    if (Integer.parseInt(month) > 9) {
                        monthxiu = month;
                    } else {
                        monthxiu = "0" + Integer.parseInt(month);
                    }
                    String dayxiu;
                    if (Integer.parseInt(day) > 9) {
                        dayxiu = day;
                    } else {
                        dayxiu = "0" + Integer.parseInt(day);
                    }
                    // Produces year-month-day text that is later sent unchanged as "birthday".
                    String ymd = year + "-" + monthxiu + "-" +  dayxiu;
                    mBaby_brither_et.setText(ymd);
                }
            }
        });
    }

    /**
     * Resets the counters and snapshots the selection; with nothing attached it calls onSubmit
     * directly, where 0 equals 0 and payment starts at once.
     */
    private void startUpload() {
        pictrues = new ArrayList<String>();
        pictrues2 = new ArrayList<String>();
        mResItemAll = new ArrayList<Resource>();
        mResItemAll.clear();
        pictrues.clear();
        mUrlImageNum = 0;
        bSuccess = true;
        mResItemAll.addAll(mResItems);
        if (mResItemAll.size() == 0) {
            onSubmit();
        }else {
            // Compression and upload run off the main thread; Looper.prepare gives this thread a
            // Looper, which Android requires for creating a Handler or Toast on it.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    String url = JsonCmd.mServAddrUpload;
                    // The loop also checks bSuccess, so it stops at the first failed compression
                    // or upload and onSubmit then sees a short count.
                    for (int i = 0; i < mResItemAll.size()&&bSuccess; i++) {

                        // A random UUID with its hyphens removed becomes the server file name,
                        // with ".png" or ".mp4" appended below.
                        String path = UUID.randomUUID().toString().replaceAll("-", "");
                        Map<String, String> params = new HashMap<String, String>();
                        String localPath = mResItemAll.get(i).getmPath();
                        // Takes the extension only if the last dot comes after the last slash:
                        // "/a/b.jpg" gives ".jpg", while "/a.dir/b" gives "".
                        String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
                        // The compressed copy is named by the current time in workDir and keeps
                        // the source extension.
                        String tempPath = workDir + File.separator + String.valueOf(System.currentTimeMillis()) + suffix;
                        File uploadFile = new File(tempPath);

                        int type = mResItemAll.get(i).getmType();
                        // Type 1 is an image that is recompressed and saved as a file; type 2 is a
                        // video run through VideoCompress; both post "compressing" then
                        // "uploading" text to mHandler.
                        if (type == 1) {

                            String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            Bitmap bitmap = AppUtil.compressImage(localPath);
                            // A null Bitmap means the source could not be opened, which ends the
                            // loop with bSuccess false.
                            if (bitmap == null) {
                                AppUtil.toastText(BabyMessageActivity.this, getString(R.string.open_file_failed), true, 0L);
                                bSuccess = false;
                                break;
                            }
                            boolean flag = AppUtil.saveImageToSDCard(BabyMessageActivity.this, bitmap, tempPath);
                            System.out.println("压缩结果：" + flag);
                            if (!flag) {
                                bSuccess = false;
                                break;
                            }
                            msg = String.format(getString(R.string.uploadding_file), i + 1, getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            params.put("filename", path + ".png");
                            Log.e("path", path);
                            params.put("action", "upload");
                        } else if (type == 2) {

                            String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.video));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            VideoCompress videoCompress = new VideoCompress(BabyMessageActivity.this);
                            boolean flag = videoCompress.execCompressedVideoCommand(localPath, tempPath);
                            System.out.println("压缩结果：" + flag);
                            if (!flag) {
                                bSuccess = false;
                                break;
                            }
                            msg = String.format(getString(R.string.uploadding_file), i + 1, getString(R.string.video));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            params.put("filename", path + ".mp4");
                            Log.e("path", path);
                            params.put("action", "upload");
                        }

                        // If compression left no file, nothing is uploaded and the run is marked
                        // failed; for any other type no file is written either, so this branch is
                        // taken.
                        if (!uploadFile.exists()) {
                            AppUtil.toastText(BabyMessageActivity.this, "文件不存在！", true, 0L);
                            bSuccess = false;
                        } else {
                            try {
                                // The file goes up as form field "uploadedfile" with the filename
                                // and action parameters; success and failure are reported only
                                // through the callback.
                                HttpTransfer.uploadForm(params,
                                        uploadFile, "uploadedfile",
                                        uploadFile.getName(), url, new HttpTransfer.HttpHandler() {
                                            @Override
                                            public void setSize(int size) {

                                            }

                                            @Override
                                            public void onSuccess(String result) {

                                                Log.e("imageurl=", result.replaceAll("\\\\", ""));
                                                // Counts the success before parsing, so a reply
                                                // without valid JSON still counts as uploaded but
                                                // adds no URL.
                                                mUrlImageNum++;
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    String url = jsonObject.optString("url");
                                                    // Caps the URL list at the number of selected
                                                    // resources so repeated callbacks cannot add more
                                                    // URLs than items.
                                                    if (pictrues.size() != mResItems.size()) {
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
                            // The temporary compressed copy is deleted after the upload attempt,
                            // whatever its outcome.
                            uploadFile.delete();
                        }
                    }
                    // Called after the loop on the worker thread; whether to pay or report failure
                    // is decided inside onSubmit from the success count.
                    onSubmit();
                }
            }.start();
        }
    }
    private void onSubmit() {
        // Proceeds only when every snapshot item was counted: with three items and a failed second
        // upload, the loop stops with a count of 1, which is not 3, so the failure toast is shown.
        if (mUrlImageNum == mResItemAll.size()) {
            CommonDialog.hideProgressDialog();
            // prices is non-empty here because onClick refuses to start an upload while it is
            // empty.
            float mMoney = prices.get(0).getPrice();
            Intent intent = new Intent(BabyMessageActivity.this, PaymentInfoesBabyActivity.class);
            Bundle bundle = new Bundle();
            // The lists are ArrayList instances created in startUpload, which satisfy the
            // Serializable cast.
            bundle.putSerializable("pictures", (Serializable)pictrues);
            bundle.putSerializable("videos", (Serializable)pictrues2);
            bundle.putString("method", "add_ward");
            bundle.putString("phone",strPhone);
            bundle.putString("name",mBaby_name_str);
            bundle.putString("blood_group",mBaby_abo_str);
            bundle.putString("birthday",mBaby_brither_str);
            bundle.putString("allergies",mBaby_irritability_str);
            bundle.putString("food_taboos",mBorbid_food_str);
            bundle.putInt("sex",mOpen_Confiden);
            bundle.putInt("secrecy",mOpen_Confiden_message);
            bundle.putFloat("pay",mMoney);
            bundle.putInt("time_id",mId);
            bundle.putString("mChannel",mPayFangShi);
            // The payment Activity receives all fields inside a single Bundle under the "baby"
            // extra.
            intent.putExtra("baby",bundle);
            startActivity(intent);

        } else {
            CommonDialog.hideProgressDialog();
            AppUtil.toastText(this, getString(R.string.upload_failed), true, 0L);
        }
    }

    /**
     * Written by the worker loop and by the upload callbacks; checked in the loop condition to
     * stop early.
     */
    private boolean bSuccess = true;
    /**
     * Created during field initialisation on the main thread, so posted progress text is shown on
     * the main thread; each UPDATE_PROGRESS hides the current dialog and shows a new one with the
     * new text.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_PROGRESS:
                    String text = (String) msg.obj;
                    CommonDialog.hideProgressDialog();
                    setProgressDialogText(text);
                    break;

            }
            return false;
        }
    });
    //提示信息
    private void setProgressDialogText(String text) {
        CommonDialog.showProgressDialog(BabyMessageActivity.this, text);
    }
    //自制土司
    private void getTostShow(Context context, String myMessage){
        // Shows the message in a one-button popup at the bottom of the root layout instead of a
        // system Toast; the button only closes it.
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(myMessage);
        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
            @Override
            public void onClick() {
                popupWindowAllTrue.dismiss();
            }
        });
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initGridView() {

        // The grid starts with a single row holding the add tile, so the first click on position 0
        // opens the resource picker.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gridview_add);
        mImageItem = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", mBitmap);
            mImageItem.add(map);


        simpleAdapter = new SimpleAdapter(this,
                mImageItem,// 数据来源
                R.layout.griditem_addpic,// 子项的XML实现

                // 动态数组与ImageItem对应的子项
                new String[]{"itemImage"},

                // ImageItem的XML文件里面的ImageView ID
                new int[]{R.id.imageView1});
        // 添加并且显示
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, Object data,String textRepresentation)
            {
                // SimpleAdapter's own ImageView binding does not take Bitmap values, so this
                // binder sets them directly; returning false leaves other views and values to the
                // default binding.
                if(view instanceof ImageView && data instanceof Bitmap)
                {
                    ImageView i = (ImageView)view;
                    i.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        mGridView.setAdapter(simpleAdapter);
        // 添加消息处理
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // More than ten rows blocks every click, including viewing existing items; the
                // picker itself already refuses once three resources are present.
                if (mImageItem.size() > 10){
                    Toast.makeText(BabyMessageActivity.this,"您添加的资源总数已达上限！",Toast.LENGTH_SHORT).show();
                }else if (position == mImageItem.size()-1) {
                    mSelectPopupWindow = new SelectResPopupWindow(BabyMessageActivity.this, resTypeItemsOnClick);
                    mSelectPopupWindow.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);

                } else {
                    // Any other position maps to the same index in mResItems and opens that file
                    // in the viewer.
                    openFile(mResItems.get(position).getmType(),mResItems.get(position).getmPath());
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Position mResItems.size() is the add tile, so a long press there does nothing;
                // other positions ask for deletion.
                if (!(position == mResItems.size())) {
                    delDialog(position);
                }
                return true;
            }
        });
    }


    private boolean initWorkDir(){
        // Builds external storage / app name / cache / current millis, giving each launch its own
        // directory; createDir reports whether it was made.
        workDir = Environment.getExternalStorageDirectory().toString() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "cache/" + String.valueOf(System.currentTimeMillis());
        return AppUtil.createDir(workDir);
    }
    private void cleanWorkDir(){
        // Called from onDestroy to remove the per-launch directory.
        File file = new File(workDir);
        if(file.exists()){
            file.delete();
        }
    }

    private void setPreviewPicture()
    {
        // Returns when there is no pending pick or the pick ended without a path, for example a
        // cancelled camera shot or a duplicate file.
        if(mCurResource == null || TextUtils.isEmpty(mCurResource.getmPath())){
            return;
        }

        int nType = mCurResource.getmType();
        Bitmap addbmp = null;
        switch (nType){
            case 1:
                // Images are cut to a 200 by 200 thumbnail and then rotated by the angle read from
                // the file, so portrait photos show upright.
                addbmp = ThumbnailUtils.extractThumbnail(AppUtil.scanningImage(mCurResource.getmPath()),
                        200, 200);
                int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
                addbmp = AppUtil.rotaingImageView(degree, addbmp);
                break;
            case 2:
                // Videos get a frame thumbnail with the player icon merged over it; if no frame
                // can be read nothing is added.
                addbmp = AppUtil.getVideoThumbnail( this,mCurResource.getmPath());
                if(addbmp != null){
                    Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.player_icon);
                    addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
                }
                break;
        }



        // 把选中的图片的保存到相应的列表里
        if(addbmp != null){
            mResItems.add(mCurResource);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", addbmp);
            HashMap<String, Object> tampMap = new HashMap<>();
            // Moves the add tile to the end: rows [A, tile] become [A, new, tile]; with no rows an
            // empty map is appended as the last row instead.
            if(mImageItem.size() > 0){
                tampMap = mImageItem.get(mImageItem.size() - 1);
                mImageItem.remove(mImageItem.size() - 1);

            }
            mImageItem.add(map);
            mImageItem.add(tampMap);
            // A fresh adapter with the same binder is attached so the grid shows the new list.
            simpleAdapter = new SimpleAdapter(this,
                    mImageItem,// 数据来源
                    R.layout.griditem_addpic,// 子项的XML实现

                    // 动态数组与ImageItem对应的子项
                    new String[]{"itemImage"},

                    // ImageItem的XML文件里面的ImageView ID
                    new int[]{R.id.imageView1});
            // 添加并且显示
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
            {
                public boolean setViewValue(View view, Object data,String textRepresentation)
                {
                    if(view instanceof ImageView && data instanceof Bitmap)
                    {
                        ImageView i = (ImageView)view;
                        i.setImageBitmap((Bitmap) data);
                        return true;
                    }
                    return false;
                }
            });
            // 查看结果，要加刷新显示才会显示新加的图片
            mGridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();

        }

    }
    // 选择资源类型后的点击处理
    private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            mSelectPopupWindow.dismiss();

            // The count includes the add tile, so three resources plus the tile give 4, which is
            // over 3, and no further pick is offered.
            if(simpleAdapter.getCount() > 3){
                AppUtil.toastText(BabyMessageActivity.this, getString(R.string.res_count_max), true, 0L);
            }else{
                // An existing pending resource is reused so its type is simply overwritten by the
                // button chosen.
                if(mCurResource == null){
                    mCurResource = new Resource();
                }
                switch (v.getId()) {
                    case R.id.btn_open_local_pic:        //从相册选择照片
                        try {
                            mCurResource .setmType( 1);
                            // Opens the system gallery; the chosen URI comes back under
                            // IMAGE_OPEN.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMAGE_OPEN);
                        } catch (Exception e) {
                            Log.e("Exception", "error : ", e);
                            Toast.makeText(BabyMessageActivity.this, "选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_photograph:     //从拍照添加
                        mCurResource .setmType( 1);
                        // The same time-based name is sent to the camera Activity and used to
                        // build uriSavePath, so the result check looks at the exact file that
                        // Activity writes.
                        String name = String.valueOf(System.currentTimeMillis());
                        File file = new File(new File(workDir), name + SUFFIX_IMAGE);
                        uriSavePath = Uri.fromFile(file);
                        if (uriSavePath == null) {
                            Toast.makeText(BabyMessageActivity.this, R.string.generate_photo_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(BabyMessageActivity.this, UseCameraActivity.class);
                            intent.putExtra("uri", workDir);
                            intent.putExtra("name", name);
                            intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
                            startActivityForResult(intent, CAMERA_WITH_DATA);
                        }
                        break;
                    // The video button only shows a message; no video pick is started from here.
                    case R.id.btn_local_video:       //本地视频添加暂不用
                        AppUtil.toastText(BabyMessageActivity.this, "不能添加视频", true, 0L);
                        break;
                }
            }
        }
    };

    private String strPhone;

    /**
     * what 0 carries the price bean and what 1 an error text; error code 0 stores the prices, sets
     * the label and takes the first id, while any other error code shows the network error popup.
     */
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
                                Toast.makeText(BabyMessageActivity.this, "返回值不对！", Toast.LENGTH_SHORT).show();
                            }else {
                            prices = res.getPrices();
                            if (prices.size() != 0){
                                // Shows the first entry's price and time, which are the values
                                // later sent to payment.
                                menoy_show.setText("保护您的宝贝只需"+prices.get(0).getPrice()+"元"+prices.get(0).getTime());
                                mId = prices.get(0).getId();
                            }
                            }
                            break;
                        default:
                            getTostShow(BabyMessageActivity.this, getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                case 1:
                    getTostShow(BabyMessageActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });
    private  TextView menoy_show;

    /**
     * Offers removal only while there is more than the add tile; confirming removes the row and
     * the resource at the same index and refreshes the current adapter, which shares the
     * mImageItem list.
     */
    protected void delDialog(final int position){
        if (mImageItem.size() >1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认移除已添加资源吗？");
            builder.setTitle("提示");
            builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mImageItem.remove(position);
                    // The size check keeps the list remove in range when the grid holds a row that
                    // has no matching resource.
                    if (mResItems.size() > position) {
                        mResItems.remove(position);
                    }
                    simpleAdapter.notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }
    /**
     * Images open in BindResoucePlayerActivity with viewer type 2 and videos with type 3; any
     * other type opens nothing.
     */
    private void openFile(int nType,String filePath){
        switch (nType){
            case 1:
                Intent intentPic = new Intent(BabyMessageActivity.this,BindResoucePlayerActivity.class);
                intentPic.putExtra("type",2);
                intentPic.putExtra("url",filePath);
                startActivity(intentPic);
                break;
            case 2:
                Intent intentVideo = new Intent(BabyMessageActivity.this,BindResoucePlayerActivity.class);
                intentVideo.putExtra("type",3);
                intentVideo.putExtra("url",filePath);
                startActivity(intentVideo);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IMAGE_OPEN:
                if (data != null) // data 可能为 null，必须加以判断
                {
                    Uri uri = data.getData();

                    if (uri != null) {

                        // Content URIs carry an authority and are resolved to a file path through
                        // the MediaStore DATA column; URIs without one are used by their path
                        // directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(
                                    uri,
                                    new String[] { MediaStore.Images.Media.DATA },
                                    null,
                                    null,
                                    null);
                            //返回 没找到选择图片
                            if (null == cursor) {
                                return;
                            }

                            //光标移动至开头 获取图片路径
                            cursor.moveToFirst();
                            String pathString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            if (pathString != null) {
                                // A path already in the grid is rejected, leaving the pending path
                                // empty so setPreviewPicture skips it.
                                if(fileHaveBeenAdd(mResItems, pathString)){
                                    AppUtil.toastText(this, getString(R.string.the_same_file), true, 0L);
                                    break;
                                }
                                mCurResource.setmPath(pathString);
                            }

                        } else {
                            String pathString = uri.getPath();
                            mCurResource.setmPath(pathString);
                        }

                    }


                }
                break;
            case CAMERA_WITH_DATA:
                // The returned image_path extra is only logged; the photo is located through
                // uriSavePath.
                String path = data == null ? null : data.getStringExtra("image_path");
                Log.i("123", String.valueOf(path));
                if (uriSavePath != null) {
                    File file = new File(uriSavePath.getPath());
                    // The file exists only if the camera Activity saved it, so a cancelled shot
                    // leaves the pending resource without a path.
                    if (file.exists()) {
                        //防止用户选择相同图片
                        List<Resource> currentRes = mResItems;
                        if(fileHaveBeenAdd(currentRes, uriSavePath.getPath())){
                            AppUtil.toastText(this, getString(R.string.the_same_file), true, 0L);
                            break;
                        }
                        mCurResource.setmPath(uriSavePath.getPath());
                    }
                }

                break;
            case LOCAL_VEDIO:
                if (data != null) {
                    Uri uri = data.getData();

                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择的视频
                        ContentResolver contentResolver = getContentResolver();
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = contentResolver.query(uri, projection, null, null, MediaStore.Images.Media.TITLE);
                        cursor.moveToFirst();
                        String pathString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        // A picked video is accepted only if it passes the size and duration
                        // checks in judgeVideoLimitv.
                        if (pathString != null && judgeVideoLimitv(pathString)) {
                            mCurResourcev.setmPath(pathString);

                        }


                    } else {

                        String pathString = uri.getPath();
                        Log.e("urlPath==", pathString);
                        mCurResourcev.setmType(2);
                        mCurResourcev.setBendi(true);
                        mCurResourcev.setmPath(pathString);

                    }

                }
                break;
        }
    }
    /**
     * Compares paths by exact string equality, in order, stopping at the first match.
     */
    private boolean fileHaveBeenAdd(List<Resource> list,String filePath){

        for (int i = 0;i<list.size();i++) {
            Resource resource = list.get(i);
            if(resource.getmPath().equals(filePath))
                return true;
        }
        return false;
    }
    private boolean judgeVideoLimitv( String fullFileName) {
        File file = new File(fullFileName);
        // 30 * 1024 * 1024 is 31,457,280 bytes; larger files are rejected before MediaPlayer opens
        // them.
        if (file.length() > 30 * 1024 * 1024) {
            AppUtil.toastText(BabyMessageActivity.this, getString(R.string.file_too_large), true, 0L);
        } else {
            MediaPlayer mp = MediaPlayer.create(BabyMessageActivity.this, Uri.fromFile(file));
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Duration in milliseconds is cut to whole seconds, so 20,900 ms counts as 20 and
            // passes while 21,000 ms fails.
            int duration = mp.getDuration() / 1000;
            if (duration > 20) {
                AppUtil.toastText(BabyMessageActivity.this, getString(R.string.file_too_long), true, 0L);
            } else {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key never reaches the superclass; it goes to the double-press exit check, and
        // other keys keep default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    private void exitBy2Click() {
        // The first press sets the flag and schedules a reset after 2000 ms; a second press inside
        // that window finishes and ends the whole process with System.exit.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(BabyMessageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有再按返回键，则取消退出状态
        } else {
            finish();
            System.exit(0);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult, so a pick completed there is turned into a thumbnail here
        // and then cleared, letting the next pick start from a new resource.
        setPreviewPicture();
        mCurResource = null;
    }
    @Override
    protected void onDestroy() {
        // The work directory is removed before the superclass teardown.
        cleanWorkDir();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The three radio groups share this handler; since their ids differ, each branch touches
        // only the field of its group, and the payment ids are tested in a separate chain.
        if (i == R.id.baby_nan) {
            mOpen_Confiden = 0;
        } else if (i == R.id.baby_nv) {
            mOpen_Confiden = 1;
        } else if (i == R.id.baby_publicity) {
            mOpen_Confiden_message = 0;
        } else if (i == R.id.baby_confidentiality) {
            mOpen_Confiden_message = 1;
        }

        if (i == R.id.zhifubao_pay){
            mPayFangShi = "alipay";
        }else if (i == R.id.wx_pay){
            mPayFangShi = "wx";
        }else if (i == R.id.yinlian_pay){
            mPayFangShi = "upacp";
        }


    }
    /**
     * Stays "wx" unless another payment radio is checked, and is sent to payment as "mChannel".
     */
    private String mPayFangShi = "wx";//默认微信支付模式
}
