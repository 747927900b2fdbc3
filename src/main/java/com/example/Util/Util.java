/*
 * Two static helpers: one encodes a Bitmap as PNG bytes and can recycle it afterwards, the other
 * produces a random decimal string from one shared Random.
 */
package com.example.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * 小工具方法
 */
public class Util {

    private static final Random random = new Random();

    /**
     * Bitmap 转字节数组（微信分享的缩略图）
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written the pixels out. A caller passing true
        // must not use bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 拼进文件名里的随机数，避免同一毫秒内重名
     */
    public static String m() {
        // The range is 0 to 9999 with no zero padding, so the string has one to four digits; for
        // example, 7 gives "7".
        return String.valueOf(random.nextInt(10000));
    }
}
