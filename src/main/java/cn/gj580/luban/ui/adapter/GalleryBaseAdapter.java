package cn.gj580.luban.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 图片浏览（Gallery）的适配器基类：持有图片地址数组，每页一张。
 */
public abstract class GalleryBaseAdapter extends BaseAdapter {
	protected Context context;
	protected String[] images;

	public GalleryBaseAdapter(Context context, String[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
