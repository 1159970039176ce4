/*
 * Keeps a user's favourite craftsmen in the local "collect" SQLite table and brings that table in
 * line with the server. Each row has a coll state: 1 means the favourite was saved with no session
 * (userid "lixian"), 21 means it is waiting to be uploaded, 20 means it is waiting to be removed
 * on the server, and 11 means it matches the server. collectUpload queues updateAllCraftsman,
 * which pushes 21 rows, then removals, then rebuilds the 11 rows from the server's list, then
 * binds and uploads the offline 1 rows. The methods open a database through getDatabase and close
 * it themselves, and the search and lookup methods read the state codes this sync writes.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.SessionToken;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏信息缓存
 */
public class CacheCollect extends Cache {
	/**
	 * Broadcast action sent once updateAllCraftsman finishes its sync, so screens can reload their
	 * favourites.
	 */
	public static final String ACTION_UPDATE = "org.gj580.luban.collectupdate";
	/**
	 * False while updateAllCraftsman runs and set back to true when it ends, including when it
	 * fails.
	 */
	private static boolean isUpdateEnd = true;
	public static boolean isTest = true;

	public static boolean isUpdateEnd() {
		return isUpdateEnd;
	}

	/**
	 * With no session, the coll argument is ignored and the row is stored as an offline favourite
	 * (userid "lixian", coll 1), with no earlier row removed. With a session, any row for this
	 * user and craftsman is deleted first, so each pair keeps a single row in the given state.
	 */
	public static void collectCraftsman(Craftsman craftsman, int coll) {
		if (craftsman == null) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("craftsmanId", craftsman.getUuid());
		SessionToken mToken = LuBanApplication.getAppInstance().getSessionToken();
		if (mToken == null) {
			cv.put("userid", "lixian");
			cv.put("coll", 1);
		} else {
			db.delete("collect", "userid=? and craftsmanId=?", new String[] { mToken.getUserID(), craftsman.getUuid() });
			cv.put("coll", coll);
			cv.put("userid", mToken.getUserID());
		}
		// Worker type ids are joined with a trailing comma, e.g. ["a","b"] becomes "a,b,", which
		// the "like" filter in getShouCanId searches.
		StringBuilder sb = new StringBuilder();
		if (craftsman.getGongZhongUid() != null) {
			for (String gz : craftsman.getGongZhongUid()) {
				sb.append(gz + ",");
			}
			cv.put("gongZhong", sb.toString());
		}

		cv.put("jiBie", craftsman.getJiBie());
		cv.put("hangYe", craftsman.getHangYe());
		if (craftsman.getShouCangUuid() != null)
			cv.put("collId", craftsman.getShouCangUuid());
		cv.put("stars", craftsman.getStarsInt());
		cv.put("workYears", craftsman.getWorkYears());
		cv.put("distance", craftsman.getDistance());
		cv.put("ordersFinished", craftsman.getOrdersFinished());
		cv.put("pricePerDay", craftsman.getPricePerDay());
		cv.put("data", craftsman.toJSONObject().toString());
		db.insert("collect", null, cv);
		db.close();
		Log.d("CacheCollect", "收藏缓存成功");
	}

	/**
	 * Queues a cache task that runs the full sync only when both a session token and a current
	 * user exist; the task's return value reports whether it ran.
	 */
	public static void collectUpload() {
		Log.i("CacheCollect", "collectUpload");
		final LuBanApplication app = LuBanApplication.getAppInstance();
		OnCacheTask task = new OnCacheTask() {
			public boolean doYourCache() {
				boolean flag = false;
				L.d("开始执行收藏同步");
				if (app.getSessionToken() != null && app.getCurrentUser() != null) {
					flag = true;
					updateAllCraftsman();
				}
				return flag;
			}
		};
		addCacheTast(task);
	}

