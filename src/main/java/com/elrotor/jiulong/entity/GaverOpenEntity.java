/*
 * Serializable public-notice record of id, title and time. Equality and hashing use openId alone,
 * through String.valueOf, so null ids are equal to each other.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;

/**
 * 政务公开，按openId判断相同
 */
public class GaverOpenEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String openId;
	private String openTitle;
	private String openTime;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenTitle() {
		return openTitle;
	}

	public void setOpenTitle(String openTitle) {
		this.openTitle = openTitle;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GaverOpenEntity && String.valueOf(openId).equals(String.valueOf(((GaverOpenEntity) o).openId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(openId).hashCode();
	}
}
