/*
 * ORMLite entity for table tb_setting that holds app preferences as int flags plus a version
 * string. DBInitDatas.initSetting writes the row with id 1, and other code reads or changes it
 * through these getters and setters.
 */
package com.elrotor.jiulongpo.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_setting")  
public class SettingClass{  
	/**
	 * id=true makes this a primary key that the caller sets rather than one the database
	 * generates; initSetting uses 1.
	 */
	@DatabaseField(id=true)	   public int id;
    /**
     * The flag fields are ints, not booleans; initSetting seeds isPush with 1 and both
     * isNightStyle and isNoPic with 0.
     */
    @DatabaseField      	   public int isPush;
    @DatabaseField      	   public int isNightStyle;
    @DatabaseField     		   public int isNoPic;
    /**
     * Stored as an int level that initSetting seeds as 2; nothing in this class limits its range.
     */
    @DatabaseField      	   public int fontsize;
    /**
     * initSetting seeds vesionNo as 1 and viewVersion as "1.0.0".
     */
    @DatabaseField       	   public int vesionNo;
    @DatabaseField       	   public String viewVersion;
    /**
     * initSetting never sets columnUpdate, so a freshly seeded row keeps the int default 0.
     */
    @DatabaseField       	   public int columnUpdate;
    
    
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 获取是否允许接收推送
	 */
	public int getIsPush() {
		return isPush;
	}
	/**
	 * 设置是否允许接收推送
	 * @param isPush
	 */
	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}
	public int getIsNightStyle() {
		return isNightStyle;
	}
	/**
	 * 设置是否开启夜间模式
	 * @param isNightStyle
	 */
	public void setIsNightStyle(int isNightStyle) {
		this.isNightStyle = isNightStyle;
	}
	public int getIsNoPic() {
		return isNoPic;
	}
	/**
	 * 设置无图模式是否开启
	 * @param isNoPic
	 */
	public void setIsNoPic(int isNoPic) {
		this.isNoPic = isNoPic;
	}
	
	public int getFontsize() {
		return fontsize;
	}
	/**
	 * 设置正文模式字体
	 * @param fontsize
	 */
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
	
	public int getVesionNo() {
		return vesionNo;
	}
	public void setVesionNo(int vesionNo) {
		this.vesionNo = vesionNo;
	}
	public String getViewVersion() {
		return viewVersion;
	}
	public void setViewVersion(String viewVersion) {
		this.viewVersion = viewVersion;
	}
	public int getColumnUpdate() {
		return columnUpdate;
	}
	public void setColumnUpdate(int columnUpdate) {
		this.columnUpdate = columnUpdate;
	}    
    
}
