/*
 * Wraps the Weibo SDK's single-sign-on login, keeps the resulting token in preferences, and posts
 * text or picture statuses. getInstance stores the activity and its application context in static
 * fields and builds a new instance whose WeiboAuth uses that activity. isAuth rebuilds the shared
 * static token from preferences, and auth starts SSO; the hosting activity must forward its
 * onActivityResult arguments to authCallBack so AuthListener receives the result. Both update
 * overloads post with whatever token the static field holds, so isAuth or a completed login must
 * run first in the process, and they report outcomes as alert messages. logout removes the saved
 * keys and calls the given listener.
 */
package com.elrotor.jiulong.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elrotor.jiulong.util.LogUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulongpo.activity.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SinaWeiboUtil {

	/**
	 * Static, so it is shared by every instance; it is replaced each time the constructor runs.
	 */
	private static WeiboAuth mWeiboAuth;

	/**
	 * Shared by isAuth, AuthListener and both update overloads; it stays null until isAuth runs or
	 * a login succeeds.
	 */
	private static Oauth2AccessToken mAccessToken;

	/**
	 * Kept so that authCallBack can hand the activity result to the handler that started the
	 * login; null before auth runs.
	 */
	private static SsoHandler mSsoHandler;

	private static SinaWeiboUtil mInstantce;

	private static final String TAG = "SinaWeiboUtil";

	/**
	 * Set by getInstance before it builds the instance, because the constructor reads it.
	 */
	private static Activity mActivity;

	private static Context mContext;

	/**
	 * Per instance: set in auth and read by AuthListener, which is an inner class bound to this
	 * same instance.
	 */
	private WeiboListener listener;

	/**
	 * Reads the static mActivity, so building this class directly before any getInstance call
	 * gives WeiboAuth a null activity.
	 */
	public SinaWeiboUtil() {
		mWeiboAuth = new WeiboAuth(mActivity, "YOUR_WEIBO_APP_KEY",
				"http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	/**
	 * Each call replaces the static activity and context and builds the instance again, so its
	 * WeiboAuth holds the same activity that auth() uses, not a screen that has finished.
	 */
	public static SinaWeiboUtil getInstance(Activity activity) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mInstantce = new SinaWeiboUtil();
		return mInstantce;
	}

	/**
	 * Only the token and expiry feed the validity check; uid, user name and remind-in are read for
	 * logging alone.
	 */
	public boolean isAuth() {
			// 先去取存在本地的授权信息， 从授权信息中取出AccessToken
		String token = PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
		long expiresTime = PreferenceUtil.getInstance(mContext).getLong("SINA_EXPIRES_TIME", 0);
		String uid = PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
		String userName = PreferenceUtil.getInstance(mContext).getString("SINA_USER_NAME", "");
		String remindIn = PreferenceUtil.getInstance(mContext).getString("SINA_REMIND_IN", "");
		// A new token object replaces any earlier one, so this call also sets the token that
		// update will send.
		mAccessToken = new Oauth2AccessToken();
		mAccessToken.setToken(token);
		mAccessToken.setExpiresTime(expiresTime);
		LogUtil.log(TAG, "accessToken = " + mAccessToken);
		LogUtil.log(TAG, "accessToken.getToken() = ***");
		LogUtil.log(TAG, "accessToken.getExpiresTime() = "+ mAccessToken.getExpiresTime());
		LogUtil.log(TAG, "uid = " + uid);
		LogUtil.log(TAG, "userName = " + userName);
		LogUtil.log(TAG, "remindIn = " + remindIn);
		boolean isAuth = false;
		// 验证是否在授权期限内

		if (mAccessToken.isSessionValid()) {
			// 第三方可以根据过期时间自己管理过期，到了过期时间直接给用户提示，让用户跳转授权页面重新授权
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy/MM/dd hh:mm:ss");
			// The saved expiry is an absolute time in milliseconds, so it formats directly as a
			// date.
			String date = dateFormat.format(new java.util.Date(mAccessToken
					.getExpiresTime()));
			LogUtil.log(TAG, "access_token 仍在有效期内,无需再次登录: \naccess_token:"
					+ "***" + "\n" +"有效期："+ date +"\nuid:"+ uid +"\n"
					+"userName:"+ userName +"\n" +"remindIn:"+ remindIn);
			isAuth = true;
		} else {
			LogUtil.log(TAG,"使用SSO登录前，请检查手机上是否已经安装新浪微博客户端，目前仅3.0.0及以上微博客户端版本支持SSO；如果未安装，将自动转为Oauth2.0进行认证");
			isAuth = false;
		}
		return isAuth;
	}

	/**
	 * @param listener
	 */
	public void auth(WeiboListener listener) {
		// SSO 授权
		mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
		// The listener is stored just after authorize starts; AuthListener reads it when the
		// result comes back through authCallBack.
		mSsoHandler.authorize(new AuthListener());
		// A null argument becomes a no-op WeiboListener.
		if(listener!=null){
			this.listener = listener;
		}else{
			this.listener = new WeiboListener();
		}
	}
	
	/**
	 * Must be called from the hosting activity's onActivityResult; before auth has run, the
	 * handler is null and the call does nothing.
	 */
	public void authCallBack(int requestCode, int resultCode, Intent data){
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 发送微博
	 * @param info
	 * @param lat
	 * @param lon
	 */
	public void update(String info, String lat, String lon) {
		// Uses the shared token as it stands, with no validity check here.
		SinaWeiboAPI sinaApi = new SinaWeiboAPI(mAccessToken);

		sinaApi.update(info, lat, lon, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtil.log(TAG, "onFailure "+ strMsg);
				// The alert text is the auth-failure string followed by the message from the
				// request.
				MessageUtil.alertMessage(mContext, mContext.getString(R.string.user_auth_fail)+strMsg);
			}

			@Override
			public void onSuccess(String t) {
				LogUtil.log(TAG, "onSuccess" +t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					// A reply that parses as JSON but carries error_code is an API error, and its
					// error text is shown; a reply that is not JSON goes to the catch block and
					// shows nothing.
					if(jsonObject.has("error_code")){
						MessageUtil.alertMessage(mContext, jsonObject.optString("error"));
					}else{
						MessageUtil.alertMessage(mContext, R.string.weibosdk_send_sucess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	/**
	 * 发送带图片的微博
	 * @param info 微博内容
	 * @param picUrl 图片地址
	 * @param lat 纬度
	 * @param lon 经度
	 */
	public void update(String info ,String picUrl, String lat, String lon){
		Log.i(TAG, "upload()    content = "+ info + " ; picUrl = "+ picUrl+ " ; lat = "+ lat +" ; lon = "+lon);
		SinaWeiboAPI sinaApi = new SinaWeiboAPI(mAccessToken);
		// Handled like the text-only post, except that failures call super.onFailure first and use
		// the send-failure string.
		sinaApi.upload(info, picUrl, lat, lon, new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i(TAG, "onFailure  = "+ strMsg);
				MessageUtil.alertMessage(mContext, mContext.getString(R.string.weibosdk_send_fail)+strMsg);
			}
			@Override
			public void onSuccess(String t) {
				Log.i(TAG, t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if(jsonObject.has("error_code")){
						MessageUtil.alertMessage(mContext, jsonObject.optString("error"));
					}else{
						MessageUtil.alertMessage(mContext, R.string.weibosdk_send_sucess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	/**
	 * Removes the four keys that onComplete writes, so the next isAuth finds no token; listener
	 * must not be null here, unlike in auth.
	 */
	public void logout(WeiboListener listener){
		PreferenceUtil.getInstance(mContext).remove("SINA_ACCESS_TOKEN");
		PreferenceUtil.getInstance(mContext).remove("SINA_UID");
		PreferenceUtil.getInstance(mContext).remove("SINA_EXPIRES_TIME");
		PreferenceUtil.getInstance(mContext).remove("SINA_REMIND_IN");
		listener.onResult();
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The SDK builds the token from the bundle; the raw strings below are read from the
			// same bundle for storage and logging.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String token = values.getString("access_token");
				String uid = values.getString("uid");
				String userName = values.getString("userName");
				String expiresIn = values.getString("expires_in");
				String remindIn = values.getString("remind_in");
				PreferenceUtil.getInstance(mContext).saveString("SINA_ACCESS_TOKEN", token);
				PreferenceUtil.getInstance(mContext).saveString("SINA_UID", uid);
				// Stores the absolute expiry time from the parsed token, not the relative
				// expires_in, so isAuth can rebuild the token without knowing when the login
				// happened.
				PreferenceUtil.getInstance(mContext).saveLong("SINA_EXPIRES_TIME", mAccessToken.getExpiresTime());
				PreferenceUtil.getInstance(mContext).saveString("SINA_REMIND_IN", remindIn);
				LogUtil.log(TAG, "isSessionValid~~~~~~~"+ "token = ***" + " uid = "+ uid +" userName = "+ userName 
						+" expiresIn = "+ expiresIn +" remindIn = "+ remindIn);
				if(listener != null){
					listener.onResult();
				}
			} else {
				// On an invalid session, any code value returned in the bundle is logged together
				// with the failure text.
				String code = values.getString("code");
				MessageUtil.alertMessage(mContext, R.string.user_auth_fail);
				Log.i(TAG,"应用程序签名不正确" + code);
			}
		}

		@Override
		public void onCancel() {

			MessageUtil.alertMessage(mContext, R.string.user_auth_cancel);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			MessageUtil.alertMessage(mContext, "Auth exception : " + e.getMessage());

		}
	}
	
}
