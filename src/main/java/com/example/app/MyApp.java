/*
 * Application subclass that, at process start, stores itself in a static field, initializes the
 * Baidu map SDK, a crash handler and JPush in debug mode, and then opens the private "check"
 * preferences with one shared editor.
 */
package com.example.app;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.example.Util.CrashHandler;

public class MyApp extends MultiDexApplication
{
    public static SharedPreferences sharepreferences;
    public static SharedPreferences.Editor editor;

    public static MyApp context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        SDKInitializer.initialize(getApplicationContext());
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        sharepreferences = getSharedPreferences("check", MODE_PRIVATE);
        // Other classes write through this single static editor, so their changes stay staged
        // until one of them calls commit.
        editor = sharepreferences.edit();
    }
}
