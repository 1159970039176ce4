package cn.gj580.luban.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 网络图片（Volley）或直接设置的图片（setImageBitmap、setImageResource）：没有图片地址时保留直接设置的图片。
 * 布局里的 android:src 作为没有图片地址或加载中时显示的默认图。
 */
public class NetworkOrLocalImageView extends NetworkImageView {
	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public NetworkOrLocalImageView(Context context) {
		this(context, null);
	}

	public NetworkOrLocalImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkOrLocalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			setDefaultImageResId(attrs.getAttributeResourceValue(ANDROID_NS, "src", 0));
		}
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// 同一地址再次设置时重新取图（其间可能用 setImageBitmap 等换过图）
		if (url != null && url.equals(getImageURL())) {
			super.setImageUrl(null, imageLoader);
		}
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 没有图片地址时保留直接设置的图片（父类会在布局时把它清掉）
		if (!TextUtils.isEmpty(getImageURL())) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}
}
