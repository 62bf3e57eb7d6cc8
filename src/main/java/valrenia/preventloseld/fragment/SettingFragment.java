/*
 * Drives the settings screen: it shows the logged-in phone number and avatar, switches a ward
 * between open and confidential on the server, clears cached files, checks for updates, logs out
 * and opens other screens. On creation it requests the avatar URL and the ward list. The ward-list
 * reply chains into a query of that ward's confidentiality status. A new avatar is picked from the
 * camera or gallery into mCurResource by onActivityResult; onResume then previews it, compresses
 * and uploads it on a worker thread, and sends the returned URL to the server. Each network reply
 * arrives on its own Handler, which first hides the shared progress dialog.
 */
package valrenia.preventloseld.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import valrenia.preventloseld.BaseMainFragment;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.AsRegardsActivity;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.police.MeCallPoliceActivity;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.ModificationPwdActivity;
import valrenia.preventloseld.register.QuestionFindSetQuActivity;
import valrenia.preventloseld.register.QuestionImageActivity;
import valrenia.preventloseld.resbean.GetHeadBean;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResCondientBean;
import valrenia.preventloseld.resbean.ResGetHeadImageBean;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.updata.CheckUpdate;
import valrenia.preventloseld.updata.UpdateListener;
import valrenia.preventloseld.user_act.FeedbackActivity;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.userbean.ConfidentialSetBean;
import valrenia.preventloseld.userbean.ConfidentialityStateBean;
import valrenia.preventloseld.userbean.HeadImageBean;
import valrenia.preventloseld.userbean.UnderGuardBean;
import valrenia.preventloseld.utils.DataCleanManager;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.SelectResPopupWindow;
import valrenia.preventloseld.utils.T;
import valrenia.preventloseld.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: SettingFragment
 * <p>
 * Description: 更多
 * 提供 清除缓存 我要报警 注销 个人信息设置
 */

public class SettingFragment extends BaseMainFragment implements View.OnClickListener {

