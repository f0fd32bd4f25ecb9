/*
 * Serializable sign-up activity record with title, image, description, out field and three time
 * fields. Description and the start and end times can only be set here, while interTime can be
 * read. Equality uses interId alone.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;

/**
 * 报名活动，按interId判断相同
 */
public class InteractionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String interId;
	private String interTitle;
	private String interImage;
	private String interDes;
	private String interOut;
	private String interSTime;
	private String interETime;
	private String interTime;

	public String getInterId() {
		return interId;
	}

	public void setInterId(String interId) {
		this.interId = interId;
	}

	public String getInterTitle() {
		return interTitle;
	}

	public void setInterTitle(String interTitle) {
		this.interTitle = interTitle;
	}

	public String getInterImage() {
		return interImage;
	}

	public void setInterImage(String interImage) {
		this.interImage = interImage;
	}

	public void setInterDes(String interDes) {
		this.interDes = interDes;
	}

	public String getInterOut() {
		return interOut;
	}

	public void setInterOut(String interOut) {
		this.interOut = interOut;
	}

	public void setInterSTime(String interSTime) {
		this.interSTime = interSTime;
	}

	public void setInterETime(String interETime) {
		this.interETime = interETime;
	}

	public String getInterTime() {
		return interTime;
	}

	public void setInterTime(String interTime) {
		this.interTime = interTime;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf makes null ids equal to each other; hashCode uses the same form, so the
		// pair stays consistent.
		return o instanceof InteractionEntity && String.valueOf(interId).equals(String.valueOf(((InteractionEntity) o).interId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(interId).hashCode();
	}
}
