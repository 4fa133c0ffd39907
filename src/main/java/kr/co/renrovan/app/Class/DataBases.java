/*
 * Holds the name and column constants of a local SQLite database that stores login records.
 */
package kr.co.renrovan.app.Class;

import android.provider.BaseColumns;

public final class DataBases {
		//	로그인 정보를 위한 데이터베이스 명 및 컬럼 정보.
		public static final class CreateDB implements BaseColumns{
			public static final String USER_ID = "user_id";
			public static final String PASSWORD = "password";
			public static final String AUTO_LOGIN = "auto_login";
			public static final String _DB_NAME="dotname.db";
			public static final String _USER_TABLENAME="users";
			/**
			 * Builds the users table with an autoincrement _id, non-null user_id and password, and
			 * auto_login defaulting to 1.
			 */
			public static final String _USER_CREATE ="create table "+_USER_TABLENAME+"("
			+ _ID+" integer primary key autoincrement, " + USER_ID + " text not null , "
			+ PASSWORD+" text not null, "
			+ AUTO_LOGIN + " integer default 1 );";
		}
}
