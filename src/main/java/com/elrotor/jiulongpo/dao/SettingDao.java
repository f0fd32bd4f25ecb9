/*
 * Reads a settings row through the shared database helper, turning a SQLException into a printed
 * stack trace and a null result.
 */
package com.elrotor.jiulongpo.dao;

import android.content.Context;

import com.elrotor.jiulongpo.dataclass.SettingClass;
import com.elrotor.jiulongpo.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 设置表的读取
 */
public class SettingDao {
	private Context context;

	public SettingDao(Context context) {
		this.context = context;
	}

	/** 没有这一行或读取失败时为null */
	public SettingClass queryForId(int id) {
		try {
			// The cast is needed because the helper's getDao is raw.
			return (SettingClass) DatabaseHelper.getHelper(context).getDao(SettingClass.class).queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
