/*
 * Two-button confirmation dialog built from an inflated layout with a title, an optional message
 * line and cancel and confirm buttons. Every constructor goes through init, which takes an
 * optional string array for the title, message, cancel label and confirm label. init also swaps
 * the button ids for CANCLE and CONFIRM, so callers can switch on v.getId(). A click first runs
 * onItemClick, which dismisses by default, and then the caller's listener with this dialog. The
 * colour setters restyle the parts after construction.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.gj580.luban.R;

public class ConfirmDialog extends Dialog {
    /**
     * init assigns these to the buttons; listeners compare v.getId() against them.
     */
    public static final int CANCLE = 1;
    public static final int CONFIRM = 2;
    private LinearLayout mView;
    /**
     * Assigned only after init returns, so init uses its parameter instead; the colour setters
     * rely on this field.
     */
    Context context;
    TextView text;
    String mTextStr;
    Button cancelBtn;
    Button confirmBtn;
    View view;

    public interface OnClickListener {
        public abstract void onClick(View v, ConfirmDialog dialog);
    }


    public ConfirmDialog(Context context, OnClickListener click) {
        super(context);
        init(context, click, null);
        this.context = context;
    }

    public ConfirmDialog(Context context) {
        super(context);
        init(context, null, null);
        this.context = context;
    }

    /**
     * Array order is title, message, cancel label, confirm label. A non-null array needs at least
     * four entries, and a null entry keeps the layout's own text.
     */
    public ConfirmDialog(Context context, OnClickListener click, String[] jine) {
        super(context);
        init(context, click, jine);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private void init(Context context, final OnClickListener click, String[] jin) {

        mView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_confirm_complete_dilogo, null);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setAlpha(0.9f);
        TextView titleText = (TextView) mView.findViewById(R.id.she_title);
        final TextView jine = (TextView) mView.findViewById(R.id.text_money);
        cancelBtn = (Button) mView.findViewById(R.id.cancel_dialogo);
        confirmBtn = (Button) mView.findViewById(R.id.confirm_comple);
        // After this swap, lookups by the layout's button ids no longer find the buttons, so the
        // fields are used instead.
        cancelBtn.setId(CANCLE);
        confirmBtn.setId(CONFIRM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        if (jin != null) {
            if (jin[0] != null) {
                titleText.setText(jin[0]);
            }

            if (jin[1] != null) {
                // The message view is made visible only when text is given; otherwise it keeps the
                // visibility set in the layout.
                jine.setVisibility(View.VISIBLE);
                jine.setText(jin[1]);
            }
            if (jin[2] != null) {
                cancelBtn.setText(jin[2]);
            }
            if (jin[3] != null) {
                confirmBtn.setText(jin[3]);
            }
        }
        // Order matters: the dialog is dismissed before the caller's listener runs, unless a
        // subclass overrides onItemClick to keep it open.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(v);
                if (click != null) {
                    click.onClick(v, ConfirmDialog.this);
                }
            }
        };
        confirmBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);
        mView.setLayoutParams(params);
        setContentView(mView);
        getWindow().setBackgroundDrawableResource(R.color.confir_alph_back);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The argument is a colour resource id, resolved here through getColor, not a colour value.
     */
    public void setTitleColor(int t) {
        TextView content = (TextView) mView.findViewById(R.id.she_title);

        content.setTextColor(context.getResources().getColor(t));
    }

    public void setContentColor(int c) {
        TextView content = (TextView) mView.findViewById(R.id.text_money);
        content.setTextColor(context.getResources().getColor(c));
    }

    @SuppressLint("ResourceAsColor")
    public void setLiftColor(int l, int lt) {
        cancelBtn.setBackgroundResource(l);
        cancelBtn.setTextColor(this.getContext().getResources().getColor(lt));

    }

    public void setRightColor(int r, int rt) {
        confirmBtn.setBackgroundResource(r);
        confirmBtn.setTextColor(this.getContext().getResources().getColor(rt));
    }

    /**
     * Adding 0.5 rounds to the nearest pixel, e.g. density 2.0 and 10.3 dp give 20.6 + 0.5,
     * truncated to 21.
     */
    public int dp(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void onItemClick(View v) {
        dismiss();
    }

}
