/*
 * Mutable holder for everything a share action needs: target url, title, text, image, the related
 * news or information id, and like and collect state. Every field is public and most also have a
 * getter and setter, so callers may use either route.
 */
package com.elrotor.jiulongpo.dataclass;

/** 
 * 类描述：分享之后的实体 
 */ 
public class ShareDialogBean {
	public String sourceType;
	public String shareUrl;//分享的url地址
	public String shareTitle;//分享的标题
	public String shareContext;//分享的文本内容
	public String shareImageUrl;//分享的图片地址
	public String newsId;
	public String informationId;
	/**
	 * errorFun and successFun have no accessors here, so they are read and written through the
	 * public fields.
	 */
	public String errorFun;
	public String successFun;
	/**
	 * Defaults to false; its getter is isPraised() and its setter is setPraised.
	 */
	public boolean isPraised = false;//是否点赞
	/**
	 * Starts as the empty string rather than null.
	 */
	public String userId = "";
	/**
	 * A boxed Boolean that defaults to true, unlike isPraised. setIsCollected accepts null, so
	 * code that unboxes it must allow for that.
	 */
	public Boolean isCollected = true;//是否收藏
	
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareContext() {
		return shareContext;
	}
	public void setShareContext(String shareContext) {
		this.shareContext = shareContext;
	}
	public String getShareImageUrl() {
		return shareImageUrl;
	}
	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getInformationId() {
		return informationId;
	}
	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}
	public boolean isPraised() {
		return isPraised;
	}
	public void setPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Boolean getIsCollected() {
		return isCollected;
	}
	public void setIsCollected(Boolean isCollected) {
		this.isCollected = isCollected;
	}
	
}
