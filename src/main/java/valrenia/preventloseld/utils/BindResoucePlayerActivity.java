/*
 * Shows a single resource passed in by Intent: video or audio in a VideoView, text in a read-only
 * EditText, or an image handed to an external viewer. onCreate reads the code, type and url extras
 * and turns backslashes in the path into forward slashes. It then runs findViews, init and
 * doAction in that order, because init wires listeners onto the views that findViews looks up and
 * doAction starts playback on them. Message codes for download results and progress are handled in
 * mHandler, which also shows and dismisses the ProgressDialog held in a static field. Playback
 * completion, playback errors, the dialog's cancel button and several failure messages all end by
 * finishing the activity.
 */
package valrenia.preventloseld.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.AppUtil;

public class BindResoucePlayerActivity extends Activity {

    /** 开始处理 ProgressDialog */
    public static final int START_PROGRESS = 1002;
    /** 结束处理 ProgressDialog */
    public static final int STOP_PROGRESS = 1003;


    /** 资源的类型 */
    private int resType = 0;
    /** 本地共享文件的路径 */
    private String url = null;
    /** 播放的进度：默认从第一个开始播放 0 */
    private int curPosition=0;
    /** 本地文档的路径：可能是本地文件 或 网络文件 */
    private String mLocalPath = null;
    /** 本地文档的存放目录 */
    private String mDir = null;
    /** 特权码 */
    private String code;

    /**
     * Raw url extra as received, before backslash replacement; play falls back to it when no file
     * exists at mLocalPath, and init finishes the activity when it is null.
     */
    private String remoteUrl;

    /** 视频播放 VideoView */
    private VideoView mVideoView;
    /** 文本播放 EditText */
    private EditText mTextView;

    /**
     * Static, so the reference is shared by every instance; each dismissal path sets it back to
     * null, and that null is how showProgressDialog knows to build a fresh dialog.
     */
    private static ProgressDialog progressDialogDownload = null;
    /**
     * Lets START_PROGRESS show the dialog only once; onDestroy resets it to true because the
     * static value would otherwise carry over to the next instance.
     */
    private static boolean isFirstPlay = true;

    /**
     * Message codes handled by mHandler alongside START_PROGRESS and STOP_PROGRESS; the values
     * only need to differ from each other and from those two.
     */
    private static final int DOWNLOAD_SUCCESS = 11;
    private static final int DOWNLOAD_FAILE = 12;
    private static final int FILE_NOT_EXIST = 13;
    private static final int DOWNLOAD_STOP = 14;

    /**
     * Keys for results carried in a message Bundle; the DOWNLOAD_SUCCESS case reads the file path
     * under FILE_PATH.
     */
    public static final String DOWNLOAD_RESULT = "downloadresult";
    public static final String FILE_PATH = "file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_code_bind_res);

        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        // type selects the branch in doAction and openFile: 1 video, 2 image, 3 audio, 4 text,
        // with 0 when the extra is absent.
        resType = intent.getIntExtra("type", 0);
        // Backslashes become forward slashes, so a\b.mp4 becomes a/b.mp4; the url extra must be
        // present here, since the null check only comes later in init.
        url = intent.getStringExtra("url").replaceAll("\\\\", "/");

