// Stand-in for the Baidu location SDK's address of a fix (returned by BDLocation.getAddress()).
package com.baidu.location;

public class Address {
	public final String province;
	public final String city;
	public final String district;
	public final String street;
	/** The whole address line. */
	public final String address;

	Address(String province, String city, String district, String street, String address) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.address = address;
	}
}
