/*
 * Gson shape for a weather reply: a session id, and data with the city name, minimum, maximum and
 * current temperatures as strings, plus a condition icon URL.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WeatherDataClass extends DataClass{
	/**
	 * 天气的信息的实体
	 */
	@Expose
	public String sessionId;
	@Expose
	public WeatherInfo data;
	
	public static class WeatherInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		@Expose
		public String cityName;
		@Expose
		public String tmpMin;
		@Expose
		public String tmpMax;
		@Expose
		public String tmpNow;
		@Expose
		public String conditionIconUrl;
	}
}
