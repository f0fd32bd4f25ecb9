/*
 * Bookmarked item with a title, description, type, images, poster details, times and a selection
 * marker. Equality uses collId alone, so lists and hash sets treat two entries with the same id as
 * one even when their other fields differ.
 */
package com.elrotor.jiulong.entity;

import java.util.List;

/**
 * 我的收藏，按collId判断相同
 */
public class CollectEntity {
	private String collId;
	private String collTitle;
	private String collDes;
	private String collType;
	private String collImage;
	private String faceImage;
	private String photoTime;
	private String contentId;
	private String userName;
	private String collTime;
	private List<String> picImage;
	/**
	 * Integer marker with no range enforced here; it plays no part in equality.
	 */
	private int select;

	public String getCollId() {
		return collId;
	}

	public void setCollId(String collId) {
		this.collId = collId;
	}

	public String getCollTitle() {
		return collTitle;
	}

	public void setCollTitle(String collTitle) {
		this.collTitle = collTitle;
	}

	public String getCollDes() {
		return collDes;
	}

	public void setCollDes(String collDes) {
		this.collDes = collDes;
	}

	public String getCollType() {
		return collType;
	}

	public void setCollType(String collType) {
		this.collType = collType;
	}

	public String getCollImage() {
		return collImage;
	}

	public void setCollImage(String collImage) {
		this.collImage = collImage;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(String faceImage) {
		this.faceImage = faceImage;
	}

	public String getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(String photoTime) {
		this.photoTime = photoTime;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCollTime() {
		return collTime;
	}

	public void setCollTime(String collTime) {
		this.collTime = collTime;
	}

	public List<String> getPicImage() {
		return picImage;
	}

	public void setPicImage(List<String> picImage) {
		this.picImage = picImage;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null id into the text "null", so two entities with null ids are
		// equal and the comparison never throws.
		return o instanceof CollectEntity && String.valueOf(collId).equals(String.valueOf(((CollectEntity) o).collId));
	}

	@Override
	public int hashCode() {
		// Uses the same String.valueOf form as equals, which keeps the pair consistent for
		// hash-based collections.
		return String.valueOf(collId).hashCode();
	}
}
