/*
 * Stand-in for the JPush Android client (cn.jpush.android.api): there is no push service
 * here, so the device never registers. getRegistrationID gives "" (never null), and the
 * alias calls are only logged. No push ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        log("init: no push service here; the device stays unregistered");
    }

    /** The registration id; "" while not registered, which is always here. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
        log("setAlias(" + sequence + ", " + alias + "): not registered, nothing sent");
    }

    public static void deleteAlias(Context context, int sequence) {
        log("deleteAlias(" + sequence + "): not registered, nothing sent");
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
