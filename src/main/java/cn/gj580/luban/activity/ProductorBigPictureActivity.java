/*
 * Shows a gallery of the image paths passed in the intent extra "imag", and closes on a single tap
 * or on a tap on the back area. A tap counter and a 300 ms delayed message tell a lone tap apart
 * from several quick taps.
 */
package cn.gj580.luban.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import cn.gj580.luban.ui.adapter.GalleryBaseAdapter;
import cn.gj580.luban.ui.adapter.TestGalleryBaseAdapter;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class ProductorBigPictureActivity extends BaseActivity {
	Gallery gallery;
	GalleryBaseAdapter galleryAapter;
	TestGalleryBaseAdapter testGallery;
	LinearLayout linear;
	String[] str;
	/**
	 * Taps in the current window: 0 is idle, 1 means one tap is pending, and above 1 means more
	 * taps arrived before the timer fired.
	 */
	private int isSingClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_big_picture);
		findView();
		iniData();

	}

	private void findView() {
		gallery = (Gallery) findViewById(R.id.gallery_view);
		linear = (LinearLayout) findViewById(R.id.productor_back);

	}

	private void iniData() {
		linear.setOnClickListener(listenre);
		String path = "/storage/emulated/0/DCIM/yidian_115111301726.jpg";
		String[] ss = {
				path,
				"/storage/emulated/0/DCIM/yidian_1151131233438.jpg",
				"/storage/emulated/0/DCIM/yidian_115517222915.jpg",
				"/storage/emulated/0/DCIM/yidian_115629231113.jpg"
		};
		testGallery = new TestGalleryBaseAdapter(this, getIntent().getStringArrayExtra("imag"));
		gallery.setAdapter(testGallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 首次点击后延时判断是否为单击，单击则关闭页面
				if (isSingClick == 0) {
					isSingClick++;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(100);

						}
					}, 300);

				} else {
					isSingClick++;
				}

			}
		});

	}

	View.OnClickListener listenre = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	@Override
	protected void handleMessage(Message msg) {
		// Only message 100, posted 300 ms after the first tap of a window, is handled here.
		if (msg.what == 100) {
			if (isSingClick == 1) {
				finish();
			} else {
				isSingClick = 0;

			}
		}
	}
}
