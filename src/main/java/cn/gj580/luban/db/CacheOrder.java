/*
 * Mirrors order records into the order table and rebuilds OrderInformation objects from it. Writes
 * go through a cache task that replaces any row with the same uuid. Reads either fetch one order
 * by uuid or list the current user's orders, using the receiver column for craftsmen and the
 * sender column otherwise. Sender and receiver names are stored with their ids stripped and
 * restored by prefixing the id. The craftsman and address columns hold either JSON or a bare id,
 * and readers tell these apart by whether JSON parsing succeeds.
 */
package cn.gj580.luban.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.bean.SessionToken;

import java.util.ArrayList;

import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.json.JSONObject;

public class CacheOrder extends Cache{

	/**
	 * 缓存订单
	 */
	public static void cacheOrder( final OrderInformation o  ){
		// A null order is ignored and no task is added.
		if(o != null){
			OnCacheTask task = new OnCacheTask() {
				@Override
				public boolean doYourCache() {
					SQLiteDatabase db = getDatabase();
					try{
						ContentValues cv = new ContentValues();
						cv.put("uuid", o.getUuid());
						cv.put("sendId", o.getSendId());
						// Every occurrence of the id is removed from the name, and readers prepend
						// the id again. For example, with sendId "u1", a sendUser of "u1Li" is
						// stored as "Li" and read back as "u1Li". The round trip holds when the id
						// appears only as that prefix.
						cv.put("sendUser", (o.getSendUser().replace(o.getSendId(), "")));
						cv.put("receiveId", o.getReciverId());
						cv.put("receiveUser", o.getReceiveUser().replace(o.getReciverId(), ""));
						if(o.getYongGongRiQi() != null){
							StringBuilder sb = new StringBuilder();
							// Each date gets a trailing comma, so {"3-1","3-2"} becomes
							// "3-1,3-2,". String.split drops the trailing empty piece on read. A
							// null list leaves the column unset.
							for (String r: o.getYongGongRiQi()) {
								sb.append(r+",");
							}
							cv.put("yongGongRiQi",  sb.toString());
						}
						cv.put("_insertDate", o.get_insertDateDef());
						cv.put("orderNO", o.getOrderNO());
						cv.put("amount", o.getAmountInt());
						cv.put("area", o.getArea());
						cv.put("days", o.getDays());
						cv.put("netAmount", o.getNetAmountInt());
						cv.put("yongJin", o.getYongJinInt());
						cv.put("realPayAmount", o.getRealPayAmountInt());
						cv.put("realName", o.getRealName());
						cv.put("dianHua", o.getDianHua());
						cv.put("diZhi", o.getDiZhi());
						// Stores the full craftsman as JSON when one is present, else only the id.
						// Readers try JSON first and fall back to treating the raw string as the
						// id.
						if(o.getCraftsman() != null)
							cv.put("gongJiang", o.getCraftsman().toJSONObject().toString());
						else
							cv.put("gongJiang",  o.getCraftsmanId());
						if(o.getAddress() != null)
							cv.put("address", o.getAddress().toJsonObject().toString());
						else
							cv.put("address",  o.getAddressId());
						cv.put("yongGongFangShi", o.getYongGongFangShi());
						cv.put("yanShouStatus", o.getYanShouStatus());
						cv.put("shiGongStatus", o.getShiGongStatus());
						cv.put("orderStatus", o.getOrderStatus());
						cv.put("userPingJiaStatus", o.getUserPingJiaStatus() );
						cv.put("gongJiangPingJiaStatus", o.getGongJiangPingJiaStatus());
						cv.put("shouLiStatus", o.getShouLiStatus());
						cv.put("jieShuStatus", o.getJieShuStatus());
						// uuid is the table's primary key, so a plain insert for an order already
						// cached would conflict. Deleting first lets the insert succeed.
						db.delete(Db.ORDER_TABLE, "uuid = ?", new String[]{o.getUuid()});
						db.insert(Db.ORDER_TABLE,  null, cv);
					}catch(Exception e){
						L.w("订单缓存异常", e);
					}
					db.close();
					return true;
				}
			};
			Cache.addCacheTast(task);
		}
	}
	/**
	 * 删除订单缓存
	 */
	public static void clearCurrentUserAllOrder() {
		// With no session token nothing is deleted. This runs at once on the caller rather than
		// through a cache task.
		SessionToken st = LuBanApplication.getAppInstance().getSessionToken();
		if(st != null){
			String userId = st.getUserID();
			SQLiteDatabase db = getDatabase();
			// Removes orders where the user is on either side, whatever role the user has.
			db.delete(Db.ORDER_TABLE, "receiveId = ? or sendId = ?", new String[]{userId,userId});
			db.close();
		}
	}
	/**
	 * 通过订单id获取订单
	 */
	public static OrderInformation getOrderById(String uuid){
		OrderInformation o = null;
		// A null or empty uuid returns null without opening the database.
		if(uuid == null || uuid.isEmpty())
			return null;
		SQLiteDatabase db = getDatabase();
		// The limit "0,1" means offset 0 and at most one row.
		Cursor c = db.query(Db.ORDER_TABLE, null, "uuid = ?", new String[]{uuid}, null, null, null, "0,1");
		if(c.moveToNext()){
			try{
				o = new OrderInformation();
				o.setUuid(c.getString(c.getColumnIndex("uuid")));
				o.setSendUser(c.getString(c.getColumnIndex("sendId"))+c.getString(c.getColumnIndex("sendUser")));
				o.setReceiveUser(c.getString(c.getColumnIndex("receiveId"))+c.getString(c.getColumnIndex("receiveUser")));
				String ygrq = c.getString(c.getColumnIndex("yongGongRiQi"));
				// An empty stored string splits to a one-element array holding an empty string,
				// not to an empty array.
				if(ygrq != null)
					o.setYongGongRiQi(ygrq.split(","));
				o.setOrderNO(c.getString(c.getColumnIndex("orderNO")));
				o.setAmount(c.getInt(c.getColumnIndex("amount")));
				o.setArea(c.getInt(c.getColumnIndex("area")));
				o.setDays(c.getInt(c.getColumnIndex("days")));
				o.setNetAmount(c.getInt(c.getColumnIndex("netAmount")));
				o.setYongJin(c.getInt(c.getColumnIndex("yongJin")));
				o.setRealPayAmount(c.getInt(c.getColumnIndex("realPayAmount")));
				o.setRealName(c.getString(c.getColumnIndex("realName")));
				o.setDianHua(c.getString(c.getColumnIndex("dianHua")));
				o.setDiZhi(c.getString(c.getColumnIndex("diZhi")));
				String man = c.getString(c.getColumnIndex("gongJiang"));
				try{
					// new JSONObject throws for a plain id, so the catch keeps the raw value as
					// the craftsman id.
					o.setCraftsman(Craftsman.parseJSONObject(new JSONObject(man)));
				}catch(Exception e){
					o.setCraftsmanId(man);
				}
				String add = c.getString(c.getColumnIndex("address"));
				try{
					o.setAddress(Address.parseJSONObject(new JSONObject(add)));
				}catch(Exception e){
					o.setAddressId(add);
				}
			
				o.set_insertDate(c.getString(c.getColumnIndex("_insertDate")));
				o.setYongGongFangShi(c.getInt(c.getColumnIndex("yongGongFangShi")));
				o.setYanShouStatus(c.getInt(c.getColumnIndex("yanShouStatus")));
				o.setShiGongStatus(c.getInt(c.getColumnIndex("shiGongStatus")));
				o.setOrderStatus(c.getInt(c.getColumnIndex("orderStatus")));
				o.setUserPingJiaStatus(c.getInt(c.getColumnIndex("userPingJiaStatus")));
				o.setGongJiangPingJiaStatus(c.getInt(c.getColumnIndex("gongJiangPingJiaStatus")));
				o.setShouLiStatus(c.getInt(c.getColumnIndex("shouLiStatus")));
				o.setJieShuStatus(c.getInt(c.getColumnIndex("jieShuStatus")));
			}catch(Exception e){
				e.printStackTrace();
				o = null;
			}
		}
		c.close();
		db.close();
		return o;
	}
	/**
	 * 
	 * @param sql 查询语句不能是以 'and '开头
	 */
	public static ArrayList<OrderInformation> getOrderList(String sql , String[] selectionArgs ){
		ArrayList<OrderInformation> data = null;
		// Returns null when there is no current user, but an empty list when the user has no
		// matching orders.
		if(LuBanApplication.getAppInstance().getCurrentUser() == null)
			return null;
		SQLiteDatabase db = getDatabase();
		data = new ArrayList<OrderInformation>();
		OrderInformation order;
		try{
			Cursor c;
		// Without caller SQL, the query lists every order tied to the current user in that user's
		// role.
		if(sql == null || sql.length() <= 0){
			String selection;
			String userid;
			if(LuBanApplication.getAppInstance().getCurrentUser().isCraftsman()){
				selection = "receiveId = ?";
			}else {
				selection = "sendId = ?";
			}
			userid = LuBanApplication.getAppInstance().getCurrentUser().getUserUuid();
			selectionArgs = new String[]{userid};
			c = db.query(Db.ORDER_TABLE, null, selection, selectionArgs, null, null, null);
		}else {
			// 只查询当前用户相关的订单
			if(LuBanApplication.getAppInstance().getCurrentUser().isCraftsman()){
				// Restricts results to the current user's orders. For example, "orderStatus = ?"
				// with {"2"} becomes "orderStatus = ? and receiveId = ?" with {"2", userUuid}. AND
				// binds tighter than OR, so a caller's or-condition needs its own parentheses to
				// stay inside this filter.
				sql += " and receiveId = ?";
			}else {
				sql += " and sendId = ?";
			}
			// Copies the caller's arguments and puts the user uuid last, matching the appended
			// placeholder. selectionArgs must not be null here: a null throws into the outer
			// catch, and the still-empty list is returned.
			String[] copy = new String[selectionArgs.length + 1];
			System.arraycopy(selectionArgs, 0, copy,0,selectionArgs.length);
			copy[copy.length -1] = LuBanApplication.getAppInstance().getCurrentUser().getUserUuid();
			selectionArgs = copy;
			c = db.query(Db.ORDER_TABLE, null, sql , selectionArgs, null, null, null);
		}
		
		while(c.moveToNext()){
				// A row that fails to convert is skipped, and the remaining rows are still
				// returned.
				try{
					order = new OrderInformation();
					order.setUuid(c.getString(c.getColumnIndex("uuid")));
					order.setSendUser(c.getString(c.getColumnIndex("sendId"))+c.getString(c.getColumnIndex("sendUser")));
					order.setReceiveUser(c.getString(c.getColumnIndex("receiveId"))+c.getString(c.getColumnIndex("receiveUser")));
					String ygrq = c.getString(c.getColumnIndex("yongGongRiQi"));
					if(ygrq != null)
						order.setYongGongRiQi(ygrq.split(","));
					order.set_insertDate(c.getString(c.getColumnIndex("_insertDate")));
					order.setOrderNO(c.getString(c.getColumnIndex("orderNO")));
					order.setAmount(c.getInt(c.getColumnIndex("amount")));
					order.setArea(c.getInt(c.getColumnIndex("area")));
					order.setDays(c.getInt(c.getColumnIndex("days")));
					order.setNetAmount(c.getInt(c.getColumnIndex("netAmount")));
					order.setYongJin(c.getInt(c.getColumnIndex("yongJin")));
					order.setRealPayAmount(c.getInt(c.getColumnIndex("realPayAmount")));
					order.setRealName(c.getString(c.getColumnIndex("realName")));
					order.setDianHua(c.getString(c.getColumnIndex("dianHua")));
					order.setDiZhi(c.getString(c.getColumnIndex("diZhi")));
					String man = c.getString(c.getColumnIndex("gongJiang"));
					try{
						order.setCraftsman(Craftsman.parseJSONObject(new JSONObject(man)));
					}catch(Exception e){
						order.setCraftsmanId(man);
					}
					String add = c.getString(c.getColumnIndex("address"));
					try{
						order.setAddress(Address.parseJSONObject(new JSONObject(add)));
					}catch(Exception e){
						order.setAddressId(add);
					}
					order.setYongGongFangShi(c.getInt(c.getColumnIndex("yongGongFangShi")));
					order.setYanShouStatus(c.getInt(c.getColumnIndex("yanShouStatus")));
					order.setShiGongStatus(c.getInt(c.getColumnIndex("shiGongStatus")));
					order.setOrderStatus(c.getInt(c.getColumnIndex("orderStatus")));
					order.setUserPingJiaStatus(c.getInt(c.getColumnIndex("userPingJiaStatus")));
					order.setGongJiangPingJiaStatus(c.getInt(c.getColumnIndex("gongJiangPingJiaStatus")));
					order.setShouLiStatus(c.getInt(c.getColumnIndex("shouLiStatus")));
					order.setJieShuStatus(c.getInt(c.getColumnIndex("jieShuStatus")));
					data.add(order);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
		return data;
	}
}
