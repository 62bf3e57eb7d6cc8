package valrenia.preventloseld.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video compressor: no served library compresses video on the JVM, so this
 * copies the input file to the output file unchanged (every screen refuses videos anyway).
 */
public class VideoCompress {

    public VideoCompress(Context context) {
    }

    /** 同步执行：把 in 写到 out，out 存在时返回 true */
    public boolean execCompressedVideoCommand(String in, String out) {
        // Copies the bytes unchanged and synchronously. Any IOException returns false; otherwise
        // it returns true when the output file exists. Run it off the main thread for large files.
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return new File(out).exists();
    }
}
