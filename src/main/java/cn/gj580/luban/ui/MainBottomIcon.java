/*
 * Vertical pair of text views used as an icon over a label, with the icon drawn in the icon
 * typeface from NormalTools. All four constructors build the same two children. Text can be set
 * for both from one newline-separated string, or for each separately, and both text sizes follow
 * the view's width when it is laid out.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

public class MainBottomIcon extends LinearLayout {
    TextView text;
    /**
     * Shows characters in the icon typeface, so its text selects glyphs from that font.
     */
    TextView icon;

    public MainBottomIcon(Context context) {
        super(context);
        initChild();
    }

    public MainBottomIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChild();
    }

    public MainBottomIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChild();

    }

    @SuppressLint("NewApi")
    public MainBottomIcon(Context context, AttributeSet attrs, int defStyleAttr,

                          int defStyleRes) {

        //有四个参数的构造方法，此方法在api21以上适用；

        super(context, attrs, defStyleAttr, defStyleRes);

        initChild();

    }

    private void initChild() {
        this.setOrientation(VERTICAL);
        icon = new TextView(getContext());
        icon.setTypeface(NormalTools.getIconTypeface(getContext()));
        this.addView(icon);
        text = new TextView(getContext());
        this.addView(text);
    }

    /**
     * E.g. "A\nHome" puts A in the icon and Home in the label. Without a newline, index 1 is
     * missing, so the icon is set, the label keeps its old text and the exception is printed. A
     * null string is caught the same way.
     */
    public void setIconAndText(String t) {
        try {
            String[] it = t.split("\n");
            this.icon.setText(it[0]);
            this.text.setText(it[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIcon(String i) {
        this.icon.setText(i);
    }

    public void setText(String t) {
        this.text.setText(t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes follow the pixel width, e.g. width 60 gives icon 60px and label 30px.
        this.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, w);
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 2);
    }
}
