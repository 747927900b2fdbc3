/*
 * Produces an upright copy of a photo before upload. amendRotatePhoto asks readPictureDegree for
 * the EXIF rotation angle. Only when that angle is non-zero does it decode the file, rotate it by
 * that angle and write the result as a JPEG in the app cache directory. Every other outcome
 * returns the caller's original path unchanged: no rotation, a file that can't be decoded, or a
 * write error. Callers can therefore use the returned string in every case.
 */
package com.example.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照后的图片可能是横着的，按 EXIF 方向旋转成正的再上传
 */
public class PhotoBitmapUtils {

    private static final String TAG = "PhotoBitmapUtils";

    /**
     * 返回摆正后图片的路径；不需要旋转或处理失败时返回原路径
     */
    public static String amendRotatePhoto(String path, Context context) {
        // A result of 0 covers both an upright photo and EXIF that could not be read, so in those
        // cases the image is never decoded.
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap can hand back the same object when the transform leaves the pixels
        // unchanged. The identity check below keeps the bitmap that is still in use from being
        // recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        //摆正的副本存到缓存目录
        File out = new File(context.getCacheDir(), "upright_" + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "amendRotatePhoto: " + path, e);
            return path;
        } finally {
            // This runs after the return value is computed, so the rotated pixels are freed on
            // success and on failure alike. The decoded original was already freed above if it was
            // a separate object.
            rotated.recycle();
        }
    }

    //读取图片 EXIF 里的旋转角度
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal and so to 0. The mirrored orientations also reach
            // the default branch and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "readPictureDegree: " + path, e);
            return 0;
        }
    }
}
