// Stand-in for the Baidu map SDK's factory of marker images: loads a drawable resource of the app.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		Context context = SDKInitializer.getContext();
		Bitmap bitmap = null;
		if (context != null) {
			try {
				Drawable d = context.getResources().getDrawable(resId);
				float density = context.getResources().getDisplayMetrics().density;
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (24 * density);
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (24 * density);
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(bitmap));
			} catch (RuntimeException e) {
				bitmap = null;
			}
		}
		return new BitmapDescriptor(bitmap);
	}
}
