package cn.gj580.luban.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.gj580.luban.R;

/**
 * 圆形头像：网络图片（Volley）裁成圆形，外加一圈边框（border_width、border_color）。
 * 布局里的 android:src 作为没有图片地址或加载中时显示的默认图。
 */
public class MyImageView extends NetworkImageView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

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
			setDefaultImageResId(attrs.getAttributeResourceValue(ANDROID_NS, "src", 0));
		}
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// 同一地址再次设置时重新取图（其间可能用 setImageBitmap 等换过图）
		if (url != null && url.equals(getImageURL())) {
			super.setImageUrl(null, imageLoader);
		}
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 没有图片地址时保留直接设置的图片（父类会在布局时把它清掉）
		if (!TextUtils.isEmpty(getImageURL())) {
			super.onLayout(changed, left, top, right, bottom);
		}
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
