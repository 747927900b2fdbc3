/*
 * Deletes files and shrinks photos before they are saved. compressFile reads only the image size
 * first, picks a power-of-two sample size that brings both sides to 1280 or less, decodes at that
 * size and writes a JPEG at quality 80.
 */
package com.example.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

    //压缩后图片的最长边
    private static final int MAX_SIDE = 1280;

    /**
     * 删除文件
     */
    public static void delFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Directories and missing paths are skipped without an error.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 把 src 图片缩小并压缩成 JPEG 存到 dest，返回 dest 文件；失败返回 null
     */
    public static File compressFile(String src, String dest) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // loaded.
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // For a 4000x3000 photo: 4000/1 and 4000/2 are over 1280, 4000/4 = 1000 fits, so sample
        // becomes 4. An unreadable file leaves the sizes at -1, so sample stays 1.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            // The file could not be decoded as an image; nothing is written to dest.
            return null;
        }
        File file = new File(dest);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // An existing file at dest is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            return file;
        } catch (Exception e) {
            Log.e("FileUtils", "compressFile: " + src, e);
            return null;
        } finally {
            // Runs after both the return and the catch; the caller gets only the file, never this
            // bitmap.
            bitmap.recycle();
        }
    }
}
