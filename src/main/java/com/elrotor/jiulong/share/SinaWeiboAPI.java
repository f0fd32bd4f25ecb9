/*
 * Posts Weibo statuses with FinalHttp. update sends text, and upload adds a local picture file as
 * the "pic" part. Both build the same form params, with the access token and optional coordinates,
 * and report results to the caller's AjaxCallBack.
 */
package com.elrotor.jiulong.share;

import com.elrotor.jiulong.util.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 微博接口 statuses/update 与 statuses/upload，带 access_token 发出。
 */
public class SinaWeiboAPI {

	private static final String API_SERVER = "http://api.weibo.example/2/statuses";

	/**
	 * Its token is read each time params are built, once per request.
	 */
	private Oauth2AccessToken mAccessToken;

	private FinalHttp finalHttp = new FinalHttp();

	public SinaWeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * 发送一条文字微博
	 */
	public void update(String status, String lat, String lon, AjaxCallBack<String> callBack) {
		finalHttp.post(API_SERVER + "/update.json", params(status, lat, lon), callBack);
	}

	/**
	 * 发送一条带图片的微博，picPath 为本地文件，以 pic 上传
	 */
	public void upload(String status, String picPath, String lat, String lon, AjaxCallBack<String> callBack) {
		AjaxParams params = params(status, lat, lon);
		try {
			params.put("pic", new File(picPath));
		} catch (FileNotFoundException e) {
			// A missing file goes to the same callback with status 0, and no request is sent.
			callBack.onFailure(e, 0, e.getMessage());
			return;
		}
		finalHttp.post(API_SERVER + "/upload.json", params, callBack);
	}

	private AjaxParams params(String status, String lat, String lon) {
		AjaxParams params = new AjaxParams();
		params.put("access_token", mAccessToken.getToken());
		params.put("status", status);
		// 经纬度可选
		if (StringUtil.isNotEmpty(lat) && StringUtil.isNotEmpty(lon)) {
			// Reached only when both values are non-empty by StringUtil's rule (not null, "" or
			// "null"). A lone latitude or longitude drops both.
			params.put("lat", lat);
			// The longitude form field is named "long".
			params.put("long", lon);
		}
		return params;
	}
}
