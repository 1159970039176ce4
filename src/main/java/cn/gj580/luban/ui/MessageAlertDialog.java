/*
 * Message dialog whose positive button is handled by the caller and whose negative button logs and
 * dismisses. It builds an AlertDialog.Builder once in init, and show displays a dialog made from
 * that builder rather than this instance.
 */
package cn.gj580.luban.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class MessageAlertDialog extends AlertDialog {
    AlertDialog.Builder builder;

    public MessageAlertDialog(Context context,
                              DialogInterface.OnClickListener listener, String title, String left, String right) {
        super(context);
        init(context, listener, title, left, right);
    }

    public MessageAlertDialog(Context context,
                              DialogInterface.OnClickListener listener, String title) {
        super(context);
        // The default labels are "OK" for the positive button and "Cancel" for the negative one.
        init(context, listener, title, "确定", "取消");
    }

    private void init(Context context,
                      DialogInterface.OnClickListener listener, String title, String left, String right) {
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
            builder.setMessage(title);
            // The left label becomes the positive button and goes to the caller's listener.
            builder.setPositiveButton(left, listener);
            builder.setNegativeButton(right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(this.getClass().getSimpleName(), "右边");
                    dialog.dismiss();
                }
            });
            // The return value is not kept; each show call builds a fresh dialog from the builder.
            builder.create();
        }
    }

    @Override
    public void show() {
        // The dialog on screen is not this object, so isShowing and dismiss on this instance do
        // not reach it.
        builder.show();
    }
}
