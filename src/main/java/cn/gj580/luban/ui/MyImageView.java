package cn.gj580.luban.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import org.gj580.luban.R;

/**
 * 圆形头像：网络图片（Volley）裁成圆形，外加一圈边框（border_width、border_color）。
 */
public class MyImageView extends NetworkOrLocalImageView {
	private final Path circle = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int borderColor = Color.WHITE;
		borderWidth = Math.round(2 * getResources().getDisplayMetrics().density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
			borderWidth = a.getDimensionPixelSize(R.styleable.MyImageView_border_width, borderWidth);
			borderColor = a.getColor(R.styleable.MyImageView_border_color, borderColor);
			a.recycle();
		}
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
		float r = Math.min(w, h) / 2;
		if (r <= 0) {
			return;
		}
		circle.reset();
		circle.addCircle(cx, cy, r, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}
}
