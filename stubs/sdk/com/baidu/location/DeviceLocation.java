// Stand-in for the phone's position as the Baidu location SDK sees it: read from system properties (defaults below).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the phone is. A test or a run chooses it with -Dluban.location.lat / .lon / .province /
 * .city / .district / .street / .address / .pois (comma-separated POI names).
 */
public final class DeviceLocation {
	public static final String PREFIX = "luban.location.";

	private DeviceLocation() {
	}

	private static String get(String key, String def) {
		return System.getProperty(PREFIX + key, def);
	}

	/** A fresh fix, with address and POIs only when asked for. */
	static BDLocation fix(boolean needAddress, boolean needPoi) {
		BDLocation loc = new BDLocation();
		loc.setLatitude(Double.parseDouble(get("lat", "39.9151")));
		loc.setLongitude(Double.parseDouble(get("lon", "116.4039")));
		if (needAddress) {
			loc.address = new Address(get("province", "北京市"), get("city", "北京市"),
					get("district", "东城区"), get("street", "东长安街"),
					get("address", "北京市东城区东长安街1号"));
		}
		if (needPoi) {
			List<Poi> pois = new ArrayList<Poi>();
			for (String name : get("pois", "王府井百货大楼,东方广场,北京饭店").split(",")) {
				if (name.trim().length() > 0) {
					pois.add(new Poi(name.trim()));
				}
			}
			loc.poiList = pois.isEmpty() ? null : pois;
		}
		return loc;
	}
}
