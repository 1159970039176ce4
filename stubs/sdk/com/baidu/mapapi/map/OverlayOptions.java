// Stand-in for the Baidu map SDK's description of an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay(BaiduMap map);
}
