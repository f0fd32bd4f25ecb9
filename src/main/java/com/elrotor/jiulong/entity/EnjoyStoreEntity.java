/*
 * Serializable shop record holding name, description, image, discount text and a selection marker.
 * Identity comes from enjoyStoreId alone, so two copies with different discounts still compare
 * equal.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;

/**
 * 商家，按enjoyStoreId判断相同
 */
public class EnjoyStoreEntity implements Serializable {
	/**
	 * Fixed version number for Java serialization; a stream written with another value is rejected
	 * on read.
	 */
	private static final long serialVersionUID = 1L;
	private String enjoyStoreId;
	private String enjoyStoreName;
	private String enjoyStoreDes;
	private String enjoyStoreImage;
	private String enjoyDiscount;
	/**
	 * Has a getter but no setter in this class, and plays no part in equality.
	 */
	private int select;

	public String getEnjoyStoreId() {
		return enjoyStoreId;
	}

	public void setEnjoyStoreId(String enjoyStoreId) {
		this.enjoyStoreId = enjoyStoreId;
	}

	public String getEnjoyStoreName() {
		return enjoyStoreName;
	}

	public void setEnjoyStoreName(String enjoyStoreName) {
		this.enjoyStoreName = enjoyStoreName;
	}

	public String getEnjoyStoreDes() {
		return enjoyStoreDes;
	}

	public void setEnjoyStoreDes(String enjoyStoreDes) {
		this.enjoyStoreDes = enjoyStoreDes;
	}

	public String getEnjoyStoreImage() {
		return enjoyStoreImage;
	}

	public void setEnjoyStoreImage(String enjoyStoreImage) {
		this.enjoyStoreImage = enjoyStoreImage;
	}

	public String getEnjoyDiscount() {
		return enjoyDiscount;
	}

	public void setEnjoyDiscount(String enjoyDiscount) {
		this.enjoyDiscount = enjoyDiscount;
	}

	public int getSelect() {
		return select;
	}

	@Override
	public boolean equals(Object o) {
		// A null id compares as the text "null"; every field other than enjoyStoreId is ignored.
		return o instanceof EnjoyStoreEntity && String.valueOf(enjoyStoreId).equals(String.valueOf(((EnjoyStoreEntity) o).enjoyStoreId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(enjoyStoreId).hashCode();
	}
}
