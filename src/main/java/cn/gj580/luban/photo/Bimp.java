/*
 * Shared static store of picked image paths and their decoded bitmaps, used by the camera, the
 * album and the screens that show the pictures. loading snapshots the paths on the calling thread,
 * decodes on a worker thread, then publishes the results through the handler's thread. There it
 * replaces bmp, bmpPaths and drr together, so the three stay aligned. clearCache resets everything
 * and raises generation, so earlier loads discard their results.
 */
package cn.gj580.luban.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选中的图片：drr 为图片路径（拍照或相册选取时加入），bmp 为与之一一对应、缩小后的图片。
 * 界面在 onResume 里调用 loading(handler)，图片有变化时 handler 收到消息后显示 bmp。
 */
public class Bimp {
	/** 最多可选的张数；为 1 时新选的图片替换原来的 */
	public static int maxLimit = 1;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/** bmp 中每张图片对应的路径 */
	private static List<String> bmpPaths = new ArrayList<String>();
	/** clearCache 之后，之前开始的加载不再生效 */
	private static int generation;
	/** 解码后的最长边不超过此值 */
	private static final int MAX_SIDE = 800;

	/**
	 * 在工作线程中把 drr 中还没有图片的路径解码（缩小）为 bmp，无法解码的路径从 drr 去掉；
	 * drr 多于 maxLimit 时只留最后选的 maxLimit 张。bmp 有变化时给 handler 发一条消息（what 为 1）。
	 */
	public static void loading(final Handler handler) {
		// The worker uses this copy, so other threads can keep changing drr while it decodes.
		final List<String> paths = new ArrayList<String>(drr);
		// 拍照时先记下的路径，没拍就返回时文件不存在：先去掉，免得按张数限制挤掉之前选的图片
		for (Iterator<String> it = paths.iterator(); it.hasNext();) {
			if (!new File(it.next()).exists()) {
				it.remove();
			}
		}
		// Keeps the newest entries: with maxLimit 3 and 5 paths, the first 2 are dropped. A
		// maxLimit of 0 or less means no cap.
		if (maxLimit > 0 && paths.size() > maxLimit) {
			paths.subList(0, paths.size() - maxLimit).clear();
		}
		final List<String> oldPaths = new ArrayList<String>(bmpPaths);
		final List<Bitmap> oldBmp = new ArrayList<Bitmap>(bmp);
		final int gen = generation;
		new Thread() {
			@Override
			public void run() {
				final List<String> newPaths = new ArrayList<String>();
				final List<Bitmap> newBmp = new ArrayList<Bitmap>();
				for (String path : paths) {
					int i = oldPaths.indexOf(path);
					// Bitmaps already decoded for the same path are reused; only new paths are
					// decoded. The size check guards against old lists of different lengths.
					Bitmap b = i >= 0 && i < oldBmp.size() ? oldBmp.get(i) : decode(path);
					if (b != null) {
						newPaths.add(path);
						newBmp.add(b);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A clearCache since the snapshot makes this result stale, and it is
						// dropped.
						if (gen != generation) {
							return;
						}
						// Bitmaps compare by reference, so a reused bitmap counts as unchanged.
						// The message is sent only when something differs.
						boolean changed = !newBmp.equals(bmp) || !newPaths.equals(drr);
						bmp.clear();
						bmp.addAll(newBmp);
						bmpPaths.clear();
						bmpPaths.addAll(newPaths);
						// drr is rewritten to the decoded paths, which removes paths that failed
						// to decode.
						drr.clear();
						drr.addAll(newPaths);
						if (changed) {
							handler.sendEmptyMessage(1);
						}
					}
				});
			}
		}.start();
	}

	/** 按比例缩小解码，失败（文件不存在等）返回 null */
	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A bounds pass that yields no size means the file is missing or not an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longest side fits. A 3000x2000 image goes 3000 → 1500 →
		// 750, so the sample is 4 and the result is about 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 清空已选图片（界面销毁时调用） */
	public static void clearCache() {
		// Raised before clearing, so any runnable already posted sees a different generation and
		// leaves the lists alone.
		generation++;
		bmp.clear();
		drr.clear();
		bmpPaths.clear();
	}
}
