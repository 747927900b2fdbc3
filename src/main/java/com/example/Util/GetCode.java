/*
 * Turns text into QR code or Code 128 barcode bitmaps with ZXing. Each public method encodes the
 * content into a BitMatrix of modules and passes it to toBitmap, which paints set modules black
 * and all others white. Any encoding error is logged and gives null.
 */
package com.example.Util;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码、条形码（ZXing）
 */
public class GetCode {

    /**
     * 二维码，失败返回 null
     */
    public static Bitmap createQrcode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // Without the UTF-8 hint, Chinese text would not be encoded as UTF-8 and could scan as
            // garbage.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A quiet zone of one module around the code, which is narrower than the writer's
            // default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            return toBitmap(matrix);
        } catch (Exception e) {
            Log.e("GetCode", "createQrcode: " + content, e);
            return null;
        }
    }

    /**
     * 条形码（Code 128），失败返回 null
     */
    public static Bitmap createBarcode(String content, int width, int height) {
        try {
            // No hints are used here, so the writer's default margin applies.
            BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height);
            return toBitmap(matrix);
        } catch (Exception e) {
            Log.e("GetCode", "createBarcode: " + content, e);
            return null;
        }
    }

    //黑白点阵转成 Bitmap
    private static Bitmap toBitmap(BitMatrix matrix) {
        // The bitmap takes the matrix's own size, which the writers derive from the requested
        // width and height.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: the pixel at (x, y) sits at y*width + x, and both
                // colours are fully opaque.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
