/*
 * Simple holder for an activity's id, name, description, time and image, set and read through
 * accessors. The id can be set but is not readable here.
 */
package com.elrotor.jiulong.entity;

/**
 * 活动(示例数据)
 */
public class ActiviteEntity {
	private String actId;
	private String actName;
	private String actDes;
	private String actTime;
	private String actImage;

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActDes() {
		return actDes;
	}

	public void setActDes(String actDes) {
		this.actDes = actDes;
	}

	public String getActTime() {
		return actTime;
	}

	public void setActTime(String actTime) {
		this.actTime = actTime;
	}

	public String getActImage() {
		return actImage;
	}
}
