/*
 * ORMLite table tb_app with a public field for each column. id = true makes id the primary key,
 * and getMinVersion only returns minVersion.
 */
package com.elrotor.jiulongpo.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务器上最新的APP版本，id为1的一行
 */
@DatabaseTable(tableName = "tb_app")
public class AppClass {
	@DatabaseField(id = true)	public int id;
	@DatabaseField				public int vesionNo;
	@DatabaseField				public String url;
	@DatabaseField				public String updateContext;
	@DatabaseField				public String viewVersion;
	@DatabaseField				public int minVersion;

	public int getMinVersion() {
		return minVersion;
	}
}
