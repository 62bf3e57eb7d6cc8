/*
 * Lets the user add a new child profile, or edit the one passed in the launching intent, covering
 * name, sex, birth date, blood group, allergies, food taboos, a public or secret flag and a few
 * photos. A photo picked from the custom camera or the system picker is staged in mCurResource by
 * onActivityResult, then added to the grid in onResume. On the done button the name is checked
 * against the other profiles, and startUpload compresses and uploads each photo on a worker
 * thread. onSubmit then sends an add or alter request, and addBabyHandler handles the reply.
 * mResItems must always end with the placeholder "add" tile.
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
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import valrenia.preventloseld.resbean.CodePrices;
import valrenia.preventloseld.resbean.ResActCodePriceBean;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.BabyMessageAddBean;
import valrenia.preventloseld.userbean.BabyMessageAlterBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.PopupWindowBlood;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.utils.date.PopBirthHelper;
import valrenia.preventloseld.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改或者是新增加宝贝信息
 *
 */
public class BabyModificationActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Message popup built fresh on every done click and reused by addBabyHandler for the server's
     * duplicate-name reply, which creates one only if it is still null.
     */
    private PopupWindowAllTrue popupWindowAllTrue;
    /**
     * Payment section; onCreate hides it in both add and edit mode.
     */
    private LinearLayout mAdd_baby_pay;
    private EditText mBaby_irritability_et;//过敏原
    /**
     * These form strings are filled from the views only when done is clicked, and in edit mode are
     * first seeded by setValue; onSubmit sends them as they stand.
     */
    private String mBaby_name_str;
    private String mBaby_sex_str;
    private String mBaby_brither_str;
    private String mBaby_abo_str;
    private String mBaby_irritability_str;
    private String mBorbid_food_str;
    /**
     * Sent as the sex field; initView overwrites the initializer with 1, so a new profile is sent
     * as 1 unless a radio button changes it.
     */
    private int mOpen_Confiden = 0;//宝贝性别(宝宝性别，0：男、1：女，默认为0)

    /**
     * Resource-type chooser, built anew each time the add tile is tapped and dismissed by
     * resTypeItemsOnClick before it acts.
     */
    private SelectResPopupWindow mSelectPopupWindow;
    private MyGridView mGridView;
    /**
     * Backing list of the photo grid; showImage always puts the placeholder tile last, and new
     * picks are inserted at index 0, so the placeholder stays last and startUpload can drop it by
     * removing the final element.
     */
    private List<Resource> mResItems;
    /**
     * Resource being picked: created in resTypeItemsOnClick, filled in onActivityResult, turned
     * into a grid item by setPreviewPicture in onResume, then set back to null so it is added only
     * once.
     */
    private Resource mCurResource;
    /**
     * Per-launch cache directory, named with a timestamp; holds camera output and the compressed
     * temp files that are uploaded.
     */
    private String workDir;
    /**
     * File URI where the camera result is expected; onActivityResult accepts the shot only if this
     * file exists.
     */
    private Uri uriSavePath;

    //ground表场所集合
    private List<WardsMseeage> mWards;
    private EditText mBaby_name_et;
    private TextView mBaby_brither_et;
    private TextView mBaby_abo_et;

    private EditText mBaby_sex_et;
    private EditText mBorbid_food_et;
    private RadioGroup mBaby_sex_ragp;
    private RadioGroup mBaby_message_ragp;

    private int mOpen_Confiden_message = 1;//是否保密，0：公开、1：保密
    /**
     * Incremented in each upload success callback; onSubmit sends the form only when it equals
     * mResItemAll.size().
     */
    private int mUrlImageNum = 0;//图片上传成功计数器
    /**
     * Copy of mResItems without the trailing placeholder, so it holds only real resources to
     * upload.
     */
    List<Resource> mResItemAll;//res  items
    /**
     * Server URLs of uploaded photos, sent as the pictures field.
     */
    private List<String> pictures;

    /**
     * Non-null means edit mode; this selects the title, the alter request instead of the add
     * request, and the success toast text.
     */
    private WardsMseeage mWardsMseeage;


    public static final int CAMERA_WITH_DATA = 1001;

    /**
     * Suffix for camera file names and for the cached file names built in showImage.
     */
    private final String SUFFIX_IMAGE = ".png";
    private final int IMAGE_OPEN = 1011;
    private final int UPDATE_PROGRESS = 1016;
    /**
     * Loop guard for startUpload; any compression, missing-file or upload failure sets it false,
     * and the loop stops before the next item.
     */
    private boolean bSuccess = true;

    /**
     * Name as loaded in edit mode; keeping it unchanged skips the duplicate-name check, so a
     * profile does not collide with itself.
     */
    private String bbname;
    /**
     * Price list and first price id, filled only by actCodePriceHandler.
     */
    private List<CodePrices> prices = new ArrayList<CodePrices>();
    private int mId;//宝宝选择的时长
    private TextView menoy_show;
    /**
     * Phone number read once in initData; onSubmit reads its own copy again.
     */
    private String strPhone;


    /**
     * Order matters: mWardsMseeage is read before initView, which picks the title from it;
     * setValue writes into views, so it runs after initView. The intent must carry a bundle under
     * "babyl" holding the "babylist" list, since the duplicate-name check iterates it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_modification_act);
        ActivityQueueManager.getInstance().pushActivity(this);
        Intent intent = getIntent();
        mWardsMseeage = (WardsMseeage) intent.getSerializableExtra("baby");
        Bundle mBundle = intent.getBundleExtra("babyl");
        mWards = (List<WardsMseeage>) mBundle.getSerializable("babylist");
        initView();
        initData();
        // The cache directory must exist before the camera can write into it or an upload can
        // write temp files there.
        initWorkDir();
        // Edit mode fills the form and grid from the profile; add mode builds a grid holding only
        // the placeholder tile.
        if (mWardsMseeage != null) {
            setValue(mWardsMseeage);//添加宝贝页面复制
            mAdd_baby_pay.setVisibility(View.GONE);
            bbname = mWardsMseeage.getName();
        } else {
            pictures = new ArrayList<String>();
            showImage(pictures);
            //GONE时宝贝缴费无法显示，隐藏
            mAdd_baby_pay.setVisibility(View.GONE);
        }
        //如果添加宝贝成功，提示添加成功,页面关闭
        JdcodeApp app = (JdcodeApp) getApplicationContext();
        // Clears the success flag so that onResume does not finish this screen because of an
        // earlier success; addBabyHandler sets it to true again.
        app.setBoolean("Baby", false);
        // Asks for runtime permissions; both callbacks are empty, so the result does not gate any
        // later step.
        geSetPession();

    }

    /**
     * Requests storage, wake lock and camera permissions through Acp, and takes no action on grant
     * or denial.
     */
    private void geSetPession() {
        Acp.getInstance(BabyModificationActivity.this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        ).build(), new AcpListener() {        // 授权回调监听
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }

    /**
     * Binds views and listeners; all three radio groups share this class's onCheckedChanged, which
     * tells them apart by button id.
     */
    private void initView() {
        findViewById(R.id.btn_allview_back).setOnClickListener(this);//返回
        findViewById(R.id.btn_accomplish).setOnClickListener(this);//完成
        TextView tv_nmae = (TextView) findViewById(R.id.tv_allview_name);
        if (mWardsMseeage != null) {
            tv_nmae.setText(R.string.modification_baby_message);
        } else {
            tv_nmae.setText(R.string.add_baby_message);
        }
        mAdd_baby_pay = (LinearLayout) findViewById(R.id.add_baby_pay);//宝贝缴费
        mGridView = (MyGridView) findViewById(R.id.gridview_res_baby);//gridview
        mBaby_name_et = (EditText) findViewById(R.id.baby_name_et);//宝宝姓名
        mBaby_brither_et = (TextView) findViewById(R.id.baby_brither_et);//出生日期
        mBaby_brither_et.setOnClickListener(this);
        mBaby_abo_et = (TextView) findViewById(R.id.baby_abo_et);//abo氏血型
        mBaby_abo_et.setOnClickListener(this);
        mBaby_irritability_et = (EditText) findViewById(R.id.baby_irritability_et);//过敏原
        mBorbid_food_et = (EditText) findViewById(R.id.forbid_food_et);//忌口
        digitalclock = (TextView) findViewById(R.id.digitalclock);
        digitalclock.setOnClickListener(this);
        mBaby_sex_ragp = (RadioGroup) findViewById(R.id.baby_sex_ragp);//性别选择
        mBaby_sex_ragp.setOnCheckedChangeListener(this);
        mBaby_message_ragp = (RadioGroup) findViewById(R.id.baby_message_ragp);//保密性别选择
        mBaby_message_ragp.setOnCheckedChangeListener(this);
        // Defaults before any radio button is checked: sex code 1 and secret.
        mOpen_Confiden = 1;//宝宝性别(宝宝性别，0：男、1：女)
        mOpen_Confiden_message = 1;//是否保密，0：公开、1：保密
        initGridView();
        ((RadioGroup) findViewById(R.id.pay_gv)).setOnCheckedChangeListener(this);
        menoy_show = (TextView) findViewById(R.id.menoy_show);;
    }

    /**
     * Reads the stored phone number and keeps the screen on while the form is open.
     */
    private void initData() {
        JdcodeApp gd = (JdcodeApp) getApplicationContext();
        strPhone = gd.getValue("PhoneNumber");


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设备屏幕长亮。
    }

    /**
     * Tap on the last tile opens the resource chooser; tap on another tile opens that file through
     * HttpGetImage.openFile with its type and path.
     */
    private void initGridView() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With more than 10 items every tap, including the add tile, only shows the limit
                // toast.
                if (mResItems.size() > 10) {
                    Toast.makeText(BabyModificationActivity.this, "您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
                } else {
                    // The last position is always the placeholder tile built by showImage.
                    if (position == mResItems.size() - 1) {
                        mSelectPopupWindow = new SelectResPopupWindow(BabyModificationActivity.this, resTypeItemsOnClick);
                        mSelectPopupWindow.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        HttpGetImage.openFile(BabyModificationActivity.this, mResItems.get(position).getmType(), mResItems.get(position).getmPath());
                    }

                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long press on the placeholder is ignored; returning true consumes the event so
                // no tap follows.
                if (position != mResItems.size() - 1) {
                    delDialog(position);
                }
                return true;
            }
        });
    }


    //移除当前条目对话框
    protected void delDialog(final int position) {
        // Asks for confirmation only when the list holds at least one real item besides the
        // placeholder; the captured position is removed, so the placeholder stays last.
        if (mResItems.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认移除已添加资源吗？");
            builder.setTitle("提示");
            builder.setPositiveButton(getString(R.string.done),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            mResItems.remove(position);
                            imageShowAdapter.notifyDataSetChanged();
                        }


                    });

            builder.setNegativeButton(getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }

    }


    /**
     * Copies the stored profile into fields, radio buttons and text views, then builds the photo
     * grid from its picture URLs.
     */
    private void setValue(WardsMseeage mWardsMseeage) {
        mBaby_name_str = mWardsMseeage.getName();
        mBaby_sex_str = mWardsMseeage.getSex();
        mBaby_brither_str = mWardsMseeage.getBirthday();
        mBaby_abo_str = mWardsMseeage.getBlood_group();
        mBaby_irritability_str = mWardsMseeage.getAllergies();
        mBorbid_food_str = mWardsMseeage.getFood_taboos();
        // Secrecy is turned into a string so it can be compared with "0" and "1" like the sex
        // value.
        mBaby_secrecy_str = mWardsMseeage.getSecrecy() + "";
        RadioButton radioButton = (RadioButton) findViewById(R.id.baby_nan);
        RadioButton radioButton1 = (RadioButton) findViewById(R.id.baby_nv);
        RadioButton mBabyPublicity = (RadioButton) findViewById(R.id.baby_publicity);
        RadioButton mBabyConfidentiality = (RadioButton) findViewById(R.id.baby_confidentiality);
        // Values other than "0" or "1" leave the radios unchecked and keep the default code set by
        // initView.
        if (mBaby_sex_str.equals("0")) {
            radioButton.setChecked(true);
            mOpen_Confiden = 0;
        } else if (mBaby_sex_str.equals("1")) {
            radioButton1.setChecked(true);
            mOpen_Confiden = 1;
        }
        if (mBaby_secrecy_str.equals("0")) {
            mBabyPublicity.setChecked(true);
            mOpen_Confiden_message = 0;
        } else if (mBaby_secrecy_str.equals("1")) {
            mBabyConfidentiality.setChecked(true);
            mOpen_Confiden_message = 1;
        }
        mBaby_name_et.setText(mBaby_name_str);
        mBaby_brither_et.setText(mBaby_brither_str);
        mBaby_abo_et.setText(mBaby_abo_str);
        mBaby_irritability_et.setText(mBaby_irritability_str);
        mBorbid_food_et.setText(mBorbid_food_str);
        // Downloads start on background threads, while showImage builds the grid at once from
        // cache paths derived from the same URLs; each finished download refreshes the grid
        // through mHttpTransfer.
        showImagexiazai(mWardsMseeage.getPictures());
        showImage(mWardsMseeage.getPictures());//循环加载每个条目进入adapter ,进行展示
    }

    private String mBaby_secrecy_str;
    private TextView digitalclock;
    private PopBirthHelper popBirthHelper;
    /**
     * Payment channel code chosen in the pay_gv group; starts as "wx".
     */
    private String mPayFangShi = "wx";
    private int mLayoutViewNum = 2;//pictures or videos平均值为2

    /**
     * Done reads the form, checks required fields and duplicate names, then starts the upload;
     * back hides the keyboard and closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_allview_back:
                InputTools.HideKeyboard(v);
                finish();
                break;
            case R.id.btn_accomplish:
                // Values are read at click time, so edits made after setValue are what get sent.
                mBaby_name_str = mBaby_name_et.getText().toString();
                mBaby_abo_str = mBaby_abo_et.getText().toString();
                mBaby_brither_str = mBaby_brither_et.getText().toString();
                mBaby_irritability_str = mBaby_irritability_et.getText().toString();
                mBorbid_food_str = mBorbid_food_et.getText().toString();
                popupWindowAllTrue = new PopupWindowAllTrue(BabyModificationActivity.this);
                popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                // Only name and birth date are required; blood group, allergies and food taboos
                // may be sent empty.
                if (mBaby_name_str.equals("") || mBaby_brither_str.equals("")) {
                    Toast.makeText(BabyModificationActivity.this, "您还未填完的信息！", Toast.LENGTH_SHORT).show();
                } else {

                    boolean bb = true;
                    // In edit mode the check runs only when the name differs from the loaded one,
                    // so keeping the name does not match the profile's own entry in mWards.
                    if (mWardsMseeage != null) {
                        if (!mBaby_name_str.equals(bbname)) {
                            for (int i = 0; i < mWards.size(); i++) {
                                // bb stops further matching after the first hit, so the popup is
                                // set up and shown once.
                                if (bb) {
                                    if (mBaby_name_str.equals(mWards.get(i).getName())) {
                                        popupWindowAllTrue.setMessage("宝贝昵称已存在");
                                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
                                            @Override
                                            public void onClick() {
                                                popupWindowAllTrue.dismiss();
                                            }
                                        });
                                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                                        bb = false;
                                    }
                                }

                            }
                        }
                    } else {
                        for (int i = 0; i < mWards.size(); i++) {
                            if (bb) {
                                if (mBaby_name_str.equals(mWards.get(i).getName())) {
                                    popupWindowAllTrue.setMessage("宝贝昵称已存在");
                                    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
                                        @Override
                                        public void onClick() {
                                            popupWindowAllTrue.dismiss();
                                        }
                                    });
                                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                                    bb = false;
                                }
                            }

                        }
                    }


                    // Upload and submit happen only when no other profile has this name.
                    if (bb) {
                        startUpload();
                    }
                }
                break;

            // Both the clock view and the birth date field open the same picker, whose result goes
            // into the birth date field.
            case R.id.digitalclock://出生日期
                chooseDate(v);

                break;
            case R.id.baby_brither_et://出生日期
                chooseDate(v);
                break;
            case R.id.baby_abo_et://血型选择
                setBloodBB();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the birthday picker; on OK it rejects dates after today and writes the date as
     * year-MM-dd with zero-padded month and day.
     */
    private void chooseDate(View view) {
        popBirthHelper = new PopBirthHelper(this);
        popBirthHelper.show(view);
        popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String year, String month, String day) {
                // Calendar.MONTH counts from 0, hence the +1 before comparing with the picked
                // month.
                Calendar c = Calendar.getInstance();
                int yeary = c.get(Calendar.YEAR);
                int monthy = c.get(Calendar.MONTH) + 1;
                int dayy = c.get(Calendar.DATE);
                int yearal = Integer.parseInt(year);
                int monthal = Integer.parseInt(month);
                int dayal = Integer.parseInt(day);

                // Compared field by field: a later year, the same year with a later month, or the
                // same year and month with a later day is rejected; for example, picked month 7
                // when the current month is 6 in the same year is rejected.
                if (yearal > yeary) {
                    getTostShow(BabyModificationActivity.this, "不能超过当前日期!");
                } else if (yearal == yeary && monthal > monthy) {
                    getTostShow(BabyModificationActivity.this, "不能超过当前日期!");
                } else if (yearal == yeary && monthal == monthy && dayal > dayy) {
                    getTostShow(BabyModificationActivity.this, "不能超过当前日期!");
                } else {
                    String monthxiu;
                    String dayxiu;
                    // parseInt drops any leading zero first, so "3" and "03" both become "03" and
                    // never "003".
                    if (Integer.parseInt(month) > 9) {
                        monthxiu = month;
                    } else {
                        monthxiu = "0" + Integer.parseInt(month);
                    }
                    if (Integer.parseInt(day) > 9) {
                        dayxiu = day;
                    } else {
                        dayxiu = "0" + Integer.parseInt(day);
                    }
                    String ymd = year + "-" + monthxiu + "-" + dayxiu;
                    mBaby_brither_et.setText(ymd);
                }
            }
        });

    }

    /**
     * Shows a blood group picker; each of the four buttons writes its label into the field, and
     * that text is sent as blood_group unchanged.
     */
    private void setBloodBB() {
        // 实例化血型选择窗口
        final PopupWindowBlood popupWindowBlood = new PopupWindowBlood(this);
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
                Log.e("mBaby_abo_et=", "A型");
                popupWindowBlood.dismiss();
            }
        });

        popupWindowBlood.setBPositiveButton("B型", new PopupWindowBlood.PopupWindowListener() {
            @Override
            public void onClick() {
                mBaby_abo_et.setText("B型");
                Log.e("mBaby_abo_et=", "B型");
                popupWindowBlood.dismiss();
            }
        });

        popupWindowBlood.setABPositiveButton("AB型", new PopupWindowBlood.PopupWindowListener() {
            @Override
            public void onClick() {
                mBaby_abo_et.setText("AB型");
                Log.e("mBaby_abo_et=", "AB型");
                popupWindowBlood.dismiss();
            }
        });
        popupWindowBlood.setOPositiveButton("O型", new PopupWindowBlood.PopupWindowListener() {
            @Override
            public void onClick() {
                mBaby_abo_et.setText("O型");
                Log.e("mBaby_abo_et=", "O型");
                popupWindowBlood.dismiss();
            }
        });
        // 显示窗口
        popupWindowBlood.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * One callback for the sex, secrecy and payment groups; each button id sets only its own
     * field, so a change in one group leaves the others untouched.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.baby_nan) {
            mOpen_Confiden = 0;
        } else if (checkedId == R.id.baby_nv) {
            mOpen_Confiden = 1;
        } else if (checkedId == R.id.baby_publicity) {
            mOpen_Confiden_message = 0;
        } else if (checkedId == R.id.baby_confidentiality) {
            mOpen_Confiden_message = 1;
        }

        //宝宝支付方式选择
        if (checkedId == R.id.zhifubao_pay) {//支付宝
            mPayFangShi = "alipay";
        } else if (checkedId == R.id.wx_pay) {//微信
            mPayFangShi = "wx";
        } else if (checkedId == R.id.yinlian_pay) {//银联
            mPayFangShi = "upacp";
        }
    }


    /**
     * Shows a message in a new popup with only a positive button, separate from the
     * popupWindowAllTrue field, so it does not disturb that popup.
     */
    private void getTostShow(Context context, String message) {
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(message);
        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
            @Override
            public void onClick() {
                popupWindowAllTrue.dismiss();
            }
        });
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 资源添加按钮点击事件
     */
    private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
        // Handles a choice in the resource chooser; it refuses when the grid adapter reports more
        // than 3 items.
        @Override
        public void onClick(View v) {
            mSelectPopupWindow.dismiss();
            if (imageShowAdapter.getCount() > 3) {
                AppUtil.toastText(BabyModificationActivity.this, getString(R.string.res_count_max),
                        true, 0);
                return;
            }
            // A fresh resource is created before leaving the screen, so onActivityResult has an
            // object to fill in; onResume clears it afterwards.
            mCurResource = new Resource();
            switch (v.getId()) {
                case R.id.btn_photograph:
                    mCurResource.setmType(1);

                    // The timestamp name, workDir and suffix are passed to the camera separately,
                    // and uriSavePath is built from the same three parts, so both point at
                    // workDir/name.png.
                    String name = String.valueOf(System.currentTimeMillis());
                    File out = new File(new File(workDir), name + SUFFIX_IMAGE);

                    uriSavePath = Uri.fromFile(out);
                    if (null == uriSavePath) {
                        Toast.makeText(BabyModificationActivity.this, R.string.generate_photo_failed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //调用自定义相机
                        Intent intent1 = new Intent(BabyModificationActivity.this, UseCameraActivity.class);
                        intent1.putExtra("uri", workDir);
                        intent1.putExtra("name", name);
                        intent1.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
                        startActivityForResult(intent1, CAMERA_WITH_DATA);
                    }
                    break;
                // Video is refused here, so only type 1 resources are staged by this screen.
                case R.id.btn_local_video:
                    AppUtil.toastText(BabyModificationActivity.this, "不能添加视频", true, 0);
                    break;
                case R.id.btn_open_local_pic:
                    // If no app handles ACTION_PICK, startActivityForResult throws; the catch
                    // turns that into a toast.
                    try {
                        mCurResource.setmType(1);
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    } catch (Exception e) {
                        Log.e("Exception", "error : ", e);
                        Toast.makeText(BabyModificationActivity.this, "选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * resultCode is not checked: the picker case depends on returned data and the camera case on
     * the file existing. The filled mCurResource is used later in onResume.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_OPEN:
                if (data != null) {
                    // 获取图片的路径：

                    //从外部获取的图片不予维护，作为外部资源使用
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor cursor;
                        String urlPath;

                        // A URI with an authority is a content URI, so the file path is read from
                        // the DATA column; a URI without one is used as a plain path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            cursor = getContentResolver().query(
                                    uri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null,
                                    null,
                                    null);
                            //返回 没找到选择图片
                            if (null == cursor) {
                                // A null cursor leaves mCurResource without a path, so
                                // setPreviewPicture adds nothing for it.
                                return;
                            }

                            //光标移动至开头 获取图片路径
                            cursor.moveToFirst();
                            // The first row is used, since a picked image URI refers to a single
                            // row.
                            urlPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();

                            if (null != urlPath) {
                                Log.e("urlPath==", urlPath);
                                mCurResource.setmType(1);
                                mCurResource.setmPath(urlPath);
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
            case CAMERA_WITH_DATA:
                // Nothing is staged unless the camera wrote the expected file.
                if (uriSavePath == null) {
                    return;
                }
                File file1 = new File(uriSavePath.getPath());
                if (!file1.exists()) {//数据流中找不到该文件
                    return;
                }
                mCurResource.setmType(1);
                mCurResource.setBendi(true);
                mCurResource.setmPath(uriSavePath.getPath());
                break;
        }
    }


    /**
     * 创建临时文件夹
     */
    private boolean initWorkDir() {
        // Path is external storage/app name/cache/timestamp; the result of creating it is returned
        // but onCreate ignores it.
        workDir = Environment.getExternalStorageDirectory().toString()
                + File.separator + getResources().getString(R.string.app_name)
                + File.separator + "cache/" + String.valueOf(System.currentTimeMillis());
        return AppUtil.createDir(workDir);
    }


    /**
     * Removes the cache directory before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        cleanWorkDir();
        super.onDestroy();
    }

    /**
     * 清理临时文件夹
     */
    private void cleanWorkDir() {
        //清除临时文件夹
        File fileDir = new File(workDir);
        // Only the directory itself is deleted, and only when it exists.
        if (fileDir.exists()) {
            fileDir.delete();
        }

    }

    /**
     * what 0 carries a price bean: with error code 0 the first price and its time go into
     * menoy_show and its id into mId; other codes show a network error. what 1 carries a message
     * string to show.
     */
    Handler actCodePriceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ResActCodePriceBean res = (ResActCodePriceBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            if (res == null) {
                                Toast.makeText(BabyModificationActivity.this, "返回值不对！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            prices = res.getPrices();
                            if (prices.size() != 0) {
                            }
                            menoy_show.setText("保护您的宝贝只需" + prices.get(0).getPrice() + "元" + "" + prices.get(0).getTime());
                            mId = prices.get(0).getId();
                            break;

                        default:
                            getTostShow(BabyModificationActivity.this, getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                case 1:
                    getTostShow(BabyModificationActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * 资源文件显示内容适配器
     */
    private ImageShowDelAdapter imageShowAdapter;
    /**
     * Created on the main thread, so a download finishing on a worker thread refreshes the grid on
     * the UI thread; the message content is ignored.
     */
    Handler mHttpTransfer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            imageShowAdapter.notifyDataSetChanged();
            return false;
        }
    });

    /**
     * Downloads each stored picture on its own thread; a null or empty list starts nothing.
     */
    private void showImagexiazai(List<String> pictrue) {
        if (pictrue == null) {
            return;
        }
        if (pictrue.size() == 0) {
            return;
        }
        for (int i = 0; i < pictrue.size(); i++) {
            String url = pictrue.get(i);
            if (URLUtil.isNetworkUrl(url)) {
                url = AppUtil.urlEncodeUTF8(url);
            } else {
                url = AppUtil.urlEncodeUTF8("http://" + url);
            }
            final String urls = url;
            new Thread() {
                @Override
                public void run() {
                    // Gives the worker thread a looper before it calls HttpTransfer.
                    Looper.prepare();
                    try {
                        HttpTransfer.downloadFormImage("", urls, new HttpTransfer.HttpHandler() {
                            @Override
                            public void setSize(int size) {
                            }

                            @Override
                            public void onSuccess(String result) {
                                // Any success only triggers a grid refresh; failures are ignored
                                // and leave that tile as it was.
                                Message msg = mHttpTransfer.obtainMessage();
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

    /**
     * Runs after onActivityResult on return from the camera or picker, so a staged resource is
     * added here; it also closes the screen when the "Baby" success flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        //如果存在选择图片 恢复过来时候就显示，并设置预览位置在第一位
        setPreviewPicture();
        // Clearing the staged resource keeps a later resume from adding it a second time.
        mCurResource = null;
        JdcodeApp app = (JdcodeApp) getApplicationContext();
        boolean guardian = app.getGuidBoolean("Baby");
        if (guardian) {
            finish();
        }
    }

    /**
     * 设置图片预览
     */
    private void setPreviewPicture() {
        // Builds a thumbnail to check that the staged file can be read, and adds the resource to
        // the grid only if that succeeds.
        if (null != mCurResource) {
            int nType = mCurResource.getmType();
            Bitmap addbmp = null;
            switch (nType) {
                case 1:
                    // Type 1: decoded by AppUtil.scanningImage, cropped to 200x200, then rotated
                    // by the degree AppUtil.readPictureDegree gives for that path.
                    addbmp = ThumbnailUtils.extractThumbnail(AppUtil.scanningImage(mCurResource.getmPath()), 200, 200);
                    int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
                    addbmp = AppUtil.rotaingImageView(degree, addbmp);
                    break;
                // Type 2: video frame with the player icon merged on top; resTypeItemsOnClick
                // never stages this type.
                case 2:
                    addbmp = AppUtil.getVideoThumbnail(this, mCurResource.getmPath());
                    if (addbmp != null) {
                        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.player_icon);
                        addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
                    }
                    break;
            }
            if (addbmp != null) {
                // The grid item gets the marker "bendi" and the file path, not the bitmap.
                mCurResource.setBendi(true);
                mCurResource.setmThumbnailPath("bendi");
                mCurResource.setPicturenu(1);
                // Index 0 keeps the placeholder tile last, which deletion, tap handling and
                // startUpload depend on.
                mResItems.add(0, mCurResource);//设置显示位置在第一张
                imageShowAdapter.notifyDataSetChanged();
                //释放Bitmap
                if (addbmp != null && !addbmp.isRecycled()) {
                    addbmp.recycle();
                }
            }
        }
    }


    /**
     * [展示图片，从服务器下载下来进行显示]
     */
    private void showImage(List<String> pictrue) {
        // Rebuilds the grid list and adapter from picture URLs; the list must be non-null. For 2
        // URLs, indices 0 and 1 are real tiles and index 2 is the placeholder; an empty list gives
        // only the placeholder.
        mResItems = new ArrayList<Resource>();
        mResItems.clear();
        if (pictrue.size() != 0) {
            // The loop runs one step past the last URL to append the placeholder: empty path and
            // thumbnail, Picturenu 0, not local.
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
                    // Each real tile's path is JdcodeApp.localPath plus the MD5 of the normalised
                    // URL plus ".png", and its thumbnail is the URL itself.
                    String fileName = MD5EncryptString.MD5Encrypt(url) + SUFFIX_IMAGE;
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
        // A new adapter is created on every call and replaces the one used by the delete dialog
        // and the handlers.
        imageShowAdapter = new ImageShowDelAdapter(this, mResItems);
        mGridView.setAdapter(imageShowAdapter);
    }


    /**
     * Resets the upload state and uploads every real resource on a worker thread, then calls
     * onSubmit, which decides from the success count whether to send the form.
     */
    private void startUpload() {
        pictures = new ArrayList<String>();
        pictures.clear();
        mUrlImageNum = 0;
        bSuccess = true;
        mResItemAll = new ArrayList<Resource>();
        // Dropping the last element removes the placeholder, on the rule that it is always last.
        mResItemAll.addAll(mResItems);
        mResItemAll.remove(mResItemAll.size() - 1);
        // With no photos the form is submitted at once on the UI thread; 0 successes equals 0
        // items, so onSubmit goes ahead.
        if (mResItemAll.size() == 0) {
            onSubmit();
        } else {
            CommonDialog.showProgressDialog(BabyModificationActivity.this, getResources().getString(R.string.loading));
            new Thread() {
                public void run() {
                    Looper.prepare();
                    String url = JsonCmd.mServAddrUpload;
                    // Stops at the first failure because bSuccess is checked before each item.
                    for (int i = 0; i < mResItemAll.size() && bSuccess; i++) {
                        // Server file name is a random UUID without dashes, 32 hex characters,
                        // plus .png or .mp4.
                        String path = UUID.randomUUID().toString().replaceAll("-", "");
                        Map<String, String> params = new HashMap<String, String>();

                        String localPath = mResItemAll.get(i).getmPath();
                        // A suffix is taken only when the last dot comes after the last slash:
                        // "/a/c.jpg" gives ".jpg", "/a.b/c" gives "".
                        String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
                        // The compressed copy goes to a timestamp-named file in workDir and is
                        // deleted after its upload attempt, so the original file is never changed.
                        String tempPath = workDir + File.separator + String.valueOf(System.currentTimeMillis())
                                + suffix;
                        File uploadFile = new File(tempPath);
                        int type = mResItemAll.get(i).getmType();
                        // Progress text uses the 1-based item number i + 1 and goes through
                        // mHandler to the progress dialog on the UI thread.
                        if (type == 1) {
                            String msg = String.format(getString(R.string.compressing_file),
                                    i + 1, getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));

                            // A null bitmap means the file could not be opened, which fails the
                            // whole upload.
                            Bitmap bitmap = AppUtil.compressImage(localPath);
                            if (null == bitmap) {
                                AppUtil.toastText(BabyModificationActivity.this, getString(R.string.open_file_failed), true, 0);
                                bSuccess = false;
                                break;
                            }

                            boolean flag = AppUtil.saveImageToSDCard(BabyModificationActivity.this, bitmap, tempPath);

                            System.out.println("压缩结果：" + flag);
                            if (!flag) {//压缩失败
                                bSuccess = false;
                                break;
                            }

                            msg = String.format(getString(R.string.uploadding_file),
                                    i + 1, getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));


                            params.put("filename", path + ".png");
                            Log.e("path", path);
                            params.put("action", "upload");
                        } else if (type == 2) {
                            String msg = String.format(getString(R.string.compressing_file),
                                    i + 1, getString(R.string.video));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));

                            VideoCompress videoCompress = new VideoCompress(BabyModificationActivity.this);
                            boolean flag = videoCompress.execCompressedVideoCommand(localPath, tempPath);
                            System.out.println("压缩结果：" + flag);
                            if (!flag) {//压缩失败
                                bSuccess = false;
                                break;
                            }

                            msg = String.format(getString(R.string.uploadding_file),
                                    i + 1, getString(R.string.video));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));

                            params.put("filename", path + ".mp4");
                            Log.e("path", path);
                            params.put("action", "upload");
                        }
                        // A temp file that was never written fails the upload; an item of any type
                        // other than 1 or 2 writes none.
                        if (!uploadFile.exists()) {
                            AppUtil.toastText(BabyModificationActivity.this, "文件不存在！", true, 0);
                            bSuccess = false;
                        } else {
                            try {
                                // Sent as multipart field "uploadedfile" with the filename and
                                // action parameters.
                                HttpTransfer.uploadForm(params, uploadFile, "uploadedfile", uploadFile
                                        .getName(), url, new HttpTransfer.HttpHandler() {
                                    @Override
                                    public void setSize(int size) {
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        Log.e("imageurl=", result.replaceAll("\\\\", ""));
                                        // Counted before parsing, so a reply without a readable
                                        // url still counts as a success.
                                        mUrlImageNum++;
                                        try {
                                            JSONObject js = new JSONObject(result);
                                            String url = js.optString("url");
                                            // The URL is appended only while pictures is shorter
                                            // than mResItems, whose size includes the placeholder.
                                            if (pictures.size() != mResItems.size()) {
                                                pictures.add(url);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError() {
                                        // Any upload error stops the loop before the next item.
                                        bSuccess = false;
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                bSuccess = false;
                            }
                            uploadFile.delete();
                        }
                    }
                    // Called even after a failure; onSubmit compares the success count with the
                    // item count and shows upload_failed when they differ.
                    onSubmit();
                }
            }.start();
        }
    }

    /**
     * Shows the progress dialog again with new text.
     */
    private void setProgressDialogText(String msg) {
        CommonDialog.showProgressDialog(BabyModificationActivity.this, msg);
    }

    // 上传进度提示handler
    Handler mHandler = new Handler(new Handler.Callback() {
        // Created on the main thread, so the worker's progress messages update the dialog on the
        // UI thread; the old dialog is hidden before the new text is shown.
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

    /**
     * Handles the add or alter reply and always hides the progress dialog first.
     */
    Handler addBabyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            // Error code 0: sets the "Baby" flag, shows add or edit text, and
                            // closes the screen.
                            JdcodeApp app = (JdcodeApp) getApplicationContext();
                            app.setBoolean("Baby", true);
                            if (mWardsMseeage != null) {
                                Toast.makeText(BabyModificationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BabyModificationActivity.this, "增加成功", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                            break;
                        // Code 309 means the server found the name already taken; this covers
                        // names that the local check, which only knows mWards, did not catch.
                        case 309:
                            if (popupWindowAllTrue == null) {
                                popupWindowAllTrue = new PopupWindowAllTrue(BabyModificationActivity.this);
                                popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                            }
                            popupWindowAllTrue.setMessage("宝贝昵称已存在");
                            popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                            popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                            break;
                        default:
                            getTostShow(BabyModificationActivity.this, getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                // RESP_ERR carries a message string, which is shown directly.
                case JsonCmd.RESP_ERR:
                    getTostShow(BabyModificationActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    private void onSubmit() {
        // Sends only if every real resource was uploaded; for example, 2 successes out of 3 photos
        // hides the dialog and shows upload_failed.
        if (mUrlImageNum == mResItemAll.size()) {//判断图片是否全部传输完毕 防止错误
            List<String> pictrues2 = new ArrayList<>();
            // Edit mode sends an alter bean carrying the profile id; add mode sends an add bean.
            // Both take sex from mOpen_Confiden and secrecy from mOpen_Confiden_message.
            if (mWardsMseeage != null) {
                BabyMessageAlterBean babyMessageAlterBeanBean = new BabyMessageAlterBean();
                JdcodeApp gd = (JdcodeApp) getApplicationContext();
                String strPhone = gd.getValue("PhoneNumber");
                babyMessageAlterBeanBean.setPhone(strPhone);
                babyMessageAlterBeanBean.setName(mBaby_name_str);
                babyMessageAlterBeanBean.setSex(mOpen_Confiden);
                babyMessageAlterBeanBean.setBirthday(mBaby_brither_str);
                babyMessageAlterBeanBean.setAllergies(mBaby_irritability_str);
                babyMessageAlterBeanBean.setFood_taboos(mBorbid_food_str);
                babyMessageAlterBeanBean.setBlood_group(mBaby_abo_str);
                babyMessageAlterBeanBean.setPictures(pictures);
                // Videos are always sent as an empty list, since this screen never uploads any.
                babyMessageAlterBeanBean.setVideos(pictrues2);
                babyMessageAlterBeanBean.setId(mWardsMseeage.getId() + "");
                babyMessageAlterBeanBean.setSecrecy(mOpen_Confiden_message);
                // The bean is encoded with CommonBase64.getBase64String and passed to JsonCmd,
                // which replies to addBabyHandler.
                String url = CommonBase64.getBase64String(babyMessageAlterBeanBean);
                JsonCmd.getAlterMessage(BabyModificationActivity.this, addBabyHandler, url);
            } else {
                BabyMessageAddBean babyMessageAddBean = new BabyMessageAddBean();
                JdcodeApp gd = (JdcodeApp) getApplicationContext();
                String strPhone = gd.getValue("PhoneNumber");
                babyMessageAddBean.setPhone(strPhone);
                babyMessageAddBean.setName(mBaby_name_str);
                babyMessageAddBean.setSex(mOpen_Confiden);
                babyMessageAddBean.setBirthday(mBaby_brither_str);
                babyMessageAddBean.setAllergies(mBaby_irritability_str);
                babyMessageAddBean.setFood_taboos(mBorbid_food_str);
                babyMessageAddBean.setBlood_group(mBaby_abo_str);
                babyMessageAddBean.setVideos(new ArrayList<String>());
                babyMessageAddBean.setPictures(pictures);
                babyMessageAddBean.setSecrecy(mOpen_Confiden_message);
                // Same encoding and reply handler as the alter path.
                String url = CommonBase64.getBase64String(babyMessageAddBean);
                JsonCmd.addBabyMessage(BabyModificationActivity.this, addBabyHandler, url);
            }

        } else {
            // Closes the progress dialog left open by startUpload before reporting the failure.
            CommonDialog.hideProgressDialog();
            AppUtil.toastText(this, getString(R.string.upload_failed), true, 0);
        }
    }


}
