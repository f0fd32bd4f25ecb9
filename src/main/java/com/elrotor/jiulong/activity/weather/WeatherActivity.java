/*
 * Shows today's conditions, a three-day forecast and four advice panels, built from two requests
 * to the same weather endpoint. onCreate sets up the screen and dims the panels, then starts
 * getData and getIndexData, whose callbacks run independently. Both handlers feed storeDayWeather,
 * which maps a code to a description and copies the current weather, high, low and wear fields
 * into the next of three slots in the shared arrays, using the shared index. getData's handler
 * then fills the temperature, day labels, issue time, wind, three advice texts and three icons
 * from those slots, and getIndexData's handler fills weather_chuanyi_tv. onResume loads the
 * background bitmap and onStop drops it.
 */
package com.elrotor.jiulong.activity.weather;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked ViewInject are bound to the layout's views by id, and click="btnClick" routes
 * those views' clicks to btnClick. The plain fields below are scratch state shared by the two
 * response handlers and the mapping helpers.
 */
public class WeatherActivity extends BaseActivity {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;

	@ViewInject(id = R.id.weather_chuanyi_ll)
	LinearLayout weather_chuanyi_ll;
	@ViewInject(id = R.id.weather_xiche_ll)
	LinearLayout weather_xiche_ll;
	@ViewInject(id = R.id.weather_zhiwaixian_ll)
	LinearLayout weather_zhiwaixian_ll;
	@ViewInject(id = R.id.weather_jiaoyou_ll)
	LinearLayout weather_jiaoyou_ll;

	@ViewInject(id = R.id.weather_chuanyi_tv)
	TextView weather_chuanyi_tv;
	@ViewInject(id = R.id.weather_xiche_tv)
	TextView weather_xiche_tv;
	@ViewInject(id = R.id.weather_ziwaixian_tv)
	TextView weather_ziwaixian_tv;
	@ViewInject(id = R.id.weather_jiaoyou_tv)
	TextView weather_jiaoyou_tv;

	/** 当前天气 */
	@ViewInject(id = R.id.weather_nowtemperature_tv)
	TextView weather_nowtemperature_tv;
	@ViewInject(id = R.id.weather_nowweather_tv)
	TextView weather_nowweather_tv;
	@ViewInject(id = R.id.weather_nowtime_tv)
	TextView weather_nowtime_tv;
	@ViewInject(id = R.id.weather_nowwind_tv)
	TextView weather_nowwind_tv;

	/** 最高温度 */
	@ViewInject(id = R.id.weather_high_tv1)
	TextView weather_high_tv1;
	@ViewInject(id = R.id.weather_high_tv2)
	TextView weather_high_tv2;
	@ViewInject(id = R.id.weather_high_tv3)
	TextView weather_high_tv3;

	@ViewInject(id = R.id.weather_low_tv1)
	TextView weather_low_tv1;
	@ViewInject(id = R.id.weather_low_tv2)
	TextView weather_low_tv2;
	@ViewInject(id = R.id.weather_low_tv3)
	TextView weather_low_tv3;

	@ViewInject(id = R.id.weather_weather_tv1)
	TextView weather_weather_tv1;
	@ViewInject(id = R.id.weather_weather_tv2)
	TextView weather_weather_tv2;
	@ViewInject(id = R.id.weather_weather_tv3)
	TextView weather_weather_tv3;

	@ViewInject(id = R.id.weather_weatherimg_iv1)
	ImageView weather_weatherimg_iv1;
	@ViewInject(id = R.id.weather_weatherimg_iv2)
	ImageView weather_weatherimg_iv2;
	@ViewInject(id = R.id.weather_weatherimg_iv3)
	ImageView weather_weatherimg_iv3;

	@ViewInject(id = R.id.weather_weathertime_tv1)
	TextView weather_weathertime_tv1;
	@ViewInject(id = R.id.weather_weathertime_tv2)
	TextView weather_weathertime_tv2;
	@ViewInject(id = R.id.weather_weathertime_tv3)
	TextView weather_weathertime_tv3;

