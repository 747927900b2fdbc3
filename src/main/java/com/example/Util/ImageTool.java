/*
 * Loads images in four ways: into an ImageView through Picasso, with or without the memory cache;
 * as a bitmap downloaded synchronously over HTTP; and as a file path resolved from a file or
 * content Uri. Both Picasso methods first check the url with isEmpty and show the placeholder
 * directly for blank or "null" addresses.
 */
package com.example.Util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载工具类
 */
public class ImageTool {

    private static final String TAG = "ImageTool";

    /**
     * 用 Picasso 加载网络图片，地址为空或加载失败时显示占位图
     */
    public static void getPicassoPicture(Context context, String url, ImageView imageView, int placeholderRes) {
        if (isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        // The same resource is used while loading and on error, so a failed load looks like an
        // empty image.
        Picasso.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /**
     * 同上，但不走内存缓存，每次重新加载（同一地址的图片可能已更换）
     */
    public static void getNewPicassoPicture(Context context, String url, ImageView imageView, int placeholderRes) {
        if (isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        Picasso.with(context)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /**
     * 同步下载一张网络图片，需在子线程调用；失败返回 null
     */
    public static Bitmap getInternetPicture(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get up to 10 seconds, so a failing call can block for
            // about 20 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, including redirects to another protocol, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // Returns null if the body is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "getInternetPicture: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 由图片的 Uri（content:// 或 file://）得到文件的绝对路径，得不到时返回 null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returns the path part of the file Uri.
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no DATA column; the catch
                    // below turns that into null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                Log.e(TAG, "getImageAbsolutePath: " + uri, e);
            } finally {
                if (cursor != null) {
                    // Runs on every path, including the early return above.
                    cursor.close();
                }
            }
        }
        // Other schemes and empty or failed queries all end here.
        return null;
    }

    //服务器返回的空地址是 "" 或 "null"
    private static boolean isEmpty(String url) {
        // Trimmed first, so " null " and blank strings also count as empty.
        return url == null || url.trim().length() == 0 || url.trim().equals("null");
    }
}
