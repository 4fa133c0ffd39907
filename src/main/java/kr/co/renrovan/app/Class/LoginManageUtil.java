/*
 * Keeps one saved login (an id, a password and an auto-login flag) in the users table, reading and
 * writing it through DBHelper. Every method opens its own DBHelper, works through its mDB handle
 * and closes it before returning, so no connection is held between calls. saveUser creates or
 * overwrites the row. updateAutoLogin changes the flag only once saveUser has made a row. The
 * getters return null or false while the table is empty.
 */
package kr.co.renrovan.app.Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LoginManageUtil {
    
    /**
     * Context handed to each new DBHelper; it is set once by the constructor.
     */
    private Context mContext                        = null;
    
    public LoginManageUtil(Context context) {
        mContext                                    = context;
    }
    
    public void saveUser(String id, String password, boolean isAuto) {
        
        DBHelper dbHelper                           = new DBHelper(mContext);
        dbHelper.open();
        
        SQLiteDatabase mDB                          = dbHelper.mDB;
        // Reads at most one row, only to learn whether the table is empty; that picks update or
        // insert below.
        Cursor cursor                               = mDB.query("users", null, null, null, null, null, null, "1");
        ContentValues cv                            = new ContentValues();
        
        cv.put("user_id", id);
        cv.put("password", password);
        // The flag is stored as 1 or 0, and isAutoLogin reads back only 1 as true.
        cv.put("auto_login", (isAuto) ? 1 : 0);
        
        // The update has no where clause, so it rewrites every row; because insert runs only on an
        // empty table, the table keeps one user as long as rows come only from here.
        if (cursor != null && cursor.moveToFirst())
            mDB.update("users", cv, null, null);
        else
            mDB.insert("users", null, cv);
        
        cursor.close();
        dbHelper.close();
    }
    
    public String getUserId() {
        
        String data                                 = null;
        
        DBHelper dbHelper                           = new DBHelper(mContext);
        dbHelper.open();
        
        SQLiteDatabase mDB                          = dbHelper.mDB;
        Cursor cursor                               = mDB.query("users", new String[] {
            "user_id" }, null, null, null, null, null, "1");

        if (cursor != null && cursor.moveToFirst())
            data                                    = cursor.getString(0);
        
        cursor.close();
        dbHelper.close();
        
        return data;
    }
    
    public String getUserPassword(String id) {
        
        String data                                 = null;
        
        DBHelper dbHelper                           = new DBHelper(mContext);
        dbHelper.open();
        
        SQLiteDatabase mDB                          = dbHelper.mDB;
        // Unlike the other reads, this one filters by id, so it returns null when the stored id
        // differs from the one asked for.
        Cursor cursor                               = mDB.query("users", new String[] { "password" }, "user_id=?", new String[] { id }, null, null, null, "1");

        if (cursor != null && cursor.moveToFirst())
            data                                    = cursor.getString(0);
        
        cursor.close();
        dbHelper.close();
        
        return data;
    }
    
    public boolean isAutoLogin() {
        
        boolean data                                = false;
        
        DBHelper dbHelper                           = new DBHelper(mContext);
        dbHelper.open();
        
        SQLiteDatabase mDB                          = dbHelper.mDB;
        Cursor cursor                               = mDB.query("users", new String[] { "auto_login" }, null, null, null, null, null, "1");

        if (cursor != null && cursor.moveToFirst())
            data                                    = (cursor.getInt(0) == 1) ? true : false;
        
        cursor.close();
        dbHelper.close();
        
        return data;
    }
    
    public void updateAutoLogin(boolean isAuto) {
        
        DBHelper dbHelper                           = new DBHelper(mContext);
        dbHelper.open();
        
        SQLiteDatabase mDB                          = dbHelper.mDB;
        Cursor cursor                               = mDB.query("users", null, null, null, null, null, null, "1");

        // With no row there is nothing to update and the call does nothing; it never inserts.
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("auto_login", (isAuto) ? 1 : 0);
            mDB.update("users", cv, null, null);
        }
        
        cursor.close();
        dbHelper.close();
    }

}
