package org.gj580.luban;

import android.util.Log;

/**
 * 日志工具类 只在调试版本中输出日志
 */
public final class L {
    private static final String TAG = "LuBan";

    private L() {
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable e) {
        if (BuildConfig.DEBUG)
            Log.w(tag, e);
    }

    public static void w(String tag, String msg, Throwable e) {
        if (BuildConfig.DEBUG)
            Log.w(tag, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
