// Stand-in for the Baidu location SDK's client: start() delivers the set position (DeviceLocation) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = DeviceLocation.fix(option.needAddress, option.needPoiList);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored, and fixes come from DeviceLocation's system properties rather than
	 * the device or the Baidu location service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		main.removeCallbacks(deliver);
		main.post(deliver);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(deliver);
	}
}
