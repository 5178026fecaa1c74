/*
 * File helpers for saving a bitmap as a JPEG and deleting a directory tree.
 */
package cn.com.pelrara.securities.model.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    public static void writeBmpToFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // The stream is closed in finally, so the file handle is released even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reports only the top path. If the path is a plain file, listFiles returns null and the file
     * itself is deleted.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }
}
