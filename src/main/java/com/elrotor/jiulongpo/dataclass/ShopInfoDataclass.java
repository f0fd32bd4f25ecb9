/*
 * Gson response shape for a shop list: data wraps dataList, and each entry describes one shop.
 * When Gson is built to require @Expose, only the annotated fields are read.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopInfoDataclass extends DataClass{
	@Expose
	public ShopInfoData data;
	
	public static class ShopInfoData implements Serializable{
		/**
		 * 类描述：获取商家信息的信息内容
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public ArrayList<ShopInfoDataInfo> dataList;
	}
	
	/**
	 * Every field is a String, including distance and the counts, so callers must parse numbers
	 * themselves. A key missing from the response leaves its field null.
	 */
	public static class ShopInfoDataInfo implements Serializable{
		/**
		 * 类描述:获取商家列表的信息
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public String distance;//距离
		@Expose
		public String address;//地址
		@Expose
		public String sourceType;//新闻创建者的权限代码
		@Expose
		public String collectCount;//收藏次数
		@Expose
		public String id;//商家ID
		@Expose
		public String shareUrl;//分享的url地址
		@Expose
		public String coverImg;//图片地址
		@Expose
		public String label;//标签
		@Expose
		public String title;
		@Expose
		public String name;//商家名字
		@Expose
		public String synopsis;//简介
		@Expose
		public String url;//连接地址
		@Expose
		public String topType;//是否有置顶
		@Expose
		public String replyCount;//回复多少条
		@Expose
		public String commentType;//评论类型
		@Expose
		public String detailViewType;//图片类型
	}
}
