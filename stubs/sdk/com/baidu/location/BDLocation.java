// Stand-in for the Baidu location SDK's location fix: coordinates, address and nearby POIs.
package com.baidu.location;

import java.util.List;

public class BDLocation {
	private double latitude;
	private double longitude;
	/** Fixes come from the set position, taken as exact to this many metres. */
	private final float radius = 30f;
	Address address;
	List<Poi> poiList;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** No altitude is measured: 0. */
	public double getAltitude() {
		return 0;
	}

	public float getRadius() {
		return radius;
	}

	/** Null when the address was not asked for. */
	public Address getAddress() {
		return address;
	}

	public String getAddrStr() {
		return address == null ? null : address.address;
	}

	public String getProvince() {
		return address == null ? null : address.province;
	}

	public String getCity() {
		return address == null ? null : address.city;
	}

	public String getDistrict() {
		return address == null ? null : address.district;
	}

	public String getStreet() {
		return address == null ? null : address.street;
	}

	/** Null when POIs were not asked for or none are set. */
	public List<Poi> getPoiList() {
		return poiList;
	}
}
