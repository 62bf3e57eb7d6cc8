/*
 * Provides a common screen shell for activities: onCreate loads a layout with a title bar and an
 * empty content container, subclasses insert their own layout with setContentLayout, and they
 * adjust the bar with the title and button helpers. Each creation also makes a timestamped cache
 * directory. startUploads uses that directory to compress each picture or video on a background
 * thread, posts progress text to a main-thread Handler, uploads each file and passes the collected
 * URLs to a UrlPictrueVideo callback only if every item succeeded. chooseDate wraps a date picker
 * popup that rejects dates after today and returns the date as year-month-day text.
 */
package valrenia.preventloseld;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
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

import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.interfaceall.ChooseDate;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.UrlPictrueVideo;
import valrenia.preventloseld.utils.VideoCompress;
import valrenia.preventloseld.utils.date.PopBirthHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract even though it has no abstract methods, so only subclasses can be
 * instantiated.
 */
public abstract class BaseMainActivity extends Activity {
    private TextView tv_title;
    private TextView btn_left;
    private Button btn_right;
    /**
     * Holds the layout most recently inflated by setContentLayout; each call adds another view to
     * ly_content rather than replacing the earlier one.
     */
    private View contentView;
    private LinearLayout ly_content;

    private View titleView;
    /**
     * Set in onCreate through initWorkDirs and read by the upload thread as the folder for
     * compressed copies.
     */
    private String workDir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar lookups below assume head_all_view contains titleView; if it does not,
        // titleView is null and the next line throws NullPointerException.
        setContentView(R.layout.head_all_view);
        // 导航栏
        titleView = findViewById(R.id.titleView);
        tv_title = (TextView) titleView.findViewById(R.id.tv_allview_name);
        btn_left = (TextView) titleView.findViewById(R.id.btn_allview_back);
        btn_right = (Button) titleView.findViewById(R.id.iv_allview_navigation);
        ly_content = (LinearLayout) findViewById(R.id.ly_content);
        // Runs on every creation, so each new instance, including one recreated after a
        // configuration change, gets its own fresh directory.
        initWorkDirs();
    }

    /**
     * Call this only after super.onCreate has run; before that ly_content is null and the inflated
     * view is silently not added.
     */
    public void setContentLayout(int layoutId) {
        // 获取LayoutInflater对象
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 充气内部类布局
        contentView = inflater.inflate(layoutId, null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentParams);
        // 去除背景
        contentView.setBackgroundDrawable(null);
        // 非空判断
        if (ly_content != null) {
            ly_content.addView(contentView);
        }
    }

    public void initViews() {
    }

    public void initDatas() {

    }

    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Subclasses call this to register an activity in the shared queue; onDestroy pops this
        // instance from the same queue.
        ActivityQueueManager.getInstance().pushActivity(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityQueueManager.getInstance().popActivity(this);
    }

    protected void showShortToast(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    protected void showLogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    // 导航栏
    public TextView getbtn_left() {
        return btn_left;
    }

    public Button getbtn_right() {
        return btn_right;
    }

    public void setTitles(String txt) {
        if (tv_title != null) {
            tv_title.setText(txt);
        }
    }

    public void setTitles(int txt) {
        tv_title.setText(getString(txt));
    }

    public void setbtn_leftRes(int resid) {
        if (btn_left != null) {
            btn_left.setBackgroundResource(resid);
        }
    }

    @SuppressWarnings("deprecation")
    public void setbtn_leftRes(Drawable resid) {
        if (btn_left != null) {
            btn_left.setBackgroundDrawable(resid);
        }
    }

    public void setbtn_rightRes(int resid) {
        if (btn_right != null) {
            btn_right.setBackgroundResource(resid);
        }
    }

    @SuppressWarnings("deprecation")
    public void setbtn_rightRes(Drawable resid) {
        if (btn_right != null) {
            btn_right.setBackgroundDrawable(resid);
        }
    }

    public void hideTitleView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void hidebtn_left() {
        if (btn_left != null) {
            btn_left.setVisibility(View.GONE);
        }
    }

    public void hidebtn_right() {
        if (btn_right != null) {
            btn_right.setVisibility(View.GONE);
        }
    }

    // 权限需求
    public void geSetPessions(AcpListener acpListener, String... mPermissions) {
        // Forwards the requested permissions to the Acp library and reports the grant or denial
        // through acpListener.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(mPermissions)
                .build(), acpListener);
    }

    // 图片上传
    // 工作目录
    public boolean initWorkDirs() {
        // The path is the external storage root, then the app name, then cache/, then the current
        // time in milliseconds, so every call builds a directory name that differs from earlier
        // ones.
        this.workDir = Environment.getExternalStorageDirectory().toString() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "cache/"
                + String.valueOf(System.currentTimeMillis());
        // Returns what AppUtil.createDir reports; onCreate ignores this result.
        return AppUtil.createDir(this.workDir);
    }

    // 自定义删除工作目录
    public void cleanWorkDirs() {

    }

    /**
     * These upload fields are shared between the calling thread and the upload thread, and
     * startUploads resets them at the start of every run.
     */
    private List<String> pictruesUrl = new ArrayList<>();
    private List<String> videoUrl = new ArrayList<>();
    private List<Resource> mResItemAll = new ArrayList<>();
    /**
     * Guards the upload loop; any failure clears it, including the HTTP callbacks, and the
     * remaining items are then skipped.
     */
    private boolean bSuccess = true;
    private UrlPictrueVideo urlPictrueVideo;

    public void startUploads(List<Resource> mResItem, UrlPictrueVideo urlPictrueVideos) {
        // Result wrapper handed to the callback: index 0 holds the picture URLs and index 1 holds
        // the video URLs.
        final List<List> object = new ArrayList<>();
        object.clear();
        pictruesUrl.clear();
        videoUrl.clear();
        mResItemAll.clear();
        bSuccess = true;
        urlPictrueVideo = urlPictrueVideos;
        // From here on, the loop reads the caller's list directly rather than a copy.
        mResItemAll = mResItem;
        // Compression and upload run off the UI thread; progress text reaches the UI through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                // Prepares a Looper on this worker thread so that Looper-bound objects such as
                // Toast can be constructed here.
                Looper.prepare();
                //上传的
                String path;
                String url = JsonCmd.mServAddrUpload;
                for (int i = 0; i < mResItemAll.size() && bSuccess; ++i) {
                    //上传
                    path = UUID.randomUUID().toString().replaceAll("-", "");
                    //POST参数集合
                    Map<String, String> params = new HashMap<>();
                    String path1 = mResItemAll.get(i).getmPath();
                    // The extension is kept only when the last dot falls after the last slash:
                    // "/a/b/c.jpg" gives ".jpg", while "/a/b.d/c" gives "" because the dot belongs
                    // to a folder name.
                    String lastMin = path1.lastIndexOf(".") > path1.lastIndexOf("/") ? path1.substring(path1.lastIndexOf(".")) : "";
                    // The compressed copy is written to workDir and named by the current
                    // milliseconds plus the source extension.
                    String outFile = workDir + File.separator + String.valueOf(System.currentTimeMillis()) + lastMin;
                    File file = new File(outFile);
                    // Type 1 is handled as a picture and type 2 as a video; any other type skips
                    // compression and is sent with empty form parameters.
                    int type = mResItemAll.get(i).getmType();
                    if (type == 1) {
                        //压缩照片
                        String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.picture));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        // A null bitmap means the source could not be read, so the user is told
                        // and the loop stops.
                        Bitmap bitmap = AppUtil.compressImage(path1);
                        if (bitmap == null) {
                            bSuccess = false;
                            AppUtil.toastText(BaseMainActivity.this, getString(R.string.open_file_failed), true, 0L);
                            break;
                        }
                        boolean isSuccess = AppUtil.saveImageToSDCard(BaseMainActivity.this, bitmap, outFile);
                        System.out.println("" + "压缩结果：" + isSuccess);
                        if (!isSuccess) {
                            bSuccess = false;
                            break;
                        }
                        //上传图片
                        msg = String.format(getString(R.string.uploadding_file), i + 1, getString(R.string.picture));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        // Pictures are always sent with a .png name, whatever extension the source
                        // file had.
                        params.put("filename", path + ".png");
                        Log.e("path", path);
                        params.put("action", "upload");
                    } else if (type == 2) {
                        //压缩视频
                        String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.video));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        VideoCompress videoCompress = new VideoCompress(BaseMainActivity.this);
                        // The compressor writes its output to outFile; a false result stops the
                        // loop.
                        boolean isSuccess = videoCompress.execCompressedVideoCommand(path1, outFile);
                        System.out.println("" + "压缩结果：" + isSuccess);
                        if (!isSuccess) {
                            bSuccess = false;
                            break;
                        }
                        //上传视频
                        msg = String.format(getString(R.string.uploadding_file), i + 1, getString(R.string.video));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        params.put("filename", path + ".mp4");
                        Log.e("path", path);
                        params.put("action", "upload");
                    }
                    // For types other than 1 or 2 nothing writes outFile, so this existence check
                    // decides what happens to them.
                    if (!file.exists()) {
                        bSuccess = false;
                        Toast.makeText(BaseMainActivity.this, "文件不存在！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The anonymous callback needs an effectively final copy of the type.
                        final int finalType = type;
                        try {
                            // Posts the form parameters and the compressed file, under the field
                            // "uploadedfile", to JsonCmd.mServAddrUpload; the handler either
                            // records the returned URL or clears bSuccess.
                            HttpTransfer.uploadForm(params, file, "uploadedfile", file.getName(), url, new HttpTransfer.HttpHandler() {
                                @Override
                                public void setSize(int size) {
                                }

                                @Override
                                public void onSuccess(String rspString) {
                                    Log.e("Base-imageurl=result", rspString);
                                    try {
                                        JSONObject jsonObject = new JSONObject(rspString);
                                        String imageId = jsonObject.optString("url");
                                        String utf;
                                        if (URLUtil.isNetworkUrl(imageId)) {
                                            utf = AppUtil.urlEncodeUTF8(imageId);
                                        } else {
                                            utf = AppUtil.urlEncodeUTF8("http://" + imageId);
                                        }
                                        if (finalType == 1) {
                                            pictruesUrl.add(utf);
                                        } else if (finalType == 2) {
                                            videoUrl.add(utf);
                                        }

                                    } catch (JSONException e) {
                                        bSuccess = false;
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    bSuccess = false;
                                }
                            });
                        } catch (IOException e) {
                            bSuccess = false;
                            e.printStackTrace();
                        }
                        // When getBendi() is true the compressed copy is deleted after the upload
                        // attempt; the source file at path1 is never touched.
                        if (mResItemAll.get(i).getBendi()) {
                            file.delete();
                        }
                    }
                }
                // 有文件没有传上去时不交给回调（回调会当作全部成功提交），告诉用户重试
                boolean bAllUploaded = bSuccess;
                // bSuccess is cleared once it has been captured; startUploads sets it back to true
                // on its next run.
                bSuccess = false;
                CommonDialog.hideProgressDialog();
                if (!bAllUploaded) {
                    AppUtil.toastText(BaseMainActivity.this, getString(R.string.upload_failed), true, 0L);
                    return;
                }
                // The callback depends on this order: pictures first, then videos.
                object.add(pictruesUrl);
                object.add(videoUrl);
                // The callback runs on this worker thread, so any receiver that touches views must
                // switch to the UI thread itself.
                urlPictrueVideo.urlpictruevideo(object);
            }
        }.start();
    }

    //数据处理
    private final int UPDATE_PROGRESS = 0x3F8;
    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the activity, which is the main thread, and progress updates therefore run on the UI thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_PROGRESS:
                    String info = (String) msg.obj;
                    // Hiding before showing replaces the dialog each time, so only the latest
                    // step's text is visible.
                    CommonDialog.hideProgressDialog();
                    setProgressDialogText(info);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }

    });

    private void setProgressDialogText(String text) {
        CommonDialog.showProgressDialog(this, text);
    }

    //PopwindowDate选择日期，
    /*
     * 返回查询事件形式：
     * 2015-06-28
     * */
    private PopBirthHelper popBirthHelper;
    private String ymd = null;

    /**
     * Shows the picker anchored to view; chooseDate receives only dates that are not after today,
     * and a future date shows a popup and delivers nothing.
     */
    protected void chooseDate(View view, final ChooseDate chooseDate) {

        popBirthHelper = new PopBirthHelper(BaseMainActivity.this);
        popBirthHelper.show(view);
        popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String year, String month, String day) {
                // Calendar.MONTH counts from zero, so one is added to compare it with the picker's
                // month.
                Calendar c = Calendar.getInstance();
                int yeary = c.get(Calendar.YEAR);
                int monthy = c.get(Calendar.MONTH) + 1;
                int dayy = c.get(Calendar.DAY_OF_MONTH);
                // Integer.parseInt throws NumberFormatException if the picker hands over
                // non-numeric text.
                int yearal = Integer.parseInt(year);
                int monthal = Integer.parseInt(month);
                int dayal = Integer.parseInt(day);
                // Year, then month, then day are compared in turn: with the same year and month as
                // today, a day one greater than today is rejected.
                if (yearal > yeary) {
                    getTostShow(BaseMainActivity.this, "不能超过当前日期!");
                } else if (yearal == yeary && monthal > monthy) {
                    getTostShow(BaseMainActivity.this, "不能超过当前日期!");
                } else if (yearal == yeary && monthal == monthy && dayal > dayy) {
                    getTostShow(BaseMainActivity.this, "不能超过当前日期!");
                } else {
                    String monthxiu;
                    // Values above 9 are kept as given and smaller values are re-padded from their
                    // parsed number, so "6" and "06" both become "06" while "12" stays "12".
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
                    ymd = year + "-" + monthxiu + "-" + dayxiu;
                    chooseDate.chooseDate(ymd);
                }
            }
        });

    }

    /**
     * Builds a popup with only a confirm button, which dismisses it.
     */
    private void getTostShow(Context context, String text) {
        final PopupWindowAllTrue popupWindow = new PopupWindowAllTrue(context);
        popupWindow.setNegativeButtonVisibility(View.GONE);
        popupWindow.setMessage(text);
        popupWindow.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {

            @Override
            public void onClick() {

                popupWindow.dismiss();
            }
        });
        // findViewById searches the current window, so the calling screen's layout must contain
        // ll_bind_activity to anchor the popup.
        popupWindow.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
