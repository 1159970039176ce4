package cn.gj580.luban.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import org.gj580.luban.LuBanApplication;

/**
 * Gallery 中每页整屏显示一张网络图片。
 */
public class TestGalleryBaseAdapter extends GalleryBaseAdapter {

	public TestGalleryBaseAdapter(Context context, String[] images) {
		super(context, images);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView image = (NetworkImageView) convertView;
		if (image == null) {
			image = new NetworkImageView(context);
			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		image.setImageUrl(images[position], LuBanApplication.getAppInstance().getImageLoader());
		return image;
	}
}
