/*
 * Owns the app's SQLite database funrun.db, at version 1, as a single instance per process.
 * getInstence builds it once. openDB must run before selectMessage, because db is null until then.
 * onCreate makes the four tables the first time the file is opened. gps_run and sport are created
 * from one column list, so their layouts always match.
 */
package com.pelrinor.funrun.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrarel.data.MovementDatas;

import java.util.ArrayList;

/** The app's database. */
public class SqliteControl extends SQLiteOpenHelper {
	private static SqliteControl instance;
	private SQLiteDatabase db;
	// gps_run and sport share one layout; SportsService reads gps_run by position:
	// 2 dateTime, 3 step, 5 calorie, 6 mile, 7 times, 11 gps_fileName
	private static final String RUN_COLUMNS = " (id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT,"
			+ " dateTime TEXT, step INTEGER, type INTEGER, calorie INTEGER, mile INTEGER, times INTEGER,"
			+ " upload_ok INTEGER DEFAULT 0, app_w INTEGER, time_upload TEXT, gps_fileName TEXT, upload_id TEXT)";

	private SqliteControl(Context context) {
		super(context, "funrun.db", null, 1);
	}

	public static synchronized SqliteControl getInstence(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding an activity alive.
			instance = new SqliteControl(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every MovementDatas column except _id is TEXT, and selectMessage reads all four back as
		// strings.
		db.execSQL("CREATE TABLE MovementDatas (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, binTime TEXT, times TEXT, date TEXT)");
		db.execSQL("CREATE TABLE gps_run" + RUN_COLUMNS);
		db.execSQL("CREATE TABLE sport" + RUN_COLUMNS);
		db.execSQL("CREATE TABLE gps_points (id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, gps_runID INTEGER,"
				+ " bd_lat TEXT, bd_lon TEXT, mile TEXT, ele TEXT, speed TEXT, dateTime TEXT, gps_lat TEXT, gps_lon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDB() {
		// Each call asks again; SQLiteOpenHelper hands back the same database while it stays open.
		db = getWritableDatabase();
	}

	/** The MovementDatas rows of table matching where (SQL as the caller gives it), in orderBy order. */
	public ArrayList<MovementDatas> selectMessage(String table, String where, String orderBy) {
		ArrayList<MovementDatas> list = new ArrayList<MovementDatas>();
		// where is passed as raw SQL with no bind arguments. The table must have type, binTime,
		// times and date columns, which among the tables created here only MovementDatas has;
		// otherwise getColumnIndex gives -1 and getString fails.
		Cursor c = db.query(table, null, where, null, null, null, orderBy);
		// No matching rows gives an empty list, never null.
		while (c.moveToNext()) {
			list.add(new MovementDatas(c.getString(c.getColumnIndex("type")), c.getString(c.getColumnIndex("binTime")),
					c.getString(c.getColumnIndex("times")), c.getString(c.getColumnIndex("date"))));
		}
		c.close();
		return list;
	}
}
