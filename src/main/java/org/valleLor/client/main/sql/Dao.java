/*
 * Manages the SQLite database "myorder.db" at schema version 1 through an inner SQLiteOpenHelper
 * that creates three tables: customer_order, customer_info and system_message. Each method asks
 * the helper for a readable or writable database and stores it in the shared db field, which
 * cleanup() closes. Methods that return a Cursor leave it for the caller to close, while the
 * String[] query and queryMaxID close their own.
 */
package org.valleLor.client.main.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dao {
	
	DbHelper helper;
	Context context;
	/**
	 * Holds the database opened by the most recent call; cleanup closes it.
	 */
	SQLiteDatabase db;
	
	public Dao (Context context){
		this.context = context;
		helper = new DbHelper(context);
	}
	
	public long insert(String table, ContentValues values){
		db = helper.getWritableDatabase();
		// Returns the new row ID, or -1 if the insert fails.
		long _id = db.insert(table, null, values);
		return _id;
	}
	
	public Cursor query(String table,String[] columns,String selection,
		      String[] selectionArgs, String orderBy){
		db = helper.getReadableDatabase();
		// groupBy and having are passed null, so callers can only filter and sort.
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		return cursor;
	}
	
	
	public String[] query(String start_location, String end_location, String phone_num){
		db = helper.getReadableDatabase();
		// Each argument is wrapped in %, so each column matches when it contains the given text
		// anywhere.
		Cursor cursor = db.rawQuery("select start_location,end_location,phone_num from customer_order where "
				+ "start_location like ? and end_location like ? and phone_num like ? "
				,new String[]{"%"+ start_location +"%", "%"+ end_location +"%", "%"+ phone_num +"%"});
		
		int getsize = cursor.getCount();
		if(getsize > 0) {
			// Rows are flattened three slots each: row i fills i*3, i*3+1 and i*3+2, so the second
			// row fills 3, 4 and 5.
			String[] ss = new String[getsize * 3];
			for(int i=0;i<getsize ;i++)
			{
				cursor.moveToPosition(i);
				String startString = cursor.getString(cursor.getColumnIndex("start_location"));
				ss[i * 3] = startString;
				String endString = cursor.getString(cursor.getColumnIndex("end_location"));
				ss[i * 3 + 1] = endString;
				String phoneString = cursor.getString(cursor.getColumnIndex("phone_num"));
				ss[i * 3 + 2] = phoneString;
			}		
			cursor.close();
			return ss;
		}else{
			cursor.close();
			// No matching rows gives null rather than an empty array, so callers must check for
			// it.
			return null;
		}	
	}
	
	public Cursor query(String selection,String like){
		/**
		* 使用原始sql语句
		*/
		db = helper.getReadableDatabase();
		// selection is used both as the extra returned column and as the filtered column, and the
		// result always includes _id.
		String sql = "select _id," + selection + " from customer_order where " + selection + " like ?";
		Cursor cursor = db.rawQuery(sql,new String[]{"%"+like+"%"});
		
		return cursor;
	}
	
	public long queryMaxID(String table,String seletion){
		// The alias maxid is read back by name below; if the cursor has no row, moveToNext is
		// false and 0 is returned.
		String sql="select max("+seletion+") maxid from "+table;
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		long max=0;
		if(cursor.moveToNext()){
			max = cursor.getLong(cursor.getColumnIndex("maxid"));
		    }
		cursor.close();
		return max;
	}
	
	public int delete(String table,
		      String whereClause, String[] whereArgs){
		db = helper.getWritableDatabase();
		// Returns the number of rows deleted.
		int rows = db.delete(table, whereClause, whereArgs);
		return rows;
	}
	
	public int update(String table, ContentValues values,
		      String whereClause, String[] whereArgs){
		db = helper.getWritableDatabase();
		int rows = db.update(table, values, whereClause, whereArgs);
		return rows;
	}
	
	public void cleanup(){
		// The null check makes repeated calls harmless; the next Dao call reopens through the
		// helper.
		if(db!=null){
		   db.close();
		   db=null;
		}
	}
	
	class DbHelper extends SQLiteOpenHelper{
		public DbHelper(Context context) {
			// Raising the version number above 1 causes onUpgrade to run on existing databases.
			super(context, "myorder.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table customer_order(" +
					"_id integer primary key autoincrement," +
					"order_no varchar(50)," +
					"cost integer," +
					"customer_id integer," +
					"diver_id integer," +
					"real_name varchar(50)," +
					"driver_qrcode integer," +
					"order_time varchar(50)," +
					"status integer," +
					"create_time varchar(50)," +
					" update_time varchar(50)," +
					"start_location varchar(100)," +
					" end_location varchar(100)," +
					" click_count integer," +
					" getMessage varchar(50)," +
					"phone_num integer,"+
					"carNum varchar(20))"
					;
			// onCreate runs only when the database file is first created, and it builds all three
			// tables in one pass.
			db.execSQL(sql);
			
			/*customer_info*/
			createCustInfo(db);
			
			/*系统消息*/
			createCusNews(db);
		}
		
		private void createCustInfo(SQLiteDatabase db){
			String sql = "create table customer_info(" +
					"_id integer primary key autoincrement," +
					"customer_name varchar(20)," +
					"customer_Type varchar(2)," +
					"create_time varchar(50)," +
					" update_time varchar(50))"
					;
			db.execSQL(sql);
		}
		
		private void createCusNews(SQLiteDatabase db){
			String sql = "create table system_message(" +
					"_id integer primary key autoincrement," +
					"msg_id integer, " +
					"msg_type integer, " +
					"msg_title varchar(50)," +
					"msg_content varchar(250)," +
					"valid_start varchar(50),"+
					" valid_end varchar(50)," +
					"create_time varchar(50)," +
					" update_time varchar(50),"+
					" flag integer )"
					;
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all three tables and recreates them, so every existing row is lost on a
			// version increase.
			if (newVersion>oldVersion) {
				db.execSQL("drop table customer_order");
				db.execSQL("drop table if exists customer_info");
				db.execSQL("drop table if exists system_message");
				onCreate(db);
			}
		}
	}
	

}
