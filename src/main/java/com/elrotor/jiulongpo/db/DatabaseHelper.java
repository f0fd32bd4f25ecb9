/*
 * Owns the app's SQLite file and hands out ORMLite DAOs. getHelper keeps one instance bound to the
 * application context. onCreate builds the three tables and seeds the rows that the DAOs read by
 * id 1.
 */
package com.elrotor.jiulongpo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elrotor.jiulongpo.dataclass.AppClass;
import com.elrotor.jiulongpo.dataclass.SettingClass;
import com.elrotor.jiulongpo.dataclass.UserClass;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库：设置、用户和APP版本各一张表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "jiulongpo.db";
	private static DatabaseHelper helper;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/** 每个应用一个helper */
	public static synchronized DatabaseHelper getHelper(Context context) {
		// Comparing against the application context means activity contexts all map to the same
		// helper. It is rebuilt only when a different application context is seen.
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	/**
	 * 建表，并写入代码读取的id为1的设置和用户
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SettingClass.class);
			TableUtils.createTable(connectionSource, UserClass.class);
			TableUtils.createTable(connectionSource, AppClass.class);
			// The seeded setting and user rows exist from the first launch, so queryForId(1) finds
			// them.
			SettingClass setting = new SettingClass();
			setting.setId(1);
			setting.setFontsize(2);
			setting.setIsPush(1);
			setting.setVesionNo(1);
			setting.setViewVersion("1.0.0");
			getDao(SettingClass.class).create(setting);
			UserClass user = new UserClass();
			user.setId(1);
			user.setSessionId("");
			getDao(UserClass.class).create(user);
		} catch (SQLException e) {
			// Failure is rethrown unchecked instead of being swallowed.
			throw new RuntimeException(e);
		}
	}

	/** 原始类型的Dao，查询结果由调用者转换 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Dao getDao(Class clazz) throws SQLException {
		return super.getDao(clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
