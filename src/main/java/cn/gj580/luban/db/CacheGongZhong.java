/*
 * Caches worker type records as JSON text in the local "gongzhong" table, keyed by uuid and tagged
 * with an industry number, and reads them back as EmloymentType objects. The readers parse each
 * stored row and leave out rows that fail. They return null or an empty list rather than throwing.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gj580.luban.bean.EmloymentType;

import java.util.ArrayList;

import org.gj580.luban.L;
import org.json.JSONObject;

/**
 * 工种数据缓存
 */
public class CacheGongZhong extends Cache{
	public static void cacheGongZhong(EmloymentType gongZhong){
	}
	
	/**
	 * Replaces any earlier row with the same uuid by deleting it and then inserting. A null or
	 * empty uuid, or a null json, stores nothing.
	 */
	public static void cacheGongZhong(String uuid, int hangYe, JSONObject json){
		if(uuid == null || uuid.isEmpty() || json == null){
			return;
		}
		SQLiteDatabase db=getDatabase();
		try{
			ContentValues cv = new ContentValues();
			cv.put("uuid", uuid);
			cv.put("hangYe", hangYe);
			cv.put("data", json.toString());
			db.delete("gongzhong", "uuid = ?", new String[]{uuid});
			db.insert("gongzhong", null, cv);
		}catch (Exception e) {
			L.w("工种缓存异常", e);
		}
		db.close();
	}

	/**
	 * Returns the first matching row parsed, or null if there is no row or parsing fails.
	 */
	public static EmloymentType getGongZhongByUuid(String uuid){
		EmloymentType type = null;
		try{
			SQLiteDatabase db=getDatabase();
			Cursor c = db.query("gongzhong", new String[]{"data"}, "uuid = ?", new String[]{uuid}, null, null, null);
			try{
				if(c.moveToNext()){
					String json = c.getString(c.getColumnIndex("data"));
					type = EmloymentType.parseJSONObject(new JSONObject(json));
				}
			}catch (Exception e) {
			}
			c.close();
			db.close();
		}catch (Exception e) {
			L.w("获取单个工种异常", e);
		}
		return type;
	}

	/**
	 * Returns the parsed rows for one industry. Rows that cannot be parsed, or that parse to null,
	 * are skipped. Any failure gives an empty list, never null.
	 */
	public static ArrayList<EmloymentType> getGongZhongByHangYe(int hangYe){
		ArrayList<EmloymentType> data = new ArrayList<EmloymentType>();
		try{
			SQLiteDatabase db=getDatabase();
			Cursor c = db.query("gongzhong", new String[]{"data"}, "hangYe = ?", new String[]{hangYe + ""}, null, null, null);
			while(c.moveToNext()){
				try{
					String json = c.getString(c.getColumnIndex("data"));
					EmloymentType gz = EmloymentType.parseJSONObject(new JSONObject(json));
					if(gz != null){
						data.add(gz);
					}
				}catch (Exception e) {
				}
			}
			c.close();
			db.close();
		}catch (Exception e) {
			L.w("工种获取异常", e);
		}
		return data;
	}

	/**
	 * Same as getGongZhongByHangYe with no filter: every stored row that parses.
	 */
	public static ArrayList<EmloymentType> getAllGongZhong(){
		ArrayList<EmloymentType> data = new ArrayList<EmloymentType>();
		try{
			SQLiteDatabase db=getDatabase();
			Cursor c = db.query("gongzhong", new String[]{"data"}, null, null, null, null, null);
			while(c.moveToNext()){
				try{
					String json = c.getString(c.getColumnIndex("data"));
					EmloymentType gz = EmloymentType.parseJSONObject(new JSONObject(json));
					if(gz != null){
						data.add(gz);
					}
				}catch (Exception e) {
				}
			}
			c.close();
			db.close();
		}catch (Exception e) {
			L.w("工种获取异常", e);
		}
		return data;
	}
}
