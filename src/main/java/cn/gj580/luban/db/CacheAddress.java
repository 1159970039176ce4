/*
 * Keeps a local SQLite copy of the user's addresses in the userAddress table, one row per uuid,
 * with the address stored as JSON. Each method opens its own writable database from the base class
 * and closes it before returning, so calls share no connection.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.SessionToken;

import java.util.ArrayList;

import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.json.JSONObject;

/****
 * 地址缓存
 */
public class CacheAddress extends Cache{

	/****
	 * 缓存地址(添加)
	 * @param ad
	 */
	public static void cacheAddress(final Address ad){
		if(ad == null){
			return;
		}
		final SQLiteDatabase sd = getDatabase();
		try{
			ContentValues cv = new ContentValues();
			cv.put("uuid", ad.getUuid());
			cv.put("userId", ad.get_owner());
			cv.put("diZhiXuanZhong", ad.getDiZhiXuanZhong());
			cv.put("data", ad.toJsonObject().toString());
			// Deleting first makes this an upsert: caching the same uuid twice leaves one row.
			sd.delete("userAddress", "uuid = ?", new String[]{ad.getUuid()});
			sd.insert("userAddress", null, cv);
		}catch(Exception e){
			L.w("地址缓存异常", e);
		}
		// Also reached after a logged failure, so the database is closed either way.
		sd.close();
	}
	
	/****
	 * 更新地址缓存
	 * @param ad
	 */
	public static void updateAddress(final Address ad){
		if(ad == null){
			return;
		}
		final SQLiteDatabase sd = getDatabase();
		try{
			ContentValues cv = new ContentValues();
			cv.put("diZhiXuanZhong", ad.getDiZhiXuanZhong());
			cv.put("data", ad.toJsonObject().toString());
			// Changes only these two columns; if no row has this uuid, nothing is written.
			sd.update("userAddress", cv, "uuid = ?", new String[]{ad.getUuid()});
		}catch(Exception e){
			L.w("地址更新异常", e);
		}
		sd.close();
	}
	
	/****
	 * 获取当前缓存地址
	 * 当用户没有登陆的时候，什么也不做
	 */
	public static ArrayList<Address> getCurrentAllAddress(){
		// Stays null when nobody is logged in, so callers can tell that case apart from an empty
		// list.
		ArrayList<Address> rv = null;
		final SessionToken st = LuBanApplication.getAppInstance().getSessionToken();
		if(st != null){
			rv = new ArrayList<Address>();
			final SQLiteDatabase sd = getDatabase();
			// _owner is the user's id, or "id||name||phone" as the server answers it
			Cursor cs = sd.query("userAddress", new String[]{"data"}, "userId = ? or userId like ?", new String[]{st.getUserID(), st.getUserID() + "||%"}, null, null, null);
			L.d("正在加载本地缓存地址");
			while(cs.moveToNext()){
				L.d("正在加载本地缓存地址 加载中...");
				try{
					String js = cs.getString(cs.getColumnIndex("data"));
					Address a = Address.parseJSONObject(new JSONObject(js));
					// Rows whose JSON fails to parse, or parses to null, are skipped and the rest
					// of the load goes on.
					if(a != null){
						rv.add(a);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			cs.close();
			sd.close();
		}
		return rv;
	}
	
	/****
	 * 删除地址
	 * @param uuid
	 */
	public static void deleteAddress(String uuid){
		final SQLiteDatabase sd = getDatabase();
		sd.delete("userAddress", "uuid = ?", new String[]{uuid});
		sd.close();
	}
}
