/*
 * Shows the device's images from MediaStore in a grid and lets the user pick up to a limit.
 * Tapping "done" appends the picks to Bimp.drr and closes the screen; the calling screen then runs
 * Bimp.loading in its onResume. Thumbnails are decoded one at a time on a single-thread executor.
 * They are cached in an LruBitmapCache, and each finished decode refreshes the grid through a
 * THUMB_LOADED message.
 */
package cn.gj580.luban.photo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.gj580.luban.tools.LruBitmapCache;
import cn.gj580.luban.tools.NormalTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

/**
 * 相册选图：列出手机中的图片（MediaStore），点选至多 Bimp.maxLimit 张，
 * 点“完成”把选中的路径加入 Bimp.drr 并关闭；调用界面在 onResume 里 Bimp.loading 取图。
 */
public class TestPicActivity extends BaseActivity {
	/** 缩略图解码完成 */
	private static final int THUMB_LOADED = 2001;
	/** 缩略图最长边 */
	private static final int THUMB_SIDE = 200;

	private GridView gridView;
	private Button okButton;
	private final List<ImageBucket.ImageItem> images = new ArrayList<ImageBucket.ImageItem>();
	/**
	 * Paths in tap order; this list is what gets added to Bimp.drr.
	 */
	private final List<String> selected = new ArrayList<String>();
	private final LruBitmapCache thumbs = new LruBitmapCache();
	/**
	 * Paths already queued for decoding, so a scrolling grid does not queue the same file twice.
	 */
	private final Set<String> decoding = new HashSet<String>();
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private ImageGridAdapter adapter;
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		gridView = (GridView) findViewById(R.id.gridview);
		okButton = (Button) findViewById(R.id.bt);
		// 与拍照一致：上限为 1 时新选的替换原来的，否则只能补足到上限
		limit = Bimp.maxLimit == 1 ? 1 : Bimp.maxLimit - Bimp.drr.size();
		loadImages();
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClick);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with back adds nothing. With maxLimit 1, Bimp.loading keeps only the
				// last path, so the new pick replaces the old one.
				Bimp.drr.addAll(selected);
				finish();
			}
		});
		updateButton();
	}

	/** 查询手机中的图片，新的在前 */
	private void loadImages() {
		// Reads the id and file path of each image, newest first by modification time.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				ImageBucket.ImageItem item = new ImageBucket.ImageItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(1);
				// Rows without a file path are skipped, because they could not be decoded.
				if (item.imagePath != null) {
					images.add(item);
				}
			}
		} finally {
			// The cursor is closed in every case, including when reading a row throws.
			c.close();
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageBucket.ImageItem item = images.get(position);
			// Deselecting is always allowed, even at the limit.
			if (item.isSelected) {
				item.isSelected = false;
				selected.remove(item.imagePath);
			} else if (selected.size() >= limit) {
				// The hint shows the overall maxLimit, not how many picks are left.
				NormalTools.toastHint(getApplicationContext(), "最多选择" + Bimp.maxLimit + "张图片");
				return;
			} else {
				item.isSelected = true;
				selected.add(item.imagePath);
			}
			updateButton();
			adapter.notifyDataSetChanged();
		}
	};

	private void updateButton() {
		okButton.setText("完成(" + selected.size() + "/" + Math.max(limit, 0) + ")");
	}

	@Override
	protected void handleMessage(Message msg) {
		// THUMB_LOADED is sent from the decoder thread when a thumbnail is cached, and a full
		// refresh then redraws the visible cells.
		if (msg.what == THUMB_LOADED) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops the queued decodes, so they do not run after the screen is gone.
		decoder.shutdownNow();
		super.onDestroy();
	}

	/** 缩略图：已解码的直接返回，否则交给工作线程解码，完成后刷新列表 */
	private Bitmap thumbnail(final String path) {
		// A cache miss returns null, so the cell stays blank until the decode finishes and the
		// grid refreshes. A path stays in decoding after a failed decode, so it is not queued
		// again.
		Bitmap b = thumbs.getBitmap(path);
		if (b == null && decoding.add(path)) {
			decoder.execute(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					int sample = 1;
					// A 4000x3000 photo goes 4000, 2000, 1000, 500, 250, 125, so the sample is 32.
					while (Math.max(opts.outWidth, opts.outHeight) / sample > THUMB_SIDE) {
						sample *= 2;
					}
					opts = new BitmapFactory.Options();
					opts.inSampleSize = sample;
					Bitmap thumb = BitmapFactory.decodeFile(path, opts);
					// A failed decode sends no refresh.
					if (thumb != null) {
						thumbs.putBitmap(path, thumb);
						mHandler.sendEmptyMessage(THUMB_LOADED);
					}
				}
			});
		}
		return b;
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageBucket.ImageItem item = images.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumbnail(item.imagePath));
			int shown = item.isSelected ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.isselected).setVisibility(shown);
			convertView.findViewById(R.id.item_image_grid_text).setVisibility(shown);
			return convertView;
		}
	}
}
