// Stand-in for the Baidu location SDK's request options.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	int scanSpan;
	boolean needPoiList;
	boolean ignoreKillProcess = true;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** Only "bd09ll" is served; the set position is taken to be in it. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms one fix is delivered per start; otherwise one every scanSpan ms until stop. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedLocationPoiList(boolean need) {
		this.needPoiList = need;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		this.ignoreKillProcess = ignore;
	}

	public void setIsNeedAddress(boolean need) {
		this.needAddress = need;
	}
}
