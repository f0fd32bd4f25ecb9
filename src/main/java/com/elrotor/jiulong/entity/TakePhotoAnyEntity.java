/*
 * Serializable casual-photo post with author, time, text, comment count, icon, favourite id, share
 * URL, position and image list. Equality and hashing use takphoeId alone, through String.valueOf,
 * so two posts with null ids are equal. Since Serializable copies the image list with the object,
 * the list must hold serializable elements.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 随手拍，按takphoeId判断相同
 */
public class TakePhotoAnyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String takphoeId;
	private String takphoeName;
	private String takphoeTime;
	private String takphoeContent;
	/**
	 * The comment count is kept as text, so arithmetic on it needs a parse first.
	 */
	private String takphoeCommentNum;
	private String takphoeIcon;
	private String taFavoriteId;
	private String teShareUrl;
	/**
	 * posX and posY are 0.0 until set.
	 */
	private double posX;
	private double posY;
	/**
	 * The list reference is stored and returned as given, so changes made through either side show
	 * in both.
	 */
	private List<String> takphoeImage;

	public String getTakphoeId() {
		return takphoeId;
	}

	public void setTakphoeId(String takphoeId) {
		this.takphoeId = takphoeId;
	}

	public String getTakphoeName() {
		return takphoeName;
	}

	public void setTakphoeName(String takphoeName) {
		this.takphoeName = takphoeName;
	}

	public String getTakphoeTime() {
		return takphoeTime;
	}

	public void setTakphoeTime(String takphoeTime) {
		this.takphoeTime = takphoeTime;
	}

	public String getTakphoeContent() {
		return takphoeContent;
	}

	public void setTakphoeContent(String takphoeContent) {
		this.takphoeContent = takphoeContent;
	}

	public String getTakphoeCommentNum() {
		return takphoeCommentNum;
	}

	public void setTakphoeCommentNum(String takphoeCommentNum) {
		this.takphoeCommentNum = takphoeCommentNum;
	}

	public String getTakphoeIcon() {
		return takphoeIcon;
	}

	public void setTakphoeIcon(String takphoeIcon) {
		this.takphoeIcon = takphoeIcon;
	}

	public String getTaFavoriteId() {
		return taFavoriteId;
	}

	public void setTaFavoriteId(String taFavoriteId) {
		this.taFavoriteId = taFavoriteId;
	}

	public String getTeShareUrl() {
		return teShareUrl;
	}

	public void setTeShareUrl(String teShareUrl) {
		this.teShareUrl = teShareUrl;
	}

	public double getPosX() {
		return posX;
	}

	public void setPosX(double posX) {
		this.posX = posX;
	}

	public double getPosY() {
		return posY;
	}

	public void setPosY(double posY) {
		this.posY = posY;
	}

	public List<String> getTakphoeImage() {
		return takphoeImage;
	}

	public void setTakphoeImage(List<String> takphoeImage) {
		this.takphoeImage = takphoeImage;
	}

	@Override
	public boolean equals(Object o) {
		// Any field other than takphoeId, such as the comment count or the image list, is ignored
		// when comparing.
		return o instanceof TakePhotoAnyEntity && String.valueOf(takphoeId).equals(String.valueOf(((TakePhotoAnyEntity) o).takphoeId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(takphoeId).hashCode();
	}
}
