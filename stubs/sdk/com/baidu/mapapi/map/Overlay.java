// Stand-in for the Baidu map SDK's overlay kept on a map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	final BaiduMap map;
	private Bundle extraInfo;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		map.removeOverlay(this);
	}
}
