/*
 * Plain mutable holder, filled through setters, for a question being edited; it does no parsing or
 * checks of its own.
 */
package com.elrotor.jiulongpo.dataclass;

import org.json.JSONArray;

/**
 * 修改问政时取回的已提交问政
 */
public class PoliticsIssueUpdateVo {
	private long questionId;
	private String title;
	private String content;
	/** 图片地址，以逗号分隔 */
	private String images;
	/**
	 * type is the numeric code and typeStr its display name. They are set separately, and nothing
	 * keeps them in step.
	 */
	private int type;
	/** 事件类型的名称，如“建言献策” */
	private String typeStr;
	private String regionCode;
	private String regionName;
	/** 用户补填的信息 */
	private JSONArray collectInfo;

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImages() {
		return images;
	}
	/**
	 * Kept as one comma-separated string; callers split it themselves.
	 */
	public void setImages(String images) {
		this.images = images;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTypeStr() {
		return typeStr;
	}
	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	/**
	 * The JSONArray is stored as given, so later changes to it show through here.
	 */
	public void setCollectInfo(JSONArray collectInfo) {
		this.collectInfo = collectInfo;
	}
}
