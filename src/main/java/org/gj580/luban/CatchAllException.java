/*
 * Process-wide crash handler. init registers the single instance as the default uncaught-exception
 * handler. On any uncaught throwable it builds a text report of the thread name and stack trace,
 * then posts the report with device and version details through the application's Volley queue. It
 * also writes the report to a timestamped file through NormalTools, waits briefly and kills the
 * process. init must run before a crash for the handler to be in place; the context it stores is
 * used for the toast and the version lookup.
 */
package org.gj580.luban;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import cn.gj580.luban.tools.NormalTools;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CatchAllException implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CatchAllException.class.getSimpleName();

    private static CatchAllException INSTANCE = new CatchAllException();
    /**
     * Holds whatever default handler was installed before init.
     */
    Thread.UncaughtExceptionHandler mDefaultHandler;
    Context mContext;

    private CatchAllException() {

    }

    public static CatchAllException getInstance() {

        return INSTANCE;
    }

    public void init(Context ctx) {
        this.mContext=ctx;
        //获取默认的处理类
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置自己的类为默认处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The cause's stack is reported when a cause exists, otherwise the throwable's own. Each frame
     * adds class, file and line, then the method name on the next line.
     */
    @SuppressLint("SimpleDateFormat")
    public void uncaughtException(Thread t, Throwable e) {
        try {
            L.e(TAG, "全局异常", e);
            Date d = new Date();
            // Month-day,hour:minute:second stamp used in the saved file's name.
            SimpleDateFormat simple = new SimpleDateFormat("MM-dd,HH:mm:ss");

            StringBuilder sb = new StringBuilder();
            sb.append("异常线程:" + t.getName() + "\r\n");
            if (e.getCause() != null) {
                sb.append("异常原因:" + e.getCause().getMessage() + "\r\n");
                for (StackTraceElement st : e.getCause().getStackTrace()) {
                    sb.append("位置:" + st.getClassName() + "("
                            + st.getFileName() + ")" + "第" + st.getLineNumber()
                            + "行");
                    sb.append("\r\n" + "出错方法:" + st.getMethodName());
                }
            } else {
                sb.append("异常原因:" + e.getMessage());
                for (StackTraceElement st : e.getStackTrace()) {
                    sb.append("位置:" + st.getClassName() + "("
                            + st.getFileName() + ")" + "第" + st.getLineNumber()
                            + "行");
                    sb.append("\r\n" + "出错方法:" + st.getMethodName());
                }
            }
            uploadException(sb.toString());
            NormalTools.saveFileToSdcard("异常" + simple.format(d) + ".txt", sb.toString());
            // Gives the upload and toast threads a short window before the kill.
            Thread.sleep(400);
        } catch (Exception e2) {
        }
        // Any failure while reporting is swallowed in the catch above, so this kill still runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The request is queued without waiting here; the reply is awaited on a separate thread.
     */
    private void uploadException(String ex) {
        RequestQueue requestQueue = LuBanApplication.getAppInstance().getRequestQueue();
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JSONObject jsonRequest = new JSONObject();
        String type = getMobileInfo();
        type += "\r\n版本信息:" + getVersionInfo();
        try {
            jsonRequest.put("exception", ex);
            jsonRequest.put("phoneType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> req = new JsonObjectRequest("http://cloud.bmob.cn/YOUR_BMOB_APP_ID/uploadException",jsonRequest, future, future);
        requestQueue.add(req);
        // The thread prepares its own Looper so the toast can be shown off the main thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    try {
                        Looper.prepare();
                        NormalTools.toastHint(mContext, "糟糕,异常,正在收集异常信息,程序即将退出");
                        Looper.loop();
                    } catch (Exception e) {
                    }
                    future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * @return 手机的信息
     */
    private String getMobileInfo() {
        // Lists the declared fields of Build as name=value lines. An exception, such as a null
        // field value, ends the loop and keeps the lines already gathered.
        StringBuffer sb = new StringBuffer();
        // 利用反射获取 Build 的所有字段
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                // 暴力反射 ,获取私有的信息
                field.setAccessible(true);
                // 获取属性的名字
                String name = field.getName();
                // 获取属性的值
                String value = field.get(null).toString();
                sb.append(name + "=" + value);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns this package's versionName, or a fixed "version unknown" text if the lookup throws,
     * including when init was never called.
     */
    private String getVersionInfo() {
        String version;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "版本号未知";
        }

        return version;
    }
}
