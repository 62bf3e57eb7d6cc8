/*
 * Runs the feedback screen, where the user types a message, attaches up to a few pictures, and
 * submits both to the server. Attached items are held as Resource tiles in mResItems, always
 * ending with an "add" placeholder tile. Picking a gallery image or taking a photo fills
 * mCurResource in onActivityResult. onResume then turns it into a tile through setPreviewPicture.
 * On submit, a worker thread compresses each attached file into a per-launch work directory and
 * uploads it, collecting the returned URLs. Only when every upload succeeded does onSubmit send
 * the text, phone and URLs, and feedbackHandler reacts to the server's reply.
 */
package valrenia.preventloseld.user_act;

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
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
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
import valrenia.preventloseld.adapter.ImageShowAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.userbean.SetFeedbackBean;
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
 * @des 用户反馈页面
 */

public class FeedbackActivity extends Activity implements View.OnClickListener {

        private EditText feed_back_et;
        private MyGridView feed_back_image_gv;
        /**
         * URLs returned by the upload server for picture items; startUpload refills it and
         * onSubmit sends it.
         */
        private List<String> pictrues;
        private String strPhone;
        /**
         * Request code for UseCameraActivity; onActivityResult matches on it to read the photo
         * saved at uriSavePath.
         */
        public static final int CAMERA_WITH_DATA = 1001;
        /**
         * File URI where a photo taken through UseCameraActivity is expected to appear; set just
         * before launching the camera and checked in onActivityResult.
         */
        private Uri uriSavePath;
        private final String SUFFIX_IMAGE = ".png";
        /**
         * Per-launch directory, ending in a timestamp, that holds camera photos and compressed
         * upload copies; built by initWorkDir and removed in onDestroy.
         */
        private String workDir;
        private ImageShowAdapter imageShowAdapter;
        private SelectResPopupWindow mSelectPopupWindow;
        /**
         * Tiles shown in the grid. The last entry is always the "add" placeholder: showImage
         * appends it last, setPreviewPicture inserts new items at index 0, and the long-click
         * guard never lets it be removed.
         */
        private List<Resource> mResItems;
        /**
         * The resource being picked or photographed. It is created when a source is chosen, filled
         * in onActivityResult, added as a tile in onResume, then cleared.
         */
        private  Resource mCurResource;
        private String phone ;
        private List<String> picture ;
        private List<String> pictures ;
        /**
         * Request code for the gallery picker, matched in onActivityResult.
         */
        private final int IMAGE_OPEN = 1011;
        private int mLayoutViewNum = 2;
        /**
         * Message code the upload thread posts to mHandler to change the progress dialog text.
         */
        private final int UPDATE_PROGRESS = 1016;
        /**
         * Receives the server reply to the feedback submission sent by onSubmit. It is created on
         * the main thread during construction, so its callback runs on the UI thread.
         */
        Handler feedbackHandler= new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                        // Hidden first, whatever the result, so the loading dialog opened by
                        // onSubmit never stays on screen.
                        CommonDialog.hideProgressDialog();
                        switch (msg.what){
                                // The transport succeeded; msg.obj carries the parsed ResAllBean,
                                // and its error code decides between success and a generic error.
                                case JsonCmd.RESP_OK:
                                        ResAllBean res = (ResAllBean) msg.obj;
                                                // Error code 0 means the feedback was accepted: a
                                                // toast is shown and the screen closes. Any other
                                                // code shows the network-error popup and leaves the
                                                // text in place so the user can retry.
                                                switch (res.getErrorCode()){
                                                        case 0:
                                                                AppUtil.toastText(FeedbackActivity.this,"提交成功",true,0);
                                                                finish();
                                                                break;
                                                        default:
                                                               getTostShow(FeedbackActivity.this,getResources().getString(R.string.network_error));
                                                                break;
                                                }
                                        break;
                                // The request itself failed; msg.obj is expected to be a
                                // ready-to-show error string.
                                case JsonCmd.RESP_ERR:
                                      getTostShow(FeedbackActivity.this, (String) msg.obj);
                                            break;
                        }
                        // Returning false lets Handler.handleMessage run as well; the message
                        // counts as handled either way.
                        return false;
                }
        });

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.feedback_act);
                // initView must run before anything touches the grid, because it installs the
                // adapter and the placeholder tile.
                initView();
                // initWorkDir sets workDir, which the camera launch and the upload thread both
                // need.
                initWorkDir();
                // geSetPession asks for storage and camera access up front; both result callbacks
                // are empty, so the screen goes on whether or not they are granted.
                geSetPession();
        }

        /**
         * Requests storage read/write, wake lock and camera permissions through the Acp library in
         * a single prompt.
         */
        private void geSetPession() {
                Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .build(), new AcpListener() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied( List<String> permissions) {
                        }
                });

        }

        private void initView() {
                // The phone number comes from a value stored on the application object under
                // "PhoneNumber" and is sent with the feedback in onSubmit.
                strPhone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");
                findViewById(R.id.btn_allview_back).setOnClickListener(this);
                ((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.feedback_title);
                findViewById(R.id.btn_feed_back).setOnClickListener(this);
                feed_back_et = (EditText) findViewById(R.id.feed_back_et);
                feed_back_image_gv = (MyGridView) findViewById(R.id.feed_back_image_gv);
                initGridView();
                // An empty list makes showImage build a grid holding only the "add" placeholder
                // tile.
                showImage(new ArrayList<String>());
        }

        @Override
        public void onClick(View v) {
                // The submit button needs a non-empty message; the back button closes the screen.
                switch (v.getId()){
                        case R.id.btn_feed_back:
                                // Only the empty string is rejected, so a message of spaces alone
                                // still goes to startUpload.
                                if (feed_back_et.getText().toString().equals("")) {
                                        AppUtil.toastText(this,"请填写您的宝贵意见",true,0);
                                }else {
                                    startUpload();
                                }
                                break;
                        case R.id.btn_allview_back:
                                // The keyboard is hidden before finishing so it does not stay open
                                // over the previous screen.
                                InputTools.HideKeyboard(v);
                                finish();
                                break;
                }
        }
        /**
         * Shows a message in a popup with a single confirm button that just dismisses it; used for
         * server and network errors.
         */
        private void getTostShow(Context context,String text) {
                final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
                popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                popupWindowAllTrue.setMessage(text);
                popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                        @Override
                        public void onClick() {
                                popupWindowAllTrue.dismiss();
                        }
                });
                // The popup is anchored at the bottom centre of the root layout view
                // ll_bind_activity; the select-source popup in the grid listener is anchored the
                // same way.
                popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                        , 0, 0);
        }

        /**
         * 显示图片
         */
        private void showImage(List<String> pictrue) {
                // Rebuilds the tile list from scratch. For N URLs it makes N+1 tiles, the last
                // being the placeholder. For example, two URLs give tiles 0 and 1 as pictures and
                // tile 2 as "add".
                mResItems = new ArrayList<>();
                mResItems.clear();
                // Index pictrue.size() is the extra iteration that produces the placeholder: empty
                // path, not local, picture count 0.
                if (pictrue.size()!=0){
                        for (int i=0;i<pictrue.size()+1;i++){
                                Resource resource = new Resource();
                                if (i==pictrue.size()){
                                        resource.setmType(1);
                                        resource.setBendi(false);
                                        resource.setmPath("");
                                        resource.setPicturenu(0);
                                        resource.setmThumbnailPath("");
                                }else {
                                        resource.setmType(1);
                                        resource.setBendi(true);
                                        resource.setPicturenu(1);
                                        String url =  pictrue.get(i);
                                        if (URLUtil.isNetworkUrl(url)) {
                                                url = AppUtil.urlEncodeUTF8(url);
                                        } else {
                                                url = AppUtil.urlEncodeUTF8("http://" + url);
                                        }
                                        // The local cache file name is the MD5 of the encoded URL
                                        // plus ".png", placed under JdcodeApp.localPath. The same
                                        // URL therefore always maps to the same cache file.
                                        String fileName = MD5EncryptString
                                                .MD5Encrypt(url) + SUFFIX_IMAGE;
                                        resource.setmPath(JdcodeApp.localPath+"/"+fileName);
                                        resource.setmThumbnailPath(url);
                                }
                                mResItems.add(resource);
                        }
                } else if (pictrue.size()==0){
                        Resource resource = new Resource();
                        resource.setmType(1);
                        resource.setBendi(false);
                        resource.setmPath("");
                        resource.setPicturenu(0);
                        resource.setmThumbnailPath("");
                        mResItems.add(resource);
                }
                // A new adapter is created on each call, so imageShowAdapter always refers to the
                // current mResItems list that delDialog and setPreviewPicture change.
                imageShowAdapter = new ImageShowAdapter(this, mResItems);
                feed_back_image_gv.setAdapter(imageShowAdapter);
        }

        /**
         * 初始化gridview的item点击事件
         *
         */
        private void initGridView() {
                // Tapping the last tile opens the source chooser; tapping any other tile opens
                // that tile's file by type and path.
                feed_back_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // The limit here is more than ten tiles. Adding is also limited by
                                // the tile-count check in resTypeItemsOnClick.
                                if (mResItems.size()>10){
                                        Toast.makeText(FeedbackActivity.this,"您添加的资源总数已达上限！",
                                                Toast.LENGTH_SHORT).show();
                                }else {
                                        // The last position is always the placeholder, as
                                        // mResItems keeps it at the end.
                                        if (position == mResItems.size() - 1) {
                                                //点击添加
                                                mSelectPopupWindow = new SelectResPopupWindow(FeedbackActivity.this, resTypeItemsOnClick);
                                                mSelectPopupWindow.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        } else {
                                                // Shows the attached file itself, based on its type
                                                // (1 picture, 2 video) and local path.
                                                HttpGetImage.openFile(FeedbackActivity.this,
                                                        mResItems.get(position).getmType(), mResItems.get(position).getmPath());
                                        }
                                }
                        }
                });
                // A long press on a real tile asks to remove it; a long press on the placeholder
                // does nothing.
                feed_back_image_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
                                if (position!=mResItems.size() - 1){
                                        delDialog(position);
                                }
                                // Returning true consumes the long press, so a normal item click
                                // does not follow it.
                                return true;
                        }
                });
        }

        /**
         * 删除当前
         *
         * @param position
         */
        protected void delDialog(final int position) {
                // With only the placeholder in the list there is nothing to remove, so no dialog
                // is shown.
                if (mResItems.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("确认移除已添加资源吗？");
                        builder.setTitle("提示");

                        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Removing by position keeps the placeholder last, because
                                        // the long-click listener never passes the last position.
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
         * 显示二级菜单，选择视频、相机、图片
         */
        private View.OnClickListener resTypeItemsOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        //隐藏弹出窗口
                        mSelectPopupWindow.dismiss();
                        // When the adapter reports more than three tiles, no source can be chosen.
                        // With the placeholder that means at most three attached resources,
                        // assuming the count matches mResItems.
                        if (imageShowAdapter.getCount() > 3) {
                                AppUtil.toastText(FeedbackActivity.this, getString(R.string.res_count_max), true, 0);
                        } else {
                                // A fresh Resource is made before each pick. onActivityResult
                                // fills it and onResume adds it, so it must be in place before the
                                // picker or camera returns.
                                mCurResource = new Resource();
                                Intent it;
                                switch (view.getId()) {
                                        case R.id.btn_open_local_pic:
                                                try {
                                                        mCurResource.setmType(1);
                                                        // Opens the system image picker; the chosen image's
                                                        // URI comes back in onActivityResult under
                                                        // IMAGE_OPEN.
                                                        it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                        startActivityForResult(it, IMAGE_OPEN);
                                                } catch (Exception ex) {
                                                        Log.e("Exception", "error : ", ex);
                                                        Toast.makeText(FeedbackActivity.this,
                                                                "选择图片权限没有打开!", Toast.LENGTH_SHORT).show();
                                                }
                                                break;
                                        case R.id.btn_photograph: {
                                                mCurResource.setmType(1);
                                                // The photo name is the current time in
                                                // milliseconds. With workDir and the suffix it gives
                                                // the path that onActivityResult later checks, e.g.
                                                // workDir/1700000000000.png.
                                                String name = String.valueOf(System.currentTimeMillis());
                                                File pictureFile = new File(new File(workDir), name + SUFFIX_IMAGE);
                                                uriSavePath = Uri.fromFile(pictureFile);
                                                if (uriSavePath == null) {
                                                        Toast.makeText(FeedbackActivity.this, R.string.generate_photo_failed,
                                                                Toast.LENGTH_SHORT).show();
                                                        return;
                                                }
                                                // UseCameraActivity gets the directory, name and
                                                // suffix as separate extras and is expected to write
                                                // the photo to that same path.
                                                it = new Intent(FeedbackActivity.this, UseCameraActivity.class);
                                                it.putExtra("uri", workDir);//路径
                                                it.putExtra("name", name);
                                                it.putExtra("SUFFIX_IMAGE", SUFFIX_IMAGE);
                                                startActivityForResult(it, CAMERA_WITH_DATA);
                                                break;
                                        }
                                        // Videos cannot be attached from this screen, although the
                                        // upload and preview code also handle type 2.
                                        case R.id.btn_local_video:
                                                AppUtil.toastText(FeedbackActivity.this, "不能添加视频", true, 0);
                                                break;
                                }
                        }
                }
        };

        /**
         * Runs before onResume when returning from the picker or camera. It only fills
         * mCurResource; onResume then turns it into a tile.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);
                switch (requestCode) {
                        // The camera result code is not checked; the photo counts only if a file
                        // now exists at uriSavePath.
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
                        // The gallery result is read only when both the intent and its data URI
                        // are present.
                        case IMAGE_OPEN:
                                if (null != intent) {
                                        Uri uri = intent.getData();
                                        if (null != uri) {
                                                // A URI with an authority is a content URI, so the
                                                // file path is read from the DATA column. One
                                                // without an authority is used directly as a file
                                                // path.
                                                String authority = uri.getAuthority();
                                                if (!TextUtils.isEmpty(authority)) {
                                                        // Only the first row of the cursor is read, because
                                                        // the picker returns a single image.
                                                        Cursor cursor = getContentResolver().query(uri,
                                                                new String[]{MediaStore.Images.ImageColumns.DATA},
                                                                null, null, null);
                                                        if (null != cursor) {
                                                                cursor.moveToFirst();
                                                                String picturePath = cursor.getString(
                                                                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                                                                if (picturePath != null) {
                                                                        Log.e("urlPath==", picturePath);
                                                                        mCurResource.setmType(1);
                                                                        mCurResource.setmPath(picturePath);
                                                                        mCurResource.setBendi(true);
                                                                }
                                                        }
                                                } else {
                                                        // The plain-path case covers URIs that point
                                                        // straight at a file.
                                                        mCurResource.setmType(1);
                                                        mCurResource.setmPath(uri.getPath());
                                                        mCurResource.setBendi(true);
                                                }
                                        }
                                }
                                break;
                }
        }

        /**
         * 初始化工作目录
         *
         * @return
         */
        private boolean initWorkDir() {
                // Builds a new directory for each launch, e.g. <external storage>/<app
                // name>/cache/1700000000000, so separate launches never share temp files. The
                // return value reports whether it was created.
                workDir = android.os.Environment.getExternalStorageDirectory().toString()
                        + File.separator + getResources().getString(R.string.app_name)
                        + File.separator + "cache/" + String.valueOf(System.currentTimeMillis());
                return AppUtil.createDir(workDir);
        }

        /**
         * 删除工作目录
         */
        private void cleanWorkDir() {
                // File.delete removes a directory only if it is empty, so this works only after
                // the temp files in it have been deleted.
                File file = new File(workDir);
                if (file.exists()) {
                        file.delete();
                }
        }

        /**
         * 显示预览图片
         */
        private void setPreviewPicture() {
                // Runs on every resume, but only does something if a pick or photo just filled
                // mCurResource.
                if (null != mCurResource) {
                        int nType = mCurResource.getmType();
                        Bitmap addbmp = null;
                        switch (nType) {
                                case 1:
                                        // Pictures are decoded through AppUtil.scanningImage,
                                        // reduced to a 200x200 thumbnail, then rotated by the
                                        // angle AppUtil.readPictureDegree returns for the file.
                                        Bitmap bitmap = AppUtil.scanningImage(mCurResource.getmPath());
                                        addbmp = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                                        int degree = AppUtil.readPictureDegree(mCurResource.getmPath());
                                        addbmp = AppUtil.rotaingImageView(degree, addbmp);
                                        break;
                                // Videos get a frame thumbnail with the player icon merged on top;
                                // if no frame can be read, addbmp stays null and nothing is added.
                                case 2:
                                        addbmp = AppUtil.getVideoThumbnail(this, mCurResource.getmPath());
                                        if (addbmp != null) {
                                                Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.player_icon);
                                                addbmp = AppUtil.mergeBitmap(addbmp, bitmapIcon);
                                        }
                                        break;
                        }
                        if (addbmp != null) {
                                // Only a resource whose preview could be built is attached. It is
                                // marked local, given the thumbnail marker "bendi" and a picture
                                // count of 1.
                                mCurResource.setBendi(true);
                                mCurResource.setmThumbnailPath("bendi");
                                mCurResource.setPicturenu(1);
                                // Inserting at index 0 keeps the placeholder as the last tile,
                                // which the click and long-click listeners depend on.
                                mResItems.add(0, mCurResource);
                                imageShowAdapter.notifyDataSetChanged();
                                // The bitmap here only confirms the file can be shown and is not
                                // handed to the adapter, so it is recycled right away.
                                if (addbmp != null && !addbmp.isRecycled()) {
                                        addbmp.recycle();
                                }
                        }
                }
        }

        @Override
        public void onResume() {
                super.onResume();
                // A resource picked or photographed in onActivityResult is added to the grid here,
                // once the activity is visible again.
                setPreviewPicture();
                // Clearing it stops a later resume, such as returning from the file viewer, from
                // adding the same resource twice.
                mCurResource = null;
        }

        @Override
        public void onDestroy() {
                // The work directory is removed when the screen is destroyed, before the
                // superclass teardown.
                cleanWorkDir();
                super.onDestroy();
        }
        /**
         * Shared between the upload thread and the upload callbacks. A failed compression or an
         * upload error clears it, which stops the loop at its next check.
         */
        private boolean bSuccess = true;
        List<Resource> mResItemAll;
        /**
         * Counts successful upload callbacks; it must equal the number of items for onSubmit to
         * run.
         */
        private int mUrlImageNum = 0;
        /**
         * Uploads each attached file in order on a worker thread, then submits the feedback. With
         * nothing attached, it submits at once.
         */
        private void startUpload() {
                pictrues = new ArrayList<>();
                mResItemAll = new ArrayList<>();
                mResItemAll.clear();
                // Works on a copy so removing the placeholder does not change the tiles shown in
                // the grid.
                mResItemAll.addAll(mResItems);
                // The last entry is always the placeholder, so removing it leaves only real
                // attachments; e.g. 3 tiles give 2 files to upload.
                mResItemAll.remove(mResItemAll.size()-1);
                mUrlImageNum = 0;
                bSuccess = true;
                // With no attachments, pictrues stays empty and the feedback is sent right away on
                // the UI thread.
                if (mResItemAll.size()==0){
                        onSubmit();
                }else {
                                new Thread() {
                                        public void run() {
                                                // Prepares a Looper for this worker thread, which
                                                // showing a Toast from this thread requires.
                                                Looper.prepare();
                                                String url = JsonCmd.mServAddrUpload;
                                                // The loop stops at the first failure because
                                                // bSuccess is part of its condition.
                                                for (int i = 0; i < mResItemAll.size() && bSuccess; i++){
                                                        // A random UUID with the dashes removed gives the
                                                        // server-side file name, e.g. "3f2a…9c" plus ".png"
                                                        // or ".mp4".
                                                        String path = UUID.randomUUID().toString().replaceAll("-", "");
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        String localPath = mResItemAll.get(i).getmPath();
                                                        // The suffix is taken only if the last dot comes
                                                        // after the last slash. "/sdcard/DCIM/a.jpg" gives
                                                        // ".jpg", while "/sdcard/my.dir/photo" gives "" so a
                                                        // dotted folder name is not used.
                                                        String suffix = localPath.lastIndexOf(".") > localPath.lastIndexOf("/") ? localPath.substring(localPath.lastIndexOf(".")) : "";
                                                        // The compressed copy is written into workDir under
                                                        // a timestamp name with the original suffix, so the
                                                        // source file is never changed.
                                                        String tempPath = workDir + File.separator + String.valueOf(System
                                                                .currentTimeMillis()) + suffix;
                                                        File uploadFile = new File(tempPath);
                                                        int type = mResItemAll.get(i).getmType();
                                                        if (type == 1) {
                                                                String msg = String.format(getString(R.string.compressing_file),
                                                                        i + 1, getString(R.string.picture));
                                                                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                                                                Bitmap bitmap = AppUtil.compressImage(localPath);
                                                                // If the image cannot be decoded, the loop is left
                                                                // without clearing bSuccess. mUrlImageNum then stays
                                                                // below the item count, and the end check reports
                                                                // upload failure.
                                                                if (null == bitmap) {
                                                                        AppUtil.toastText(FeedbackActivity.this,
                                                                                getString(R.string.open_file_failed), true, 0);
                                                                        break;
                                                                }
                                                                // The compressed bitmap is written to tempPath; if
                                                                // that fails, the loop stops and the upload is
                                                                // reported as failed.
                                                                boolean flag = AppUtil.saveImageToSDCard(FeedbackActivity.this,
                                                                        bitmap, tempPath);
                                                                System.out.println("压缩结果：" + flag);
                                                                if (!flag) {
                                                                        bSuccess = false;
                                                                        break;
                                                                }
                                                                msg = String.format(
                                                                        getString(R.string.uploadding_file), i + 1,
                                                                        getString(R.string.picture));
                                                                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                                                                // Picture uploads are always named with ".png",
                                                                // whatever the original suffix.
                                                                params.put("filename", path + ".png");
                                                                Log.e("path",path);
                                                                params.put("action", "upload");
                                                        } else if (type == 2) {
                                                                String msg = String.format(
                                                                        getString(R.string.compressing_file), i + 1,
                                                                        getString(R.string.video));
                                                                VideoCompress videoCompress = new VideoCompress(
                                                                        FeedbackActivity.this);
                                                                 // The "compressing" message for video is posted only
                                                                 // after compression has finished.
                                                                 boolean flag = videoCompress
                                                                        .execCompressedVideoCommand(localPath, tempPath);
                                                                System.out.println("压缩结果：" + flag);
                                                                if (!flag) {
                                                                        bSuccess = false;
                                                                        break;
                                                                }
                                                                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, msg));
                                                                params.put("filename", path + ".mp4");
                                                                params.put("action", "upload");
                                                                Log.e("path",path);
                                                        }
                                                        // If the compressed copy was not written, the item
                                                        // is skipped. No callback fires, so the count falls
                                                        // short and the end check reports failure.
                                                        if (!uploadFile.exists()) {
                                                                Toast.makeText(FeedbackActivity.this, "文件不存在！",
                                                                        Toast.LENGTH_SHORT).show();
                                                        } else {
                                                                try {
                                                                        // The file is sent as a form field named
                                                                        // "uploadedfile", with the filename and action
                                                                        // parameters, to JsonCmd.mServAddrUpload.
                                                                        HttpTransfer.uploadForm(params, uploadFile, "uploadedfile",
                                                                                uploadFile.getName(), url, new HttpTransfer.HttpHandler() {

                                                                                        @Override
                                                                                        public void setSize(int size) {
                                                                                        }

                                                                                        @Override
                                                                                        public void onSuccess(String result) {
                                                                                                Log.e("imageurl=result", result);
                                                                                                // Counted before the JSON is parsed, so a reply
                                                                                                // without a valid URL still counts as a successful
                                                                                                // upload.
                                                                                                ++mUrlImageNum;
                                                                                                try {
                                                                                                        String url = new JSONObject(result)
                                                                                                                .optString("url");
                                                                                                        if (URLUtil.isNetworkUrl(url)) {
                                                                                                                url = AppUtil.urlEncodeUTF8(url);
                                                                                                        } else {
                                                                                                                url = AppUtil.urlEncodeUTF8("http://" + url);
                                                                                                        }
                                                                                                        // Only picture URLs are sent with the feedback;
                                                                                                        // video uploads are counted but not added to
                                                                                                        // pictrues.
                                                                                                        if (type == 1) {
                                                                                                                pictrues.add(url);
                                                                                                        }
                                                                                                } catch (JSONException e) {
                                                                                                        e.printStackTrace();
                                                                                                }
                                                                                        }

                                                                                        @Override
                                                                                        public void onError() {
                                                                                                // Stops the loop before the next item and keeps the
                                                                                                // success count below the item count.
                                                                                                bSuccess = false;
                                                                                        }
                                                                                });
                                                                } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                }
                                                                // 删除临时文件
                                                                if (mResItemAll.get(i).getBendi()) {
                                                                        // Every tile added through setPreviewPicture is
                                                                        // marked local, so its temporary compressed copy is
                                                                        // deleted after the upload.
                                                                        uploadFile.delete();
                                                                }
                                                        }
                                                }
                                                // The feedback is submitted only if the number of
                                                // successes recorded equals the number of
                                                // attachments; any shortfall shows the failure
                                                // toast.
                                                if (mUrlImageNum == mResItemAll.size()) {
                                                        onSubmit();
                                                } else {
                                                        // On failure the progress dialog is closed here,
                                                        // since no server reply will arrive for
                                                        // feedbackHandler to close it.
                                                        CommonDialog.hideProgressDialog();
                                                        AppUtil.toastText(FeedbackActivity.this, getString(R.string.upload_failed), true, 0);
                                                }
                                        }
                                }.start();

                }

        }

        /**
         * Created on the main thread, so progress messages posted from the upload thread are
         * handled on the UI thread.
         */
        Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                                case UPDATE_PROGRESS:
                                        String text = (String) msg.obj;
                                        // The current progress dialog is closed and a new one
                                        // opened with the new text, one for each stage of each
                                        // file.
                                        CommonDialog.hideProgressDialog();
                                        setProgressDialogText(text);
                                        break;
                        }
                        return false;
                }
        });
        /**
         * Opens the shared progress dialog with the given text; mHandler calls it after closing
         * the previous dialog.
         */
        private void setProgressDialogText(String text) {
                CommonDialog.showProgressDialog(FeedbackActivity.this, text);
        }

        /**
         * Sends the feedback: text, phone number and the uploaded picture URLs (empty if nothing
         * was attached). The reply goes to feedbackHandler.
         */
        private void onSubmit() {
                SetFeedbackBean setFeedbackBean = new SetFeedbackBean();
                // strPhone was read from the application object in initView and may be null if
                // that value was never stored.
                setFeedbackBean.setPhone(strPhone);
                setFeedbackBean.setText(feed_back_et.getText().toString());
                setFeedbackBean.setPictures(pictrues);
                // The whole bean is serialised and Base64-encoded through CommonBase64 into the
                // request body string.
                String jsonStr = CommonBase64.getBase64String(setFeedbackBean);
                CommonDialog.showProgressDialog(FeedbackActivity.this,getResources().getString(R.string.loading));
                // The request is sent through JsonCmd.cmdDelPerson with feedbackHandler, which
                // closes the loading dialog and handles the result.
                JsonCmd.cmdDelPerson(this, feedbackHandler, jsonStr);
        }
}
