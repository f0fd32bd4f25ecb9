/*
 * Channel record of id, image and title with plain accessors; it keeps the default identity-based
 * equality.
 */
package com.elrotor.jiulong.entity;

/**
 * 文化频道(FinalDb缓存，主键id=channelId)
 */
public class EnjoyGridEntity {
	private String id;
	private String img;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
