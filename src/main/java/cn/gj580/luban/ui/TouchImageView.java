package cn.gj580.luban.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 看大图用的 ImageView：图片经 ImageLoader 加载，居中完整显示；双指缩放、双击放大/还原、放大后拖动。
 * 每次轻点都会触发 OnClickListener（双击即两次点击）。
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;	// 相对于居中完整显示的倍数
	private ImageLoader.ImageContainer container;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				performClick();
				if (scale > 1f) {
					zoom(1f / scale, e.getX(), e.getY());
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					fitBounds();
				}
				return true;
			}
		});
	}

	/** 经 ImageLoader 加载并显示 url 的图片 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (container != null) {
			container.cancelRequest();
			container = null;
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		container = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// 放大时自己处理拖动，不让外层（ViewPager）翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	/** 居中完整显示 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		fitBounds();
	}

	/** 图片比 View 小的方向居中，大的方向不留空边 */
	private void fitBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) {
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
