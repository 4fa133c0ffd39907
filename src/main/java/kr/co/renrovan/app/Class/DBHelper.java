/*
 * Opens the login-info SQLite database through a private SQLiteOpenHelper. The helper creates the
 * user table on first open and rebuilds it when DATABASE_VERSION rises. Call open() before
 * touching mDB, and close() afterwards; mDBHelper is only set by open().
 */
package kr.co.renrovan.app.Class;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 로그인 정보 데이터베이스 (DataBases.CreateDB) 열기/닫기
 */
public class DBHelper {
	private static final int DATABASE_VERSION = 1;

	public SQLiteDatabase mDB;
	private DatabaseHelper mDBHelper;
	private Context mContext;

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DataBases.CreateDB._DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DataBases.CreateDB._USER_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the whole user table, so any stored login rows are lost when the
			// version goes up.
			db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._USER_TABLENAME);
			onCreate(db);
		}
	}

	public DBHelper(Context context) {
		mContext = context;
	}

	public DBHelper open() {
		mDBHelper = new DatabaseHelper(mContext);
		// Creates the database file on first use, which runs onCreate above.
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDBHelper.close();
	}
}
