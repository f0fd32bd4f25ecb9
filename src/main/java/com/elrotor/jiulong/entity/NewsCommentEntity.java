/*
 * News comment with content, time, user name and user image.
 */
package com.elrotor.jiulong.entity;

/**
 * 新闻评论，按comId判断相同
 */
public class NewsCommentEntity {
	private String comId;
	private String comContent;
	private String comTime;
	private String comUserName;
	private String comUserImage;

	/**
	 * comId has a setter only, yet it alone decides equality.
	 */
	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getComContent() {
		return comContent;
	}

	public void setComContent(String comContent) {
		this.comContent = comContent;
	}

	public String getComTime() {
		return comTime;
	}

	public void setComTime(String comTime) {
		this.comTime = comTime;
	}

	public String getComUserName() {
		return comUserName;
	}

	public void setComUserName(String comUserName) {
		this.comUserName = comUserName;
	}

	public String getComUserImage() {
		return comUserImage;
	}

	public void setComUserImage(String comUserImage) {
		this.comUserImage = comUserImage;
	}

	@Override
	public boolean equals(Object o) {
		// A null comId compares as the text "null", so two comments that were never given an id
		// are equal.
		return o instanceof NewsCommentEntity && String.valueOf(comId).equals(String.valueOf(((NewsCommentEntity) o).comId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(comId).hashCode();
	}
}
