/*
 * Builds the home screen: it sizes the tiles from the screen-width ratio, then asks the server for
 * the newest app version and for the weather summary. Each tile routes its click through btnClick,
 * which opens the matching screen. The weather reply fills the temperature label, then each
 * forecast day's code goes through storeDayWeather, and the first day's wind value goes through
 * initWindPower. These helpers leave their results in shared fields, which onSuccess reads back to
 * set the weather label, icon and wind text. Pressing back twice within 800 ms closes every
 * activity and ends the process.
 */
package com.elrotor.jiulong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.enjoy.EnjoyActivity;
import com.elrotor.jiulong.activity.interaction.InteractionActivity;
import com.elrotor.jiulong.activity.news.NewsActivity;
import com.elrotor.jiulong.activity.service.ServiceActivity;
import com.elrotor.jiulong.activity.settings.SettingsActivity;
import com.elrotor.jiulong.activity.weather.WeatherActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.diag.MyAlertDialog;
import com.elrotor.jiulong.util.AppUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainPageActivity extends BaseActivity{

	/**
	 * Each annotated view is bound from the layout by its id, and setContentView must run first:
	 * onCreate touches line straight after it, so the binding has to be in place by then.
	 */
	@ViewInject(id=R.id.location_tt)
	TextView location_tt;
	@ViewInject(id=R.id.feng_tt)
	TextView feng_tt;
	@ViewInject(id=R.id.temp_tt)
	TextView temp_tt;
	@ViewInject(id=R.id.weather_type_tt)
	TextView weather_type_tt;
	@ViewInject(id=R.id.weather_ico)
	ImageView weather_ico;
	@ViewInject(id=R.id.line)
	View line;
	
	/**
	 * The click attribute sends taps on this tile and the other click-enabled views to btnClick,
	 * which tells them apart by reference.
	 */
	@ViewInject(id=R.id.news_ll,click="btnClick")
	ImageView news_ll;
	@ViewInject(id=R.id.interaction_ll,click="btnClick")
	ImageView interaction_ll;
	@ViewInject(id=R.id.enjoy_ll,click="btnClick")
	ImageView enjoy_ll;
	@ViewInject(id=R.id.weather_ll,click="btnClick")
	FrameLayout weather_ll; 
	@ViewInject(id=R.id.open_ll,click="btnClick")
	ImageView open_ll;
	@ViewInject(id=R.id.service_ll,click="btnClick")
	ImageView service_ll;
	@ViewInject(id=R.id.setting_ll,click="btnClick")
	ImageView setting_ll;
	
	/**
	 * Holds the labels of the first three forecast days, in the order storeDayWeather is called;
	 * only slot 0 is shown.
	 */
	private String [] weatherTypes = new String[3];
	/**
	 * wind is read from each forecast day but is not used anywhere else in this class.
	 */
	private String wind;
	private String windpower;
	private String weather;
	/**
	 * weatherNum and windpower hold the raw codes of the forecast day being processed, and the two
	 * helper methods read them from here instead of taking parameters.
	 */
	private String weatherNum;
	private String weatherWind;
	private String weatherWindpower;
	private String[] tempArray = new String[3];
	private String[] extraArray = new String[3];
	/**
	 * Next free slot in weatherTypes; it only counts upward, and once it reaches 3 later calls
	 * store nothing.
	 */
	private int typeIndex = 0;
	/**
	 * Zero means the server gave no usable version, and the update check reports that case as a
	 * config failure.
	 */
	private int versionNew = 0;
	private String versionNewUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_activity);
		// Makes the divider partly transparent. The alpha runs from 0 to 255, so 150 is a bit more
		// than half opaque.
		line.getBackground().setAlpha(150);
		// setInitView also starts the version check, so that request goes out before the weather
		// request in getData.
		setInitView();
		getData();
	}
	/**
	 * Compares the clicked view with each injected field by identity. A view that matches none of
	 * them does nothing.
	 */
	public void btnClick(View v){
		if(v == weather_ll){
			Intent intent = new Intent(mContext,WeatherActivity.class);
			startActivity(intent);
		}else if(v == news_ll){
			Intent intent = new Intent(mContext, NewsActivity.class);
			startActivity(intent);
		}else if(v == open_ll){
			Intent intent = new Intent(mContext, LocalWebViewActivity.class);
			// Fills the inherited bundle with a type, the page URL and a title for the web view
			// screen, then attaches it to the intent.
			bundle.putInt("type", 3);
			bundle.putString("activeUrl", "http://gov-portal.example/wap");
			bundle.putString("title", "政务公开");
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == enjoy_ll){
			//文化活动
			Intent intent = new Intent(mContext, EnjoyActivity.class);
			startActivity(intent);
		}else if(v == service_ll){
			//便民服务
			Intent intent = new Intent(mContext, ServiceActivity.class);
			startActivity(intent);
		}else if(v == interaction_ll){
			//互动
			Intent intent = new Intent(mContext, InteractionActivity.class);
			startActivity(intent);
		}else if(v == setting_ll){
			//设置
			Intent intent = new Intent(mContext, SettingsActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Every tile size is a fixed base number times the width ratio w, so all tiles keep their
	 * proportions. For example, with w = 1.5 the weather tile is (int)627.75 = 627 px wide and
	 * (int)729 = 729 px high.
	 */
	private void setInitView() {
		// The returned values are ignored; only the ratios fetched below feed the layout.
		ScreenUtil.getScreenWidth(mActivity);
		ScreenUtil.getScreenHeight(mActivity);
		float w = ScreenUtil.getScreenWidthRatio(mActivity);
		float h = ScreenUtil.getScreenHeightRatio(mActivity);
		Log.e("屏幕宽高比例：", "宽比："+w+"----高比："+h);
		// Heights are scaled by the width ratio too, never by h, so a tile's aspect ratio does not
		// depend on the screen's height.
		LinearLayout.LayoutParams weatherParams = new LinearLayout.LayoutParams((int)(w*418.5),(int)(w*486));
		// The fixed 4 px margins are not scaled, so the gaps between tiles are the same on every
		// screen.
		weatherParams.bottomMargin = 4;
		weather_ll.setLayoutParams(weatherParams);
		LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams((int)(w*420),(int)(w*230));
		openParams.topMargin = 4;
		open_ll.setLayoutParams(openParams);
		LinearLayout.LayoutParams newsParams = new LinearLayout.LayoutParams((int)(w*260.2),(int)(w*380.2));
		newsParams.bottomMargin = 4;
		news_ll.setLayoutParams(newsParams);
		LinearLayout.LayoutParams serviceParams = new LinearLayout.LayoutParams((int)(w*260.5),(int)(w*335));
		serviceParams.topMargin = 4;
		service_ll.setLayoutParams(serviceParams);
		LinearLayout.LayoutParams enjoyParams = new LinearLayout.LayoutParams((int)(w*690),(int)(w*236.852));
		enjoyParams.gravity = Gravity.CENTER_HORIZONTAL;
		enjoy_ll.setLayoutParams(enjoyParams);
		LinearLayout.LayoutParams interactionParams = new LinearLayout.LayoutParams((int)(w*245.5),(int)(w*231.61));
		interactionParams.rightMargin = 4;
		interactionParams.gravity = Gravity.CENTER;
		interaction_ll.setLayoutParams(interactionParams);
		LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams((int)(w*433.11),(int)(w*231.61));
		settingsParams.leftMargin = 4;
		settingsParams.gravity = Gravity.CENTER;
		setting_ll.setLayoutParams(settingsParams);
		// The version check lives here, so it runs once for each onCreate.
		updata_app();
	}
	/**
	 * Without a network it only shows a message. Otherwise it sends a GET request, and the
	 * callback updates the views.
	 */
	private void getData(){
		if(LocationUtil.checkNetWork(mContext).equals("NONE")){
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		}else{
			AjaxParams params = new AjaxParams();
			params.put("vali", "2014112916");
			params.put("userId",BaseApplication.getLoginUserId());
			params.put("ctype", "1");
			finalHttp.get("http://weather-api.example/jiulongpo/appWeatherAct/getweatherIndexV.jspx",params , new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Checks the network again at failure time, so a connection lost mid-request
					// gets the network message, not the generic error.
					if("NONE".equals(LocationUtil.checkNetWork(mContext))){
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					}else{
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.e("getListData：",t);
					if(StringUtil.isNotEmpty(t)){
						try {
							JSONObject jsonObject = new JSONObject(t);
							String status = jsonObject.optString("status");
							// Only status "0" is handled. Any other status leaves the views as
							// they are, with no message.
							if("0".equals(status)){
								JSONObject attrsObject = jsonObject.getJSONObject("attrs");
								//天气实况数据
								JSONObject cJsonObject = attrsObject.getJSONObject("c");
								//温度
								if(StringUtil.isNotEmpty(cJsonObject.getString("c17"))){
									// Drops the first character of c17 and appends ℃. A value of a
									// single character shows just ℃.
									String temp = cJsonObject.getString("c17").substring(1);
									temp_tt.setText(temp+"℃");
								}
								//未来天气数据
								JSONObject fJsonObject = attrsObject.getJSONObject("f");
								JSONArray f1JsonArray = fJsonObject.getJSONArray("f1");
								//获取一星期的天气情况，本项目仅数据第一条
								for(int i = 0;i<f1JsonArray.length();i++){
									JSONObject today = f1JsonArray.getJSONObject(i);
									weatherNum = today.getString("fa");
									wind = today.getString("fe");
									windpower = today.getString("fg");
									//调用处理天气方法
									storeDayWeather();
									//调用处理风力方法，风力取当天（第一条）
									if(i == 0){
										initWindPower();
									}
								}
								if(StringUtil.isNotEmpty(weatherTypes[0])){
									weather_type_tt.setText(weatherTypes[0]);
								}
								// The icon is picked by comparing the day-0 label. For example,
								// code "07" maps to 小雨 and gets the rain image, while "01" maps to
								// 多云 and falls through to the generic image.
								if("晴".equals(weatherTypes[0])){
									weather_ico.setImageResource(R.drawable.home_weather_sunny);
								}else if("阵雨".equals(weatherTypes[0]) || "雷阵雨".equals(weatherTypes[0]) || "雷阵雨伴有冰雹".equals(weatherTypes[0])
										|| "雨夹雪".equals(weatherTypes[0]) || "小雨".equals(weatherTypes[0]) || "中雨".equals(weatherTypes[0])
										|| "大雨".equals(weatherTypes[0]) || "暴雨".equals(weatherTypes[0]) || "大暴雨".equals(weatherTypes[0])
										|| "特大暴雨".equals(weatherTypes[0]) || "小到中雨".equals(weatherTypes[0]) || "中到大雨".equals(weatherTypes[0])
										|| "大到暴雨".equals(weatherTypes[0]) || "大到暴雨".equals(weatherTypes[0]) || "暴雨到大暴雨".equals(weatherTypes[0])
										|| "大暴雨到特大暴雨".equals(weatherTypes[0])){
									weather_ico.setImageResource(R.drawable.home_weather_rain);
								}else{
									weather_ico.setImageResource(R.drawable.home_weather_other);
								}
								// The test is on the raw code in windpower, as left by the last
								// day in the loop, but the text shown is the label initWindPower
								// built from day 0.
								if(StringUtil.isNotEmpty(windpower)){
									feng_tt.setText(weatherWindpower);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						MessageUtil.alertMessage(mContext, R.string.get_data_error);
					}
				}
			});
		}
	}	
	/**
	 * Turns the two-digit code in weatherNum into a label in weather. A code with no branch keeps
	 * the label from the previous call, or null on the first call.
	 */
	private void storeDayWeather() {
		if ("00".equals(weatherNum)) {
			weather = "晴";
		} else if ("01".equals(weatherNum)) {
			weather = "多云";
		} else if ("02".equals(weatherNum)) {
			weather = "阴";
		} else if ("03".equals(weatherNum)) {
			weather = "阵雨";
		} else if ("04".equals(weatherNum)) {
			weather = "雷阵雨";
		} else if ("05".equals(weatherNum)) {
			weather = "雷阵雨伴有冰雹";
		} else if ("06".equals(weatherNum)) {
			weather = "雨夹雪";
		} else if ("07".equals(weatherNum)) {
			weather = "小雨";
		} else if ("08".equals(weatherNum)) {
			weather = "中雨";
		} else if ("09".equals(weatherNum)) {
			weather = "大雨";
		} else if ("10".equals(weatherNum)) {
			weather = "暴雨";
		} else if ("11".equals(weatherNum)) {
			weather = "大暴雨";
		} else if ("12".equals(weatherNum)) {
			weather = "特大暴雨";
		} else if ("13".equals(weatherNum)) {
			weather = "阵雪";
		} else if ("14".equals(weatherNum)) {
			weather = "小雪";
		} else if ("15".equals(weatherNum)) {
			weather = "中雪";
		} else if ("16".equals(weatherNum)) {
			weather = "大雪";
		} else if ("17".equals(weatherNum)) {
			weather = "暴雪";
		} else if ("18".equals(weatherNum)) {
			weather = "雾";
		} else if ("19".equals(weatherNum)) {
			weather = "冻雨";
		} else if ("20".equals(weatherNum)) {
			weather = "沙尘暴";
		} else if ("21".equals(weatherNum)) {
			weather = "小到中雨";
		} else if ("22".equals(weatherNum)) {
			weather = "中到大雨";
		} else if ("23".equals(weatherNum)) {
			weather = "大到暴雨";
		} else if ("24".equals(weatherNum)) {
			weather = "暴雨到大暴雨";
		} else if ("25".equals(weatherNum)) {
			weather = "大暴雨到特大暴雨";
		} else if ("26".equals(weatherNum)) {
			weather = "小到中雪";
		} else if ("27".equals(weatherNum)) {
			weather = "中到大雪";
		} else if ("28".equals(weatherNum)) {
			weather = "大到暴雪";
		} else if ("29".equals(weatherNum)) {
			weather = "浮尘";
		} else if ("30".equals(weatherNum)) {
			weather = "扬沙";
		} else if ("31".equals(weatherNum)) {
			weather = "强沙尘暴";
		} else if ("53".equals(weatherNum)) {
			weather = "霾";
		} else if ("99".equals(weatherNum)) {
			weather = "无";
		}
		// Writes the label into the next free slot and moves the index forward by one. For
		// example, the third call fills slot 2 and sets the index to 3.
		if(typeIndex == 0){
			weatherTypes[typeIndex] = weather;
			typeIndex = 1;
		}else if(typeIndex == 1){
			weatherTypes[typeIndex] = weather;
			typeIndex = 2;
		}else if(typeIndex == 2){
			weatherTypes[typeIndex] = weather;
			typeIndex = 3;
		}
	}
	/**
	 * Turns the single-digit code in windpower into a display string. For example, "2" becomes
	 * "4-5 级". Any value other than "0" to "9" keeps the previous string, which starts out null.
	 */
	private void initWindPower() {
		if ("0".equals(windpower)) {
			weatherWindpower = "微风 ";
		} else if ("1".equals(windpower)) {
			weatherWindpower = "3-4 级  ";
		} else if ("2".equals(windpower)) {
			weatherWindpower = "4-5 级  ";
		} else if ("3".equals(windpower)) {
			weatherWindpower = "5-6 级  ";
		} else if ("4".equals(windpower)) {
			weatherWindpower = "6-7 级 ";
		} else if ("5".equals(windpower)) {
			weatherWindpower = "7-8 级  ";
		} else if ("6".equals(windpower)) {
			weatherWindpower = "8-9 级 ";
		} else if ("7".equals(windpower)) {
			weatherWindpower = "9-10 级";
		} else if ("8".equals(windpower)) {
			weatherWindpower = "10-11 级 ";
		} else if ("9".equals(windpower)) {
			weatherWindpower = "11-12 级 ";
		}
	}
	/**
	 * Compares the installed version code with the one the server reports. An update dialog is
	 * built only when the server's number is higher.
	 */
	private void updata_app(){
		if(LocationUtil.checkNetWork(mContext).equals("NONE")){
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		}else{
			AjaxParams params = new AjaxParams();
			params.put("type", "1");
			params.put("code", "jlp.cd");
			finalHttp.get("http://weather-api.example/jiulongpo/app/appRegister/glhappversion.jspx", params, new AjaxCallBack<String>(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if("NONE".equals(LocationUtil.checkNetWork(mContext))){
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					}else{
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("update_Version：", t);
					if(StringUtil.isNotEmpty(t)){
						try {
							JSONObject jsonObj = new JSONObject(t);
							String status = jsonObj.getString("status");
							if("0".equals(status)){
								JSONObject attrsObject = jsonObj.getJSONObject("attrs");
								if(StringUtil.isNotEmpty(attrsObject.getString("version"))){
									// getInt throws if the value is not a number, and the catch
									// below then skips the whole version check.
									versionNew = attrsObject.getInt("version");
								}
								if(StringUtil.isNotEmpty(attrsObject.getString("loadurl"))){
									versionNewUrl = attrsObject.getString("loadurl");
								}
								int version = AppUtil.getAppVersionCode(mContext);
								Log.i("","version = " + version + "             versionNew = " + versionNew);
								String msg = attrsObject.optString("description");
								// A zero version, whether unset or sent by the server, shows the
								// config-failure message and offers no update.
								if(0 != versionNew){
									if(version < versionNew){
										final MyAlertDialog ad = new MyAlertDialog(mActivity);
										ad.setTitle(R.string.dialog_title);
										if(StringUtil.isNotEmpty(msg)){
											ad.setContentMsg(msg);
										}else{
											ad.setContentMsg(R.string.update_android_app_content);
										}
										ad.setCommitText(R.string.update_btn);
										ad.setCommitListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ad.dismiss();
												int versionCode = AppUtil.getAppVersionCode(mContext);
												// Saves the current version code before the download
												// link opens, so it can be compared after the
												// upgrade.
												PreferenceUtil.getInstance(mContext).saveInt("oldVersionCode", versionCode);
												// Opens the download link with ACTION_VIEW, which
												// hands it to whatever app handles that URI. If the
												// reply had no loadurl, the empty string stays in
												// place.
												Uri uri = Uri.parse(versionNewUrl);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(intent);
											}
										});
										ad.setCancleListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ad.dismiss();
											}
										});
									}
								}else{
									MessageUtil.alertMessage(mContext, R.string.config_update_fail);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * Starts at 0, so the first back press always counts as the first of a pair.
	 */
	private long firstTime;//记录用户首次点击返回键的时间
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//当用户第一次点击返回键时
			long secondTime = System.currentTimeMillis();
			// Pressing back at 10000 ms shows the hint and stores 10000. Pressing again at 10500
			// gives 500, which is not over 800, so the app exits. Pressing again at 10900 gives
			// 900, which only shows the hint again.
			if(secondTime - firstTime > 800){
				MessageUtil.alertMessage(this, getString(R.string.exit_app));
				firstTime = secondTime;
				// Returning true consumes the key, so the activity does not close on the first
				// press.
				return true;
			}else{
				// Closes the other activities and releases the image loader before System.exit
				// ends the process, so the return below is never reached on this path.
				ActivityManager.getScreenManager().exitAllActivityExceptOne();
				finalBitmap.onDestroy();
				System.exit(0);
			}
		}
		// Keys other than back go through the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
