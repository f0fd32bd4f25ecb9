/*
 * Gson shape for a batch image upload reply: a session id, and data holding maxUrls and minUrls as
 * one string each.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadImgBatchDataClass extends DataClass{
	@Expose
	public String sessionId;
	@Expose
	public DataInfo data;
	
	public static class DataInfo implements Serializable{
		@Expose
		public String maxUrls;
		@Expose
		public String minUrls;
	}
}
