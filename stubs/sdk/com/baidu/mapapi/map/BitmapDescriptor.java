// Stand-in for the Baidu map SDK's marker image.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	/** Null when the image could not be loaded; the marker is then drawn as a dot. */
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