	@ViewInject(id = R.id.weather_fl)
	FrameLayout weather_fl;
	/**
	 * Raw code from the current f1 entry's "fa" value, read only by storeDayWeather.
	 */
	private String weatherNum;
	/**
	 * Set only by getIndexData from each "i4" value. Each storeDayWeather call copies it into
	 * wears.
	 */
	private String wear;
	/**
	 * Raw codes from "fe" and "fg". They are converted into weatherWind and weatherWindpower only
	 * for the first f1 entry.
	 */
	private String wind;
	private String windpower;
	/**
	 * Kept as strings from "fc" and "fd". highs[0] is later parsed as an int for the
	 * weather_ziwaixian_tv decision.
	 */
	private String high;
	private String low;
	/**
	 * Last description chosen by storeDayWeather. It carries over between calls when a code does
	 * not match.
	 */
	private String weather;
	/**
	 * Three per-slot arrays, filled in call order by storeDayWeather. A slot that no call has
	 * reached stays null.
	 */
	private String[] weathers = new String[3];
	private String[] highs = new String[3];
	private String[] lows = new String[3];
	private String[] wears = new String[3];
	/**
	 * Text for weather_nowwind_tv. It stays null until initWindDirection matches a code.
	 */
	private String weatherWind;

	private String weatherHigh;
	private String weatherLow;
	private String weatherWindpower;
	/**
	 * Shared by both response handlers: each handler starts it at 0, and every storeDayWeather() call
	 * writes slot index and then advances it 0→1→2→3. From 3 on nothing more is stored, so a
	 * response's first three records fill the three slots.
	 */
	private int index = 0;
	/**
	 * Last value returned by getWeekName. An unrecognized input returns it unchanged.
	 */
	private String week = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injected views are used only after setContentView has set the layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_activity);
		title_bar.setText(R.string.weather_title);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_bar_bg_user_weather));
		// operate_ib is hidden, so in practice btnClick is reached only from back_ib and
		// progress_bar_ll.
		operate_ib.setVisibility(View.GONE);
		// Dims the panels before any data arrives, so they look the same whichever response lands
		// first.
		initAlpha();
		// Both requests start together and both use progress_bar_ll. The first callback to finish
		// hides the overlay even if the other request is still running.
		getData();
		getIndexData();
	}

	// 设置alpha
	private void initAlpha() {
		// Drawable alpha runs from 0 to 255, so 60 leaves each panel background about 24% opaque
		// (60/255).
		weather_zhiwaixian_ll.getBackground().setAlpha(60);
		weather_chuanyi_ll.getBackground().setAlpha(60);
		weather_xiche_ll.getBackground().setAlpha(60);
		weather_jiaoyou_ll.getBackground().setAlpha(60);
	}

	/**
	 * Example: with index 1 and weatherNum "07", weathers[1] becomes "小雨", the current high, low
	 * and wear go into slot 1, and index becomes 2.
	 */
	private void storeDayWeather() {
		// Codes match as exact two-digit strings only, so "0" or "1" match nothing. An unmatched
		// code leaves weather holding the previous record's text, or null on the first call.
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

		// Slots follow call order, not a day field. A fourth call after a reset stores nothing,
		// and each call also copies the current wear, high and low together.
		if (index == 0) {
			weathers[index] = weather;
			highs[index] = high;
			lows[index] = low;
			wears[index] = wear;
			index = 1;
		} else if (index == 1) {
			weathers[index] = weather;
			highs[index] = high;
			lows[index] = low;
			wears[index] = wear;
			index = 2;
		} else if (index == 2) {
			weathers[index] = weather;
			highs[index] = high;
			lows[index] = low;
			wears[index] = wear;
			index = 3;
		}

	}

	/**
	 * Maps a single-digit code from "0" to "9". Several results carry a trailing space, which ends
	 * up in the text joined at weather_nowwind_tv. Any other code leaves weatherWind unchanged.
	 */
	private void initWindDirection() {

		if ("0".equals(wind)) {
			weatherWind = "无持续风向 ";
		} else if ("1".equals(wind)) {
			weatherWind = "东北风";
		} else if ("2".equals(wind)) {
			weatherWind = "东风 ";
		} else if ("3".equals(wind)) {
			weatherWind = "东南风";
		} else if ("4".equals(wind)) {
			weatherWind = "南风 ";
		} else if ("5".equals(wind)) {
			weatherWind = "西南风 ";
		} else if ("6".equals(wind)) {
			weatherWind = "西风";
		} else if ("7".equals(wind)) {
			weatherWind = "西北风";
		} else if ("8".equals(wind)) {
			weatherWind = "北风";
		} else if ("9".equals(wind)) {
			weatherWind = "旋转风 ";
		}
	}

	/**
	 * Same scheme as initWindDirection: "0" gives 微风, and "1" to "9" give force ranges from 3-4 级
	 * up to 11-12 级. An unmatched code leaves weatherWindpower unchanged.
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
	 * Expects a three-letter English day abbreviation, as cut from a date's string form by
	 * getData. For example, "Tue" gives "周二". Anything else returns the previous week value, or
	 * null on the first call.
	 */
	public String getWeekName(String day) {

		if ("Mon".equals(day)) {
			week = "周一";
		} else if ("Tue".equals(day)) {
			week = "周二";
		} else if ("Wed".equals(day)) {
			week = "周三";
		} else if ("Thu".equals(day)) {
			week = "周四";
		} else if ("Fri".equals(day)) {
			week = "周五";
		} else if ("Sat".equals(day)) {
			week = "周六";
		} else if ("Sun".equals(day)) {
			week = "周日";
		}
		return week;
	}

	/**
	 * 获取天气数据
	 */
	private void getData() {
		// A "NONE" result from checkNetWork means no connection. In that case no request is sent
		// and the user sees an alert instead.
		if (LocationUtil.checkNetWork(mContext).equals("NONE")) {
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("vali", "VALI_PLACEHOLDER");
			params.put("userId", BaseApplication.getLoginUserId());
			// Only this request sends ctype=1. Its response is read for attrs.c and attrs.f, while
			// getIndexData's response is read for attrs.i.
			params.put("ctype", "1");
			// The request is asynchronous, so getData returns at once. The callbacks below update
			// views directly.
			finalHttp.get("http://weather.example/appWeatherAct/getweatherIndexV.jspx", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressbar_tv.setText(R.string.get_data_ing);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// The network is checked again here so that a lost connection gets the
							// network alert, while any other failure gets the generic request
							// error.
							super.onFailure(t, errorNo, strMsg);
							progress_bar_ll.setVisibility(View.GONE);
							if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
								MessageUtil.alertMessage(mContext,
										mActivity.getString(R.string.network_unavailable));
							} else {
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.e("getListData：", t);
							// An empty body shows an error and skips parsing.
							if (StringUtil.isNotEmpty(t)) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									// optString returns "" when "status" is absent, so a body
									// without it skips parsing but still reaches the overlay
									// hiding below.
									if ("0".equals(jsonObject.optString("status"))) {
										JSONObject attrsObject = jsonObject.getJSONObject("attrs");
										// 当前温度
										JSONObject cJsonObject = attrsObject.getJSONObject("c");
										// substring(1) drops the first character of c17 before the
										// degree sign is appended. For example, a value of "x23"
										// would show as "23°".
										weather_nowtemperature_tv.setText(cJsonObject.getString("c17").substring(1) + "°");
										// 天气
										JSONObject fJsonObject = attrsObject.getJSONObject("f");
										JSONArray f1JsonArray = fJsonObject.getJSONArray("f1");
										// Each f1 entry passes through storeDayWeather, so entry order
										// decides which of the three day slots it fills.
										index = 0;
										for (int j = 0; j < f1JsonArray.length(); j++) {
											JSONObject dayObject = f1JsonArray.getJSONObject(j);// 第i条信息
											weatherNum = dayObject.getString("fa");
											high = dayObject.getString("fc");
											low = dayObject.getString("fd");
											wind = dayObject.getString("fe");// 风向
											windpower = dayObject.getString("fg");// 风级
											// 数据处理方法
											storeDayWeather();
											// 风向风级取当天（第一条）
											if (j == 0) {
												initWindDirection();
												initWindPower();
											}
										}
										// These read whatever each slot holds when this handler
										// runs. A slot not reached by any storeDayWeather call
										// shows as "null°".
										weather_high_tv1.setText(highs[0] + "°");
										weather_high_tv2.setText(highs[1] + "°");
										weather_high_tv3.setText(highs[2] + "°");

										weather_low_tv1.setText(lows[0] + "°");
										weather_low_tv2.setText(lows[1] + "°");
										weather_low_tv3.setText(lows[2] + "°");

										weather_weather_tv1.setText(weathers[0]);
										weather_weather_tv2.setText(weathers[1]);
										weather_weather_tv3.setText(weathers[2]);

										// The current-weather text is the first f1 entry's
										// description, the same value as the first forecast
										// column.
										weather_nowweather_tv.setText(weathers[0]);
										Log.i("log", Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) + "");
										Calendar calendar = Calendar.getInstance();
										// 三栏依次为今天、明天、后天（f1[0] 为当天）
										weather_weathertime_tv1.setText(getWeekName(DateUtil.dateAdd(calendar.getTime(), 0).toString()
												.substring(0, 3)));
										weather_weathertime_tv2.setText(getWeekName(DateUtil.dateAdd(calendar.getTime(), 1).toString()
												.substring(0, 3)));
										weather_weathertime_tv3.setText(getWeekName(DateUtil.dateAdd(calendar.getTime(), 2).toString()
												.substring(0, 3)));
										// The hour from getDate4 is parsed again in each test
										// below. At hour 7 both ranges fail and the else branch
										// formats yesterday's date; at 19 it uses today's
										// getDate6.
										Log.i("log", Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) + "");
										// 当天天气受气历时间限制
										if (Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) >= 8
												&& Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) < 11) {
											// Hours 8–10 label the report 08:00 and 11–17 label it
											// 11:00. From 18 on it is today's 18:00, before 8 the
											// previous day's.
											weather_nowtime_tv.setText(DateUtil.getDate6(DateUtil.getcurrentDay()) + " 08:00发布");
										} else if (Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) >= 11
												&& Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) < 18) {
											weather_nowtime_tv.setText(DateUtil.getDate6(DateUtil.getcurrentDay()) + " 11:00发布");
										} else
											weather_nowtime_tv.setText((Integer.parseInt(DateUtil.getDate4(DateUtil.getcurrentDay())) < 8
													? new SimpleDateFormat("MM月dd日").format(DateUtil.dateAdd(calendar.getTime(), -1))
													: DateUtil.getDate6(DateUtil.getcurrentDay())) + " 18:00发布");

										// Direction and force both come only from the first f1
										// entry, because they are converted only when j is 0.
										weather_nowwind_tv.setText(weatherWind + " " + weatherWindpower);
										// "强" is shown only when slot 0 is "晴" and the high
										// exceeds 30. For example, a high of "31" gives 强 and "30"
										// gives 一般. A high that is not an integer throws
										// NumberFormatException, which the JSONException catch
										// does not handle.
										if ("晴".equals(weathers[0]) && Integer.parseInt(highs[0]) > 30) {
											weather_ziwaixian_tv.setText("强");
										} else {
											weather_ziwaixian_tv.setText("一般");

										}
										// The list holds every description that names rain,
										// including 雨夹雪. Snow, fog, dust and 晴 all give 宜.
										if ("阵雨".equals(weathers[0]) || "雷阵雨".equals(weathers[0])
												|| "雷阵雨伴有冰雹".equals(weathers[0]) || "雨夹雪".equals(weathers[0])
												|| "小雨".equals(weathers[0]) || "中雨".equals(weathers[0])
												|| "大雨".equals(weathers[0]) || "暴雨".equals(weathers[0])
												|| "大暴雨".equals(weathers[0]) || "特大暴雨".equals(weathers[0])
												|| "小到中雨".equals(weathers[0]) || "中到大雨".equals(weathers[0])
												|| "大到暴雨".equals(weathers[0]) || "大到暴雨".equals(weathers[0])
												|| "暴雨到大暴雨".equals(weathers[0]) || "大暴雨到特大暴雨".equals(weathers[0])) {
											weather_xiche_tv.setText("不宜");
										} else
											weather_xiche_tv.setText("宜");
										// weather_jiaoyou_tv uses the same rain list as
										// weather_xiche_tv, so the two panels always show the same
										// text.
										if ("阵雨".equals(weathers[0]) || "雷阵雨".equals(weathers[0])
												|| "雷阵雨伴有冰雹".equals(weathers[0]) || "雨夹雪".equals(weathers[0])
												|| "小雨".equals(weathers[0]) || "中雨".equals(weathers[0])
												|| "大雨".equals(weathers[0]) || "暴雨".equals(weathers[0])
												|| "大暴雨".equals(weathers[0]) || "特大暴雨".equals(weathers[0])
												|| "小到中雨".equals(weathers[0]) || "中到大雨".equals(weathers[0])
												|| "大到暴雨".equals(weathers[0]) || "大到暴雨".equals(weathers[0])
												|| "暴雨到大暴雨".equals(weathers[0]) || "大暴雨到特大暴雨".equals(weathers[0])) {
											weather_jiaoyou_tv.setText("不宜");
										} else
											weather_jiaoyou_tv.setText("宜");
										// 第一天天气
										if ("晴".equals(weathers[0])) {
											// Icon rule for each of the three columns: 晴 gets the
											// sunny image, the rain list gets the rain image, and
											// anything else, including null, gets the other image.
											weather_weatherimg_iv1.setImageResource(R.drawable.weather_sunny);
										} else if ("阵雨".equals(weathers[0]) || "雷阵雨".equals(weathers[0])
												|| "雷阵雨伴有冰雹".equals(weathers[0]) || "雨夹雪".equals(weathers[0])
												|| "小雨".equals(weathers[0]) || "中雨".equals(weathers[0])
												|| "大雨".equals(weathers[0]) || "暴雨".equals(weathers[0])
												|| "大暴雨".equals(weathers[0]) || "特大暴雨".equals(weathers[0])
												|| "小到中雨".equals(weathers[0]) || "中到大雨".equals(weathers[0])
												|| "大到暴雨".equals(weathers[0]) || "大到暴雨".equals(weathers[0])
												|| "暴雨到大暴雨".equals(weathers[0]) || "大暴雨到特大暴雨".equals(weathers[0])) {
											weather_weatherimg_iv1.setImageResource(R.drawable.weather_rain);
										} else
											weather_weatherimg_iv1.setImageResource(R.drawable.weather_other);
										// 第二天天气
										if ("晴".equals(weathers[1])) {
											// Same rule for slot 1.
											weather_weatherimg_iv2.setImageResource(R.drawable.weather_sunny);
										} else if ("阵雨".equals(weathers[1]) || "雷阵雨".equals(weathers[1])
												|| "雷阵雨伴有冰雹".equals(weathers[1]) || "雨夹雪".equals(weathers[1])
												|| "小雨".equals(weathers[1]) || "中雨".equals(weathers[1])
												|| "大雨".equals(weathers[1]) || "暴雨".equals(weathers[1])
												|| "大暴雨".equals(weathers[1]) || "特大暴雨".equals(weathers[1])
												|| "小到中雨".equals(weathers[1]) || "中到大雨".equals(weathers[1])
												|| "大到暴雨".equals(weathers[1]) || "大到暴雨".equals(weathers[1])
												|| "暴雨到大暴雨".equals(weathers[1]) || "大暴雨到特大暴雨".equals(weathers[1])) {
											weather_weatherimg_iv2.setImageResource(R.drawable.weather_rain);
										} else
											weather_weatherimg_iv2.setImageResource(R.drawable.weather_other);
										// 第三天
										if ("晴".equals(weathers[2])) {
											// Same rule for slot 2.
											weather_weatherimg_iv3.setImageResource(R.drawable.weather_sunny);
										} else if ("阵雨".equals(weathers[2]) || "雷阵雨".equals(weathers[2])
												|| "雷阵雨伴有冰雹".equals(weathers[2]) || "雨夹雪".equals(weathers[2])
												|| "小雨".equals(weathers[2]) || "中雨".equals(weathers[2])
												|| "大雨".equals(weathers[2]) || "暴雨".equals(weathers[2])
												|| "大暴雨".equals(weathers[2]) || "特大暴雨".equals(weathers[2])
												|| "小到中雨".equals(weathers[2]) || "中到大雨".equals(weathers[2])
												|| "大到暴雨".equals(weathers[2]) || "大到暴雨".equals(weathers[2])
												|| "暴雨到大暴雨".equals(weathers[2]) || "大暴雨到特大暴雨".equals(weathers[2])) {
											weather_weatherimg_iv3.setImageResource(R.drawable.weather_rain);
										} else
											weather_weatherimg_iv3.setImageResource(R.drawable.weather_other);

									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								MessageUtil.alertMessage(mContext, R.string.get_data_error);
								progress_bar_ll.setVisibility(View.GONE);
							}
							// Runs on every path through onSuccess, including after a caught
							// JSONException, so the overlay never stays up after a response.
							progress_bar_ll.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Same endpoint and credentials as getData but without ctype. Its handler reads attrs.i and
	 * shows one clothing text.
	 */
	private void getIndexData() {
		if (LocationUtil.checkNetWork(mContext).equals("NONE")) {
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("vali", "VALI_PLACEHOLDER");
			params.put("userId", BaseApplication.getLoginUserId());
			// Asynchronous like getData. Its callbacks can run before or after getData's, and both
			// use the same index and slot arrays.
			finalHttp.get("http://weather.example/appWeatherAct/getweatherIndexV.jspx", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressbar_tv.setText(R.string.get_data_ing);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progress_bar_ll.setVisibility(View.GONE);
							// Same failure handling as getData: a network alert when offline,
							// otherwise the request error.
							if ("NONE".equals(LocationUtil.checkNetWork(mContext)))
								MessageUtil.alertMessage(mContext,
										mActivity.getString(R.string.network_unavailable));
							else
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.e("getListData：", t);
							if (StringUtil.isNotEmpty(t)) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									// Only a "0" status is parsed. Anything else leaves
									// weather_chuanyi_tv unchanged.
									if ("0".equals(jsonObject.optString("status"))) {
										JSONObject attrsObject = jsonObject.getJSONObject("attrs");
										// Each attrs.i entry's i4 value goes through storeDayWeather,
										// which also rewrites the weather, high and low slots
										// using whatever those fields currently hold.
										JSONArray iJsonArray = attrsObject.getJSONArray("i");
										index = 0;
										for (int j = 0; j < iJsonArray.length(); j++) {
											JSONObject indexObject = iJsonArray.getJSONObject(j);// 第i条信息
											// A missing "i4" throws JSONException, which ends the
											// loop before weather_chuanyi_tv is set.
											wear = indexObject.getString("i4");
											storeDayWeather();
										}
										// Shows slot 2, this response's third entry.
										weather_chuanyi_tv.setText(wears[2]);
									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								MessageUtil.alertMessage(mContext, R.string.get_data_error);
								progress_bar_ll.setVisibility(View.GONE);
							}
							// As in getData, this hides the overlay whether parsing succeeded or
							// not.
							progress_bar_ll.setVisibility(View.GONE);
						}
					});
		}
	}

	// 在重新载入的时候，重新设置背景图片
	@Override
	protected void onResume() {
		super.onResume();
		// The bitmap is decoded again each time the activity comes to the foreground. This pairs
		// with onStop dropping the background, so the frame has its image whenever it is visible.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
				R.drawable.weather_bg));
		weather_fl.setBackgroundDrawable(bitmapDrawable);

	}

	// 在锁屏或其他应用跑到最前端时,释放背景的相关内存
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the background removes the frame's reference to the bitmap, so that memory can
		// be reclaimed while the screen is hidden.
		weather_fl.setBackgroundDrawable(null);
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	public void btnClick(View v) {
		// Views are compared by reference against the injected fields. back_ib closes the activity
		// through ActivityManager, and a tap on the overlay only hides it, without stopping any
		// request in flight.
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		}
	}
}
