// Stand-in for the Baidu map SDK's map view: a plain View that draws the markers and "my location" point of its BaiduMap (no map tiles) and turns taps and drags into the map's events.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean paused;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		map.clear();
		map.setOnMapLoadedCallback(null);
		map.setOnMarkerClickListener(null);
		map.setOnMapClickListener(null);
		map.setOnMapStatusChangeListener(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getWidth() > 0 && getHeight() > 0) {
			map.onLaidOut();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a plain background, the markers and the my-location point are drawn, with no map
		// tiles as in the real view; while paused, only the background shows.
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		if (paused) {
			return;
		}
		for (Overlay o : map.overlays) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				float[] p = map.toScreen(m.getPosition());
				if (m.icon != null && m.icon.bitmap != null) {
					canvas.drawBitmap(m.icon.bitmap, p[0] - m.icon.bitmap.getWidth() / 2f,
							p[1] - m.icon.bitmap.getHeight(), null);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(p[0], p[1], 6 * density, paint);
				}
			}
		}
		MyLocationData me = map.myLocationData;
		if (map.myLocationEnabled && me != null) {
			float[] p = map.toScreen(new com.baidu.mapapi.model.LatLng(me.latitude, me.longitude));
			MyLocationConfiguration conf = map.myLocationConfiguration;
			if (conf != null && conf.customMarker != null && conf.customMarker.bitmap != null) {
				canvas.drawBitmap(conf.customMarker.bitmap, p[0] - conf.customMarker.bitmap.getWidth() / 2f,
						p[1] - conf.customMarker.bitmap.getHeight() / 2f, null);
			} else {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(p[0], p[1], 7 * density, paint);
				if (conf != null && conf.enableDirection) {
					double a = Math.toRadians(me.direction);
					paint.setStrokeWidth(2 * density);
					canvas.drawLine(p[0], p[1], p[0] + (float) (Math.sin(a) * 14 * density),
							p[1] - (float) (Math.cos(a) * 14 * density), paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only one-finger drags and taps are handled, with no pinch or double-tap zoom as in the
		// real view, and onMapPoiClick is never called.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
				dragging = true;
				map.fireStatusStart();
			}
			if (dragging) {
				map.moveBy(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.fireStatusFinish();
			} else {
				tap(e.getX(), e.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.fireStatusFinish();
			}
			return true;
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		Marker hit = markerAt(x, y);
		if (hit != null && map.markerClickListener != null) {
			map.markerClickListener.onMarkerClick(hit);
		} else if (hit == null && map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.fromScreen(x, y));
		}
	}

	/** The topmost marker drawn under (x, y), or null. */
	private Marker markerAt(float x, float y) {
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Overlay o = map.overlays.get(i);
			if (!(o instanceof Marker)) {
				continue;
			}
			Marker m = (Marker) o;
			float[] p = map.toScreen(m.getPosition());
			if (m.icon != null && m.icon.bitmap != null) {
				float hw = m.icon.bitmap.getWidth() / 2f;
				if (x >= p[0] - hw && x <= p[0] + hw && y >= p[1] - m.icon.bitmap.getHeight() && y <= p[1]) {
					return m;
				}
			} else if (Math.hypot(x - p[0], y - p[1]) <= 12 * density) {
				return m;
			}
		}
		return null;
	}
}
