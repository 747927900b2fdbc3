package com.example.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 * style 1 带图标（iconRes），2、3 只有文字；这里统一显示文字提示。
 */
public class MyToast {

    /**
     * @param duration 0 短时间，1 长时间（Toast.LENGTH_SHORT / LENGTH_LONG）
     */
    public static void showToast(Context context, String text, int duration, int style, int iconRes) {
        // style and iconRes are not used, and duration goes to Toast as is.
        Toast.makeText(context, text, duration).show();
    }
}
