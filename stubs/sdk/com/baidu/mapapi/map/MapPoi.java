// Stand-in for the Baidu map SDK's POI shown on the base map (this stand-in draws none, so none is ever tapped).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
	private final String name;
	final LatLng position;

	MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}
}
