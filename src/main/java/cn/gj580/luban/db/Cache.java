package cn.gj580.luban.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.gj580.luban.LuBanApplication;

/****
 * 附加缓存
 */
public class Cache {
	public static boolean isExit = true;
	
	public final static File getBaseFile(){
		File f = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			f = new File(Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "cn" + File.separator + "gj580"
					+ File.separator + "luban");
		} else {
			f = new File(LuBanApplication.getAppInstance().getFilesDir().getPath()
					+ File.separator + "cn" + File.separator + "gj580"
					+ File.separator + "luban");
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
	
	public final static SQLiteDatabase getDatabase(Context mContext){
		Db soh = new Db(mContext);
		return soh.getWritableDatabase();
	}
	
	public final static SQLiteDatabase getDatabase(){
		Db soh = new Db(LuBanApplication.getAppInstance().getApplicationContext());
		return soh.getWritableDatabase();
	}
	
	/****
	 * 下次活动的时候将会执行这个缓存任务
	 * @param ct
	 */
	public static void addCacheTast(OnCacheTask ct){
		// isExit doubles as "not yet started": the first call starts the thread. A Thread cannot be
		// started twice, so after an exit (isExit set back to true) a new thread with a new queue
		// takes over.
		if(isExit && mCache.getState() != Thread.State.NEW){
			mCache = new CacheThread();
		}
		mCache.taskQueue.add(ct);
		if(isExit){
			isExit = false;
			mCache.start();
		}
	}
	
	public static CacheThread mCache = new CacheThread();
	
	/****
	 * 缓存线程
	 */
	public static class CacheThread extends Thread{
		/**
		 * Shared between callers of addCacheTast and this thread, so each access is synchronized.
		 */
		final List<OnCacheTask> taskQueue = Collections.synchronizedList(new ArrayList<OnCacheTask>());
		
		@Override
		public void run() {
			while(!isExit){
				task();
			}
		}
		
		private void task(){
			for(int i = 0; i < taskQueue.size(); i ++){
				Log.i(this.getClass().getSimpleName(), "正在执行下一个缓存任务,现在还有"+taskQueue.size()+"未完成");
				OnCacheTask em = taskQueue.get(i);
				// A task returning false stays queued and is retried on the next pass, four
				// seconds later.
				if(em.doYourCache()){
					taskQueue.remove(i);
					//如果执行成功就移除这个任务并移动指针
					i--;
				}
			}
			try {
				sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface OnCacheTask{
		/****
		 * 缓存动作
		 * @return true 执行成功并移除这个任务
		 *         false 执行失败并再次执行
		 */
		public boolean doYourCache();
	}
}
