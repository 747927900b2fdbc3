/*
 * Logs every uncaught exception and then passes it to the default handler that was installed
 * before this one. A single eager instance is registered by init(), which remembers the previous
 * handler. uncaughtException then logs the crash and forwards it.
 */
package com.example.Util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理：记录崩溃日志，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final CrashHandler instance = new CrashHandler();

    //原来的默认处理器
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Used only to add the package name to the log line.
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        //重复 init 时不要把自己当成原来的处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Crash in thread " + thread.getName()
                + (mContext != null ? " (" + mContext.getPackageName() + ")" : ""), ex);
        // If no earlier handler existed, the crash is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
