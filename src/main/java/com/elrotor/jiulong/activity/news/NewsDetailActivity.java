/*
 * Shows the detail page for one content item, either a news entry or an opening-notice entry,
 * passed in through `bundle`. `setView` configures the `WebView`, fills the title and time from
 * the passed entity, and calls `getData`. `getData` fetches the item's JSON detail and fills the
 * author and HTML body, plus the shared fields `contentId`, `voteId`, `favoriteId` and `shareUrl`.
 * Those fields then decide what `btnClick` does for voting, collecting, the comment list, sharing
 * and posting a comment, so sharing and voting only work after a successful response. Images in
 * the loaded page call back into `JavascriptInterface` to open a full-size viewer.
 */
package com.elrotor.jiulong.activity.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.interaction.InterPiaoListDetailActivity;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.activity.wxapi.WeixinSendActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.GaverOpenEntity;
import com.elrotor.jiulong.entity.NewsEntity;
import com.elrotor.jiulong.share.SendSinaWeiboActivity;
import com.elrotor.jiulong.share.ShareQQzoneActivity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.imagebig.BigImageViewInternet;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 类说明 新闻详情页面
*/
public class NewsDetailActivity extends BaseActivity{
	/**
	 * Set to the news title-bar background in `onCreate`; `setView` replaces it with the
	 * opening-notice background when the item came in as `openEntity`.
	 */
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	/**
	 * Its background bitmap is decoded in `onResume` and removed in `onStop`.
	 */
	@ViewInject(id = R.id.news_detail_bg)
	FrameLayout news_detail_bg;
	//进度条
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	//标题栏
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(id = R.id.title_tt)
	TextView title_tt;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	//主界面
	@ViewInject(id = R.id.from_tt)
	TextView from_tt;
	@ViewInject(id = R.id.time_tt)
	TextView time_tt;
	@ViewInject(id = R.id.webview)
	WebView webview;
	//评论
	@ViewInject(id = R.id.pinglun_et)
	EditText pinglun_et;
	@ViewInject(click = "btnClick", id = R.id.send_btn)
	TextView send_btn;
	@ViewInject(click = "btnClick", id = R.id.zan_btn)
	ImageView zan_btn;
	@ViewInject(click = "btnClick", id = R.id.share_btn)
	ImageView share_btn;
	@ViewInject(click = "btnClick", id = R.id.collect_btn)
	ImageView collect_btn;
	/**
	 * Share title and description both start as the passed entity's title, and are overwritten
	 * with the server's title when `getData` succeeds.
	 */
	private String shareContent = "";
	private String sharedescription = "";
	private String shareImageUrl = "";
	/**
	 * Relative path from the detail response; the share handlers prefix it with the site base.
	 * While it is empty, the share button shows an error instead of opening the popup.
	 */
	private String shareUrl = "";
	/**
	 * Created once in `setView` and reused by `openImage`, which clears it before each use.
	 */
	private ArrayList<String> picList = null;
	private PopupWindow popupWindow = null;//分享
	/**
	 * Starts as the passed entity's id and is replaced by the `contentId` in the detail response;
	 * voting, comments and collecting all refuse or fail while it is empty.
	 */
	private String contentId = "";//内容内容id
	/**
	 * Empty means the current user has not collected this item; `getData` and a successful
	 * `sendCollect` are the only places that set it.
	 */
	private String favoriteId = "";//收藏id
	/**
	 * Filled only from the detail response; while empty, the vote button only shows a "no vote"
	 * message.
	 */
	private String voteId = "";
	private String voteed = "";
	/**
	 * The news title-bar background is set before `setView`, so the `openEntity` branch there can
	 * override it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail_activity);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_news));
		setView();
	}
	/**
	 * Click handler for every view registered with `click = "btnClick"`; it picks the branch by
	 * comparing the view reference against each field.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			imm.hideSoftInputFromWindow(pinglun_et.getWindowToken(), 0);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		} else if (v == operate_ib) {
			//投票
			if(StringUtil.isEmpty(voteId)){
				//如果voteId为空--没有投票活动
				MessageUtil.alertMessage(mContext, "对不起,该新闻没有投票活动!");
			}else{
				// A vote exists here, but it still needs a content id to open the vote list page.
				if(StringUtil.isNotEmpty(contentId)){
					//如果内容id不等于空--进入投票页面
					Intent intent = new Intent(mContext,InterPiaoListDetailActivity.class);
					// The same `bundle` that `setView` reads the incoming entity from is filled
					// and sent as extras, so keys put by earlier launches stay in it.
					bundle.putString("contentId", contentId);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					//如果为空，提示错误信息
					MessageUtil.alertMessage(mContext, "该新闻没有投票或加载失败");
				}
			}
		} else if(v == collect_btn){
			// 收藏
			if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
				// A non-empty `favoriteId` means already collected, so type "2" (cancel) is sent;
				// otherwise type "1" (collect) with an empty id. The icon set here is the one
				// shown while the request runs; `sendCollect` sets the final icon on success.
				if(StringUtil.isNotEmpty(favoriteId)){
					//取消收藏
					collect_btn.setImageResource(R.drawable.news_collect_btn_on);
					sendCollect(contentId,"2",favoriteId);
				}else{
					collect_btn.setImageResource(R.drawable.news_collect_btn_off);
					sendCollect(contentId,"1",favoriteId);
				}
			}else{
				// Collecting needs a logged-in user id; without one, the login screen opens
				// instead.
				Intent intent = new Intent(mContext,UserLoginActivity.class);
				startActivity(intent);
			}
		} else if (v == share_btn) {
			//分享
			if(StringUtil.isNotEmpty(shareUrl)){
				// A new popup is built on every tap.
				initSharePopupWindow();
			}else{
				MessageUtil.alertMessage(mContext, "信息获取有误,暂时不能分享!");
			}
		} else if (v == zan_btn) {
			//评论列表
			if(StringUtil.isNotEmpty(contentId)){
				// Opens the comment list for this content with type 0.
				Intent intent = new Intent(mContext,NewsCommentActivity.class);
				bundle.putString("contentId", contentId);
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else{
				MessageUtil.alertMessage(mContext, "信息有误,不能查看失败！");
			}
		} else if (v == send_btn) {
			//发表评论
			imm.hideSoftInputFromWindow(pinglun_et.getWindowToken(), 0);
			// Posting needs a logged-in user, checked after the keyboard is hidden.
			if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
				if(StringUtil.isNotEmpty(contentId)){
					// `send_btn` is only enabled by the text watcher while this trimmed text is
					// non-empty.
					String content = pinglun_et.getText().toString().trim();//评论内容
					sendComment(contentId,content);
				}else{
					MessageUtil.alertMessage(mContext, R.string.comment_error_tt);
				}
			}else{
				Intent intent = new Intent(mContext,UserLoginActivity.class);
				startActivity(intent);
			}
			
		}
	}
	/**
	 * Configures the `WebView`, wires the comment watcher, then reads either `newsEntity` or
	 * `openEntity` from `bundle` to fill the header and start loading. If neither key is present,
	 * no request is made and the placeholder text stays.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setView(){
		// 初始化图片列表
		picList = new ArrayList<String>();
		WebSettings webSettings = webview.getSettings();
		webSettings.setSupportZoom(true);// 设置可以支持缩放
		// Maps the stored font-size preference to `WebView` text size; any value other than the
		// two compared here, including null, falls back to `NORMAL`.
		if("大".equals(BaseApplication.getUserfintsize())){
			webSettings.setTextSize(TextSize.LARGER);
		}else if("小".equals(BaseApplication.getUserfintsize())){
			webSettings.setTextSize(TextSize.SMALLER);
		}else{
			webSettings.setTextSize(TextSize.NORMAL);
		}
		// JavaScript is needed for the image click script injected after each page load.
		webSettings.setJavaScriptEnabled(true);// 加JS
		webSettings.setLightTouchEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置页面的编码类型
		webview.setBackgroundColor(getResources().getColor(R.color.web_view_bg));// 设置背景颜色
		// `SINGLE_COLUMN` lays the HTML out to the screen width, so the body does not scroll
		// sideways.
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// Shows a "no content" placeholder until `getData` replaces it with the real HTML body.
		webview.loadDataWithBaseURL("http://app.example/jiulongpo", getString(R.string.no_particular_content), "text/html", "UTF-8", null);
		// The name `imagelistner` must match the `window.imagelistner` object used by the injected
		// script.
		webview.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistner");
		webview.setWebViewClient(new MyWebViewClient());

		// Enables `send_btn` only while the trimmed comment is non-empty; clearing the field after
		// a successful post disables it again.
		pinglun_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = pinglun_et.getText().toString().trim();
				if(content.length()>0){
					send_btn.setEnabled(true);
				}else{
					send_btn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// News entries keep the default title bar and supply an image URL for sharing;
		// opening-notice entries leave `shareImageUrl` empty.
		if (bundle.containsKey("newsEntity")) {
			NewsEntity entity = (NewsEntity) bundle.getSerializable("newsEntity");
			if(StringUtil.isNotEmpty(entity.getNewsTitle())){
				title_tt.setText(entity.getNewsTitle());
				shareContent = entity.getNewsTitle();
				sharedescription =  entity.getNewsTitle();
			}
			if(StringUtil.isNotEmpty(entity.getNewsTime())){
				time_tt.setText(entity.getNewsTime());
			}
			// `getData` receives the id as an argument, so the order of these two lines does not
			// affect the request.
			if(StringUtil.isNotEmpty(entity.getNewsId())){
				getData(entity.getNewsId());
				contentId = entity.getNewsId();
			}else{
				MessageUtil.alertMessage(mContext,R.string.get_data_error3);
			}
			this.shareImageUrl = entity.getNewsImage();
		}else if(bundle.containsKey("openEntity")){
			//说明是开业预告详情--修改标题颜色
			title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_open));
			// Same field mapping as the news branch, read through the opening-notice getters.
			GaverOpenEntity entity = (GaverOpenEntity)bundle.getSerializable("openEntity");
			if(StringUtil.isNotEmpty(entity.getOpenTitle())){
				title_tt.setText(entity.getOpenTitle());
				shareContent = entity.getOpenTitle();
				sharedescription =  entity.getOpenTitle();
			}
			if(StringUtil.isNotEmpty(entity.getOpenTime())){
				time_tt.setText(entity.getOpenTime());
			}
			// Without an id, only an error is shown and the placeholder body stays.
			if(StringUtil.isNotEmpty(entity.getOpenId())){
				contentId = entity.getOpenId();
				getData(entity.getOpenId());
			}else{
				MessageUtil.alertMessage(mContext,R.string.get_data_error3);
			}
		}
		
	}
	
	/**
	 * @Description 获取信息
	 */
	private void getData(String contId) {
		// A network type of "NONE" stops before any request is sent.
		String netType = LocationUtil.checkNetWork(mActivity);
		if (netType.equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		}else {
			AjaxParams params = new AjaxParams();
			params.put("contentId", contId);
			// The user id is sent so the response's `favoriteId` reflects this user's collection
			// state.
			params.put("userId", BaseApplication.getLoginUserId());
			// The callbacks below update views directly; `onStart` shows the progress overlay, and
			// every other path hides it.
			finalHttp.get("http://app.example/jiulongpo/appContentAct/getcontentDetail.jspx", params, new AjaxCallBack<String>() {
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
							// Network state is checked again after a failure so the message can
							// tell "no network" apart from a server error.
							String netType = LocationUtil.checkNetWork(mContext);
							if("NONE".equals(netType)){
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
							}else{
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("getListData：", t);
							// An empty body is treated as a load error.
							if(StringUtil.isNotEmpty(t)){
								try {
									JSONObject jsonObject = new JSONObject(t);
									String status = jsonObject.optString("status");
									// Status "0" means success; any other status shows the
									// server's `msg`, or a generic error when `msg` is empty.
									if ("0".equals(status)) {
										JSONObject object = jsonObject.getJSONObject("content");
										// `getString` throws a `JSONException` when a key is
										// absent, which skips every assignment after it. The catch
										// below only prints the trace.
										title_tt.setText(object.getString("title"));
										time_tt.setText(object.getString("releaseDate"));
										shareContent = object.getString("title");
										sharedescription =object.getString("title");
										// The author line is only written when the server sends a
										// non-empty author; otherwise the layout's text stays.
										if(StringUtil.isNotEmpty(object.getString("author"))){
											from_tt.setText("来源:"+object.getString("author"));
										}
										// Setting this is what makes the share button usable.
										shareUrl = object.getString("shareUrl");
										// An empty `txt` reloads the same placeholder that
										// `setView` showed.
										if(StringUtil.isNotEmpty(object.getString("txt"))){
											webview.loadDataWithBaseURL("http://app.example/jiulongpo", object.getString("txt"), "text/html", "UTF-8", null);
										}else{
											webview.loadDataWithBaseURL("http://app.example/jiulongpo", getString(R.string.no_particular_content), "text/html", "UTF-8", null);
										}
										// Server values replace the entity id, and
										// `voteId`/`favoriteId` decide the later vote and collect
										// actions.
										contentId = object.getString("contentId");
										voteId = object.getString("voteId");// 投票id
										voteed = object.optString("voteed");//是否可以投票
										//收藏内容
										favoriteId = object.getString("favoriteId");//收藏ID
										// The collect icon is synced to the server state when the
										// page loads.
										if(StringUtil.isNotEmpty(favoriteId)){
											//说明已经收藏过该条内
											collect_btn.setImageResource(R.drawable.news_collect_btn_on);
										}else{
											collect_btn.setImageResource(R.drawable.news_collect_btn_off);
										}
										progress_bar_ll.setVisibility(View.GONE);
									}else{
										String msgerror = jsonObject.optString("msg");
										if(StringUtil.isNotEmpty(msgerror)){
											MessageUtil.alertMessage(mContext, msgerror);
										}else{
											MessageUtil.alertMessage(mContext, R.string.get_data_error);
										}
									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The progress overlay is hidden again on every exit path,
								// including after a `JSONException`.
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								MessageUtil.alertMessage(mContext,R.string.get_data_error3);
								progress_bar_ll.setVisibility(View.GONE);
							}
							progress_bar_ll.setVisibility(View.GONE);
						}
					});
		}
	}
	
	/**
	 * 
	 * @Description 发表评论
	 */
	private void sendComment(String contentId,String content) {
		// Posts the trimmed comment for this content. It follows the same network check and
		// progress handling as `getData`, and only status "0" counts as success.
		String netType = LocationUtil.checkNetWork(mActivity);
		if (netType.equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("contentId", contentId);
			params.put("userId", BaseApplication.getLoginUserId());
			params.put("text", content);
			params.put("vali", "YOUR_VALI_KEY");
			params.put("siteId", "1");
			// Sent as a POST, so the comment text goes in the request body.
			finalHttp.post("http://app.example/jiulongpo/allcomment-novali.jspx", params, new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressbar_tv.setText(R.string.publish_data_string2);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progress_bar_ll.setVisibility(View.GONE);
							String netType = LocationUtil.checkNetWork(mContext);
							if("NONE".equals(netType)){
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
							}else{
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("getListData：", t);
							if (StringUtil.isNotEmpty(t)) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									String status = jsonObject.optString("status");
									if ("0".equals(status)) {
										// Clearing the field fires the text watcher, which
										// disables `send_btn` until new text is typed.
										pinglun_et.setText("");
										MessageUtil.alertMessage(mContext, R.string.comment_ok_tt);
										progress_bar_ll.setVisibility(View.GONE);
									}else{
										String msgerror = jsonObject.optString("msg");
										if(StringUtil.isNotEmpty(msgerror)){
											MessageUtil.alertMessage(mContext, msgerror);
										}else{
											MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
										}
									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								MessageUtil.alertMessage(mContext,R.string.publish_data_error_tt);
								progress_bar_ll.setVisibility(View.GONE);
							}
							progress_bar_ll.setVisibility(View.GONE);
						}
					});
		}
	}
	
	/**
	 * @param contentType 收藏类型--1:收藏 2:取消收藏
	 * @Description 收藏内容
	 */
	private void sendCollect(String contentId,final String contentType,String favId) {
		// `contentType` is final so the callbacks can choose collect or cancel messages and icons
		// from it after the response arrives.
		String netType = LocationUtil.checkNetWork(mActivity);
		if (netType.equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("contentId", contentId);
			params.put("userId", BaseApplication.getLoginUserId());
			// "1" collects and "2" cancels. For "1", `favId` is empty because no favourite exists
			// yet.
			params.put("contentType", contentType);
			params.put("favoriteId", favId);
			params.put("favoriteType", "3");
			params.put("vali", "YOUR_VALI_KEY");
			finalHttp.post("http://app.example/jiulongpo/content_favorite_Json.jspx", params, new AjaxCallBack<String>() {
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
							String netType = LocationUtil.checkNetWork(mContext);
							if("NONE".equals(netType)){
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
							}else{
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("getListData：", t);
							if (StringUtil.isNotEmpty(t)) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									String status = jsonObject.optString("status");
									if ("0".equals(status)) {
										// On a successful collect, the new `favoriteId` comes from
										// the `attrs` object, so the next tap sends a cancel with
										// that id.
										if("1".equals(contentType)){
											//收藏
											MessageUtil.alertMessage(mContext, R.string.collect_ok_tt);
											collect_btn.setImageResource(R.drawable.news_collect_btn_on);
											JSONObject object = jsonObject.getJSONObject("attrs");
											favoriteId = object.getString("favoriteId");
										}else{
											//取消收藏
											MessageUtil.alertMessage(mContext, R.string.no_collect_ok_tt);
											collect_btn.setImageResource(R.drawable.news_collect_btn_off);
											// Clearing the id makes the next tap send a collect
											// again.
											favoriteId = "";
										}
										progress_bar_ll.setVisibility(View.GONE);
									}else{
										String msgerror = jsonObject.optString("msg");
										if(StringUtil.isNotEmpty(msgerror)){
											MessageUtil.alertMessage(mContext, msgerror);
										}else if("1".equals(contentType)){
											//收藏
											MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
										}else {
											//取消收藏
											MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
										}
									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								// An empty response body picks the failure message from the same
								// collect/cancel type.
								if("1".equals(contentType)){
									//收藏
									MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
								}else{
									MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
								}
								progress_bar_ll.setVisibility(View.GONE);
							}
							progress_bar_ll.setVisibility(View.GONE);
						}
					});
		}
	}
	
	/**
	 * Inflates the share menu, shows it centred over the screen, and binds one listener per share
	 * target. Each listener builds its text from the share fields, starts the target, then
	 * dismisses the popup and drops the reference.
	 */
	private void initSharePopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View buildingView = inflater.inflate(R.layout.share_select_pop_lay, null);
		// The final `true` makes the popup focusable, so it takes key and touch input while shown.
		popupWindow = new PopupWindow(buildingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView qq = (TextView) buildingView.findViewById(R.id.qq_zneo);
		TextView weixin_you = (TextView) buildingView.findViewById(R.id.weixin_you);
		TextView weixin_quan = (TextView) buildingView.findViewById(R.id.weixin_quan);
		TextView sina_weibo = (TextView) buildingView.findViewById(R.id.sina_weibo);
		TextView youjian = (TextView) buildingView.findViewById(R.id.youjian);
		TextView duanxin = (TextView) buildingView.findViewById(R.id.duanxin);
		ImageView cancle = (ImageView) buildingView.findViewById(R.id.cancle);
		// A background drawable is set together with outside-touchable, so touches outside the
		// content can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popup_anim);
		popupWindow.showAtLocation(share_btn, Gravity.CENTER, 0, 0);
		LinearLayout pop_bg = (LinearLayout) buildingView.findViewById(R.id.pop_bg);
		// Alpha 120 of 255 leaves the dim backdrop roughly half transparent.
		pop_bg.getBackground().setAlpha(120);
		// Tapping the dimmed backdrop closes the menu without sharing.
		pop_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("wanny", "表示的是qq分享");
				Intent intent = new Intent(mContext, ShareQQzoneActivity.class);
				// The link, the description with the link appended, and the image path all get the
				// site base prefix. With an empty `shareImageUrl`, only the base remains.
				bundle.putInt("type", 3);
				bundle.putString("url","http://app.example/jiulongpo"+shareUrl);
				bundle.putString("title", shareContent);
				bundle.putString("share_content", sharedescription+"http://app.example/jiulongpo"+shareUrl);
				bundle.putString("shareImageUrl", "http://app.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		weixin_you.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				// `WeixinSendActivity` is used for two targets, told apart only by `shareWhere`: 2
				// here and 1 for `weixin_quan`.
				bundle.putInt("shareWhere", 2);
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://app.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://app.example/jiulongpo" + shareUrl);
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://app.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		weixin_quan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				bundle.putInt("shareWhere", 1);
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://app.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://app.example/jiulongpo" + shareUrl);
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://app.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		sina_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendSinaWeiboActivity.class);
				bundle.putInt("type", 3);
				Log.e("shareUrl", "http://app.example/jiulongpo" + shareUrl);
				// This target receives no separate description; the title and full link are joined
				// into the one `title` string.
				bundle.putString("title", shareContent+"http://app.example/jiulongpo"+shareUrl);
				bundle.putString("shareImageUrl", "http://app.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		youjian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mail body is the fixed title, the description, a comma and the full link
				// joined together.
				String title = "看九龙坡-新闻分享";
				String msg = title + sharedescription+","+ "http://app.example/jiulongpo" + shareUrl;
				StringUtil.sendEmail(mActivity, title, msg);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		duanxin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same text shape as the e-mail body, sent through `StringUtil.sendMSG`.
				String smsMessage = "看九龙坡-新闻分享:" +sharedescription+","+ "http://app.example/jiulongpo" + shareUrl;
				StringUtil.sendMSG(mActivity, smsMessage);
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		// Dismisses without sharing.
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
	}

	/**
	 * Keeps JavaScript on around each load and adds the image click handlers once a page has
	 * finished.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the base class, so link handling is unchanged.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is set again on each start and finish of a load, not only once in
			// `setView`.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The script runs only after the page finishes, when the `img` elements exist. It runs
			// for every finished load, including the placeholder page.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * @Description 加载本地JavaScript资源
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webview.loadUrl("javascript:(function(){" +
						"var objs = document.getElementsByTagName(\"img\"); " +
						"for(var i=0;i<objs.length;i++) " + " {" + "    objs[i].onclick=function() " + "     {  "
						+ "          window.imagelistner.openImage(this.src);  " + "    }  "
						+ "}" + "})()");
	}

	/**
	 * Bridge object exposed to page script as `imagelistner`; only `openImage` is called from the
	 * injected script.
	 */
	public class JavascriptInterface {

		private Context context;

		/**
		 * The stored context is not used by `openImage`, which starts the viewer through the
		 * activity's own fields.
		 */
		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 点击图片回调方法
		 */
		public void openImage(String img) {
			// Only the tapped image is passed to the viewer, so the list is emptied first.
			picList.clear();
			System.out.println(img);
			String picurl;
			// `String.replace` removes every occurrence of the site host, leaving the rest of the
			// src; a src without the host passes through unchanged.
			if (img.contains("http://app.example")) {
				picurl = img.replace("http://app.example", "");

			} else {
				picurl = img;
			}
			picList.add(picurl);
			Intent intent = new Intent();
			intent.setClass(mContext, BigImageViewInternet.class);
			// A one-element list always opens at position 0.
			bundle.putStringArrayList("urls", picList);
			bundle.putInt("image_position", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * The page background is decoded again on each resume because `onStop` clears it.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		news_detail_bg.setBackgroundDrawable(bitmapDrawable);
    }
	@Override
	protected void onStop() {
	    super.onStop();
	    // Dropping the drawable means the view no longer references the decoded bitmap while the
	    // activity is not visible.
	    news_detail_bg.setBackgroundDrawable(null);
	}
}
