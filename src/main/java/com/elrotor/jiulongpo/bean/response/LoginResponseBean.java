/*
 * Gson target for the login reply, filled by field name. The login screen reads code, message, and
 * the token, nickName and imgUrl from data.
 */
package com.elrotor.jiulongpo.bean.response;

/**
 * login.html的返回：code为0时data是登录的用户
 */
public class LoginResponseBean {
	public int code;
	public String message;
	public LoginData data;

	public static class LoginData {
		public String token;
		public String nickName;
		public String imgUrl;
		/** 0保密，1男，2女 */
		public int gender;
		/** 1为账号登录 */
		public int loginType;
		public String email;
	}
}
