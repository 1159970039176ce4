/*
 * Defines the table names and builds the local SQLite schema that the cache classes read and
 * write. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the
 * stored version is older than VERSION. The upgrade drops all six tables and recreates them, so
 * raising VERSION discards every cached row.
 */
package cn.gj580.luban.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper{

	public static final String IMAGE_TABLE = "image";
	public static final String COLLECT_TABLE = "collect";
	public static final String USER_TABLE = "lubanUser";
	public static final String GONGZHONG_TABLE = "gongzhong";
	public static final String ORDER_TABLE = "orderDb";
	public static final String ADDRESS_TABLE = "userAddress";
	
	public static final String DB_NAME = "luban";
	public static final int VERSION = 6;
	public Db(Context context ) {
		super(context, DB_NAME, null, VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null){
			String c = "Create table "+IMAGE_TABLE+" (uuid VERCHAR(40) PRIMARY KEY,"
					+ "file VERCHAR(300) NOT NULL); ";
			db.execSQL(c);
			// The collect table has no primary key, so repeated inserts with the same ids are all
			// kept.
			c = "Create table "+COLLECT_TABLE+" (craftsmanId VERCHAR(40),collId VERCHAR(40),"
					+ "coll INTEGER,userid VERCHAR(40),gongZhong VERCHAR(400),jiBie INTEGER,hangYe INTEGER,stars INTEGER,"
					+ "workYears INTEGER,distance INTEGER,ordersFinished INTEGER," +
					"pricePerDay INTEGER,data TEXT); ";
			db.execSQL(c);
			// One row per userId, with CacheUserInfo keeping the whole profile as JSON in data.
			c = "Create table "+USER_TABLE+" (userId VERCHAR(40) PRIMARY KEY,data TEXT ); ";
			db.execSQL(c);
			c = "Create table "+GONGZHONG_TABLE+" (uuid VERCHAR(40) PRIMARY KEY,hangYe INTEGER,data TEXT ); ";
			db.execSQL(c);
			// Column names here must match the keys that CacheOrder puts and reads. yongGongRiQi
			// holds the comma-joined dates, and gongJiang and address hold either JSON or a bare
			// id.
			c = "Create table "+ORDER_TABLE+" (uuid VERCHAR(40) PRIMARY KEY,sendId VERCHAR(40)," +
					"sendUser VERCHAR(40)," +
					"_insertDate VERCHAR(20)," +
					"receiveId VERCHAR(40), " +
					"receiveUser VERCHAR(40)," +
					"yongGongRiQi VERCHAR(880)," +
					"orderNO VERCHAR(40)," +
					"amount INTEGER," +
					"area INTEGER," +
					"days INTEGER," +
					"netAmount INTEGER," +
					"yongJin INTEGER," +
					"realPayAmount INTEGER," +
					"realName VERCHAR(40)," +
					"dianHua VERCHAR(15)," +
					"diZhi VERCHAR(100)," +
					"gongJiang TEXT," +
					"address TEXT," +
					"yongGongFangShi INTEGER," +
					"yanShouStatus INTEGER," +
					"shiGongStatus INTEGER," +
					"orderStatus INTEGER," +
					"userPingJiaStatus INTEGER," +
					"gongJiangPingJiaStatus INTEGER," +
					"shouLiStatus INTEGER," +
					"jieShuStatus INTEGER" +
					" ); ";
			db.execSQL(c);
			c = "Create table "+ADDRESS_TABLE+" (uuid VERCHAR(40) PRIMARY KEY," +
					"userId VERCHAR(40)," +
					"diZhiXuanZhong INTEGER," +
					"data VERCHAR(600)); ";
			db.execSQL(c);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(db != null){
			String o = " DROP TABLE IF EXISTS "+IMAGE_TABLE;
			db.execSQL(o);
			o = " DROP TABLE IF EXISTS "+COLLECT_TABLE;
			db.execSQL(o);
			o = " DROP TABLE IF EXISTS "+USER_TABLE;
			db.execSQL(o);
			o = " DROP TABLE IF EXISTS "+GONGZHONG_TABLE;
			db.execSQL(o);
			o = " DROP TABLE IF EXISTS "+ORDER_TABLE;
			db.execSQL(o);
			o = " DROP TABLE IF EXISTS "+ADDRESS_TABLE;
			db.execSQL(o);
			// Rebuilds the full schema after the drops. The old and new version numbers are not
			// consulted.
			onCreate(db);
		}
	}

}
