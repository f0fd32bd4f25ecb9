/*
 * Gson shape for a user profile: name and screen name, cover and avatar image URLs, and a nested
 * status.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SinaGetInfoDataClass extends DataClass {
	@Expose
	public String name;
	
	@Expose
	public String cover_image_phone;//封面
	@Expose
	public String screen_name;//昵称
	@Expose
	public StatusInfo status;
	@Expose
	public String profile_image_url;//头像
	public static class StatusInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String id;
		/**
		 * id and idstr are both plain strings, so Gson copies them as text without numeric
		 * conversion.
		 */
		@Expose
		public String idstr;
		@Expose
		public String mid;
	}
}
