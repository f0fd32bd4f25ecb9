/*
 * Shows the detail page for one store passed in the launching bundle under "entity". onCreate
 * prepares the WebView and the navigation engine, then getData fetches the store detail by id and
 * fills the views, the HTML introduction, the coordinates, the share fields and the favorite
 * state. LayoutClick handles taps on the rows: navigating starts a location client whose fixes
 * launch route guidance, the phone row dials, the comment rows open the comment screen, the
 * favorite row calls sendCollect, and the share row opens a popup of targets. These paths share
 * fields such as favoriteId, comNum, the share strings and the end coordinates, and a broadcast
 * receiver keeps the comment count current.
 */
package com.elrotor.jiulong.activity.enjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.news.NewsCommentActivity;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.activity.wxapi.WeixinSendActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.share.SendSinaWeiboActivity;
import com.elrotor.jiulong.share.ShareQQzoneActivity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.util.ViewUtils;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.imagebig.BigImageViewInternet;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyListDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;// 标题名称
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;// 顶部导航栏

	@ViewInject(id = R.id.enjoy_list_detail_back_ll)
	LinearLayout enjoy_list_detail_back_ll;

	@ViewInject(id = R.id.enjoy_detail_icon)
	ImageView enjoy_detail_icon;
	@ViewInject(id = R.id.enjoy_detail_name_tv)
	TextView enjoy_detail_name_tv;// 商家名字
	@ViewInject(id = R.id.enjoy_detail_position_tv)
	TextView enjoy_detail_position_tv;// 商家地址
	@ViewInject(id = R.id.enjoy_detail_telephone_tv)
	TextView enjoy_detail_telephone_tv;// 商家电话
	@ViewInject(id = R.id.enjoy_detail_commentnum_tv)
	TextView enjoy_detail_commentnum_tv;

	@ViewInject(id = R.id.enjoy_detail_introduce_wv)
	WebView enjoy_detail_introduce_wv;

	@ViewInject(id = R.id.enjoy_detail_commentnum_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_commentnum_rl;
	@ViewInject(id = R.id.enjoy_detail_position_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_position_rl;
	@ViewInject(id = R.id.enjoy_detail_telephone_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_telephone_rl;
	@ViewInject(id = R.id.enjoy_detail_collect_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_collect_rl;
	@ViewInject(id = R.id.enjoy_detail_share_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_share_rl;
	@ViewInject(id = R.id.enjoy_detail_comment_rl, click = "LayoutClick")
	RelativeLayout enjoy_detail_comment_rl;

	@ViewInject(id = R.id.enjoy_shouchang)
	ImageView enjoy_shouchang;

	@ViewInject(id = R.id.operate_ib, click = "btnClick")
	ImageView operate_ib;
	@ViewInject(id = R.id.back_ib, click = "btnClick")
	ImageView back_ib;
	@ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;

	/**
	 * Store id taken from the entity in onCreate and used by getData, sendCollect and the comment
	 * screen.
	 */
	private String contentId;// 内容id
	/**
	 * Text of the phone view at the moment the phone row is tapped.
	 */
	private String mobile;

	/**
	 * The share fields start from the entity in onCreate and are overwritten by getData; shareUrl
	 * stays empty until the detail loads, and sharing is refused while it is empty.
	 */
	private String shareContent = "";// 分享内容
	private String sharedescription = "";// 分享描述
	private String shareImageUrl = "";// 分享图片
	private String shareUrl = "";// 分享url

	/**
	 * Created by initSearchPopupWindow; every close path dismisses it and sets it back to null.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * Set to true asynchronously by mNaviEngineInitListener once the navigation engine has
	 * finished initializing.
	 */
	private boolean mIsEngineInitSuccess = false;
	private String startName = "";
	private String endName = "";
	/**
	 * Zero means unknown: getData fills the end point and the location listener fills the start
	 * point. LayoutClick refuses to navigate while either end coordinate is 0.
	 */
	private double startLat = 0;
	private double endLat = 0;
	private double startLong = 0;
	private double endLong = 0;

	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * A new client is built on each navigation tap; onPause and onDestroy stop it if it is
	 * running.
	 */
	LocationClient mLocClient;

	/**
	 * Empty means the store is not a favorite. This decides whether a favorite tap sends "1" (add)
	 * or "2" (remove).
	 */
	private String favoriteId = "";// 收藏返回的id，删除收藏时用到

	/**
	 * Reused list that carries the single tapped image to the big-image viewer.
	 */
	private ArrayList<String> picList = null;

	/**
	 * Comment count from getData, updated later by the broadcast receiver, and passed to the
	 * comment screen.
	 */
	private int comNum = 0;

	private MyBroadcastReciver myB;

	/**
	 * Passed to initEngine in setBaiduGPSLocKey. Only the success callback changes state; the
	 * start and failure callbacks just log.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			// 导航初始化是异步的，以这个标志记录引擎是否初始化成功
			mIsEngineInitSuccess = true;
			Log.e("engineInitSuccess", "engineInitSuccess");
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
			Log.e("engineInitFail", "engineInitFail");
		}
	};

	@Override
	protected void onCreate(Bundle saveInstatnceState) {
		// Order matters: the navigation engine starts first, the WebView gets placeholder content,
		// and the receiver is registered before the detail request is sent.
		super.onCreate(saveInstatnceState);
		setContentView(R.layout.enjoy_list_detail_activity);

		title_bar.setText(R.string.enjoy_title);
		title_bar_rl
				.setBackgroundResource(R.drawable.title_bar_bg_enjoy);

		setBaiduGPSLocKey();

		picList = new ArrayList<String>();

		WebSettings webSettings = enjoy_detail_introduce_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		// The user font setting picks the WebView text size, for example "大" gives LARGER. Any
		// other value, including null, gives NORMAL because equals is called on the literal.
		String fintSize = BaseApplication.getUserfintsize();
		if ("大".equals(fintSize)) {
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
		} else if ("小".equals(fintSize)) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		} else {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		enjoy_detail_introduce_wv.setBackgroundColor(getResources().getColor(
				R.color.web_view_bg));
		// Placeholder text shown until getData loads the store's own HTML.
		enjoy_detail_introduce_wv.loadDataWithBaseURL("http://server.example/jiulongpo",
				getString(R.string.no_particular_content), "text/html",
				"UTF-8", null);
		// MyWebViewClient adds the image tap handling after each page load.
		enjoy_detail_introduce_wv.setWebViewClient(new MyWebViewClient());

		registerBoradcastReceiver();

		// bundle is not declared in this class; it must hold the entity under "entity", otherwise
		// only an error message is shown and nothing is fetched.
		if (bundle.containsKey("entity")) {
			EnjoyStoreEntity entity = (EnjoyStoreEntity) bundle
					.getSerializable("entity");
			contentId = entity.getEnjoyStoreId();
			if (StringUtil.isNotEmpty(contentId)) {
				getData();
			} else {
				MessageUtil.alertMessage(mContext, "详情数据获取失败");
			}
			// The share fields are seeded even when the id is empty, but sharing still waits on
			// shareUrl.
			shareContent = entity.getEnjoyStoreName();
			sharedescription = entity.getEnjoyStoreDes();
			shareImageUrl = entity.getEnjoyStoreImage();
		} else {
			MessageUtil.alertMessage(mContext, "详情数据获取失败");
		}

	}

	/**
	 * Back leaves through ActivityManager. Tapping the progress overlay hides it, so the user can
	 * dismiss a pending spinner.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		}
	}

	public void LayoutClick(View v) {
		if (v == enjoy_detail_position_rl) {
			// Both coordinates must be non-zero before a location fix is requested.
			if (endLat == 0 || endLong == 0) {
				MessageUtil.alertMessage(mContext, "商家地址坐标有误,不能进行导航!");
			} else {
				BMapLocation();
			}
		} else if (v == enjoy_detail_telephone_rl) {
			mobile = enjoy_detail_telephone_tv.getText().toString().trim();
			// Only text longer than 7 characters is dialed, so the placeholder "未知电话" (4
			// characters) never starts a call. With "61234567 61234568" the split gives two parts
			// and the first is dialed; the second part is used only when the first is empty.
			if (mobile.length() > 7) {
				String[] phones = StringUtil.split(mobile, " ");
				if (phones.length == 1) {
					if (StringUtil.isNotEmpty(phones[0])) {
						ViewUtils.callPhone(mActivity, null, phones[0]);
					}
				} else {
					if (StringUtil.isNotEmpty(phones[0])) {
						ViewUtils.callPhone(mActivity, null, phones[0]);
					} else {
						ViewUtils.callPhone(mActivity, null, phones[1]);
					}
				}
			}
		} else if (v == enjoy_detail_commentnum_rl) {
			// This row and the comment button below open the same comment screen, with contentId,
			// comNum and type 1 written into the shared bundle.
			if (StringUtil.isNotEmpty(contentId)) {
				Intent intent = new Intent(mContext, NewsCommentActivity.class);
				bundle.putString("contentId", contentId);
				bundle.putInt("comNum", comNum);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				MessageUtil.alertMessage(mContext, "信息有误,查看评论失败！");
			}
		} else if (v == enjoy_detail_collect_rl) {
			// Without a logged-in user id, the login screen opens and no request is sent.
			if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
				// The icon is set before the request; sendCollect's success handler then sets the
				// final icon and favoriteId.
				if (StringUtil.isNotEmpty(favoriteId)) {
					enjoy_shouchang
							.setImageResource(R.drawable.collect_btn_on);
					sendCollect(contentId, "2", favoriteId);
				} else {
					enjoy_shouchang
							.setImageResource(R.drawable.collect_btn_off);
					sendCollect(contentId, "1", favoriteId);
				}		
			}else{//未登录状态
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
			}
		} else if (v == enjoy_detail_share_rl) {
			// shareUrl is filled only by a successful getData, so the popup cannot open before the
			// detail arrives.
			if(StringUtil.isNotEmpty(shareUrl)){
				initSearchPopupWindow();
			}else{
				MessageUtil.alertMessage(mContext, "信息获取有误,暂时不能分享!");
			}
		} else if (v == enjoy_detail_comment_rl) {
			if (StringUtil.isNotEmpty(contentId)) {
				Intent intent = new Intent(mContext, NewsCommentActivity.class);
				bundle.putString("contentId", contentId);
				bundle.putInt("comNum", comNum);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				MessageUtil.alertMessage(mContext, "信息有误,查看评论失败！");
			}
		}
	}

	/**
	 * Posts a favorite add or remove for contentId and updates favoriteId and the icon from the
	 * reply. It stops at once with a message when there is no network.
	 */
	private void sendCollect(String contentId, final String contentType,
			String favId) {
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("contentId", contentId);
		params.put("userId", BaseApplication.getLoginUserId());
		params.put("contentType", contentType);// 1:收藏 2:取消收藏
		params.put("favoriteId", favId);
		params.put("favoriteType", "1");
		params.put("vali", "2014112916");
		finalHttp.post("http://server.example/jiulongpo/content_favorite_Json.jspx", params,
				new AjaxCallBack<String>() {

					// The progress overlay stays up until a callback hides it.
					@Override
					public void onStart() {
						super.onStart();
						progressbar_tv.setText(R.string.publish_data_string3);
						progress_bar_ll.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progress_bar_ll.setVisibility(View.GONE);
						// Connectivity is checked again on failure to choose between the
						// network-unavailable and request-error messages.
						if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
							MessageUtil
									.alertMessage(
											mContext,
											mActivity
													.getString(R.string.network_unavailable));
						} else {
							MessageUtil.alertMessage(mContext, mActivity
									.getString(R.string.request_data_error));
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("getListData：", t);
						if (StringUtil.isNotEmpty(t)) {
							try {
								JSONObject jsonObject = new JSONObject(t);
								// Status "0" marks success. For an add, the server-issued
								// favoriteId is stored so that the next tap removes this favorite.
								if ("0".equals(jsonObject.optString("status"))) {
									if ("1".equals(contentType)) {// 1:收藏
										MessageUtil.alertMessage(mContext,
												R.string.collect_ok_tt);
										enjoy_shouchang
												.setImageResource(R.drawable.collect_btn_on);

										JSONObject object = jsonObject
												.getJSONObject("attrs");
										favoriteId = object
												.getString("favoriteId");

									} else {// 2:取消收藏
										MessageUtil.alertMessage(mContext,
												R.string.no_collect_ok_tt);
										enjoy_shouchang
												.setImageResource(R.drawable.collect_btn_off);
										// Clearing the id makes the next tap add the favorite
										// again.
										favoriteId = "";
									}

									progress_bar_ll.setVisibility(View.GONE);
								} else {
									String msgerror = jsonObject
											.optString("msg");
									if (StringUtil.isNotEmpty(msgerror)) {
										// A server message containing "已" switches the icon on but
										// leaves favoriteId unchanged.
										if(msgerror.contains("已")){
											enjoy_shouchang
											.setImageResource(R.drawable.collect_btn_on);
										}
										MessageUtil.alertMessage(mContext,
												msgerror);
									} else {
										if ("1".equals(contentType)) {// 1:收藏
											MessageUtil.alertMessage(mContext,
													R.string.collect_error_tt);
										} else {// 2:取消收藏
											MessageUtil
													.alertMessage(
															mContext,
															R.string.no_collect_error_tt);
										}
									}
								}
								progress_bar_ll.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							progress_bar_ll.setVisibility(View.GONE);
						} else {
							if ("1".equals(contentType)) {// 1:收藏
								MessageUtil.alertMessage(mContext,
										R.string.collect_error_tt);
							} else {// 2:取消收藏
								MessageUtil.alertMessage(mContext,
										R.string.no_collect_error_tt);
							}

							progress_bar_ll.setVisibility(View.GONE);
						}

						progress_bar_ll.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Loads the store detail for contentId (plus the login user id) and fills every view and
	 * shared field from the "attrs" object of a status "0" reply.
	 */
	private void getData() {
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("contentId", contentId);
		params.put("userId", BaseApplication.getLoginUserId());
		finalHttp.get("http://server.example/jiulongpo/getlistwithuser/detailsj.jspx", params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						progressbar_tv.setText(R.string.get_data_ing);
						progress_bar_ll.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progress_bar_ll.setVisibility(View.GONE);
						if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
							MessageUtil
									.alertMessage(
											mContext,
											mActivity
													.getString(R.string.network_unavailable));
						} else {
							MessageUtil.alertMessage(mContext, mActivity
									.getString(R.string.request_data_error));
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("getListData：", t);
						if (StringUtil.isNotEmpty(t)) {
							try {
								JSONObject jsonObject = new JSONObject(t);
								if ("0".equals(jsonObject.optString("status"))) {
									JSONObject object = jsonObject
											.getJSONObject("attrs");
									// getString throws JSONException for a missing key. A missing
									// field therefore skips everything after it, including the
									// coordinates and the favorite state, and lands in the catch
									// below.
									String title = object.getString("title");
									String position = object
											.getString("position");
									enjoy_detail_name_tv.setText(title);
									enjoy_detail_position_tv.setText(position);
									String mobile = object.getString("mobile");
									if (StringUtil.isNotEmpty(mobile)) {
										enjoy_detail_telephone_tv
												.setText(object
														.getString("mobile"));
									} else {
										enjoy_detail_telephone_tv.setText("未知电话");
									}
									// This count is what the comment rows pass on and what the
									// broadcast receiver later replaces.
									comNum = object.getInt("comments");
									enjoy_detail_commentnum_tv.setText(comNum
											+ "条评论数");

									Bitmap defaultBitmap = ImageOperation
											.readBitMap(mActivity,
													R.drawable.image_placeholder);
									String icon = object.getString("typeImg");
									if (StringUtil.isNotEmpty(icon)) {
										// typeImg is a relative path joined to the server host.
										// The placeholder bitmap is shown while loading and on
										// failure, and it is also used when typeImg is empty.
										finalBitmap.display(
												enjoy_detail_icon, "http://server.example"
														+ object.getString("typeImg"), defaultBitmap, defaultBitmap);
									} else {
										enjoy_detail_icon
												.setImageBitmap(defaultBitmap);
									}

									// A non-empty "txt" field replaces the placeholder as the HTML
									// introduction; otherwise the placeholder is loaded again.
									if (StringUtil
											.isNotEmpty(object.getString("txt"))) {
										enjoy_detail_introduce_wv.loadDataWithBaseURL(
												"http://server.example/jiulongpo",
														object.getString("txt"),
														"text/html", "UTF-8", null);
									} else {
										enjoy_detail_introduce_wv.loadDataWithBaseURL(
												"http://server.example/jiulongpo",
														getString(R.string.no_particular_content),
														"text/html", "UTF-8", null);
									}

									if (StringUtil.isNotEmpty(title)) {
										endName = object.getString("title");
									} else {
										endName = "未知目的地";
									}
									// positiony becomes endLat and positionx becomes endLong. An
									// empty value leaves the coordinate at 0, so navigation stays
									// blocked.
									String endLX = object.getString("positionx");
									String endLY = object.getString("positiony");
									try {
										if (StringUtil.isNotEmpty(endLY)) {
											endLat = Double.valueOf(endLY);
										}
										if (StringUtil.isNotEmpty(endLX)) {
											endLong = Double.valueOf(endLX);
										}
									} catch (NumberFormatException e) {
										// A coordinate that is not a number stays 0, so navigating reports the place as wrong.
										e.printStackTrace();
									}
									Log.e("位置坐标", endLat + "---" + endLong
											+ "-----" + endLY + "---" + endLX);

									// The title becomes the share title. The description keeps the
									// entity's text and falls back to the title only when that
									// text is empty.
									shareContent = title;
									if (StringUtil.isEmpty(sharedescription)) {
										sharedescription = title;
									}
									shareUrl = object.getString("shareUrl");
									shareImageUrl = object.getString("typeImg");
									// A non-empty favoriteId from the server means already a
									// favorite, and the icon is set to match.
									favoriteId = object.getString("favoriteId");
									enjoy_shouchang.setImageResource(StringUtil.isNotEmpty(favoriteId)
											? R.drawable.collect_btn_on
											: R.drawable.collect_btn_off);

									progress_bar_ll.setVisibility(View.GONE);
								} else {
									String msgerror = jsonObject
											.optString("msg");
									if (StringUtil.isNotEmpty(msgerror)) {
										MessageUtil.alertMessage(mContext,
												msgerror);
									} else {
										MessageUtil.alertMessage(mContext,
												R.string.get_data_error);
									}
								}
								progress_bar_ll.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							progress_bar_ll.setVisibility(View.GONE);
						} else {
							MessageUtil.alertMessage(mContext,
									R.string.get_data_error3);
							progress_bar_ll.setVisibility(View.GONE);
						}

						progress_bar_ll.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Starts the navigation engine, using external storage as its directory. A non-zero auth
	 * status shows the SDK's message to the user.
	 */
	private void setBaiduGPSLocKey() {
		BaiduNaviManager.getInstance().initEngine(mActivity, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						if (0 != status) {
							String errorMsg = "初始化导航出错,key校验失败," + msg;
							MessageUtil.alertMessage(mContext, errorMsg);
						}

					}
				});
	}

	/**
	 * Returns null when external storage is not mounted, and initEngine then receives null.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void launchNavigator(double startLat, double startLong) {
		// Routes from the given start to the stored end point and name. When the SDK is ready to
		// jump, its config bundle is forwarded unchanged to BNavigatorActivity.
		BaiduNaviManager.getInstance().launchNavigator(this, startLat,
				startLong, startName, endLat, endLong, endName,
				2, true,
				1,
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Log.e("configParams", "configParams");
						Intent intent = new Intent(mActivity,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);

					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	/**
	 * Builds a fresh client on each tap, asking for GPS and bd09ll coordinates with a scan span of
	 * 100. The listener launches the navigator on every fix it receives; the client keeps running
	 * until onPause or onDestroy stops it, and opening the navigator activity normally pauses this
	 * one.
	 */
	private void BMapLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only reports failure; the start coordinates keep their earlier values.
			if (location == null) {
				MessageUtil.alertMessage(mContext, "定位失败，导航不成功！");
			} else {
				startLat = location.getLatitude();
				startLong = location.getLongitude();
				Log.e("location", startLat + "-----" + startLong);
				launchNavigator(startLat, startLong);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Builds the share popup centered over the screen, anchored to the share row. Each target
	 * writes into the shared bundle or composes a message, starts its screen, and dismisses the
	 * popup.
	 */
	private void initSearchPopupWindow() {
		View buildingView = getLayoutInflater().inflate(
				R.layout.share_select_pop_lay, null);
		popupWindow = new PopupWindow(buildingView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		TextView qq = (TextView) buildingView.findViewById(R.id.qq_zneo);
		TextView weixin_you = (TextView) buildingView.findViewById(R.id.weixin_you);
		TextView weixin_quan = (TextView) buildingView.findViewById(R.id.weixin_quan);
		TextView sina_weibo = (TextView) buildingView.findViewById(R.id.sina_weibo);
		TextView youjian = (TextView) buildingView.findViewById(R.id.youjian);
		TextView duanxin = (TextView) buildingView.findViewById(R.id.duanxin);
		ImageView cancle = (ImageView) buildingView.findViewById(R.id.cancle);

		// A non-null background lets outside touches close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);// 这个属性设置为true点击四周可以关闭
		popupWindow.setFocusable(true);// 获取焦点

		popupWindow.setAnimationStyle(R.style.popup_anim);// 设置动画
		popupWindow.showAtLocation(enjoy_detail_share_rl, Gravity.CENTER, 0, 0);

		LinearLayout pop_bg = (LinearLayout) buildingView
				.findViewById(R.id.pop_bg);
		// Alpha 120 of 255 dims the backdrop; tapping the backdrop closes the popup.
		pop_bg.getBackground().setAlpha(120);

		pop_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// 调用QQ分享
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("share", "表示的是qq分享");
				Intent intent = new Intent(mContext, ShareQQzoneActivity.class);
				bundle.putInt("type", 3);
				// shareUrl and shareImageUrl are relative paths, so each target prefixes them with
				// the server base.
				bundle.putString("url", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("title", shareContent);
				bundle.putString("share_content", sharedescription + "http://server.example/jiulongpo"
						+ shareUrl);
				bundle.putString("shareImageUrl", "http://server.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// 调用微信好友分享
		weixin_you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				bundle.putInt("shareWhere", 2);//1:分享到朋友圈,2:分享到好友
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://server.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});
		
		// 调用微信朋友圈分享
		weixin_quan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				bundle.putInt("shareWhere", 1);//1:分享到朋友圈,2:分享到好友
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://server.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});

		// 调用新浪微博分享
		sina_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendSinaWeiboActivity.class);
				bundle.putInt("type", 3);
				Log.e("shareUrl", "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("title", shareContent + "http://server.example/jiulongpo" + shareUrl);
				bundle.putString("shareImageUrl", "http://server.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// 邮件分享
		youjian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email and SMS share one text built from the name, description and full link,
				// joined by commas.
				String msg = "看九龙坡-商家信息分享:" + shareContent + "," + sharedescription
						+ ",http://server.example/jiulongpo" + shareUrl;
				StringUtil.sendEmail(mActivity, "看九龙坡-商家信息分享", msg);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// 短信分享
		duanxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "看九龙坡-商家信息分享:" + shareContent + "," + sharedescription
						+ ",http://server.example/jiulongpo" + shareUrl;
				StringUtil.sendMSG(mActivity, msg);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// Cancel only closes the popup.
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

	}

	/**
	 * Not registered on the WebView; MyWebViewClient builds one and calls openImage directly when
	 * it intercepts an image tap.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		// 点击图片后调用
		public void openImage(String img) {
			// Clearing the reused list means the viewer receives only the tapped image. The host
			// prefix is removed, so host plus /img/1.jpg becomes /img/1.jpg, and the viewer opens
			// at position 0.
			picList.clear();
			System.out.println(img);
			if (img.contains("http://server.example")) {
				img = img.replace("http://server.example", "");
			}
			picList.add(img);
			Intent intent = new Intent();
			intent.setClass(mContext, BigImageViewInternet.class);
			bundle.putStringArrayList("urls", picList);
			bundle.putInt("image_position", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	/**
	 * Injects script that gives every img an onclick handler, which navigates to
	 * IMAGE_CLICK_SCHEME followed by the URI-encoded src. It must run after a page finishes,
	 * because only then do the img elements exist.
	 */
	private void addImageClickListner() {
		enjoy_detail_introduce_wv
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  "
						+ "{"
						+ "    objs[i].onclick=function()"
						+ "      {          window.location.href='" + IMAGE_CLICK_SCHEME + "'+encodeURIComponent(this.src);  "
						+ "    }  " + "}" + "})()");
	}

	/**
	 * Shared by the injected script and the URL check in MyWebViewClient, so both must use the
	 * same prefix.
	 */
	private static final String IMAGE_CLICK_SCHEME = "imagelistner:";

	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Image taps arrive as navigations to the scheme. The prefix is removed and the source
			// decoded, then true is returned so the WebView does not try to load it.
			if (url != null && url.startsWith(IMAGE_CLICK_SCHEME)) {
				new JavascriptInterface(mContext).openImage(Uri.decode(url
						.substring(IMAGE_CLICK_SCHEME.length())));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Runs after each page load, including the placeholder, so images in newly loaded HTML
		 * also get click handlers.
		 */
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// 为图片添加点击事件
			addImageClickListner();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	protected void onPause() {
		// Stops location updates, so fixes stop while the screen is hidden, for example once the
		// navigator activity is open.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
		// Unregisters the receiver added in onCreate, pairing the two lifecycle ends.
		unregisterBoradcast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page background is decoded on every resume and released in onStop, so the bitmap is
		// held only while the screen is visible.
		BitmapDrawable bd = new BitmapDrawable(ImageOperation.readBitMap(
				mContext, R.drawable.page_bg));
		enjoy_list_detail_back_ll.setBackgroundDrawable(bd);
	}

	@Override
	protected void onStop() {
		super.onStop();
		enjoy_list_detail_back_ll.setBackgroundDrawable(null);
	}

	/**
	 * Registers on mContext for comment-count broadcasts; onDestroy must unregister it.
	 */
	public void registerBoradcastReceiver() {
		myB = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("getCommentData.action.broadcast");
		mContext.registerReceiver(myB, intentFilter);
	}

	private void unregisterBoradcast() {
		if (myB != null) {
			mContext.unregisterReceiver(myB);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("getCommentData.action.broadcast")) {
				// The current count is the default, so a broadcast without "comNum" leaves the
				// text unchanged.
				comNum = intent.getIntExtra("comNum", comNum);
				enjoy_detail_commentnum_tv.setText(comNum + "条评论数");
			}
		}
	}
}