    private Button btnCleanCache;
    private PopupWindowAllTrue mPopupWindowAllTrue;
    private CircleImageView head_user_image;
    private TextView user_phone_name;
    private Button btn_as_regards, btn_feedback,btn_question_iamge;
    private TextView mOpen, mConfidentiality, case_num_tv;//限制查看
    /**
     * Mirrors the server status, 0 for open and 1 for confidential. openCondient sets it from the
     * query reply, and the two toggle clicks set it before openMessage sends it.
     */
    private int mOpen_Confiden = 0;//是否是保密状态
    /**
     * Wards from the last successful ward-list reply; only the first entry is ever read.
     */
    private List<WardsMseeage> mWards;
    private LinearLayout btn_clean_cache_lin;
    /**
     * strPhone is read from app storage under PhoneNumber in initView and again in initData.
     * urlImageHead holds the last uploaded avatar URL.
     */
    private String strPhone, urlImageHead;
    /**
     * Id of the first ward, or -1 until a non-empty ward list arrives. The toggle clicks test for
     * -1 and refetch the list instead of sending a status.
     */
    private int mBbId = -1;
    /**
     * Dot shown only while the stored AppData value equals "AppData"; either update button hides
     * it and clears that value.
     */
    private ImageView red_main_point;
    //获取头像图片
    Handler gcmdGetUpdHeadHandler = new Handler(new Handler.Callback() {
        // Handles the avatar query reply. Error code 0 with an empty URL shows the bundled default
        // head image, and any other URL is loaded through the shared image loader. Nonzero codes
        // show the generic network error popup, and RESP_ERR shows the string carried in msg.obj.
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResGetHeadImageBean res = (ResGetHeadImageBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            // equals is called on the returned URL itself, so a code-0 reply must
                            // carry a non-null headicon_url.
                            if (res.getHeadicon_url().equals("")) {
                                head_user_image.setImageResource(R.drawable.setting_head);
                            } else {
                                JdcodeApp.imageLoader.displayImage(res.getHeadicon_url(), head_user_image, JdcodeApp.options);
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
            return false;
        }
    });

    //获取宝贝消息
    Handler getUnderMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Hides the progress dialog before branching, so it closes on success, on a server
            // error code and on transport failure alike.
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    final ResUnderGuardBean res = (ResUnderGuardBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            mWards = res.getWards();
                            // An empty list leaves mBbId at -1, so the next toggle click calls
                            // initData again instead of sending a status.
                            if (mWards.size() == 0) {
                                Toast.makeText(getActivity(), "宝贝信息还没有填写！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            // Only the first ward is used. Its id drives the confidentiality query
                            // that follows, whose reply lands in getCondientStateHandler.
                            mBbId = mWards.get(0).getId();
                            getConfidental(mBbId);
                            Log.e("mWards===", mWards.get(0).getId() + mWards.get(0).getName());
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
            return false;
        }
    });

    //保密设置状态
    Handler getCondientStateHandler = new Handler(new Handler.Callback() {
        // Handles the confidentiality status reply for the first ward; code 0 hands the status to
        // openCondient to repaint the toggle.
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResCondientBean res = (ResCondientBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            // Status 0 or 1 repaints the toggle through openCondient. Any other
                            // value is stored in mOpen_Confiden with the toggle left as it was.
                            int mId = res.getStatus();
                            openCondient(mId);
                            // mWards is already set here, because this query is only sent from the
                            // ward-list reply after mWards is filled.
                            Log.e("mWards==", mWards.get(0).getId() + mWards.get(0).getName());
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
            return false;
        }
    });

    /**
     * Root view inflated in onCreateView; the avatar picker anchors its popup to ll_bind_activity
     * found inside it.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_frg, container, false);
        // initView must run first: it sets strPhone, which getHeadImage sends, and binds the
        // widgets that the reply handlers paint.
        initView(view);
        // Starts the ward-list request; its reply chains into the confidentiality status query.
        initData();
        // Creates the photo directory before any camera click can build a file path inside it.
        initWorkDir();
        getHeadImage();
        return view;
    }

    @Override
    public View initViews() {
        // Returns null; the layout is inflated in onCreateView instead.
        return null;
    }

    //获取头像信息
    private void getHeadImage() {
        // Wraps the stored phone number in a bean, turns it into a string with
        // CommonBase64.getBase64String and sends it; the reply goes to gcmdGetUpdHeadHandler.
        GetHeadBean getHeadBean = new GetHeadBean();
        getHeadBean.setPhone(strPhone);
        String urlunder = CommonBase64.getBase64String(getHeadBean);
        JsonCmd.cmdGetUpdHead(getActivity(), gcmdGetUpdHeadHandler, urlunder);
    }

    private void initView(View view) {
        // Phone number saved by the app under PhoneNumber. It is shown as the user name and set on
        // every request bean built in this class.
        strPhone = ((JdcodeApp) getActivity().getApplicationContext()).getValue("PhoneNumber");
        // One shared popup serves both the logout and the cache-clear confirmations. Each click
        // resets its message and both button listeners before showing it.
        mPopupWindowAllTrue = new PopupWindowAllTrue(getActivity());
        mOpen = (TextView) view.findViewById(R.id.open);
        mConfidentiality = (TextView) view.findViewById(R.id.confidentiality);
        //注销
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.modification_tv).setOnClickListener(this);
        view.findViewById(R.id.question_set_tv).setOnClickListener(this);
        mOpen.setOnClickListener(this);
        mConfidentiality.setOnClickListener(this);
        //用户头像
        head_user_image = (CircleImageView) view.findViewById(R.id.head_user_image);
        head_user_image.setOnClickListener(this);
        //用户手机名
        user_phone_name = (TextView) view.findViewById(R.id.user_phone_name);
        user_phone_name.setText(strPhone);
        //清楚缓存
        btnCleanCache = (Button) view.findViewById(R.id.btn_clean_cache);
        btnCleanCache.setOnClickListener(this);
        //有关我们
        btn_as_regards = (Button) view.findViewById(R.id.btn_as_regards);
        btn_as_regards.setOnClickListener(this);
        //反馈意见
        btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(this);
        //问与答
        btn_question_iamge = (Button) view.findViewById(R.id.btn_question_iamge);
        btn_question_iamge.setOnClickListener(this);
        //清理垃圾
        btn_clean_cache_lin = (LinearLayout) view.findViewById(R.id.btn_clean_cache_lin);
        btn_clean_cache_lin.setOnClickListener(this);
        case_num_tv = (TextView) view.findViewById(R.id.case_num_tv);
        // Placeholder until countCacheSize writes the measured size, which happens in onResume.
        case_num_tv.setText("0KB");
        //我要报警
        view.findViewById(R.id.mecallPolic_tv).setOnClickListener(this);
        //检查更新
        view.findViewById(R.id.btn_check_updata).setOnClickListener(this);
        view.findViewById(R.id.btn_check_updatas).setOnClickListener(this);

        String mAppData = ((JdcodeApp) getActivity().getApplicationContext()).getValue("AppData");

        red_main_point = (ImageView) view.findViewById(R.id.red_main_point);
        // The null check comes first because the stored value may be absent; only the exact string
        // "AppData" shows the dot.
        if (mAppData != null && mAppData.equals("AppData")) {
            red_main_point.setVisibility(View.VISIBLE);
        } else {
            red_main_point.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the phone number and requests the ward list. Called once at start, and again by a
     * toggle click while mBbId is still -1.
     */
    private void initData() {
        strPhone = ((JdcodeApp) getActivity().getApplicationContext()).getValue("PhoneNumber");
        UnderGuardBean underGuardBean = new UnderGuardBean();
        underGuardBean.setPhone(strPhone);
        String urlunder = CommonBase64.getBase64String(underGuardBean);
        JsonCmd.getUnderMessage(getActivity(), getUnderMessageHandler, urlunder);
    }


    //查询保密状态
    private void getConfidental(int mBbId) {
        // Reads the phone number afresh instead of using the field. The ward id is sent as a
        // decimal string; for example, 42 becomes "42".
        String strPhone = ((JdcodeApp) getActivity().getApplicationContext()).getValue("PhoneNumber");
        ConfidentialityStateBean confidentialityStateBean = new ConfidentialityStateBean();
        confidentialityStateBean.setPhone(strPhone);
        confidentialityStateBean.setWard_id(mBbId + "");
        String urlunder = CommonBase64.getBase64String(confidentialityStateBean);
        JsonCmd.cmdCondientState(getActivity(), getCondientStateHandler, urlunder);
    }

    //开启保密状态
    private void openCondient(int mId) {
        // Stores the status first so a later openMessage sends what is shown. 0 fills the open
        // button with #F8C301 and gives it white text while the confidential one gets the outlined
        // drawable; 1 does the reverse; any other value changes only the stored status.
        mOpen_Confiden = mId;
        if (mId == 0) {
            mOpen.setBackgroundColor(Color.parseColor("#F8C301"));
            mConfidentiality.setBackgroundResource(R.drawable.choose_btn_bag);
            mOpen.setTextColor(Color.parseColor("#ffffff"));
            mConfidentiality.setTextColor(Color.parseColor("#F8C301"));
        } else if (mId == 1) {
            mConfidentiality.setBackgroundColor(Color.parseColor("#F8C301"));
            mOpen.setBackgroundResource(R.drawable.choose_btn_bag);
            mConfidentiality.setTextColor(Color.parseColor("#ffffff"));
            mOpen.setTextColor(Color.parseColor("#F8C301"));
        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches each view bound in initView by its id. The two cache entries share identical
        // handling, and so do the two update entries apart from their error display.
        switch (v.getId()) {
            case R.id.open://开放
                // Without a ward id there is nothing to update, so the click only refetches the
                // ward list; the user must tap again once the list has arrived.
                if (mBbId == -1) {
                    initData();
                } else {
                    // The button is repainted before the request is sent, so the screen shows the
                    // new state even if the server rejects it; openHandler reports the outcome.
                    mOpen_Confiden = 0;
                    mOpen.setBackgroundColor(Color.parseColor("#F8C301"));
                    mConfidentiality.setBackgroundResource(R.drawable.choose_btn_bag);
                    mOpen.setTextColor(Color.parseColor("#ffffff"));
                    mConfidentiality.setTextColor(Color.parseColor("#F8C301"));
                    openMessage();
                }
                break;
            case R.id.confidentiality://保密
                if (mBbId == -1) {
                    initData();
                } else {
                    // Mirror of the open case with status 1; openMessage reads mOpen_Confiden, so
                    // it must be set before the call.
                    mOpen_Confiden = 1;
                    mConfidentiality.setBackgroundColor(Color.parseColor("#F8C301"));
                    mOpen.setBackgroundResource(R.drawable.choose_btn_bag);
                    mConfidentiality.setTextColor(Color.parseColor("#ffffff"));
                    mOpen.setTextColor(Color.parseColor("#F8C301"));
                    openMessage();
                }
                break;
            case R.id.modification_tv://密码修改
                Intent intent = new Intent(getActivity(), ModificationPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_cancel://注销
                mPopupWindowAllTrue.setMessage("确定注销吗？");
                // Confirming clears the stored account name, password and phone number to empty
                // strings, opens the login screen and finishes the host activity.
                mPopupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        ((JdcodeApp) getActivity().getApplication()).setValue("SalesName", "");
                        ((JdcodeApp) getActivity().getApplication()).setValue("SalesPwd", "");
                        ((JdcodeApp) getActivity().getApplication()).setValue("PhoneNumber", "");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                mPopupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                // The popup anchors to ll_bind_activity in the host activity's view tree, so the
                // host layout must contain that id.
                mPopupWindowAllTrue.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.head_user_image://用户头像
                // The picker is offered only with a network connection, since a chosen image is
                // uploaded as soon as the fragment resumes.
                if (!CheckNetworkUtils.isNetworkConnected(getActivity())) {
                    T.show(getActivity(), "当前无网络！", Toast.LENGTH_SHORT);
                } else {
                    // A new picker is built on each click, with resTypeItemsOnClick handling its
                    // two buttons.
                    mDialogShow = new SelectResPopupWindow(getActivity(), resTypeItemsOnClick);
                    mDialogShow.showAtLocation(view.findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.question_set_tv://密保问题
                Intent intentQ = new Intent(getActivity(), QuestionFindSetQuActivity.class);
                startActivity(intentQ);
                break;
            case R.id.mecallPolic_tv://我要报警
                Intent intentCall = new Intent(getActivity(), MeCallPoliceActivity.class);
                startActivity(intentCall);
                break;
            // Confirming starts a new thread that deletes from the app cache directory and from
            // JdcodeApp.localPath. It then sends an empty message to handler, so countCacheSize
            // runs on the thread that created handler.
            case R.id.btn_clean_cache_lin:
                mPopupWindowAllTrue.setMessage(getActivity().getResources().getString(R.string.sure_cache));
                mPopupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        new Thread() {
                            public void run() {
                                super.run();
                                DataCleanManager.deleteFolderFile(getActivity().getCacheDir().toString(), false);
                                DataCleanManager.deleteFolderFile(JdcodeApp.localPath, false);
                                // Sent only after both deleteFolderFile calls return, so the
                                // recount sees the cleared folders.
                                handler.sendEmptyMessage(0);
                            }
                        }.start();
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                mPopupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                mPopupWindowAllTrue.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Same confirmation and cleanup as btn_clean_cache_lin.
            case R.id.btn_clean_cache:
                mPopupWindowAllTrue.setMessage(getActivity().getResources().getString(R.string.sure_cache));
                mPopupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        new Thread() {
                            public void run() {
                                super.run();
                                DataCleanManager.deleteFolderFile(getActivity().getCacheDir().toString(), false);
                                DataCleanManager.deleteFolderFile(JdcodeApp.localPath, false);
                                handler.sendEmptyMessage(0);
                            }
                        }.start();
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                mPopupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        mPopupWindowAllTrue.dismiss();
                    }
                });
                mPopupWindowAllTrue.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_feedback://意见反馈
                Intent intentF = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intentF);
                break;
            case R.id.btn_check_updatas:
                // Hides the dot and clears the stored AppData flag before anything else, so the
                // dot stays hidden on the next initView even if the check fails. It then calls
                // appUpData on the host, which must be a MainActivity.
                red_main_point.setVisibility(View.GONE);
                ((JdcodeApp) getActivity().getApplication()).setValue("AppData", "");
                ((MainActivity) getActivity()).appUpData();

                // When offline, an alert with one button is shown. The empty listener is enough
                // because AlertDialog buttons dismiss the dialog themselves.
                if (!CheckNetworkUtils.isNetworkConnected(getActivity())) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.no_network_connection));
                    builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // CheckUpdate reports back through the listener. onError shows a failure
                    // popup, continueExc reports that the app is current, and forceExit finishes
                    // the host activity when it receives a non-empty string.
                    CheckUpdate checkUpdate = new CheckUpdate(getActivity());
                    checkUpdate.checkAppUpdate("11", new UpdateListener() {
                        @Override
                        public void onError() {
                            getTostShow(getActivity(), "检查更新失败");
                        }

                        @Override
                        public void continueExc() {
                            getTostShow(getActivity(), "已是最新版本");
                        }

                        @Override
                        public void forceExit(String tai) {
                            if (!tai.equals("")) {
                                getActivity().finish();
                            }
                        }
                    });
                }


