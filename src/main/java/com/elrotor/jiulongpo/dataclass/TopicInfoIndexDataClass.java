/*
 * Gson shape for a topic index reply. Its data is a single TopicDataInfo, not a list, carrying
 * URLs for three image slots, text fields, creation time and share details.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicInfoIndexDataClass extends DataClass{
	@Expose
	public TopicDataInfo data;
	
	/**
	 * Serializable but with no explicit serialVersionUID, so Java derives one from the class shape
	 * and any change to the fields alters it.
	 */
	public static class TopicDataInfo implements Serializable{
		/**
		 * 类描述:获取主题列表的内容
		 */
		@Expose
		public String id;
		@Expose
		public String url;
		@Expose
		public String topImageUrl;
		@Expose
		public String recommendImageUrl;
		@Expose
		public String listImageUrl;
		@Expose
		public String name;
		@Expose
		public String title;
		@Expose
		public String synopsis;
		/**
		 * createTime and createTimeStr are both strings, and nothing here converts between them.
		 */
		@Expose
		public String createTime;
		@Expose
		public String shareUrl;
		@Expose
		public String sourceType;
		@Expose
		public String replyCount;
		@Expose
		public String creator;
		@Expose
		public String createTimeStr;
		@Expose
		public String commentType;
		@Expose
		public String detailViewType;
	}
 
}
