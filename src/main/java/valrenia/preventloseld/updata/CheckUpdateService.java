/*
 * Downloads an APK from the URL in the "apkUrl" extra into update.apk under external storage, then
 * opens it with the system package installer. The work runs on a new thread because onStartCommand
 * is called on the main thread. The service stops itself after success and after failure alike.
 */
package valrenia.preventloseld.updata;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import valrenia.preventloseld.R;

/**
 * 下载新版本 apk（intent 附加值 "apkUrl"），完成后交给系统安装
 */
public class CheckUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String apkUrl = intent.getStringExtra("apkUrl");
        // The folder is the external storage root, then the app_name string resource, then cache,
        // then download.
        final File dir = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name) + File.separator + "cache" + File.separator + "download");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Returns false when the folders already exist. The result is ignored; a
                    // folder that could not be made shows up as an exception when the file is
                    // opened.
                    dir.mkdirs();
                    // The name is fixed, so each run overwrites the previous download.
                    File apk = new File(dir, "update.apk");
                    download(apkUrl, apk);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    Log.e("CheckUpdateService", "download failed: " + apkUrl, e);
                }
                // Reached after the catch too, so a failed download also ends the service.
                // START_NOT_STICKY keeps the system from restarting it afterwards.
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    private static void download(String apkUrl, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        // Waits up to 20 seconds to connect and up to 20 seconds for each read; the download as a
        // whole has no limit.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        // Try-with-resources closes both streams, and the finally disconnects even when the copy
        // throws.
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
