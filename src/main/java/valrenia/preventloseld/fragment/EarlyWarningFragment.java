/*
 * Collects a missing-child alert and posts it to the server. The form holds a ward chosen from the
 * user's list fetched from the server, sex, age, contact phone, date, region, detailed address, a
 * free note and up to two photos. A picked photo goes from the picker popup through
 * onActivityResult into mCurResource, and onResume then moves it into mResItems, whose final
 * element is a permanent add tile. On submit, startUpload copies the real resources, then
 * compresses and uploads each on a worker thread, collecting returned URLs in pictrues and
 * counting successes in mUrlImageNum. submitData posts the form only when every upload counted,
 * and server replies come back through Handler callbacks that hide the progress dialog and show
 * errors in a bottom popup.
 */
package valrenia.preventloseld.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

import valrenia.preventloseld.BaseMainFragment;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowDelAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.earlywarning.EarlyWarningActivity;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.EarlyWaringBean;
import valrenia.preventloseld.userbean.UnderGuardBean;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.HttpTransfer.HttpHandler;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectBaByPopupWindow;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.T;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.utils.calendar.SelectCalendarPopupWindow;
import valrenia.preventloseld.utils.date.PopBirthHelper;
import valrenia.preventloseld.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class EarlyWarningFragment extends BaseMainFragment implements OnClickListener, OnCheckedChangeListener {

    public static final String ACTASCAN = "activite";
    public static final int ACTASCANCODE = 200;
    /**
     * Request code for the gallery picker; onActivityResult uses it, alongside CAMERA_WITH_DATA,
     * to tell which picker flow returned.
     */
    private final int IMAGE_OPEN = 1011; // 打开图片
    /**
     * Selected ward's id; it is assigned only when a name is picked from the dropdown popup.
     */
    private int mBbId;// 宝贝id
    private RadioGroup baby_sex_ragp;
    private TextView baby_name_choose_sp;// 宝贝名称
    private TextView early_time_et;// 时间
    private EditText early_age_et;// 年龄
    private EditText early_phone_et;// 联系电话
    private EditText early_didian_et;// 详细地址
    private EditText early_message_et;// 补充描述
    private TextView early_address_tv;//所在地址
    /**
     * Ward records from the last successful query, index-aligned with mNameList so a dropdown
     * position also selects the matching id.
     */
    private List<WardsMseeage> mWards;// 走失的孩子数据
    private SelectBaByPopupWindow selectBaByPopupWindow;
    private List<String> mNameList;// 走失宝贝姓名list
    PopBirthHelper popBirthHelper;
    private MyGridView mGridView;
    /**
     * Items shown in the grid; new resources are inserted at index 0 and the last element is the
     * placeholder add tile created in showImage.
     */
    private List<Resource> mResItems;// 选择的资源
    /**
     * Copy of mResItems without the add tile, rebuilt at each submit and read by both the upload
     * thread and submitData.
     */
    private List<Resource> mResItemAll;
    /**
     * URLs returned by the server for uploaded images, sent as the alert's pictures.
     */
    private List<String> pictrues;// 服务器返回的pictrues集合
    /**
     * Resource being picked: created when a picker option is tapped, given a path in
     * onActivityResult, then added to the grid and cleared in onResume.
     */
    private Resource mCurResource;
    private SelectResPopupWindow mSelectPopupWindow;
    public static final int CAMERA_WITH_DATA = 1001;//相机拍照设置
    public static final int LOCAL_VEDIO = 1004;//本地视频
    /**
     * File URI of the pending camera shot, kept so onActivityResult can check that the file was
     * written.
     */
    private Uri uriSavePath;
    /**
     * Message code the upload thread sends to mHandler to change the progress text.
     */
    private static final int UPDATE_PROGRESS = 1016;
    private static final String SUFFIX_IMAGE = ".jpg";
    private ImageShowDelAdapter imageShowAdapter;
    private SelectCalendarPopupWindow mSelectPop;

    /**
     * Per-instance cache directory holding camera shots and the compressed copies made for upload.
     */
    private String workDir;// 工作目录
    private String mBabtName = "";
    private String early_age_str = "";
    private String early_phone_str = "";
    private String early_didian_str = "";
    /**
     * Stays empty until a valid date is picked; an empty value blocks submit.
     */
    private String early_time_str = "";
    private String early_message_str = "";
    /**
     * Region as province-city-district text; stays empty until the region popup is confirmed,
     * which blocks submit until then.
     */
    private String mChoose_address = "";
    private String strPhone;
    /**
     * 0 for boy, 1 for girl; stays 0 if the radio group never changes.
     */
    private int mSex = 0;// 宝贝性别

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.early_warning_act, container,
                false);
        // Logged-in user's phone, read from the application object; it is the account key in both
        // server requests.
        strPhone = ((JdcodeApp) getActivity().getApplicationContext()).getValue("PhoneNumber");
        initView(fragmentView);
        // Creates workDir before any picker can write a photo into it.
        initWorkDir();
        gsetPersion();
        return fragmentView;
    }

    @Override
    public View initViews() {
        return null;
    }

    /**
     * 动态权限
     */
    private void gsetPersion() {
        // Requests storage, wake-lock and camera permissions; both callbacks are empty, so the
        // result does not gate anything in this fragment.
        Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .build(), new AcpListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The wards list is fetched only when the fragment goes from hidden to shown, not in
        // onCreateView, so the name list is empty until then.
        if (!hidden) {
            setBabyName();
        }
    }

    /**
     * Binds the form views and click listeners, then creates the add tile and adapter through
     * showImage before the grid listeners are attached.
     */
    private void initView(View view) {
        // 设置中间文字及左边是否显示返回
        view.findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_allview_name)).setText(R.string.early_warning);

        baby_sex_ragp = (RadioGroup) view.findViewById(R.id.baby_sex_ragp);
        baby_sex_ragp.setOnCheckedChangeListener(this);

        baby_name_choose_sp = (TextView) view.findViewById(R.id.baby_name_choose_sp);
        baby_name_choose_sp.setOnClickListener(this);

        mNameList = new ArrayList<String>();
        early_time_et = (TextView) view.findViewById(R.id.early_time_et);
        early_time_et.setOnClickListener(this);

        view.findViewById(R.id.btn_accomplish).setOnClickListener(this);

        early_age_et = (EditText) view.findViewById(R.id.early_age_et);
        early_phone_et = (EditText) view.findViewById(R.id.early_phone_et);
        early_didian_et = (EditText) view.findViewById(R.id.early_didian_et);
        early_message_et = (EditText) view.findViewById(R.id.early_message_et);

        early_address_tv = (TextView) view.findViewById(R.id.early_address_tv);
        early_address_tv.setOnClickListener(this);

        mGridView = (MyGridView) view.findViewById(R.id.gridview_res_baby);
        mResItems = new ArrayList<Resource>();
        mResItemAll = new ArrayList<Resource>();
        // showImage must run after mResItems is created, since it appends the add tile to that
        // list and binds the adapter over it.
        showImage();
        initGridView();
    }

    /**
     * Tapping the last cell opens the resource picker, tapping another cell opens that file, and
     * long-pressing any cell but the last asks to delete it.
     */
    private void initGridView() {
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Three items means two resources plus the add tile; at that point every tap is
                // refused, including taps on existing files.
                if (mResItems.size() > 2) {
                    Toast.makeText(getActivity(), "您添加的资源总数已达上限！", Toast.LENGTH_SHORT).show();
                } else if (position == mResItems.size() - 1) {
                    placeCamera();
                } else {
                    HttpGetImage.openFile(getActivity(), mResItems.get(position)
                            .getmType(), mResItems.get(position).getmPath());
                }
            }
        });
        mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press on the add tile is ignored so it cannot be removed.
                if (position != mResItems.size() - 1) {
                    Log.e("有几个", mResItems.size() + mResItems.get(0).getmPath());
                    delDialog(position);
                }
                // Returning true consumes the long press so a normal click does not fire as well.
                return true;
            }
        });
    }

    /**
     * Asks for confirmation before removing the item at position; with only the add tile left
     * (size 1) no dialog is shown.
     */
    protected void delDialog(final int position) {
        if (mResItems.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("确认移除已添加资源吗？");
            builder.setTitle("提示");
            builder.setPositiveButton(getString(R.string.done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removes the position captured when the dialog opened; the add tile
                            // stays at the end.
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
     * 查询用户走失儿童信息
     */
    private void setBabyName() {
        // Builds a query keyed by the user's phone, Base64-encodes it and sends it; the answer
        // arrives in getUnderMessageHandler.
        UnderGuardBean underGuardBean = new UnderGuardBean();
        underGuardBean.setPhone(strPhone);
        String urlunder = CommonBase64.getBase64String(underGuardBean);
        JsonCmd.getUnderMessage(getActivity(), getUnderMessageHandler, urlunder);
    }

    private Handler getUnderMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is hidden whatever the outcome.
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResUnderGuardBean res = (ResUnderGuardBean) msg.obj;
                    // Error code 0 means success; any other code shows the generic network error
                    // text.
                    switch (res.getErrorCode()) {
                        case 0:
                            mWards = new ArrayList<WardsMseeage>();
                            mWards.clear();
                            mWards.addAll(res.getWards());
                            // The name list is rebuilt only when wards came back, so an empty
                            // reply keeps the earlier names.
                            if (mWards.size() != 0) {
                                mNameList.clear();
                                for (int i = 0; i < mWards.size(); i++) {
                                    mNameList.add(mWards.get(i).getName());
                                }
                                if (mNameList.size() != 0) {
                                    // Preselects the first ward so the name check on submit passes
                                    // without opening the dropdown.
                                    baby_name_choose_sp.setText(mNameList.get(0));
                                    mBabtName = mNameList.get(0);
                                }
                            }
                            break;
                        default:
                            getTostShow(getActivity(), getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                case JsonCmd.RESP_ERR:
                    getTostShow(getActivity(), (String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Shows str in a popup with only a confirm button, anchored bottom-center over the activity's
     * ll_bind_activity view, which the hosting activity's layout must contain.
     */
    private void getTostShow(Context cont, String str) {
        final PopupWindowAllTrue mop = new PopupWindowAllTrue(cont);
        mop.setNegativeButtonVisibility(View.GONE);
        mop.setMessage(str);
        mop.setPositiveButton("确定", new PopupWindowListener() {
            @Override
            public void onClick() {
                mop.dismiss();

            }
        });
        mop.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity),
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click handled here, before the action runs.
        InputTools.HideKeyboard(v);
        switch (v.getId()) {
            case R.id.baby_name_choose_sp:
                if (mNameList.size() == 0) {
                    getTostShow(getActivity(), "当前还没有添加宝贝");
                } else {
                    // Popup positions map onto both mNameList and mWards, since the two lists were
                    // filled in the same order.
                    selectBaByPopupWindow = new SelectBaByPopupWindow(getActivity(), mNameList, new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectBaByPopupWindow.dismiss();
                            baby_name_choose_sp.setText(mNameList.get(position));
                            mBbId = mWards.get(position).getId();
                            mBabtName = mNameList.get(position);
                        }
                    });
                    selectBaByPopupWindow.showAsDropDown(baby_name_choose_sp, -1, 0);
                }
                break;

            case R.id.btn_accomplish:

                // Without any ward names nothing can be submitted.
                if (mNameList.size() == 0) {
                    getTostShow(getActivity(), "当前还没有添加宝贝");
                } else {
                    early_age_str = early_age_et.getText().toString();
                    early_phone_str = early_phone_et.getText().toString();
                    early_didian_str = early_didian_et.getText().toString();
                    early_message_str = early_message_et.getText().toString();

                    // Required fields are age, contact phone, detailed address, region, date and
                    // ward name; the note and photos are optional.
                    if (!early_age_str.equals("") && !early_phone_str.equals("")
                            && !early_didian_str.equals("") && !mChoose_address.equals("")
                            && !early_time_str.equals("") && !mBabtName.equals("")) {
                        // The network check runs before any compression or upload starts.
                        if (!CheckNetworkUtils.isNetworkConnected(getActivity())) {
                            T.show(getActivity(), "当前无网络！", Toast.LENGTH_SHORT);
                        } else {
                            startUpload();
                        }
                    } else {
                        getTostShow(getActivity(), "*标示是必填项,请填写完整");
                    }
                }
                break;

            case R.id.early_time_et:
                popBirthHelper = new PopBirthHelper(getActivity());
                popBirthHelper.show(early_time_et);
                popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {

                    @Override
                    public void onClickOk(String year, String month, String day) {
                        // Rejects dates after today by comparing year, then month, then day;
                        // Calendar.MONTH is zero-based, hence the +1.
                        Calendar c = Calendar.getInstance();
                        int yeary = c.get(Calendar.YEAR);
                        int monthy = c.get(Calendar.MONTH) + 1;
                        int dayy = c.get(Calendar.DATE);
                        int yearal = Integer.parseInt(year);
                        int monthal = Integer.parseInt(month);
                        int dayal = Integer.parseInt(day);

                        if (yearal > yeary) {
                            getTostShow(getActivity(), "不能超过当前日期!");
                        } else if (yearal == yeary && monthal > monthy) {
                            getTostShow(getActivity(), "不能超过当前日期!");
                        } else if (yearal == yeary && monthal == monthy
                                && dayal > dayy) {
                            getTostShow(getActivity(), "不能超过当前日期!");
                        } else {
                            String monthxiu = "";
                            // Pads to two digits through parseInt, so "3" and "03" both give "03"
                            // while "11" is kept as is; month "3" and day "15" give year-03-15.
                            if (Integer.parseInt(month) > 9) {
                                monthxiu = month;
                            } else {
                                monthxiu = "0" + Integer.parseInt(month);
                            }
                            String dayxiu = "";
                            if (Integer.parseInt(day) > 9) {
                                dayxiu = day;
                            } else {
                                dayxiu = "0" + Integer.parseInt(day);
                            }
                            String ymd = year + "-" + monthxiu + "-" + dayxiu;
                            early_time_str = ymd;
                            early_time_et.setText(ymd);
                        }
                    }
                });
                break;

            case R.id.early_address_tv:
                // Region picker: only its btn_ok button stores the chosen region through
                // showSelectedResult, and any other button just closes it.
                mSelectPop = new SelectCalendarPopupWindow(getActivity(),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSelectPop.dismiss();
                                switch (v.getId()) {
                                    case R.id.btn_ok:
                                        showSelectedResult();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                // 设置层级,显示在中心
                mSelectPop.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity),
                        Gravity.CENTER, 0, 0);
                break;
        }
    }

    // *********************************************************抓取本地图片-----start*********************************************************//

    private void placeCamera() {

        // Opens the resource-type popup; its buttons are handled by resTypeItemsOnClick.
        mSelectPopupWindow = new SelectResPopupWindow(getActivity(), resTypeItemsOnClick);
        mSelectPopupWindow.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
    }

    // popwindow资源选择
    private OnClickListener resTypeItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectPopupWindow.dismiss();
            // Checks the limit again using the adapter count, matching the grid's three-item cap.
            if (imageShowAdapter.getCount() > 2) {
                AppUtil.toastText(getActivity(), getString(R.string.res_count_max), true, 0);
            } else {
                // Each choice creates a fresh Resource, which reaches the grid only if
                // onActivityResult gives it a path.
                mCurResource = new Resource();
                switch (v.getId()) {
                    case R.id.btn_open_local_pic:
                        try {
                            mCurResource.setmType(1);// 图片；
                            // The gallery returns a content URI, which onActivityResult resolves
                            // to a file path.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMAGE_OPEN);
                        } catch (Exception e) {
                            Log.e("Exception", "error : ", e);
                            Toast.makeText(getActivity(), "选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.btn_photograph:
                        mCurResource.setmType(1);// 图片；
                        // The shot is named by the current millisecond time with .jpg inside
                        // workDir; the camera activity receives the directory, name and suffix
                        // separately and is expected to write exactly this file.
                        String pictureName = String.valueOf(System.currentTimeMillis());
                        File out = new File(new File(workDir),
                                pictureName + SUFFIX_IMAGE);
                        // uriSavePath is kept so onActivityResult can find the file once the
                        // camera screen returns.
                        uriSavePath = Uri.fromFile(out);// 获得图片的uri
                        if (uriSavePath != null) {
                            Intent intent = new Intent(getActivity(), UseCameraActivity.class);
                            intent.putExtra("uri", workDir);
                            intent.putExtra("name", pictureName);
                            intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
                            startActivityForResult(intent, CAMERA_WITH_DATA);
                        } else {
                            Toast.makeText(getActivity(), R.string.generate_photo_failed, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.btn_local_video:
                        // Video is refused in this picker, so resources added from here are all
                        // images (type 1).
                        AppUtil.toastText(getActivity(), "不能添加视频", true, 0);
                        break;
                }
            }
        }
    };

    // 监听activityForResult，
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // The result code is not checked; the shot counts only if the file now exists, so
                // a cancelled camera leaves mCurResource without a path and onResume skips it.
                if (uriSavePath != null) {
                    File out = new File(uriSavePath.getPath());
                    if (out.exists()) {
                        mCurResource.setmType(1); // 图片
                        mCurResource.setBendi(true);
                        mCurResource.setmPath(uriSavePath.getPath());
                    }
                }
                break;

            case IMAGE_OPEN:
                // A cancelled pick gives null data and leaves mCurResource without a path.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Content URIs are resolved to a file path through the media store's _data
                        // column; a URI without an authority is taken as a plain file path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                            if (cursor != null) {
                                // Reads only the first row, since one picked image yields one row.
                                cursor.moveToFirst();
                                String pathString = cursor.getString(cursor.getColumnIndex("_data"));
                                if (pathString != null) {
                                    Log.e("urlPath==", pathString);
                                    mCurResource.setmType(1);
                                    mCurResource.setmPath(pathString);
                                    mCurResource.setBendi(true);
                                }
                            }
                        } else {
                            String pathString = uri.getPath();
                            Log.e("urlPath==", pathString);
                            mCurResource.setmType(1);
                            mCurResource.setmPath(pathString);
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
     * 上传数据
     */

    private boolean bSuccess = true;
    /**
     * Number of upload success callbacks; submitData compares it with mResItemAll.size().
     */
    private int mUrlImageNum = 0;

    /**
     * Copies the user's resources, drops the trailing add tile and resets the counters, then
     * either submits at once or uploads on a worker thread and submits on the UI thread
     * afterwards.
     */
    private void startUpload() {
        pictrues = new ArrayList<String>();
        pictrues.clear();
        mResItemAll = new ArrayList<Resource>();
        mResItemAll.clear();
        mResItemAll.addAll(mResItems);
        // Drops the add tile, which stays last; the list holds at least that tile, so this index
        // is valid.
        mResItemAll.remove(mResItemAll.size() - 1);
        mUrlImageNum = 0;
        bSuccess = true;
        // With no photos the alert is posted at once: mUrlImageNum 0 equals size 0, so
        // submitData's check passes.
        if (mResItemAll.size() == 0) {
            submitData();
        } else {
            new Thread() {
                public void run() {
                    // Gives the worker a Looper, since it makes calls such as toasts that need one
                    // on the calling thread.
                    Looper.prepare();
                    String url = JsonCmd.mServAddrUpload;
                    for (int i = 0; i < mResItemAll.size(); i++) {
                        if (!bSuccess)
                            break;
                        // Server file name: a random UUID with its dashes removed, leaving 32 hex
                        // characters.
                        String path = UUID.randomUUID().toString().replaceAll("-", "");
                        Map<String, String> params = new HashMap<String, String>();
                        final String localPath = mResItemAll.get(i).getmPath();
                        // The extension is taken only if the last dot comes after the last slash:
                        // "/dir/a.jpg" gives ".jpg" and "/d.x/file" gives "".
                        String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
                        // The compressed copy goes into workDir, named by a millisecond timestamp
                        // plus the original suffix.
                        String tempPath = workDir + File.separator + String.valueOf(System.currentTimeMillis()) + suffix;
                        File uploadFile = new File(tempPath);
                        final int type = mResItemAll.get(i).getmType();
                        if (type == 1) {
                            // Progress text comes from a format resource, filled with the 1-based
                            // item number and the media kind.
                            String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            // A failed compression of any image aborts the whole batch.
                            Bitmap bitmap = AppUtil.compressImage(localPath);
                            if (bitmap == null) {
                                AppUtil.toastText(getActivity(), getString(R.string.open_file_failed), true, 0);
                                bSuccess = false;
                                break;
                            }
                            boolean flag = AppUtil.saveImageToSDCard(getActivity(), bitmap, tempPath);
                            System.out.println("压缩结果：" + flag);
                            if (!flag) {
                                bSuccess = false;
                                break;
                            }
                            msg = String.format(getString(R.string.uploadding_file), i + 1,
                                    getString(R.string.picture));
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            // The server-side name gets a .png extension regardless of the
                            // compressed file's own suffix.
                            params.put("filename", path + ".png");// 图片格式采用png
                            Log.e("path", path);
                            params.put("action", "upload");

                        } else if (type == 2) {
                            final String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.video));
                            VideoCompress videoCompress = new VideoCompress(getActivity());
                            boolean flag = videoCompress.execCompressedVideoCommand(localPath, tempPath);
                            System.out.println("压缩结果：" + flag);
                            if (!flag) {
                                bSuccess = false;
                                break;
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                            params.put("filename", path + ".mp4");
                            Log.e("path", path);
                            params.put("action", "upload");
                        }
                        // A missing temp file sets bSuccess false and skips the upload; the next
                        // iteration then exits the loop.
                        if (!uploadFile.exists()) {
                            AppUtil.toastText(getActivity(), "文件不存在！", true, 0);
                            bSuccess = false;
                            continue;
                        }
                        try {
                            // Sends the compressed copy to the upload address as multipart field
                            // uploadedfile, together with the params above.
                            HttpTransfer.uploadForm(params, uploadFile, "uploadedfile", uploadFile
                                    .getName(), url, new HttpHandler() {

                                @Override
                                public void onSuccess(String result) {
                                    Log.e("imageurl=result", result);
                                    // The counter rises before the body is parsed; submitData
                                    // later compares it with the number of items.
                                    mUrlImageNum++;
                                    try {
                                        JSONObject backObject = new JSONObject(result);
                                        String url = backObject.optString("url");
                                        if (URLUtil.isNetworkUrl(url)) {
                                            url = AppUtil.urlEncodeUTF8(url);
                                        } else {
                                            url = AppUtil.urlEncodeUTF8("http://" + url);
                                        }

                                        // Only image URLs go into pictrues; a video upload is
                                        // counted but its URL is not sent.
                                        if (type == 1)
                                            pictrues.add(url);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    bSuccess = false;
                                }

                                @Override
                                public void setSize(int i) {

                                }

                            });
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            bSuccess = false;
                        }
                        // After the upload call returns, the temp copy is deleted for local
                        // resources.
                        boolean bendi = mResItemAll.get(i).getBendi();
                        if (bendi) {
                            uploadFile.delete();
                        }
                    }
                    // submitData is posted to the UI thread because it touches dialogs and views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitData();
                        }
                    });
                }

            }.start();
        }
    }

    /**
     * Receives UPDATE_PROGRESS messages from the upload thread and replaces the progress dialog
     * with one showing the new text.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    String progMesg = (String) msg.obj;
                    CommonDialog.hideProgressDialog();
                    setProgressDialogText(progMesg);
                    break;
            }
            return false;
        }

    });

    private void setProgressDialogText(String msg) {
        CommonDialog.showProgressDialog(getActivity(), msg);
    }

    /**
     * Posts the alert only if every resource counted a successful upload; two photos with one
     * upload error give mUrlImageNum 1 against size 2, so the upload-failed toast shows and
     * nothing is sent.
     */
    private void submitData() {
        if (mUrlImageNum == mResItemAll.size()) {

            CommonDialog.hideProgressDialog();
            //登记走失儿童
            EarlyWaringBean earlyWaringBean = new EarlyWaringBean();
            earlyWaringBean.setName(mBabtName);
            // Age is read with Integer.parseInt, so the age field has to hold a whole number.
            int age = Integer.parseInt(early_age_str);
            earlyWaringBean.setAge(age);
            earlyWaringBean.setSex(mSex);
            earlyWaringBean.setContact_phone(early_phone_str);
            earlyWaringBean.setPhone(strPhone);
            earlyWaringBean.setTime(early_time_str);
            earlyWaringBean.setAddress(mChoose_address);
            earlyWaringBean.setDetailed_address(early_didian_str);
            earlyWaringBean.setOther(early_message_str);
            earlyWaringBean.setPictures(pictrues);

            // The bean is sent Base64-encoded, and the reply arrives in earlyHandler.
            String url = CommonBase64.getBase64String(earlyWaringBean);
            CommonDialog.showProgressDialog(getActivity(), getResources().getString(R.string.loading));
            JsonCmd.cmdEarlyWarningData(getActivity(), earlyHandler, url);
        } else {
            CommonDialog.hideProgressDialog();
            AppUtil.toastText(getActivity(), getString(R.string.upload_failed), true, 0);
        }
    }

    private Handler earlyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            // On success, opens the alert list screen and resets the text fields
                            // and photos; date, region, sex and ward selection keep their values.
                            Intent intent = new Intent(getActivity(), EarlyWarningActivity.class);
                            startActivity(intent);
                            early_age_et.setText("");
                            early_phone_et.setText("");
                            early_didian_et.setText("");
                            early_message_et.setText("");
                            // 只保留最后的添加按钮
                            while (mResItems.size() > 1) {
                                // Removing from the front keeps the add tile, which sits last.
                                mResItems.remove(0);
                            }
                            imageShowAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "发布成功！", Toast.LENGTH_SHORT).show();

                            break;
                        default:
                            getTostShow(getActivity(), getResources().getString(R.string.network_error));
                            break;
                    }
                    break;

                case JsonCmd.RESP_ERR:// 信息获取失败
                    getTostShow(getActivity(), (String) msg.obj);
                    break;

            }
            return false;
        }

    });

    // // *********************************************************抓取本地图片-----end*********************************************************//
    public void showSelectedResult() {
        // Joins the popup's current province, city and district names with dashes.
        mChoose_address = mSelectPop.mCurrentProviceName + "-"
                + mSelectPop.mCurrentCityName + "-"
                + mSelectPop.mCurrentDistrictName;
        early_address_tv.setText(mChoose_address);
    }

    @Override
    public void onResume() {
        // Activity results are delivered before onResume, so a picked resource is ready to preview
        // here.
        super.onResume();
        // 返回预览上传的资源
        setPreviewPicture();
        // Clearing mCurResource stops the same resource from being added again on a later resume.
        mCurResource = null;
    }

    @Override
    public void onDestroy() {
        cleanWorkDir();
        super.onDestroy();
    }

    /**
     * 清空缓存目录
     */
    private void cleanWorkDir() {
        // Removes the per-instance workDir when the fragment is destroyed.
        File workDirFile = new File(workDir);
        if (workDirFile.exists())
            workDirFile.delete();
    }

    /**
     * 创建工作目录
     *
     * @return
     */
    private boolean initWorkDir() {
        // Path is external storage root, then the app name, then cache, then the current
        // milliseconds, so each fragment instance gets its own folder; onCreateView does not use
        // the returned boolean.
        workDir = Environment.getExternalStorageDirectory().toString() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "cache/"
                + String.valueOf(System.currentTimeMillis());

        return AppUtil.createDir(workDir);
    }

    // 返回预览
    private void setPreviewPicture() {
        // Only a resource that received a path is added, at index 0 so the add tile stays last,
        // and it is marked local with thumbnail tag "bendi" and picture count 1.
        if (mCurResource != null && !TextUtils.isEmpty(mCurResource.getmPath())) {
            mCurResource.setBendi(true);
            mCurResource.setmThumbnailPath("bendi");
            mCurResource.setPicturenu(1);
            mResItems.add(0, mCurResource);
            imageShowAdapter.notifyDataSetChanged();
        }
    }

    private void showImage() {
        // Builds the placeholder add tile (local flag false, empty path and thumbnail, picture
        // count 0), appends it to mResItems and binds the adapter over that same list, so later
        // edits appear after notifyDataSetChanged.
        Resource tempResource = new Resource();
        tempResource.setmType(1);
        tempResource.setBendi(false);
        tempResource.setmPath("");
        tempResource.setPicturenu(0);
        tempResource.setmThumbnailPath("");
        mResItems.add(tempResource);
        imageShowAdapter = new ImageShowDelAdapter(getActivity(), mResItems);
        mGridView.setAdapter(imageShowAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.baby_nan) {
            mSex = 0;//男
        } else if (checkedId == R.id.baby_nv) {
            mSex = 1;//女
        }
    }
}
