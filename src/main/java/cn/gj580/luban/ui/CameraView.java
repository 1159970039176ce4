package cn.gj580.luban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 添加照片的按钮：虚线框中画一个相机图案，点击后由调用者弹出 CameraPopupWindow（以它为锚点）。
 */
public class CameraView extends View {
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(density);
		framePaint.setColor(Color.GRAY);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
		signPaint.setStyle(Paint.Style.STROKE);
		signPaint.setStrokeWidth(2 * density);
		signPaint.setColor(Color.GRAY);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.round(80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float half = framePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, w - half, h - half, framePaint);
		// 相机：机身、镜头、顶部取景窗
		float s = Math.min(w, h) / 2;
		float cx = w / 2, cy = h / 2;
		rect.set(cx - s / 2, cy - s / 3, cx + s / 2, cy + s / 3);
		canvas.drawRoundRect(rect, s / 10, s / 10, signPaint);
		canvas.drawCircle(cx, cy, s / 5, signPaint);
		rect.set(cx - s / 6, cy - s / 2, cx + s / 6, cy - s / 3);
		canvas.drawRect(rect, signPaint);
	}
}
