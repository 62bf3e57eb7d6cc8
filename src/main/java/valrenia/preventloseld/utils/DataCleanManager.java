/*
 * Measures and deletes files on disk and turns a byte count into readable text. deleteFolderFile
 * and getFolderSize both walk a directory tree recursively, and getFormatSize formats the number
 * that getFolderSize returns.
 */
package valrenia.preventloseld.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与清除
 */
public class DataCleanManager {
    // 删除目录下的所有文件；deleteThisPath 为 true 时连目录本身一起删除
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        // Children are deleted first, because a directory must be empty before File.delete can
        // remove it.
        if (files != null) {
            for (File f : files) {
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // A plain file is deleted either way; a directory given with deleteThisPath false is kept
        // but emptied.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        // Null means not a readable directory, so a plain file reports its own length.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    // 格式化大小：KB、MB、GB、TB
    public static String getFormatSize(double size) {
        // Under 1024 bytes gives "0KB". For example, 1536 gives "1.50KB" and 5242880 gives
        // "5.00MB"; sizes beyond TB stay in TB.
        double value = size / 1024;
        if (value < 1) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
