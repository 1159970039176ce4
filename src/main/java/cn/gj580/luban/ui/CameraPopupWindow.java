/*
 * Bottom popup with three choices for adding pictures: take a photo, pick from the gallery screen,
 * or cancel. One shared listener routes button clicks by view id. The camera choice checks the
 * shared Bimp selection list against its limit, launches the capture intent with a new file under
 * the image cache directory, and records that path straight away. On Marshmallow and later, the
 * gallery choice first checks read-storage permission; when it is denied, a ConfirmDialog opens
 * whose confirm button leads to the system application settings.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import cn.gj580.luban.db.CacheImage;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.photo.TestPicActivity;
import cn.gj580.luban.tools.NormalTools;

import java.io.File;

import org.gj580.luban.R;

public class CameraPopupWindow extends BottomPopupWindow {
    public CameraPopupWindow(View parent) {
        super(parent, R.layout.layout_carema_popupwindows);
        this.setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        // These ids must exist in the inflated layout, since findViewById searches only that
        // content.
        Button cameraBtn = (Button) findViewById(R.id.item_popupwindows_camera);
        Button photoBtn = (Button) findViewById(R.id.item_popupwindows_Photo);
        Button cancelBtn = (Button) findViewById(R.id.item_popupwindows_cancel);
        cameraBtn.setOnClickListener(click);
        photoBtn.setOnClickListener(click);
        cancelBtn.setOnClickListener(click);
        // A tap on the content root outside the buttons closes the popup.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so click is already set when the buttons
     * receive it.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_popupwindows_camera:
                    dismiss();
                    // When maxLimit is 1 the check is skipped and the camera always opens.
                    // Otherwise it is blocked once drr holds maxLimit paths, e.g. maxLimit 9 with
                    // 9 paths shows the "already selected 9 pictures" toast.
                    if (Bimp.maxLimit != 1 && Bimp.maxLimit <= Bimp.drr.size()) {
                        NormalTools.toastHint(v.getContext(), "你已经选择了" + Bimp.maxLimit + "张图片");
                    } else
                        photo();
                    break;
                case R.id.item_popupwindows_Photo:
                    goToPhotoActivity();
                    break;
                case R.id.item_popupwindows_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the base show, so the once-only onCreate, the animation style and the isShowing
     * check do not run here.
     */
    @Override
    public void show() {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    protected void photo() {
        // The capture activity writes the full image to the EXTRA_OUTPUT uri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = CacheImage.getImageFile();
        if (!file.exists()) {
            file.mkdirs();// 创建照片的存储目录
        }
        // A millisecond timestamp keeps repeated captures in the same directory from sharing a
        // name.
        file = new File(file, System.currentTimeMillis() + ".jpg");// 给新照的照片文件命名
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        getContentView().getContext().startActivity(intent);
        // The path is added as soon as the camera is launched, before any result; if the user backs
        // out without taking a photo, Bimp.loading drops it when the screen resumes.
        Bimp.drr.add(file.getPath());
        NormalTools.saveFileToSdcard("d.txt", file.getPath());

    }

    @SuppressLint("InlinedApi")
    private void goToPhotoActivity() {
        // Runtime permission checks apply only from Marshmallow on; earlier versions grant the
        // permission at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getContentView().getContext(),
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            ConfirmDialog dialogo = new ConfirmDialog(getContentView().getContext(),
                    new ConfirmDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, ConfirmDialog dialog) {
                            switch (v.getId()) {
                                // The dialog has already dismissed itself through onItemClick;
                                // this closes the popup as well.
                                case ConfirmDialog.CANCLE:
                                    dismiss();
                                    break;
                                case ConfirmDialog.CONFIRM:
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    // NEW_TASK lets the settings screen start from a context that
                                    // may not be an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContentView().getContext().startActivity(intent);
                                    break;
                            }

                        }
                    }, new String[]{"鲁班联盟", "对不起！我们还不能访问存储空间,请打开鲁班的存储权限", "取消", "确定"});
            dialogo.show();
        } else {
            // Permission is granted or not needed: open the gallery screen and close the popup.
            Intent intent = new Intent(getContentView().getContext(), TestPicActivity.class);
            getContentView().getContext().startActivity(intent);
            dismiss();
        }
    }


}
