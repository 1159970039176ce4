/*
 * Holds a geographic point, longitude first, with optional altitude and name. Longitude and
 * latitude are fixed at construction; only altitude and name can change later.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

/**
 * 经纬度位置（经度在前），可带海拔与名称。
 */
public class Geo implements Serializable {
	private static final long serialVersionUID = 1L;
	private double longitude;
	private double latitude;
	private double altitude;
	private String name;

	/**
	 * Altitude stays 0 and name stays null until they are set.
	 */
	public Geo(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public Geo(double longitude, double latitude, double altitude) {
		this(longitude, latitude);
		this.altitude = altitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
