// Stand-in for the Baidu map SDK's map model: overlays, status (centre, zoom, visible bounds by a linear projection) and listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng centre = new LatLng(0, 0);
	private float zoom = 12f;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	private boolean loaded;

	OnMapLoadedCallback loadedCallback;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	// ---- projection: a plain linear one, 256 px (dp) for 360 degrees at zoom 0 ----

	double degreesPerPixel() {
		// The projection is linear at 256 dp per 360 degrees at zoom 0, so latitudes are evenly
		// spaced, unlike the real map's Mercator projection; for example, zoom 12 at density 2
		// gives 360 / (256 × 4096) / 2 ≈ 0.000172 degrees per pixel.
		return 360.0 / (256.0 * Math.pow(2, zoom)) / view.getResources().getDisplayMetrics().density;
	}

	float[] toScreen(LatLng p) {
		double dpp = degreesPerPixel();
		return new float[] {(float) (view.getWidth() / 2f + (p.longitude - centre.longitude) / dpp),
				(float) (view.getHeight() / 2f - (p.latitude - centre.latitude) / dpp)};
	}

	LatLng fromScreen(float x, float y) {
		double dpp = degreesPerPixel();
		return new LatLng(centre.latitude - (y - view.getHeight() / 2f) * dpp,
				centre.longitude + (x - view.getWidth() / 2f) * dpp);
	}

	public MapStatus getMapStatus() {
		double dpp = degreesPerPixel();
		double halfLon = view.getWidth() / 2.0 * dpp;
		double halfLat = view.getHeight() / 2.0 * dpp;
		LatLngBounds bound = new LatLngBounds(
				new LatLng(centre.latitude + halfLat, centre.longitude + halfLon),
				new LatLng(centre.latitude - halfLat, centre.longitude - halfLon));
		return new MapStatus(centre, zoom, bound);
	}

	// ---- status ----

	public void animateMapStatus(MapStatusUpdate update) {
		// The new centre and zoom apply at once, and start, change and finish fire back to back,
		// where the real map animates over time.
		fireStatusStart();
		centre = update.target;
		zoom = update.zoom;
		fireStatusChange();
		fireStatusFinish();
	}

	/** A drag of the view by (dx, dy) pixels. */
	void moveBy(float dx, float dy) {
		double dpp = degreesPerPixel();
		centre = new LatLng(centre.latitude + dy * dpp, centre.longitude - dx * dpp);
		fireStatusChange();
	}

	void fireStatusStart() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(getMapStatus());
		}
	}

	void fireStatusChange() {
		view.invalidate();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(getMapStatus());
		}
	}

	void fireStatusFinish() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	// ---- overlays ----

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			view.invalidate();
		}
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	// ---- my location ----

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.invalidate();
	}

	// ---- listeners ----

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded && callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (loadedCallback != null) {
						loadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	/** Called by the view once it has a size. */
	void onLaidOut() {
		// Here "loaded" only means the first layout with a nonzero size, since no tiles are ever
		// fetched.
		if (!loaded) {
			loaded = true;
			if (loadedCallback != null) {
				loadedCallback.onMapLoaded();
			}
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}
}
