/*
 * Saves bitmaps as JPEG files in an "image" folder under the cache base directory, and reads them
 * back by uuid. Saving is wrapped in a cache task. That task writes the file, then records the
 * uuid and path in the image table. Reading builds the file name from the uuid and never consults
 * the table.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheImage extends Cache{
	
	public static File getImageFile(){
		// Creates the folder on first use. mkdir makes only the last level, so the base directory
		// must already exist.
		File f = new File(getBaseFile().getPath()+File.separator+"image");
		if(!f.exists()){
			f.mkdir();
		}
		return f;
	}
	public static void cacheImage (final String uuid , final Bitmap bm , final Context context){
		if(uuid == null) throw new NullPointerException("uuid  is  null");
		if(bm == null) throw new NullPointerException("i can't save null bm");
		Cache.OnCacheTask task = new OnCacheTask() {
			@Override
			public boolean doYourCache() {
				File f = getImageFile();
				File file = new File(f,uuid+".jpg");
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					ContentValues cv = new ContentValues();
					cv.put("uuid", uuid);
					cv.put("file", file.getPath());
					SQLiteDatabase db = getDatabase(context);
					// The row is inserted only after the file has been written and closed. An
					// IOException skips the insert, but the task still returns true.
					db.insert(Db.IMAGE_TABLE, null, cv );
					db.close();
					Log.i("CacheImage", file.getPath()+"缓存成功");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		Cache.addCacheTast(task);
	}
	public static Bitmap getImageCache(String uuid){
		File f = new File(getImageFile().getPath()+File.separator+uuid+".jpg");
		Bitmap bitmap = null;
		try (FileInputStream in = new FileInputStream(f)) {
			// A missing file is caught as an IOException, and a stream that cannot be decoded
			// yields null, so both cases return null.
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}
		return bitmap;
	}
}
