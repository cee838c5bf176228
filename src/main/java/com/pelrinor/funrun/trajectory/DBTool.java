/*
 * Wraps one SQLiteDatabase obtained from SqliteControl.getInstence, for querying, updating,
 * inserting and deleting rows by table name. open() must be called first, because db is null until
 * then. Every method reopens the database through the helper if it has been closed. Writes run
 * inside a transaction while synchronized on the helper object. Exceptions in writes are swallowed
 * and show up only as a false or -1 result.
 */
package com.pelrinor.funrun.trajectory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrinor.funrun.util.SqliteControl;

public class DBTool {
	private Context mCtx=null;
	private SqliteControl dbHelper=null;
	private SQLiteDatabase db = null;

	public DBTool(Context ctx) {
		mCtx = ctx;
	}
	/**
	 * Returns this so construction and opening can be chained.
	 */
	public DBTool open() throws SQLException {
		dbHelper = SqliteControl.getInstence(mCtx);
        db = dbHelper.getWritableDatabase();
        return this;
    }
	/**
	 * Unlike the other methods, this query is not synchronized. No selection arguments are passed,
	 * so any values must be written literally into strWhere.
	 */
	public Cursor getAll(String tableName,String[] strCols,String strWhere,String strGroupby,String strOrderby) {
		Cursor cursor=null;
		if (!db.isOpen())
			db = dbHelper.getWritableDatabase();
		cursor = db.query(tableName, strCols, strWhere, null, 
        			strGroupby, null, strOrderby);
		return cursor;
	}
	/**支持自定义sql
	 */
	public Cursor getAll(String sql) {
		Cursor cursor=null;
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
        synchronized (dbHelper) {
        	cursor = db.rawQuery(sql, null);
        	return cursor;
		}
	}
	/**
	 * The where clause is built as key=rowId; for example, key "_id" and rowId 5 give "_id=5".
	 * When no row matches, moveToFirst leaves the cursor with no current row, so callers must
	 * check it before reading.
	 */
	public Cursor get(long rowId,String tableName,String key,String[] strCols,String strWhere,String strGroupby,String strOrderby) {
		Cursor cursor=null;
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
        synchronized (dbHelper) {
        	cursor = db.query(tableName, strCols, key + "=" + rowId, null, 
        			strGroupby, null, strOrderby);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
		}
	}
	/**
	 * Same as getAll(String), except the returned cursor is already moved to its first row.
	 */
	public Cursor get(String sql) {
		Cursor cursor=null;
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
        synchronized (dbHelper) {
        	cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
		}
	}
	/**
	 * Returns true when at least one row changed. If an exception is thrown,
	 * setTransactionSuccessful is skipped, endTransaction rolls back, and the result stays false.
	 */
	public boolean update(long rowId,String tableName,String key,ContentValues args) {
		boolean changed = false;
		synchronized (dbHelper) {
	        if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
	        try {
	        	changed = db.update(tableName, args, key + "=" + rowId, null) > 0;
	        	db.setTransactionSuccessful();
	        } catch (SQLException ex) {
	        } catch (Exception ex) {
	        } finally {
	            db.endTransaction();
	        }
	        return changed;
		}
	}
	/**
	 * A null where clause updates every row in the table.
	 */
	public boolean update(String tableName,ContentValues args) {
		boolean changed = false;
		synchronized (dbHelper) {
	        if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
	        try {
	        	changed = db.update(tableName, args, null, null) > 0;
	        	db.setTransactionSuccessful();
	        } catch (SQLException ex) {
	        } catch (Exception ex) {
	        } finally {
	            db.endTransaction();
	        }
	        return changed;
		}
	}
	/**
	 * SQLiteDatabase.insert returns -1 on failure, and the id also stays -1 if an exception is
	 * swallowed.
	 */
	public long insert(String tableName,ContentValues args) {
		long id = -1;
		synchronized (dbHelper) {
	        if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
	        try {
	        	id = db.insert(tableName, null, args);
	        	db.setTransactionSuccessful();
	        } catch (SQLException ex) {
	        } catch (Exception ex) {
	        } finally {
	            db.endTransaction();
	        }
	        return id;
		}
	}
	public boolean delete(long rowId,String tableName,String key) {
		boolean changed = false;
		synchronized (dbHelper) {
	        if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
	        try {
	        	changed = db.delete(tableName, key + "=" + rowId, null) > 0;
	        	db.setTransactionSuccessful();
	        } catch (SQLException ex) {
	        } catch (Exception ex) {
	        } finally {
	            db.endTransaction();
	        }
	        return changed;
		}	
	}
	/**
	 * Deletes every row; the result is false when the table was already empty.
	 */
	public boolean delete(String tableName) {
		boolean changed = false;
		synchronized (dbHelper) {
	        if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
	        try {
	        	changed = db.delete(tableName, null, null) > 0;
	        	db.setTransactionSuccessful();
	        } catch (SQLException ex) {
	        } catch (Exception ex) {
	        } finally {
	            db.endTransaction();
	        }
	        return changed;
		}	
	}
	/**
	 * db is not nulled, so any later call reopens it through the helper via the isOpen checks.
	 */
	public void close(){
		if(db!=null){
			if(db.isOpen()){
				db.close();
			}
		}
	}
}
