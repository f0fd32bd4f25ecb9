/*
 * Gson shape for a topic detail reply: a session id, and data holding name, content, image urls
 * and types.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

public class TopicInfoDetailDataClass extends DataClass{
	@Expose
	public TopicInfoDetailDataInfo data;
	@Expose
	public String sessionId;
    
	/**
	 * Unlike the nested types in the sibling classes, this one is not Serializable.
	 */
	public static class TopicInfoDetailDataInfo{
		@Expose 
		public String name;//标题
		@Expose
		public String content;//内容
		@Expose
		public String imageUrls;//图片
		@Expose
		public String types;//主题
	}
}
