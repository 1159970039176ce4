// Stand-in for the Baidu map SDK's look of the "my location" point.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/**
	 * Only NORMAL here; the Baidu SDK also has FOLLOWING and COMPASS.
	 */
	public enum LocationMode {
		/** The point is shown where it is; the map does not follow it. */
		NORMAL
	}

	final LocationMode mode;
	final boolean enableDirection;
	/** Null: drawn as a plain dot. */
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
