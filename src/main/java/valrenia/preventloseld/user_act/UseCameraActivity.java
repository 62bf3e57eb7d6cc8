/*
 * Builds the target file from the launching Intent in onCreate, hands it to the camera, and in
 * onActivityResult passes the outcome straight back to its own caller.
 */
package valrenia.preventloseld.user_act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照：用系统相机把照片拍到调用方指定的文件 uri/name+SUFFIX_IMAGE，
 * 返回时带上 image_path（取消时不留下文件）
 */
public class UseCameraActivity extends Activity {
    private static final int TAKE_PICTURE = 1;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The uri extra is used as the directory and name plus SUFFIX_IMAGE as the file name, so
        // callers must supply all three extras.
        mFile = new File(intent.getStringExtra("uri"),
                intent.getStringExtra("name") + intent.getStringExtra("SUFFIX_IMAGE"));
        if (savedInstanceState == null) {
            mFile.getParentFile().mkdirs();
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            startActivityForResult(camera, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            mFile.delete();
        }
        // Any result code other than OK is reported as RESULT_CANCELED, and image_path is sent in
        // both cases.
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("image_path", mFile.getPath()));
        finish();
    }
}
