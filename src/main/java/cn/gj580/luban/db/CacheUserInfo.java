/*
 * Keeps one JSON text per user id in the user table. Both writers run as cache tasks that delete
 * the id's row and then insert a new one. getUserInfo parses the stored text back into a
 * JSONObject.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gj580.luban.bean.User;

import org.gj580.luban.L;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUserInfo extends Cache{

	/**
	 * 以json格式将用户信息缓存到数据库
	 */
	public static void cacheUserInfo(final JSONObject json){
		OnCacheTask task = new OnCacheTask() {
			@Override
			public boolean doYourCache() {
				try{
					// A json without "uuid" throws here and falls through to the failure log. The
					// task returns true in every path.
					String uuid = json.getString("uuid");
					SQLiteDatabase db = getDatabase();
					ContentValues cv = new ContentValues();
					cv.put("userId", uuid);
					cv.put("data", json.toString());
					db.delete(Db.USER_TABLE, "userId = ?", new String[]{uuid});
					long rowId = db.insert(Db.USER_TABLE, null, cv);
					db.close();
					// insert returns -1 on failure, which falls through to the failure log.
					if(rowId != -1){
						L.i("CacheImage", "用户资料缓存成功:"+uuid);
						return true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				L.w("CacheImage", "用户资料缓存失败");
				return true;
			}
		};
		Cache.addCacheTast(task);
	}
	/**更新用户信息
	 * User .toJSONObject()
	 */
	public static void updateUserInfo(final User u){
		OnCacheTask task = new OnCacheTask() {
			@Override
			public boolean doYourCache() {
				try{
					// A null user writes nothing and logs nothing.
					if(u == null)
						return true;
					String uuid = u.getUserUuid();
					SQLiteDatabase db = getDatabase();
					db.delete(Db.USER_TABLE, "userId=?", new String[]{uuid});
					ContentValues cv = new ContentValues();
					cv.put("userId", uuid);
					cv.put("data", u.toJSONObject().toString());
					long rowId = db.insert(Db.USER_TABLE, null, cv);
					db.close();
					if(rowId != -1){
						L.i("CacheImage", "用户资料更新缓存成功:"+uuid);
						return true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				L.w("CacheImage", "用户资料缓存失败");
				return true;
			}
		};
		Cache.addCacheTast(task);
	}
	/**
	 * 获取用户信息json格式
	 */
	public static JSONObject getUserInfo(String uuid){
		SQLiteDatabase db = getDatabase();
		// userId is the primary key, so at most one row matches. No row, a null data column or
		// unparsable JSON all give null.
		Cursor c = db.query(Db.USER_TABLE, null, "userId=?", new String[]{uuid}, null, null, null);
		JSONObject jo = null;
		if(c.moveToNext()){
			String json = c.getString(c.getColumnIndex("data"));
			if(json != null)
				try {
					jo = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
		c.close();
		db.close();
		return jo;
	}
}
