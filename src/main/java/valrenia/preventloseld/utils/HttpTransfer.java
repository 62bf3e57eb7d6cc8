/*
 * Sends a file plus form fields as a multipart/form-data POST, and downloads images into a local
 * cache. Results go back through HttpHandler callbacks or an Android Handler message. An upload
 * builds the part headers in memory, streams the file, then writes the closing boundary. A
 * download writes to a ".tmp" file first and renames it to the MD5 of the URL plus ".png" under
 * JdcodeApp.localPath. ImageShowAllAdapter looks up that same file name.
 */
package valrenia.preventloseld.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.MD5EncryptString;

/**
 * 文件上传（multipart/form-data）与图片下载。同步执行：回调在方法返回前、在调用线程上完成。
 */
public class HttpTransfer {

    /**
     * setSize gets the file length before any network work starts. Once the connection is open, an
     * upload ends in either onSuccess or onError.
     */
    public interface HttpHandler {
        void setSize(int size);

        void onSuccess(String result);

        void onError();
    }

    /** 上传一个文件和表单参数，成功时把服务器的回复交给 onSuccess */
    public static void uploadForm(Map<String, String> params, File file, String fileField, String fileName,
                                  String url, HttpHandler handler) throws IOException {
        // The boundary is "----" plus a UUID with its hyphens removed (32 hex characters), which
        // makes it unlikely to appear inside the file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        // Each parameter becomes its own part: a boundary line, a Content-Disposition header with
        // the name, a blank line, the value, then CRLF. The multipart format requires CRLF line
        // endings.
        for (Map.Entry<String, String> e : params.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                    .append(e.getValue()).append("\r\n");
        }
        // The file part comes last. Its header ends with the blank line, and the raw file bytes
        // follow it directly.
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fileField)
                .append("\"; filename=\"").append(fileName).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        // Reports the length as an int; a missing file reports 0.
        handler.setSize((int) file.length());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            // Connecting may take up to 20 seconds, and each read of the response up to 60
            // seconds.
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // The headers are sent as UTF-8 bytes, so non-ASCII parameter values and file names go
            // out UTF-8 encoded.
            out.write(head.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The closing delimiter is the boundary with "--" on the end. The CRLF in front of it
            // ends the file part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even another 2xx such as 201, is reported through onError
            // and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.onError();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body);
            // The reply is decoded as UTF-8 whatever charset the server declares.
            handler.onSuccess(body.toString("UTF-8"));
        } catch (IOException e) {
            handler.onError();
        } finally {
            conn.disconnect();
        }
    }

    /** 下载图片到 JdcodeApp.localPath/MD5(url).png，成功时 onSuccess(本地路径) */
    public static void downloadFormImage(String fileName, String url, HttpHandler handler) throws IOException {
        String path = download(url);
        // A null path covers a non-200 status, an I/O failure and a failed rename alike.
        if (path == null) {
            handler.onError();
        } else {
            handler.onSuccess(path);
        }
    }

    /** 同 downloadFormImage，完成后给 handler 发一条消息 */
    public static void downloadForm(String fileName, String url, Handler handler) throws IOException {
        // Only a successful download sends a message (what 0). On failure nothing is sent, so the
        // Handler gets no message at all.
        if (download(url) != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns the cache path, or null on any failure. IOException is caught here, so this method
     * never throws it.
     */
    private static String download(String url) {
        // The same URL always maps to the same file. A URL that differs only in scheme or encoding
        // maps to a different file.
        File file = new File(JdcodeApp.localPath, MD5EncryptString.MD5Encrypt(url) + ".png");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // Writing to a ".tmp" sibling first means anyone checking for the ".png" never
                // sees a half-written file.
                File tmp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    copy(conn.getInputStream(), out);
                } catch (IOException e) {
                    out.close();
                    tmp.delete();
                    throw e;
                }
                out.close();
                // A failed rename returns null rather than the temp path, so callers only ever get
                // the final ".png" path.
                return tmp.renameTo(file) ? file.getPath() : null;
            } finally {
                // Runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies until read returns -1. Neither stream is closed here; the callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
