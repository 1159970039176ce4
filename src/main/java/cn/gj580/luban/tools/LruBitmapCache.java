package cn.gj580.luban.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 图片内存缓存：供 Volley ImageLoader 使用，容量以 KB 计，取最大可用内存的八分之一。
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
