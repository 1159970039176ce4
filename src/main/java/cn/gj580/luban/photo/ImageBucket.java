/*
 * A named group of images with a count; each ImageItem has an id, two paths and a selection flag.
 */
package cn.gj580.luban.photo;

import java.io.Serializable;
import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	public static class ImageItem implements Serializable {
		public String imageId;
		public String thumbnailPath;
		public String imagePath;
		public boolean isSelected = false;
	}
}