        // 获取本地资源文件的存放位置
        mLocalPath = url;
        mDir = intent.getStringExtra("dir");
        // Order matters: init and doAction use the views findViews assigns, and playback started
        // by doAction relies on the listeners init installs.
        findViews();
        init();
        doAction();
    }

    /**
     * 初始化
     */
    private void findViews() {

        mVideoView = (VideoView) findViewById(R.id.bind_res_video_view);
        mTextView = (EditText) findViewById(R.id.bind_res_text_view);

    }

    private void init() {
        Intent intent = getIntent();
        // Re-reads the raw extra; a null value ends the activity before any listener is attached.
        remoteUrl = intent.getStringExtra("url");
        System.out.println("remoteUrl: "+ remoteUrl);
        if (remoteUrl == null) {
            finish();
            return;
        } else {

            mVideoView.setMediaController(new MediaController(this));

            //----添加准备的监听,开始播放---
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaplayer) {
                    // Once the media is ready, STOP_PROGRESS closes the progress dialog and
                    // playback resumes from curPosition, which starts at 0.
                    Message message = new Message();
                    message.what = BindResoucePlayerActivity.STOP_PROGRESS;
                    mHandler.sendMessage(message);
                    // 开始播放视频
                    mVideoView.seekTo(curPosition);
                    mediaplayer.start();
                    System.out.println("onPrepared");
                }
            });

            //----添加一个完播监听---
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    // 播放完毕,重置进度并关闭界面
                    curPosition=0;
                    // After a full play-through the position is reset to 0 and the screen closes
                    // instead of looping.
                    mVideoView.pause();
                    System.out.println("onCompletion");
                    BindResoucePlayerActivity.this.finish();
                }
            });

            //----添加播放错误监听-处理播放错误的逻辑----
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaplayer, int i, int j) {
                    // Any playback error shows the progress dialog, toasts the download error text
                    // and finishes; returning true marks the error handled, so the completion
                    // listener is not called for it.
                    mVideoView.pause();
                    showProgressDialog();
                    Toast toast = Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.download_file_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 10);
                    toast.show();
                    finish();
                    return true;
                }
            });
        }
    }

    Timer timer1 = new Timer();
    /**
     * When run, the task posts START_PROGRESS to mHandler instead of touching the UI from the
     * timer thread.
     */
    TimerTask task1 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = START_PROGRESS;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Created while the activity is constructed, so messages and posted runnables run on that
     * thread's looper; all dialog changes go through it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // A DOWNLOAD_SUCCESS message must carry a Bundle holding FILE_PATH; an empty path
                // skips openFile.
                case DOWNLOAD_SUCCESS:
                    System.out.println("文件下载成功");
                    BindResoucePlayerActivity.this.dismissProgressDialog();
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString(FILE_PATH);
                    if (!filePath.isEmpty()) {
                        BindResoucePlayerActivity.this.openFile(filePath);
                    }
                    break;
                // Download failure and a missing file each toast their own text and close the
                // screen; DOWNLOAD_STOP closes it without a message.
                case DOWNLOAD_FAILE:
                    System.out.println("文件下载失败");
                    Toast toast = Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.download_failed), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 10);
                    toast.show();
                    finish();
                    break;
                case FILE_NOT_EXIST:
                    toast = Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.download_file_notexist), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 10);
                    toast.show();
                    finish();
                    break;
                case DOWNLOAD_STOP:
                    finish();
                    break;

                case START_PROGRESS:
                {
                    // Cancels timer1 and task1 on the first START_PROGRESS; a cancelled Timer
                    // cannot be scheduled again.
                    if (timer1 != null) {
                        System.out.println("stopTimer");
                        timer1.cancel();
                    }

                    if (task1 != null) {
                        task1.cancel();
                    }
                    // Shows the dialog only on the first START_PROGRESS since the static flag was
                    // last reset, then pauses 1000 ms through delay.
                    if (isFirstPlay) {
                        isFirstPlay =false;
                        showProgressDialog();
                        delay(1000);
                    }
                }
                break;
                // Unlike dismissProgressDialog this dismisses at once instead of posting, since
                // handleMessage already runs on mHandler's thread.
                case STOP_PROGRESS:
                    if (progressDialogDownload != null) {
                        System.out.println("dismissProgressDialog");
                        progressDialogDownload.dismiss();
                        progressDialogDownload = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // Blocks the thread running this handler for time milliseconds; an interruption only
        // prints its stack trace.
        private void delay(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 按资源类型显示并打开资源
     */
    private void doAction() {
        // Types 1 and 3 show the VideoView and call play, and 2 and 4 go through getFile; any
        // other value changes no visibility and opens nothing. Images keep both views hidden
        // because openImage hands the file to another activity.
        switch (resType) {
            case 1:
            {   //视频
                mVideoView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                play();
                break;
            }
            case 2:
                // 图片
                mVideoView.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
                getFile();
                break;
            case 3:
                // 音频
                mTextView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                play();
                break;
            case 4:
                // 文本
                mVideoView.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                getFile();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        isFirstPlay = true;
        // Dismisses a dialog that is still showing before the activity goes away, and clears the
        // static reference.
        if (progressDialogDownload != null) {
            System.out.println("dismissProgressDialog");
            progressDialogDownload.dismiss();
            progressDialogDownload = null;
        }
        super.onDestroy();
    }

    /**
     * Opens mLocalPath only if a file exists there; otherwise a toast is shown and the activity
     * stays open with nothing loaded.
     */
    private void getFile() {
        File file = new File(mLocalPath);
        if (file.exists()) {
            System.out.println("本地文件: " + mLocalPath);
            openFile(mLocalPath);
        } else {
            AppUtil.toastText(BindResoucePlayerActivity.this, "打开文件失败!!", true, 0L);
        }
    }

    /**
     * 显示 ProgressDialog
     */
    private void showProgressDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                // Reuses a dialog already held, so repeated calls reconfigure and re-show the same
                // instance instead of stacking dialogs.
                if (progressDialogDownload == null) {
                    progressDialogDownload = new ProgressDialog(BindResoucePlayerActivity.this);
                    System.out.println("showProgressDialog");

                }
                progressDialogDownload.setMessage(getResources().getString(
                        R.string.downloanding_text));
                // The back key cannot dismiss the dialog, leaving the negative button, which calls
                // stopPlay, as the user's way out.
                progressDialogDownload.setCancelable(false);
                progressDialogDownload.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                progressDialogDownload.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                                .getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                stopPlay();
                            }
                        });
                progressDialogDownload.show();
            }
        });
    }

    /**
     * 关闭 ProgressDialog
     */
    private void dismissProgressDialog() {
        // Posted so callers on any thread hand the dismissal to mHandler's thread; clearing the
        // field lets the next showProgressDialog build a new dialog.
        mHandler.post(new Runnable() {
            public void run() {
                if (progressDialogDownload != null) {
                    System.out.println("dismissProgressDialog");
                    progressDialogDownload.dismiss();
                    progressDialogDownload = null;
                }
            }
        });
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // Pauses the VideoView if findViews has assigned it, then closes the screen.
        if (mVideoView != null) {
            mVideoView.pause();
        }
        finish();
    }

    /**
     * 播放音频、视频
     */
    private void play() {
        // 本地
        File file = new File(mLocalPath);
        // Tries the normalised local path first. If no file is there, the raw remoteUrl is played
        // directly when it is not an http or https URL, and a network URL only produces a toast.
        // Example: url extra c:\v.mp4 gives mLocalPath c:/v.mp4; if that file is missing, c:\v.mp4
        // is not a network URL, so it goes to setVideoPath.
        if (file.exists()) {
            System.out.println("本地文件: "+ mLocalPath);
            BindResoucePlayerActivity.this.dismissProgressDialog();
            System.out.println(mLocalPath + "不是网络文件！");
            mVideoView.setVideoPath(mLocalPath);
            mVideoView.start();
        } else {
            if (!URLUtil.isNetworkUrl(remoteUrl)) {
                // 非网络文件
                BindResoucePlayerActivity.this.dismissProgressDialog();
                System.out.println(remoteUrl + "不是网络文件！");
                mVideoView.setVideoPath(remoteUrl);
                mVideoView.start();
            } else {
                AppUtil.toastText(BindResoucePlayerActivity.this, "打开文件失败", true, 0L);
            }
        }
    }

    /**
     * 打开文档：图片 或 文本
     */
    private void openFile(String localFile) {
        System.out.println("local path: " + localFile);
        File f = new File(localFile);
        // Does nothing if the path no longer exists; only types 2 and 4 are handled, so a video or
        // audio type passed here is ignored.
        if (f.exists()) {
            if (resType == 2) {
                // 图片
                openImage(localFile);
            } else if (resType == 4) {
                // 文本
                StringBuffer sb = new StringBuffer();
                File file = new File(localFile);
                try {
                    // Reads line by line and appends a newline after each, so a file holding a and
                    // b with no trailing newline shows as a, b and a final newline; on an
                    // IOException the text read so far is still shown.
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTextView.setText(sb.toString());
                // A null key listener stops keyboard input, so the text cannot be edited.
                mTextView.setKeyListener(null);
            }
        }
    }

    /**
     * 打开图片
     */
    private void openImage(String path) {

        // Hands the file to an activity that views image content, through a file Uri, then
        // finishes this one so returning from the viewer does not come back here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.e("openImageBind-==", path);
        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);
        finish();
    }
}
