/*
 * Reads and updates user rows through the shared database helper. Both methods catch SQLException
 * and only print its stack trace.
 */
package com.elrotor.jiulongpo.dao;

import android.content.Context;

import com.elrotor.jiulongpo.dataclass.UserClass;
import com.elrotor.jiulongpo.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 用户表的读写
 */
public class UserDao {
	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/** 没有这一行或读取失败时为null */
	public UserClass queryForId(int id) {
		try {
			return (UserClass) DatabaseHelper.getHelper(context).getDao(UserClass.class).queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void update(UserClass user) {
		try {
			// A failed update is not reported, so the caller cannot tell it from success.
			DatabaseHelper.getHelper(context).getDao(UserClass.class).update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
