/*
 * Holds the signed-in user's profile and two UI settings in static fields, which any class can
 * reach through static getters and setters without an Application instance. The values last only
 * as long as the process. They start as empty strings, "中" for the font size and 1 for the
 * pull-refresh state. At startup, onCreate initializes the Baidu map SDK and then xUtils, both
 * with the application context.
 */
package com.elrotor.jiulong.activity;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import org.xutils.x;

/**
 * Application顶级父类
 *
 */
public class BaseApplication extends Application{
	/**当前登陆用户ID**/
	public static String userId="";
	/**当前登陆用户userName**/
	public static String userName="";
	/**当前登陆用户头像**/
	public static String headUrl="";
	/**当前登陆用户Phone**/
	public static String userPhone="";
	/**当前登陆用户Email**/
	public static String userEmail="";
	/**当前登陆用户Realname**/
	public static String userRealname="";
	
	
	/**
	 * 字体大小
	 */
	public static String userfintsize="中";
	
	
	public static String getUserfintsize() {
		return userfintsize;
	}
	public static void setUserfintsize(String userfintsize) {
		BaseApplication.userfintsize = userfintsize;
	}
	public static String getUserEmail() {
		return userEmail;
	}
	public static void setUserEmail(String userEmail) {
		BaseApplication.userEmail = userEmail;
	}
	public static String getUserRealname() {
		return userRealname;
	}
	public static void setUserRealname(String userRealname) {
		BaseApplication.userRealname = userRealname;
	}
	/**获取当前登陆用户ID**/
	public static String getLoginUserId( ){
		return userId;
	}
	/**设置当前登陆用户ID**/
	public static void setUserId(String userId ){
		BaseApplication.userId=userId;
	}
	/**获取当前登陆用户userName**/
	public static String getUserName( ){
		return userName;
	}
	/**设置当前登陆用户userName**/
	public static void setUserName(String userName ){
		BaseApplication.userName=userName;
	}
	/**获取当前登陆用户头像**/
	public static String getHeadUrl( ){
		return headUrl;
	}
	/**设置当前登陆用户头像**/
	public static void setHeadUrl(String headUrl ){
		BaseApplication.headUrl=headUrl;
	}
	
	/**获取当前登陆用户userPhone**/
	public static String getUserPhone( ){
		return userPhone;
	}
	/**设置当前登陆用户userPhone**/
	public static void setUserPhone(String userPhone ){
		BaseApplication.userPhone=userPhone;
	}
	/**
	 * 下拉刷新的状态
	 */
	public static int pullStatusSystem=1;
	public static int getPullStatusSystem() {
		return pullStatusSystem;
	}
	public static void setPullStatusSystem(int pullStatusSystem) {
		BaseApplication.pullStatusSystem = pullStatusSystem;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate finishes before any activity is created, so both libraries are
		// initialized by the time an activity uses them.
		SDKInitializer.initialize(this);
		// 另一版本的界面经xUtils发请求
		x.Ext.init(this);
	}
}