                break;
            // Same sequence as btn_check_updatas, except that a failed check shows a short toast
            // through T.show instead of a popup.
            case R.id.btn_check_updata:
                red_main_point.setVisibility(View.GONE);
                ((JdcodeApp) getActivity().getApplication()).setValue("AppData", "");
                ((MainActivity) getActivity()).appUpData();

                if (!CheckNetworkUtils.isNetworkConnected(getActivity())) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.no_network_connection));
                    builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    CheckUpdate checkUpdate = new CheckUpdate(getActivity());
                    checkUpdate.checkAppUpdate("11", new UpdateListener() {
                        @Override
                        public void onError() {
                            //检查更新失败，请重试
                            T.show(getActivity(), "检查更新失败，请重试", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void continueExc() {
                            getTostShow(getActivity(), "已是最新版本");
                        }

                        @Override
                        public void forceExit(String tai) {
                            if (!tai.equals("")) {
                                getActivity().finish();
                            }
                        }
                    });
                }

                break;

            case R.id.btn_as_regards://有关我们
                Intent intentA = new Intent(getActivity(), AsRegardsActivity.class);
                startActivity(intentA);
                break;
            case R.id.btn_question_iamge://问与答
                Intent intentQu = new Intent(getActivity(), QuestionImageActivity.class);
                // QuestionImageActivity receives the extra key "question" with the same string as
                // its value.
                intentQu.putExtra("question", "question");
                startActivity(intentQu);
                break;
        }
    }

    /**
     * Picker shown from the avatar click, kept in a field so the item listener can dismiss it.
     */
    private SelectResPopupWindow mDialogShow;
    // 各个响应的动作,点击响应资源列表的相应MENU
    private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the picker and starts a fresh mCurResource, which the activity result then
            // fills in. Type 1 marks an image, the only type setPreviewPicture handles.
            mDialogShow.dismiss();
            mCurResource = new Resource();
            switch (v.getId()) {
                case R.id.btn_photograph: {// 拍一张照
                    mCurResource.setmType(1);
                    // The current time in milliseconds names the photo, so each shot gets its own
                    // file, for example workDir/<millis>.jpg; uriSavePath remembers that file for
                    // onActivityResult.
                    String suff = String.valueOf(System.currentTimeMillis());
                    File file = new File(new File(workDir), suff + SUFFIX_IMAGE);
                    uriSavePath = Uri.fromFile(file);
                    if (uriSavePath == null) {
                        Toast.makeText(getActivity(), R.string.generate_photo_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // UseCameraActivity receives the directory, base name and suffix as
                        // separate extras instead of the URI, and is started with request code
                        // CAMERA_WITH_DATA.
                        Intent intent = new Intent(getActivity(), UseCameraActivity.class);
                        intent.putExtra("uri", workDir);
                        intent.putExtra("name", suff);
                        intent.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
                        startActivityForResult(intent, CAMERA_WITH_DATA);
                    }
                }
                break;
                case R.id.btn_open_local_pic: {// 打开本地图片
                    // Opens the system picker for external image media. Any exception while
                    // starting it is logged and reported to the user as the image-selection
                    // permission being off.
                    try {
                        mCurResource.setmType(1);
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    } catch (Exception exp) {
                        Log.e("Exception", "error : ", exp);
                        Toast.makeText(getActivity(), "选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };


    private String fileName;
    /**
     * File URI of the pending camera photo; onActivityResult checks this file to decide whether
     * the shot was taken.
     */
    private Uri uriSavePath;
    /**
     * Request code for the gallery pick; CAMERA_WITH_DATA covers the camera.
     */
    private final int IMAGE_OPEN = 1011;
    private Resource mCurResource;
    private final String SUFFIX_IMAGE = ".jpg";//照片文件后缀

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records the chosen path in mCurResource; onResume, which Android calls after this
        // result, does the preview and upload. Success is judged without resultCode: the camera
        // branch needs the file to exist, and the gallery branch needs non-null data and a
        // resolvable path.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_WITH_DATA: {//拍照
                if (uriSavePath != null) {
                    File file = new File(uriSavePath.getPath());
                    // The photo counts only if its file is present; otherwise no path is set here.
                    if (file.exists()) {
                        // 文件存在
                        mCurResource.setmType(1);
                        mCurResource.setBendi(true);
                        mCurResource.setmPath(uriSavePath.getPath());
                    }
                }
            }
            break;

            case IMAGE_OPEN: {//选择
                if (data != null) {//data是返回的intent，之前通过startActivityForResult方法启动

                    Uri orginUri = data.getData();
                    if (orginUri != null) {
                        String authority = orginUri.getAuthority();
                        // A URI without an authority already carries a filesystem path and is used
                        // as is. One with an authority, such as a content URI, is resolved by
                        // querying its MediaStore DATA column.
                        if (TextUtils.isEmpty(authority)) {
                            String urlPath = orginUri.getPath();
                            Log.e("urlPath==", urlPath);
                            mCurResource.setmType(1);
                            mCurResource.setmPath(urlPath);
                            mCurResource.setBendi(true);
                        } else {
                            Cursor cursor = getActivity().getContentResolver().query(orginUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor != null) {
                                // Only the first row is read, and a null DATA value leaves
                                // mCurResource without a path.
                                cursor.moveToFirst();
                                String urlPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                if (urlPath != null) {
                                    Log.e("urlPath==", urlPath);
                                    mCurResource.setmType(1);
                                    mCurResource.setmPath(urlPath);
                                    mCurResource.setBendi(true);
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }//end onActivityResult

    /**
     * Linear scan that stops at the first resource whose path equals strPath; an empty list
     * returns false. Each resource's getmPath must be non-null for equals to be called on it.
     */
    private boolean fileHaveBeenAdd(List<Resource> origList, String strPath) {
        boolean isHave = false;
        for (int i = 0; i < origList.size(); i++) {
            Resource resource = origList.get(i);
            if (resource.getmPath().equals(strPath)) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    /**
     * Photo directory set by initWorkDir; camera shots and the compressed upload copies are
     * written here.
     */
    private String workDir;
    public static final int CAMERA_WITH_DATA = 1001;
    public static final int LOCAL_VEDIO = 1004;
    public static final int VIDEO_CAPTURE = 1005;

    /**
     * 初始化工作目录
     */
    private boolean initWorkDir() {
        // Builds the path external storage/<app_name>/cache/<current millis>, so each fragment
        // instance gets a fresh directory; the result of AppUtil.createDir is returned.
        workDir = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.app_name) + File.separator + "cache/" + String.valueOf(System.currentTimeMillis());

        boolean isSuccess = AppUtil.createDir(workDir);
        return isSuccess;
    }

    /**
     * 清理工作目录
     */
    private void cleanWorkDir() {
        // Called from onDestroy to remove the directory made by initWorkDir, after checking that
        // it exists.
        File workFile = new File(workDir);
        if (workFile.exists()) {
            workFile.delete();
        }
    }

    /**
     * 当前预览的图片
     */
    private void setPreviewPicture() {
        // Nothing to do unless a picker click created mCurResource. onResume nulls it right after
        // this call, so each pick is previewed and uploaded once.
        if (mCurResource == null) {
            return;
        }
        int type = mCurResource.getmType();
        Bitmap bmpOUtPut = null;
        switch (type) {
            case 1: {
                // Loads the picked file and scales it to a 200x200 thumbnail, then passes it with
                // the angle AppUtil.readPictureDegree returns for that path to
                // AppUtil.rotaingImageView.
                Bitmap bmp = AppUtil.scanningImage(mCurResource.getmPath());
                if (bmp != null) {
                    bmpOUtPut = ThumbnailUtils.extractThumbnail(bmp, 200, 200);
                }
                int pictureDegree = AppUtil.readPictureDegree(mCurResource.getmPath());
                bmpOUtPut = AppUtil.rotaingImageView(pictureDegree, bmpOUtPut);
                // The avatar is replaced and the upload started only when the rotated bitmap is
                // non-null.
                if (bmpOUtPut != null) {
                    head_user_image.setImageBitmap(bmpOUtPut);
                    startUpload(mCurResource.getmPath());
                }
            }
            break;
            default: {
                break;
            }
        }
        // After a successful preview, marks the resource as local, with thumbnail marker "bendi"
        // and a picture count of 1.
        if (bmpOUtPut != null) {
            mCurResource.setBendi(true);
            mCurResource.setmThumbnailPath("bendi");
            mCurResource.setPicturenu(1);
        }
    }


    /**
     * Requires a non-null path; an empty path is ignored.
     */
    private void startUpload(String sPath) {
        if (!sPath.equals("")) {
            upUrlAll(sPath);
        }
    }

    private void upUrlAll(final String pathString) {
        // This dialog is hidden on decode failure, on upload error, or by updHeadImage after a
        // successful upload.
        CommonDialog.showProgressDialog(getActivity(), getResources().getString(R.string.loading));
        new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, which Android requires before a Handler or
                // Toast can be created on it.
                Looper.prepare();
                String url = JsonCmd.mServAddrUpload;
                // A random UUID with its hyphens removed names the uploaded file, always with .png
                // appended, whatever the local suffix.
                String path = UUID.randomUUID().toString().replaceAll("-", "");
                Map<String, String> urlParams = new HashMap<String, String>();
                String pathLocal = pathString;
                int strLastin = pathLocal.lastIndexOf(".");
                // Takes the extension only if the last dot lies after the last slash. For example,
                // "/sdcard/DCIM/a.jpg" gives ".jpg", while "/sdcard/my.dir/photo" gives "" because
                // its dot is in a folder name.
                String subFix = strLastin > pathLocal.lastIndexOf("/") ? pathLocal.substring(strLastin) : "";
                // The compressed copy is written into workDir under the current millis plus that
                // suffix, and this copy is the file actually uploaded.
                String serFix = workDir + File.separator + String.valueOf(System.currentTimeMillis()) + (subFix);
                final File file = new File(serFix);
                // A null bitmap means the path could not be read as an image, which ends the
                // attempt with an open-failed toast.
                Bitmap bitmap = AppUtil.compressImage(pathLocal);
                //当获取的不是一张图片时候，会返回null值 并弹窗提示
                if (bitmap == null) {
                    CommonDialog.hideProgressDialog();
                    AppUtil.toastText(getActivity(), getString(R.string.open_file_failed), true, 0);
                } else {
                    boolean success = AppUtil.saveImageToSDCard(getActivity(), bitmap, serFix);
                    System.out.println("压缩结果：" + success);
                    if (success) {
                        // Form fields sent with the upload are filename and action=upload; the
                        // file itself goes in the uploadedfile part.
                        urlParams.put("filename", path + ".png");
                        Log.e("path", path);
                        urlParams.put("action", "upload");
                        try {
                            HttpTransfer.uploadForm(urlParams, file, "uploadedfile", file.getName(), url, new HttpTransfer.HttpHandler() {
                                @Override
                                public void setSize(int size) {
                                    // Logs the size divided by 1024 with integer division; for
                                    // example, 250000 logs 244.
                                    Log.e("imageurl_size=", "" + size / 1024);
                                }

                                @Override
                                public void onSuccess(String result) {
                                    Log.e("imageurl=result", result);
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(result);
                                        String strImageUrl = json.optString("url");
                                        if (URLUtil.isNetworkUrl(strImageUrl)) {
                                            strImageUrl = AppUtil.urlEncodeUTF8(strImageUrl);
                                        } else {
                                            strImageUrl = AppUtil.urlEncodeUTF8("http://" + strImageUrl);
                                        }
                                        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                                        md5FileNameGenerator.generate(strImageUrl);
                                        urlImageHead = strImageUrl;
                                        updHeadImage(urlImageHead);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // Upload failure hides the progress dialog and shows the
                                    // upload_failed text.
                                    CommonDialog.hideProgressDialog();
                                    AppUtil.toastText(getActivity(), getString(R.string.upload_failed), true, 0);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("imageurl_size=", e.toString());
                        }
                        // Deletes the temporary compressed copy once the uploadForm call has
                        // returned or thrown.
                        file.delete();
                    }
                }
            }
        }.start();

    }

    //上传头像
    private void updHeadImage(String urls) {
        // Hides the upload progress dialog, then shows a new one for this request;
        // updHeadImageHandler hides it when the server answers.
        CommonDialog.hideProgressDialog();
        HeadImageBean headImageBean = new HeadImageBean();
        headImageBean.setPhone(strPhone);
        headImageBean.setHeadicon_url(urls);
        String url = CommonBase64.getBase64String(headImageBean);
        CommonDialog.showProgressDialog(getActivity(), getResources().getString(R.string.loading));
        JsonCmd.cmdUpdHead(getActivity(), updHeadImageHandler, url);
    }

    Handler updHeadImageHandler = new Handler(new Handler.Callback() {
        // Handles the avatar update reply: code 0 confirms with a toast, other codes show the
        // generic network error, and RESP_ERR shows msg.obj as text.
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            Toast.makeText(getActivity(), "上传头像成功!", Toast.LENGTH_SHORT).show();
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
            return false;
        }
    });


    @Override
    public void onDestroy() {
        // Removes workDir before the base class tears the fragment down.
        cleanWorkDir();
        super.onDestroy();
    }

    Handler openHandler = new Handler(new Handler.Callback() {
        // Handles the confidentiality change reply: code 0 reports success, 213 shows the
        // register_goto text, 216 says no ward has been added, and other codes show the network
        // error.
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0:
                            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 213:
                            getTostShow(getActivity(), getResources().getString(R.string.register_goto));
                            break;
                        case 216:
                            getTostShow(getActivity(), "您还没有添加宝贝信息");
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
            return false;
        }
    });

    //是否保密
    private void openMessage() {
        // Sends the stored phone number, the status in mOpen_Confiden (0 open, 1 confidential) and
        // the first ward's id. Callers must set mOpen_Confiden first and have mBbId other than -1.
        ConfidentialSetBean confidentialSetBean = new ConfidentialSetBean();
        confidentialSetBean.setPhone(((JdcodeApp) getActivity().getApplicationContext()).getValue("PhoneNumber"));
        confidentialSetBean.setStatus(mOpen_Confiden);
        confidentialSetBean.setWard_id(mBbId + "");
        String url = CommonBase64.getBase64String(confidentialSetBean);
        JsonCmd.setMessageOpen(getActivity(), openHandler, url);
    }

    /**
     * Shows messages in a fresh one-button popup anchored at the bottom of ll_bind_activity, with
     * the cancel button hidden and the OK button only dismissing. The reply handlers use it
     * instead of a toast.
     */
    private void getTostShow(Context context, String messages) {
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(messages);
        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
            @Override
            public void onClick() {
                popupWindowAllTrue.dismiss();
            }
        });
        popupWindowAllTrue.showAtLocation(getActivity().findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    Handler handler = new Handler(new Handler.Callback() {
        // Any message, sent once the cache folders are cleared, triggers a size recount; the
        // message content is ignored.
        @Override
        public boolean handleMessage(Message msg) {
            countCacheSize();
            return false;
        }
    });

    /**
     * Adds the sizes of the app cache directory and JdcodeApp.localPath, formats the sum with
     * DataCleanManager.getFormatSize and puts it in case_num_tv. If measuring throws, cacheSize
     * stays null and that is what the label receives. btnCleanCache's text is set to the version
     * string each time.
     */
    private void countCacheSize() {
        File baseCitiao;
        baseCitiao = getActivity().getCacheDir();
        String cacheSize = null;
        try {
            cacheSize = DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(baseCitiao) + DataCleanManager.getFolderSize(new File(JdcodeApp.localPath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCleanCache.setText(getResources().getString(R.string.version));
        case_num_tv.setText(cacheSize);
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, including right after a camera or gallery result.
        // It refreshes the cache size, previews and uploads any picked image, then clears
        // mCurResource so the same pick is not uploaded twice.
        countCacheSize();
        setPreviewPicture();
        mCurResource = null;
        super.onResume();
    }
}
