/*
 * Base fragment whose subclasses build their view in initViews and load data in initDatas.
 * onCreate captures the host activity, onCreateView calls initViews and then creates a timestamped
 * cache directory, and onActivityCreated calls initDatas. startUploads compresses each picture or
 * video into that directory on a worker thread, posts progress text to a Handler that re-shows the
 * progress dialog, uploads each file and calls the UrlPictrueVideo callback with the picture and
 * video URL lists only when every item succeeded.
 */
package valrenia.preventloseld;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.utils.UrlPictrueVideo;
import valrenia.preventloseld.utils.VideoCompress;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMainFragment extends Fragment {
    /**
     * Captured in onCreate and used as the Context for toasts, compression and the progress
     * dialog, so startUploads must not run before onCreate.
     */
    public Activity mActivity;
    private String workDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The subclass's view is created before the cache directory, but both happen before the
        // view is returned.
        View view = initViews();
        // init working directory
        initWorkDir();
        return view;
    }

    /**
     * Subclasses return the root view shown by this fragment; onCreateView returns it unchanged.
     */
    public abstract View initViews();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDatas runs after the host activity finishes creating, so data loading can rely on
        // the view already existing.
        initDatas();
    }

    public void initDatas() {

    }

    private boolean initWorkDir() {
        // Builds the external storage root, then the app name, then cache/, then the current
        // milliseconds, so every view creation gets a new directory name.
        this.workDir = Environment.getExternalStorageDirectory().toString() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "cache/"
                + String.valueOf(System.currentTimeMillis());
        return AppUtil.createDir(this.workDir);
    }

    private List<String> pictruesUrl = new ArrayList<>();
    private List<String> videoUrl = new ArrayList<>();
    private List<Resource> mResItemAll = new ArrayList<>();
    /**
     * Loop guard for the upload thread; a compression, file or HTTP failure clears it and the
     * remaining items are skipped.
     */
    private boolean bSuccess = true;
    private UrlPictrueVideo urlPictrueVideo;

    public void startUploads(List<Resource> mResItem, UrlPictrueVideo urlPictrueVideos) {
        // Passed to the callback as two entries: picture URLs, then video URLs.
        final List<List> object = new ArrayList<>();
        object.clear();
        pictruesUrl.clear();
        videoUrl.clear();
        mResItemAll.clear();
        bSuccess = true;
        urlPictrueVideo = urlPictrueVideos;
        // The worker reads the caller's list itself rather than a copy.
        mResItemAll = mResItem;
        new Thread() {
            @Override
            public void run() {
                // Prepares a Looper so Looper-bound objects such as Toast can be constructed on
                // this worker thread.
                Looper.prepare();
                //上传的
                String path;
                String url = JsonCmd.mServAddrUpload;
                // getString in this loop goes through the fragment's resources, so the fragment
                // must stay attached while the thread runs.
                for (int i = 0; i < mResItemAll.size() && bSuccess; ++i) {
                    //上传
                    path = UUID.randomUUID().toString().replaceAll("-", "");
                    //POST参数集合
                    Map<String, String> params = new HashMap<>();
                    String path1 = mResItemAll.get(i).getmPath();
                    // "/a/b/c.mp4" gives ".mp4"; when the last dot sits before the last slash, as
                    // in "/a.b/c", the extension is empty.
                    String lastMin = path1.lastIndexOf(".") > path1.lastIndexOf("/") ? path1.substring(path1.lastIndexOf(".")) : "";
                    String outFile = workDir + File.separator + String.valueOf(System.currentTimeMillis()) + lastMin;
                    File file = new File(outFile);
                    int type = mResItemAll.get(i).getmType();
                    if (type == 1) {
                        //压缩照片
                        String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.picture));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        // A null result means the picture could not be opened; the user is told
                        // and the loop ends.
                        Bitmap bitmap = AppUtil.compressImage(path1);
                        if (bitmap == null) {
                            bSuccess = false;
                            AppUtil.toastText(mActivity, getString(R.string.open_file_failed), true, 0L);
                            break;
                        }
                        boolean isSuccess = AppUtil.saveImageToSDCard(mActivity, bitmap, outFile);
                        System.out.println("" + "压缩结果：" + isSuccess);
                        if (!isSuccess) {
                            bSuccess = false;
                            break;
                        }
                        //上传图片
                        msg = String.format(getString(R.string.uploadding_file), i + 1, getString(R.string.picture));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        params.put("filename", path + ".png");
                        Log.e("path", path);
                        params.put("action", "upload");
                    } else if (type == 2) {
                        //压缩视频
                        String msg = String.format(getString(R.string.compressing_file), i + 1, getString(R.string.video));
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                        VideoCompress videoCompress = new VideoCompress(mActivity);
                        // The compressed video is written to outFile; a false result ends the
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
                    // Types other than 1 or 2 write nothing to outFile, so this check alone
                    // decides whether they are uploaded.
                    if (!file.exists()) {
                        bSuccess = false;
                        Toast.makeText(mActivity, "文件不存在！", Toast.LENGTH_SHORT).show();
                    } else {
                        final int finalType = type;
                        try {
                            // The upload result is reported through the handler: on success the
                            // returned URL is stored, and on error bSuccess is cleared.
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
                        // When getBendi() is true the compressed copy is removed; the source file
                        // is left alone.
                        if (mResItemAll.get(i).getBendi()) {
                            file.delete();
                        }
                    }
                }
                // 有文件没有传上去时不交给回调（回调会当作全部成功提交），告诉用户重试
                boolean bAllUploaded = bSuccess;
                bSuccess = false;
                CommonDialog.hideProgressDialog();
                if (!bAllUploaded) {
                    AppUtil.toastText(mActivity, getString(R.string.upload_failed), true, 0L);
                    return;
                }
                object.add(pictruesUrl);
                object.add(videoUrl);
                // Called on the worker thread, so receivers that update views must switch to the
                // UI thread.
                urlPictrueVideo.urlpictruevideo(object);
            }
        }.start();
    }

    //数据处理
    private final int UPDATE_PROGRESS = 0x3F8;
    /**
     * Without an explicit Looper, this Handler binds to the Looper of the thread that constructs
     * the fragment.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_PROGRESS:
                    String info = (String) msg.obj;
                    // The dialog is hidden and shown again with the new text so that each step
                    // replaces the previous message.
                    CommonDialog.hideProgressDialog();
                    setProgressDialogText(info);
                    break;
            }
            return false;
        }

    });

    private void setProgressDialogText(String text) {
        // Uses the host activity captured in onCreate as the dialog's Context.
        CommonDialog.showProgressDialog(mActivity, text);
    }

}
