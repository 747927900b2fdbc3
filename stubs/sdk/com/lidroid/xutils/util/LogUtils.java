/*
 * Stand-in for xUtils' LogUtils (com.lidroid.xutils.util): logs through android.util.Log,
 * tagged with the calling class, method and line, as "Class.method(L:line)".
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    /**
     * Always logs, unlike xUtils, where allowE can turn it off.
     */
    public static void e(String content) {
        Log.e(callerTag(), String.valueOf(content));
    }

    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }
}
