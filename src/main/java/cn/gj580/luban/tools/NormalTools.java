/*
 * Helpers shared by screens: loading the icon font, making the status bar translucent, converting
 * between dp and pixels, writing text files, checking phone numbers, showing a single reused
 * Toast, resuming a pending action after login, and calling a phone number. Every method is static
 * and most take the caller's Context or Activity. loginActionObserver reads and clears the action
 * and data fields on the application object, so whatever set them must run before it. The two
 * toast methods share one static Toast field.
 */
package cn.gj580.luban.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.employment.CraftsDetailActivity;
import cn.gj580.luban.activity.order.OrderOrderConfirm;
import cn.gj580.luban.ui.MessageAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;

public class NormalTools {

    /**
     * Loads the icon font from the app's assets; any failure is logged and null is returned, so
     * callers must handle a null Typeface.
     */
    public static Typeface getIconTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "LuBanIconfont/iconfont.ttf");
        } catch (Exception e) {
            L.w("NormalTools", e);
        }
        return typeface;
    }

    /**
     * 初始化标题栏
     *
     * @param activity Activity类
     */
    @SuppressLint("InlinedApi")
    public static void initTitleBackgroud(Activity activity) {
        /**在4.4及以上版本启用透明状态栏**/
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Window window = activity.getWindow();
        // Only runs on API 19 and above; on older versions the window is left unchanged.
        if (currentapiVersion > 18) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mContentParent = (ViewGroup) mContentView.getParent();
            View statusBarView = mContentParent.getChildAt(0);
            // Drops the first child of the content's parent only when its height equals the status
            // bar height, so an existing view of exactly that size is removed and other first
            // children are kept.
            if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == getStatusBarHeight(activity)) {
                mContentParent.removeView(statusBarView);
            }

            // Turning off fitsSystemWindows on both the parent's first child and the content's
            // first child lets the layout draw under the now-translucent status bar instead of
            // being padded below it.
            if (mContentParent.getChildAt(0) != null)
                mContentParent.getChildAt(0).setFitsSystemWindows(false);

            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null)
                mChildView.setFitsSystemWindows(false);
        }
    }

    /**
     * 获取状态栏的高度
     *
     * @param activity Activity类
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // returns 0 pixels.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        L.i("         ?>", "resourceId" + resourceId);
        return result;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 10dp gives 10 * 1.5 + 0.5 = 15.5, which is
     * truncated to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * convert iPixel to dpi
     * 将像素转换成dpi
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // The reverse of dip2px: at density 1.5, 15px gives 15 / 1.5 + 0.5 = 10.5, which is
        // truncated to 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * 保存文件到应用私有目录
     *
     * @param fileName 要作为文件保存的文件名
     * @param content  要作为数据要输入到文件当中的字符串内容
     */
    public static String saveFileToSdcard(String fileName, String content) {
        // The file goes into a "luban" folder under the app's internal files directory, not
        // external storage; mkdirs is a no-op if the folder already exists.
        File file = new File(LuBanApplication.getAppInstance().getFilesDir(), "luban");
        file.mkdirs();
        File fileName2 = new File(file.getPath() + File.separator + fileName);
        L.i("saveFileToSdcard", "文件缓存到" + fileName2.getPath() + "文件");
        // An existing file with the same name is overwritten, the text is written in the platform
        // default charset, and both streams are closed when the block ends.
        try (OutputStream os = new FileOutputStream(fileName2);
             OutputStreamWriter out = new OutputStreamWriter(os)) {
            out.write(content);
            out.flush();
            return fileName2.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so null means nothing usable was written and the caller
        // must check for it.
        return null;
    }

    public static PrintWriter getSdcardFileWriter(String fileName) {
        File file;
        // 如果SD卡存在的话
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + "luban");
        } else {
            file = new File(Environment.getDataDirectory().getPath()
                    + File.separator + "luban");
            L.i("saveFileToSdcard", "内存卡不存在：" + file.getPath());
        }
        file.mkdirs();
        File fileName2 = new File(file.getPath() + File.separator + fileName);
        L.i("saveFileToSdcard", "文件缓存到" + fileName2.getPath() + "文件");
        PrintWriter pw = null;
        try {
            // The caller owns the returned writer and must close it; null is returned when the
            // file cannot be opened, and any existing file is truncated.
            OutputStream os = new FileOutputStream(fileName2);
            OutputStreamWriter out = new OutputStreamWriter(os);
            pw = new PrintWriter(out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return pw;
    }

    /**
     * 手机号码正则表达式验证
     *
     * @param phone 待验证字符串
     * @return true为通过，false为未通过
     */
    public static boolean regularJudge(String phone) {
        boolean result = false;
        // Null input and strings longer than 11 characters are rejected before the regex runs.
        if (phone != null && phone.length() <= 11) {
            String regExp = "[1][3578]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phone);
            // The pattern needs exactly 11 digits and the length is at most 11, so find only
            // succeeds on a full match: "13812345678" passes, while "12812345678" fails on its
            // second digit.
            if (m.find()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * One Toast is shared by toastHint and toastLongHint, so a new message replaces the one on
     * screen instead of queuing behind it.
     */
    private static Toast toast = null;

    /**
     * toast显示提示框
     *
     * @param context  上下文变量
     * @param toastStr 要显示的字符串
     */
    public static void toastHint(Context context/*← Fixme 对Toast造成泄露★★★*/, String toastStr) {
        if (context != null && !TextUtils.isEmpty(toastStr)) {
            // Duration is set only when the Toast is first made; later calls from either method
            // change just the text.
            if (toast == null) {
                toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
            } else {
                toast.setText(toastStr);
            }
            toast.show();
        }
    }

    /**
     * toast显示提示框
     *
     * @param context  上下文变量
     * @param toastStr 要显示的字符串
     */
    public static void toastLongHint(Context context/*← Fixme 对Toast造成泄露★★★*/, String toastStr) {
        if (context != null && !TextUtils.isEmpty(toastStr)) {
            if (toast == null) {
                toast = Toast.makeText(context, toastStr, Toast.LENGTH_LONG);
            } else {
                toast.setText(toastStr);
            }
            toast.show();
        }
    }

    /**
     * 登录后返回的动作监听
     *
     * @param activity
     */
    public static void loginActionObserver(Activity activity) {
        final LuBanApplication mApp = LuBanApplication.getAppInstance();
        // The "confirmOrder" branch expects application data to hold the Intent that was pending
        // before login; a null or non-Intent value fails at the cast or at setClass.
        if ("confirmOrder".equals(mApp.goMainActivityAction)){
            Intent intent = (Intent) mApp.data;
            mApp.data = null;
            // A craftsman is sent to the craftsman detail screen with a notice instead of order
            // confirmation; in both cases the saved Intent keeps its extras.
            if (mApp.getCurrentUser().isCraftsman()){
                intent.setClass(activity, CraftsDetailActivity.class);
                Toast.makeText(activity, "工匠不能下单哦", Toast.LENGTH_SHORT).show();
            } else {
                intent.setClass(activity, OrderOrderConfirm.class);
            }
            activity.startActivity(intent);
            // Clearing the action after use stops the redirect from running again on the next
            // call.
            mApp.goMainActivityAction = null;
        } else if ("loadOrder".equals(mApp.goMainActivityAction)){
            // The "loadOrder" branch does not clear the action; it sets it to "goToOrder" before
            // opening MainActivity.
            mApp.goMainActivityAction = "goToOrder";
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void callPhone(Context context) {
        callPhone(context, Config.SERVICEPHONE);
    }

    public static void callPhone(final Context context, final String phoneNumber) {
        final Intent intent = new Intent();
        // The confirmation path runs below API 23, or when CALL_PHONE is already granted; only a
        // denied runtime permission on API 23+ falls through to the dialer.
        if (!(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED)) {
            MessageAlertDialog dialog = new MessageAlertDialog(context,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL places the call directly, so it is built only after the
                            // user confirms in the dialog.
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            context.startActivity(intent);
                        }
                    }, "您是否需要拨打客服电话，请再次确认！");
            dialog.show();
        } else {
            // ACTION_DIAL opens the dialer with the number filled in and needs no permission;
            // NEW_TASK lets the call work when the Context is not an Activity.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