	/**
	 * Returns the craftsman ids of every offline favourite (coll 1), whatever userid the row
	 * holds.
	 */
	public static ArrayList<String> checkCollectCache() {
		SQLiteDatabase db = getDatabase();
		Cursor query = db.query("collect", new String[] { "craftsmanId" }, "coll = ?", new String[] { "1" }, null, null,
				null);
		ArrayList<String> id = new ArrayList<String>();
		while (query.moveToNext()) {
			id.add(query.getString(query.getColumnIndex("craftsmanId")));
		}
		query.close();
		db.close();
		return id;
	}

	/**
	 * 向服务器请求所有收藏信息更新
	 */
	public static void updateAllCraftsman() {
		// Cleared at the start and restored at the end; the early return with no session restores
		// it as well.
		isUpdateEnd = false;
		try {
			LuBanApplication app = LuBanApplication.getAppInstance();
			SessionToken mToken = app.getSessionToken();
			if (mToken == null) {
				isUpdateEnd = true;
				return;
			}
			SQLiteDatabase db = getDatabase();
			// First step: collects this user's rows still waiting to be uploaded (coll 21).
			Cursor query = db.query("collect", new String[] { "craftsmanId" }, "userid=? and coll=?", new String[] { mToken.getUserID(), "21" }, null, null, null);
			ArrayList<String> craftsId = new ArrayList<String>();
			L.d("正在查询离线收藏的工匠:");
			while (query.moveToNext()) {
				String id = query.getString(query.getColumnIndex("craftsmanId"));
				craftsId.add(id);
				L.d("离线收藏的工匠有:" + id);
			}
			query.close();
			for (String uuid : craftsId) {
				if (uuid == null) {
					continue;
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("modelType", "shouCang");
					JSONObject oneModel = new JSONObject();
					oneModel.put("gongJiang", uuid);
					jo.put("sessionID", app.getSessionToken().getSessionID());
					// A craftsman id equal to the current user's own craftsman profile is skipped,
					// so that row stays at 21.
					if (app.getCurrentUser().getCraftsmanInformation() != null
							&& app.getCurrentUser().getCraftsmanInformation().getUuid().equals(uuid)) {
						continue;
					}
					jo.put("oneModel", oneModel);
						RequestFuture<JSONObject> future = RequestFuture.newFuture();
						JsonObjectRequest req = new JsonObjectRequest(Config.EVALUATE,
								jo, future, future);
						app.addToRequestQueue(req);

						// future.get() blocks this thread until Volley delivers the response or
						// reports an error, which lands in the catch below.
						JSONObject js = future.get();
						L.i(js + "");
						// On success the row becomes synced (11) and takes the server's favourite
						// id; if data.uuid cannot be read, collId stays as it was. The update
						// matches on craftsmanId alone, whatever the userid.
						if (1 == js.getInt("code")) {
							ContentValues cv = new ContentValues();
							cv.put("coll", 11);
							try {
								cv.put("collId", js.getJSONObject("data").getString("uuid"));
							} catch (Exception e) {}
							db.update("collect", cv, "craftsmanId=?", new String[] { uuid });
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			L.d("本地离线缓存上传同步结束");
			// Second step: gathers the server favourite ids (collId) of rows marked for removal
			// (coll 20). Rows with no collId are left out and stay in the table.
			query = db.query("collect", new String[] { "collId" }, "userid=? and coll=?", new String[] {
					mToken.getUserID(), "20" }, null, null, null);
			craftsId = new ArrayList<String>();
			while (query.moveToNext()) {
				String id = query.getString(query.getColumnIndex("collId"));
				if (id != null) {
					craftsId.add(id);
				}
			}
			if (!craftsId.isEmpty()) {
				JSONObject jo = new JSONObject();
				L.d("正在同步离线取消收藏的内容,共计:" + craftsId.size() + "条");
				try {
					jo.put("modelType", "shouCang");
					jo.put("sessionID", app.getSessionToken().getSessionID());
					JSONArray uuids = new JSONArray();
					for (String uuid : craftsId) {
						if (uuid != null) {
							uuids.put(uuid);
						}
					}
					jo.put("uuids", uuids);
					RequestFuture<JSONObject> future = RequestFuture.newFuture();
					JsonObjectRequest req = new JsonObjectRequest(Config.DELETE,
							jo, future, future);
					app.addToRequestQueue(req);
					JSONObject js = future.get();
					L.d("正在同步离线取消收藏的内容,返回:" + js);
					// Those rows are deleted locally only if the server accepts the whole batch;
					// otherwise they stay at 20 for the next sync.
					if (1 == js.getInt("code")) {
						db.delete("collect", "userid=? and coll=?", new String[] { mToken.getUserID(), "20" });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Third step: fetches the user's full favourite list from the server, filtered by
			// _owner.
			L.d("本地离线取消收藏同步完成");
			int number = 0;
			JSONObject shouc = new JSONObject();
			JSONObject collData = null;
			try {
				shouc.put("modelType", "shouCang");
				shouc.put("sessionID", app.getSessionToken().getSessionID());
				JSONObject owner = new JSONObject();
				owner.put("_owner", app.getSessionToken().getUserID());
				shouc.put("oneUser", owner);
				JSONObject pagerJs = new JSONObject();
				pagerJs.put("offset", 0);
				pagerJs.put("limit", -1);
				shouc.put("pagination", pagerJs);
				RequestFuture<JSONObject> future = RequestFuture.newFuture();
				JsonObjectRequest req = new JsonObjectRequest(Config.SEARCH_DATA,
						shouc, future, future);
				app.addToRequestQueue(req);
				collData = future.get();
				if (collData.getInt("code") == 1) {
					// The synced rows are thrown away and rebuilt from the response. If this
					// request fails, the old 11 rows are kept.
					db.delete("collect", "userid=? and coll =?", new String[] { mToken.getUserID(), "11" });
					JSONArray ja = collData.getJSONArray("data");
					for (int i = 0; i < ja.length(); ++i) {
						Craftsman man = Craftsman.parseJSONObject(ja.getJSONObject(i).getJSONObject("gongJiang"));
						try {
							// Entries without m.uuid are skipped and not counted in number.
							man.setShouCangUuid(ja.getJSONObject(i).getJSONObject("m").getString("uuid"));
						} catch (Exception e) {
							continue;
						}
						++number;
						ContentValues cv = new ContentValues();
						cv.put("coll", 11);
						StringBuilder sb = new StringBuilder();
						if (man.getGongZhongUid() != null) {
							for (String gz : man.getGongZhongUid()) {
								sb.append(gz + ",");
							}
							cv.put("gongZhong", sb.toString());
						}
						cv.put("jiBie", man.getJiBie());
						cv.put("hangYe", man.getHangYe());
						cv.put("collId", man.getShouCangUuid());
						cv.put("stars", man.getStarsInt());
						cv.put("workYears", man.getWorkYears());
						cv.put("distance", man.getDistance());
						cv.put("ordersFinished", man.getOrdersFinished());
						cv.put("pricePerDay", man.getPricePerDay());
						cv.put("data", man.toJSONObject().toString());
						cv.put("craftsmanId", man.getUuid());
						cv.put("userid", mToken.getUserID());
						db.insert("collect", null, cv);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.d("本地收藏缓存数据同步完成,同步数据" + number + "条");
			// Last step: offline favourites (coll 1) are matched against the server list fetched
			// above.
			ArrayList<String> data = checkCollectCache();
			L.d("开始执行离线无绑定式上传");
			if (data != null && data.size() > 0) {
				for (String uuid : data) {
					if (uuid != null && collData != null) {
						// This is a substring test on the whole response text: if the id appears
						// anywhere, the offline row is deleted instead of uploaded. If the server
						// list was never received, every offline row is uploaded.
						if (collData.toString().contains(uuid)) {
							deleteCollectCache(uuid);
							continue;
						}
					}
					JSONObject jo = new JSONObject();
					try {
						jo.put("modelType", "shouCang");
						JSONObject oneModel = new JSONObject();
						oneModel.put("gongJiang", uuid);
						jo.put("sessionID", app.getSessionToken().getSessionID());
						if (app.getCurrentUser().getCraftsmanInformation() != null
								&& app.getCurrentUser().getCraftsmanInformation().getUuid().equals(uuid)) {
							continue;
						}
						jo.put("oneModel", oneModel);
							RequestFuture<JSONObject> future = RequestFuture.newFuture();
							JsonObjectRequest req = new JsonObjectRequest(Config.EVALUATE,
									jo, future, future);
							app.addToRequestQueue(req);
							JSONObject response = future.get();
							try {
								if (response.getInt("code") == 1) {
									ContentValues cv = new ContentValues();
									cv.put("coll", 11);
									cv.put("userid", mToken.getUserID());
									cv.put("collId", response.getJSONObject("data").getString("uuid"));
									// Only the offline row (coll 1) is changed. It is given the
									// current userid and marked synced, which binds it to this
									// account.
									db.update("collect", cv, "craftsmanId=? and coll=?", new String[] { uuid, "1" });
									L.d("未绑定式同步进行中");
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			L.d("未绑定式收藏同步结束");
			db.close();
			// The broadcast is skipped if an exception escapes the steps above, but isUpdateEnd is
			// still reset below.
			Intent intent = new Intent(ACTION_UPDATE);
			app.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isUpdateEnd = true;
		L.d("本地收藏缓存数据同步结束");

	}

	/**
	 * True only when an offline favourite (coll 1) exists for this craftsman. Rows for logged-in
	 * users are not checked.
	 */
	public static boolean checkCollectContain(String uuid) {
		SQLiteDatabase db = getDatabase();
		Cursor query = db.query("collect", new String[] { "craftsmanId" }, "craftsmanId=? and coll =?", new String[] {
				uuid, "1" }, null, null, null);
		boolean found = query.moveToNext();
		query.close();
		db.close();
		return found;
	}

	/**
	 * Removes only the offline (coll 1) row for this craftsman, if one exists.
	 */
	public static void deleteCollectCache(String uuid) {
		SQLiteDatabase db = getDatabase();
		Cursor query = db.query("collect", new String[] { "craftsmanId" }, "craftsmanId=? and coll=?", new String[] {
				uuid, "1" }, null, null, null);
		if (query.moveToNext()) {
			db.delete("collect", "craftsmanId=? and coll=?", new String[] { uuid, "1" });
		}
		query.close();
		db.close();
	}

	/**
	 * Refreshes the cached fields of the row whose collId matches the craftsman's favourite id and
	 * marks it synced. It does nothing without a session or a favourite id, and it only logs
	 * failures.
	 */
	public static void updateOneCollect(Craftsman man) {
		try {
			LuBanApplication app = LuBanApplication.getAppInstance();
			SessionToken mToken = app.getSessionToken();
			if (mToken == null || man == null) {
				return;
			}
			if (man.getShouCangUuid() == null) {
				return;
			}
			SQLiteDatabase db = getDatabase();
			ContentValues cv = new ContentValues();
			cv.put("coll", 11);
			StringBuilder sb = new StringBuilder();
			if (man.getGongZhongUid() != null) {
				for (String gz : man.getGongZhongUid()) {
					sb.append(gz + ",");
				}
				cv.put("gongZhong", sb.toString());
			}
			cv.put("jiBie", man.getJiBie());
			cv.put("hangYe", man.getHangYe());
			cv.put("stars", man.getStarsInt());
			cv.put("workYears", man.getWorkYears());
			cv.put("distance", man.getDistance());
			cv.put("ordersFinished", man.getOrdersFinished());
			cv.put("pricePerDay", man.getPricePerDay());
			cv.put("data", man.toJSONObject().toString());
			db.update("collect", cv, "collId=? ", new String[] { man.getShouCangUuid() });
			db.close();
		} catch (Exception e) {
			L.w(CacheCollect.class.getName(), "单个收藏数据同步异常", e);
		}

	}

	/**
	 * Deletes by server favourite id (collId), whatever the row's userid or state.
	 */
	public static void deleteCollectCacheByUuid(String uuid) {
		SQLiteDatabase db = getDatabase();
		db.delete("collect", "collId=?", new String[] { uuid });
		db.close();
	}

	/**
	 * Marks the row as waiting to be removed (coll 20), so the next updateAllCraftsman sends it in
	 * its delete batch.
	 */
	public static void deleteCollectLiXian(String uuid) {
		SQLiteDatabase db = getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("coll", 20);
		db.update("collect", cv, "collId=?", new String[] { uuid });
		db.close();
	}

	/**
	 * data must hold at least two elements. When a row exists for this craftsman and user, data[0]
	 * gets its collId (which may be null) and data[1] gets "ok"; otherwise data is left alone.
	 */
	public static void getShouCanId(String craftuuid, String[] data) {
		if (LuBanApplication.getAppInstance().getSessionToken() == null) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		String userId = LuBanApplication.getAppInstance().getSessionToken().getUserID();
		Cursor query = db.query("collect", new String[] { "collId" }, "craftsmanId=? and userid=?", new String[] {
				craftuuid, userId }, null, null, null);
		if (query.moveToNext()) {
			String id = query.getString(query.getColumnIndex("collId"));
			data[0] = id;
			data[1] = "ok";
		}
		query.close();
		db.close();
	}

	/**
	 * Builds the WHERE clause step by step. For example, gongZhongId null, hangye 3, jiBie 2 gives
	 * "hangYe = ? and jiBie = ? and userid = ? and (coll=? or coll =? )" with arguments
	 * ["3","2",userId,"11","21"]. A worker type filter takes priority over hangye. Returns null
	 * with no session.
	 */
	public static ArrayList<Craftsman> getShouCanId(String gongZhongId, int hangye, int jiBie, int sort) {
		SessionToken mToken = LuBanApplication.getAppInstance().getSessionToken();
		if (mToken == null) {
			return null;
		}
		SQLiteDatabase db = getDatabase();
		StringBuilder where = new StringBuilder();
		ArrayList<String> section = new ArrayList<String>();
		if (gongZhongId != null) {
			where.append("gongZhong like ?");
			section.add("%" + gongZhongId + "%");
		} else if (hangye != 0) {
			where.append("hangYe = ?");
			section.add(hangye + "");
		}
		if (jiBie != 0) {
			if (where.length() > 0) {
				where.append(" and jiBie = ?");
			} else {
				where.append("jiBie = ?");
			}
			section.add(jiBie + "");
		}
		// A sort value outside 1–6 leaves the order as null, so rows come back in SQLite's default
		// order.
		String sortS = null;
		switch (sort) {
		case 1:
			sortS = "distance asc";
			break;
		case 2:
			sortS = "workYears desc";
			break;
		case 3:
			sortS = "stars desc";
			break;
		case 4:
			sortS = "pricePerDay desc";
			break;
		case 5:
			sortS = "pricePerDay asc";
			break;
		case 6:
			sortS = "ordersFinished desc";
			break;
		}

		String userId = mToken.getUserID();
		if (where.length() > 0) {
			where.append(" and userid = ?");
		} else {
			where.append("userid = ?");
		}
		section.add(userId);
		where.append(" and (coll=? or coll =? )");
		section.add("11");
		section.add("21");
		Cursor query = db
				.query("collect", new String[] { "data", "collId", "coll" }, where.toString(),
						section.toArray(new String[section.size()]), null, null, sortS);
		ArrayList<Craftsman> manList = new ArrayList<Craftsman>();
		while (query.moveToNext()) {
			String data = null;
			String collId = null;
			try {
				data = query.getString(query.getColumnIndex("data"));
				collId = query.getString(query.getColumnIndex("collId"));
				Craftsman man = Craftsman.parseJSONObject(new JSONObject(data));
				int coll = query.getInt(query.getColumnIndex("coll"));
				L.d(man.getContact() + " 的本地收藏状态为:" + coll);
				// The favourite id is taken from the row's column, not from the stored JSON.
				man.setShouCangUuid(collId);
				manList.add(man);
			} catch (Exception e) {
				// Rows whose stored JSON cannot be parsed are left out of the result.
				continue;
			}
		}
		query.close();
		db.close();
		return manList;
	}
}
