/*
 * Serializable news item with title, image, content, time and a selection marker. The content can
 * be set but not read here. Equality and hashing use newsId alone.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;

/**
 * 新闻，按newsId判断相同
 */
public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newsId;
	private String newsTitle;
	private String newsImage;
	private String newsContent;
	private String newsTime;
	/**
	 * Read through getSelect only; with no setter in this class it stays at the int default 0.
	 */
	private int select;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsImage() {
		return newsImage;
	}

	public void setNewsImage(String newsImage) {
		this.newsImage = newsImage;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public int getSelect() {
		return select;
	}

	@Override
	public boolean equals(Object o) {
		// Fields other than newsId, including select, do not affect equality.
		return o instanceof NewsEntity && String.valueOf(newsId).equals(String.valueOf(((NewsEntity) o).newsId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(newsId).hashCode();
	}
}
