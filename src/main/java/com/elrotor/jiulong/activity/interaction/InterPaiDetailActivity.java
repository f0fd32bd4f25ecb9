/*
 * Shows one roadside photo post: its author, time, text and up to four images, a paged list of
 * comments below it, and buttons to comment, collect or share it. All post data comes from a
 * serializable entity in the shared bundle when the screen is created, and comments load over HTTP
 * through getComment. The pull-to-refresh header and footer callbacks and the refresh broadcast
 * set pull_action and page before calling getComment, and onSuccess uses pull_action to decide
 * whether to replace, prepend or append the parsed comments. Collecting toggles through
 * sendCollect, which stores the server's favoriteId and broadcasts it with the list position so a
 * list screen can update that row.
 */
package com.elrotor.jiulong.activity.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.activity.wxapi.WeixinSendActivity;
import com.elrotor.jiulong.adapter.CommentListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.ComentMsgEntity;
import com.elrotor.jiulong.entity.TakePhotoAnyEntity;
import com.elrotor.jiulong.share.SendSinaWeiboActivity;
import com.elrotor.jiulong.share.ShareQQzoneActivity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.MyListView;
import com.elrotor.jiulong.view.PullToRefreshView;
import com.elrotor.jiulong.view.RoundAngleImageView;
import com.elrotor.jiulong.view.imagebig.BigImageViewInternet;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**      
 * description：行车随手拍  详情
 */
public class InterPaiDetailActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.time_tt)
	TextView time_tt;
	
	@ViewInject(id = R.id.content_tt)
	TextView content_tt;
	
	// 已收藏 - > collect_btn_on 
	// 未收藏 - > collect_btn_off
	@ViewInject(id = R.id.collect_btn)
	ImageView collect_btn;
	
	@ViewInject(id = R.id.user_name)
	TextView user_name;
	
	// 进度框
	@ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(id = R.id.inter_detail_bg)
	LinearLayout inter_detail_bg;

	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refresh_view;
	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	MyListView listview;
	private CommentListItemAdapter adapter;

	// 分享
	@ViewInject(click = "btnClick", id = R.id.share_btn_rl)
	RelativeLayout share_btn_rl;
	
	// 评论
	@ViewInject(click="btnClick", id = R.id.comment_btn_rl)
	RelativeLayout comment_btn_rl;	
	
	// 收藏
	@ViewInject(click="btnClick", id = R.id.collect_btn_rl)
	RelativeLayout collect_btn_rl;

	private MyBroadcastReciver receiver;
	/**
	 * Page size sent as pageSize with every comment request.
	 */
	private int rows = 10;
	/**
	 * Page number used by first loads and footer loads; onFooterRefresh increments it before
	 * requesting, while a header refresh sends page 1 and leaves this counter alone.
	 */
	private int page = 1;
	/**
	 * Selects how getComment merges results: 0 is the first load, 1 a footer load and -1 a header
	 * refresh. It is set just before each request and never goes back to 0, so after any pull the
	 * first-load branch is not reused.
	 */
	private int pull_action = 0;
	/**
	 * Backing list handed to the adapter through setList; de-duplication during refreshes checks
	 * against it.
	 */
	private List<ComentMsgEntity> mList = null;
	/**
	 * Image paths in display order, filled by displayImage and passed whole to the full-screen
	 * viewer with a start index.
	 */
	private ArrayList<String> picList = null;
	private String shareContent = "";// 分享
	/**
	 * Description text for the share targets; set to the same post content as shareContent.
	 */
	private String sharedescription = "";
	/**
	 * Relative path of the first image, or empty; every share handler prefixes it with the site
	 * path.
	 */
	private String shareImageUrl = "";
	/**
	 * Relative share path from the entity; an empty value blocks the share button.
	 */
	private String shareUrl = "";
	/**
	 * Set to null after each dismiss, so handlers check it before dismissing again.
	 */
	private PopupWindow popupWindow = null;

	@ViewInject(id = R.id.user_head)
	RoundAngleImageView user_head;
	

	@ViewInject(click = "btnClick", id = R.id.pic1)
	ImageView pic1;
	@ViewInject(click = "btnClick", id = R.id.pic2)
	ImageView pic2;
	@ViewInject(click = "btnClick", id = R.id.pic3)
	ImageView pic3;
	@ViewInject(click = "btnClick", id = R.id.pic4)
	ImageView pic4;

	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;//返回
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;//编辑
	/**
	 * A non-empty value means the post is collected, and it is the id sent when cancelling. It
	 * starts from the entity and is replaced by sendCollect's response.
	 */
	private String favoriteId= "";
	/**
	 * Stays empty when the bundle has no entity, which disables commenting and loading comments.
	 */
	private String contentId= "";
	/**
	 * List row this post came from; -1 means none, and SendBroadcast then sends nothing.
	 */
	private int position = -1;
	/**
	 * Top margin in pixels for images 2 to 4.
	 */
	private int picMargin = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_pai_detail_activity);
		// Runs after setContentView because it reads and configures views from this layout.
		setInitView();
	}

	private void setInitView(){
		// Registered first so a refresh request sent after a comment is posted reaches this
		// screen.
		registerBoradcastReceiver();// 注册广播
		refresh_view.setHeadRefresh(true);
		refresh_view.setFooterRefresh(true);
		// mActivity is cast to both listener interfaces, so it must be an object implementing
		// them, as this class does.
		refresh_view.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refresh_view.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		
		title_bar.setText(R.string.interaction_take_photo_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		adapter = new CommentListItemAdapter(mActivity, finalBitmap,1);
		
		mList = new ArrayList<ComentMsgEntity>();
		picList = new ArrayList<String>();
		// Without an entity all post fields keep their defaults: no comments load, sharing is
		// refused because shareUrl is empty, and commenting shows an error.
		if (bundle.containsKey("entity")) {
			TakePhotoAnyEntity entity = (TakePhotoAnyEntity) bundle.getSerializable("entity");
			contentId = entity.getTakphoeId();
			if(StringUtil.isNotEmpty(contentId)){
				// First load: pull_action is still 0 and page is 1.
				getComment(contentId);// 传入ID 加载评论数据	
			}else{
				MessageUtil.alertMessage(mContext, "信息有误,评论加载失败!");
			}
			
		
			if(StringUtil.isNotEmpty(entity.getTakphoeName())){
				user_name.setText(entity.getTakphoeName());// 用户名称				
			}
			
			// The same bitmap serves as both the loading and the failure image for the head icon.
			Bitmap loadingBitmap= ImageOperation.readBitMap(mContext, R.drawable.default_head);
			//用户图标
			if(StringUtil.isNotEmpty(entity.getTakphoeIcon())){
				// The icon is stored as a relative path and gets the host prefixed here.
				finalBitmap.display(user_head, "http://qx.example" + entity.getTakphoeIcon(), loadingBitmap, loadingBitmap);
			}else{
				user_head.setImageBitmap(loadingBitmap);
			}
			
			
			if(StringUtil.isNotEmpty(entity.getTakphoeTime())){
				time_tt.setText(entity.getTakphoeTime());// 时间
			}
			

			// A null or empty image list goes to displayImage with size 0, which hides all four
			// image views.
			if(entity.getTakphoeImage()!=null && entity.getTakphoeImage().size()>0){
				int size = entity.getTakphoeImage().size();
				displayImage(size,entity.getTakphoeImage());
				
			}else{
				displayImage(0,null);
			}
			if(StringUtil.isNotEmpty(entity.getTakphoeContent())){
				content_tt.setText(entity.getTakphoeContent());// 内容
			}
			
			// 收藏
			favoriteId = entity.getTaFavoriteId();
			// The icon reflects the stored favorite id: non-empty means collected.
			if(StringUtil.isNotEmpty(favoriteId)){
				collect_btn.setImageResource(R.drawable.collect_btn_on);// 已收藏	
			}else{
				collect_btn.setImageResource(R.drawable.collect_btn_off);// 未收藏
			}
			shareUrl = entity.getTeShareUrl();
			//分享的
			shareContent =entity.getTakphoeContent();
			sharedescription = entity.getTakphoeContent();
		}
		
		// Forwarded to the comment screen and to SendBroadcast so the caller's list row can be
		// updated.
		if (bundle.containsKey("position")) {
			position = bundle.getInt("position");
		}
		
	}
	
	/**
	 * Dispatches by comparing the clicked view with each injected field by identity.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {// 返回
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
			
		} else if (v == operate_ib) {// 编辑按钮
			Intent intent = new Intent(mContext, PublishPaiActivity.class);
			// This writes into the shared bundle, so keys such as flag stay in it and travel with
			// every later intent built from it.
			bundle.putInt("flag", 2);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (v == pic1) {
			// Each image passes the whole picList plus its own index, for example pic3 opens the
			// viewer at index 2; the guard only checks that the list is non-empty.
			if(picList!=null && picList.size()>0){
				Intent intent = new Intent(this,BigImageViewInternet.class);
				bundle.putStringArrayList("urls", picList);
				bundle.putInt("image_position",0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}else if (v == pic2) {
			if(picList!=null && picList.size()>0){
				Intent intent = new Intent(this,BigImageViewInternet.class);
				bundle.putStringArrayList("urls", picList);
				bundle.putInt("image_position",1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}else if (v == pic3) {
			if(picList!=null && picList.size()>0){
				Intent intent = new Intent(this,BigImageViewInternet.class);
				bundle.putStringArrayList("urls", picList);
				bundle.putInt("image_position",2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}else if (v == pic4) {
			if(picList!=null && picList.size()>0){
				Intent intent = new Intent(this,BigImageViewInternet.class);
				bundle.putStringArrayList("urls", picList);
				bundle.putInt("image_position",3);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}else if (v == comment_btn_rl) {// 评论
			// Commenting requires a logged-in user; otherwise the login screen opens and nothing
			// else happens.
			if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
				if(StringUtil.isNotEmpty(contentId)){
					Intent intent = new Intent(mContext, InputCommentActivity.class);						
					bundle.putString("contentId", contentId);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					MessageUtil.alertMessage(mContext, "信息有误,暂时不能评论");
				}
			
			}else{
				// 先使其登录
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
			}
		}else if (v == collect_btn_rl) {// 收藏
			// The request follows favoriteId: a non-empty id sends type 2 (cancel) with that id,
			// and an empty id sends type 1 (collect) with the empty id.
			if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
				// 已收藏 - > collect_btn_on 
				// 未收藏 - > collect_btn_off
				if(StringUtil.isNotEmpty(favoriteId)){
					collect_btn.setImageResource(R.drawable.collect_btn_on);										
					sendCollect(contentId,"2",favoriteId);
				}else{
					collect_btn.setImageResource(R.drawable.collect_btn_off);
					sendCollect(contentId,"1",favoriteId);				
				}
			}else{
				// 先使其登录
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				mActivity.startActivity(intent);
			}		
		}else if (v == share_btn_rl) {// 分享
			// Without a share path the popup is not shown.
			if(StringUtil.isNotEmpty(shareUrl)){
				initSearchPopupWindow();

			}else{
				MessageUtil.alertMessage(mContext, "信息获取有误,暂时不能分享!");
			}
			
		}
	}

	/**
	 * 获取评论信息
	 * @param contentId
	 */
	private void getComment(String contentId){
		// When offline, both refresh indicators are completed so a pull gesture does not keep
		// spinning.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
			refresh_view.onHeaderRefreshComplete();
			refresh_view.onFooterRefreshComplete();
		} else {// 有网络
			AjaxParams params = new AjaxParams();
			params.put("contentId", contentId);
			// A header refresh always asks for page 1. For example, after two footer loads page is
			// 3, but a header pull still requests page 1 and leaves page at 3.
			if (pull_action == -1) {// 下拉刷新
				params.put("pageNo", "1");
			} else {// 首次或上拉刷新
				params.put("pageNo", page + "");
			}			
			params.put("pageSize", rows + "");// 每页的记录数
			// Sent even when empty, for a visitor who is not logged in.
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.get("http://qx.example/jiulongpo/appContentAct/getcontentpl.jspx", params,new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The overlay stays visible until a callback hides it; tapping it also hides
					// it through btnClick.
					progressbar_tv.setText(R.string.get_data_ing);
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progress_bar_ll.setVisibility(View.GONE);
					refresh_view.onHeaderRefreshComplete();
					refresh_view.onFooterRefreshComplete();
					// The network is checked again so the message tells an offline device apart
					// from a server error.
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if (StringUtil.isNotEmpty(t)) {
						List<ComentMsgEntity> listTemp = new ArrayList<ComentMsgEntity>();
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Status "0" means success; any other status shows the server's msg or
							// a generic error.
							if ("0".equals(jsonObject.optString("status"))) {
								
								// getJSONArray throws when comments is missing; the catch below
								// swallows it and the overlay is still hidden afterwards.
								JSONArray array = jsonObject.getJSONArray("comments");
								if (array != null && array.length() > 0) {
									ComentMsgEntity entity;
									JSONObject o;
									for (int i = 0; i < array.length(); i++) {
										o = array.getJSONObject(i);
										entity = new ComentMsgEntity();	
										// getString throws on any missing field, so one bad
										// comment drops the whole page of results.
										entity.setId(o.getString("replyId"));
										entity.setFace(o.getString("userPic"));
										entity.setContext(o.getString("replyText"));
										entity.setUserName(o.getString("replyname"));
										entity.setTime(o.getString("replytime"));

										listTemp.add(entity);
									}

									// listTemp is never empty here, because an empty array takes
									// the else branch below.
									switch (pull_action) {
									case -1:// 下拉刷新
										Log.i("bluebox", "下拉刷新");
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												int size = listTemp.size();
												List<ComentMsgEntity> listNewAdd = new ArrayList<ComentMsgEntity>();
												for (int i = 0; i < size; i++) {
													// De-duplication uses List.contains, so it depends
													// on how ComentMsgEntity defines equals.
													if (!mList.contains(listTemp.get(i))) {// 若本地不包括，则添加
														listNewAdd.add(listTemp.get(i));
													} else {
														Log.i("bluebox","exits");
													}
												}

												// Every fetched comment was already shown, so the
												// user is told there is nothing new.
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
												}
												adapter.InsertData(listNewAdd);
												adapter.notifyDataSetChanged();
											}
										} else {// 本地暂无记录
											// With nothing shown yet, a header refresh behaves
											// like a first load and attaches the adapter.
											mList.addAll(listTemp);
											adapter.setList(mList);
											listview.setAdapter(adapter);
										}
										refresh_view.onHeaderRefreshComplete();
										refresh_view.onFooterRefreshComplete();
										break;
									case 0:// 首次或加载数据
										Log.i("bluebox", "首次加载");
										// A first load replaces whatever was shown.
										mList.clear();
										refresh_view.setVisibility(View.VISIBLE);
										// 服务器返回的数据为空 - 暂未获取到信息
										if (listTemp.size() == 0) {
											MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
											refresh_view.onHeaderRefreshComplete();
											refresh_view.onFooterRefreshComplete();
											return;
										}
										mList.addAll(listTemp);
										adapter.setList(mList);
										listview.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										break;
									case 1:// 上拉加载更多
										Log.i("bluebox", "上拉加载更多");
										// Comments not already in mList are handed to AddMoreData;
										// when all of them are duplicates a no-more-data message
										// is shown instead.
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												int size = listTemp.size();
												List<ComentMsgEntity> listNewAdd = new ArrayList<ComentMsgEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {// 若本地不包括，则添加
														listNewAdd.add(listTemp.get(i));
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
												}
												adapter.AddMoreData(listNewAdd);
											} else {
												MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
											}
										} else {// 暂无记录
											// With nothing shown yet, the page is loaded as the
											// first content and the adapter is attached.
											mList.addAll(listTemp);
											adapter.setList(mList);
											listview.setAdapter(adapter);
										}
										refresh_view.onHeaderRefreshComplete();
										refresh_view.onFooterRefreshComplete();
										break;
									default:
										break;
									}	
								}else{// 服务器返回的数据为空
									// An empty comments array leaves the shown list unchanged and
									// only stops the indicators.
									refresh_view.onHeaderRefreshComplete();
									refresh_view.onFooterRefreshComplete();
								}
								refresh_view.onHeaderRefreshComplete();
								refresh_view.onFooterRefreshComplete();
								progress_bar_ll.setVisibility(View.GONE);	
							}else {// 有错误，给出提示
								String msgerror = jsonObject.optString("msg");
								if(StringUtil.isNotEmpty(msgerror)){
									MessageUtil.alertMessage(mActivity, msgerror);
								}else{
									MessageUtil.alertMessage(mActivity,R.string.get_data_error);								
								}
								refresh_view.onHeaderRefreshComplete();
								refresh_view.onFooterRefreshComplete();

							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after a JSONException too, so malformed JSON still hides the
						// overlay.
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						// An empty body is treated as the end of the data.
						refresh_view.onHeaderRefreshComplete();
						refresh_view.onFooterRefreshComplete();
						MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}		
	}
	
	
	/**
	 * Shows 1 to 4 images, each as a square the width of the screen, and records their paths in
	 * picList in display order. Any other size, including 0 or more than 4, hides all four views
	 * and clears shareImageUrl. On a 720 px wide screen each image gets 720x720 params, and images
	 * 2 to 4 sit picMargin (6 px) below the one above. list must hold at least size entries.
	 */
	private void displayImage(int size, List<String> list){
		int w = ScreenUtil.getScreenWidth(mActivity);
		picList.clear();
		// The first image has no top margin; each image is a square as wide as the screen.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w, w);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w, w);
		params2.topMargin = picMargin;
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(w, w);
		params3.topMargin = picMargin;
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(w, w);
		params4.topMargin = picMargin;
		switch (size) {
		case 1:
			//图一
			finalBitmap.displayOriginalWH(pic1, "http://qx.example" + list.get(0), w,params1);
			picList.add(list.get(0));	
			// The first image is always the share thumbnail, whatever the image count.
			shareImageUrl = list.get(0);// 分享的图片
			pic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.GONE);
			pic3.setVisibility(View.GONE);
			pic4.setVisibility(View.GONE);
			break;
		case 2:
			//图一
			finalBitmap.displayOriginalWH(pic1, "http://qx.example" + list.get(0), w,params1);												
			//图-二
			finalBitmap.displayOriginalWH(pic2, "http://qx.example" + list.get(1), w,params2);
			
			picList.add(list.get(0));
			picList.add(list.get(1));
			shareImageUrl = list.get(0);// 分享的图片
			pic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.VISIBLE);
			pic3.setVisibility(View.GONE);
			pic4.setVisibility(View.GONE);
			break;
		case 3:
			//图一
			finalBitmap.displayOriginalWH(pic1, "http://qx.example" + list.get(0), w,params1);												
			//图-二
			finalBitmap.displayOriginalWH(pic2, "http://qx.example" + list.get(1), w,params2);
			//图-三
			finalBitmap.displayOriginalWH(pic3, "http://qx.example" + list.get(2), w,params3);
			
			picList.add(list.get(0));
			picList.add(list.get(1));
			picList.add(list.get(2));
			shareImageUrl = list.get(0);// 分享的图片
			pic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.VISIBLE);
			pic3.setVisibility(View.VISIBLE);
			pic4.setVisibility(View.GONE);
			break;
		case 4:
			//图一
			finalBitmap.displayOriginalWH(pic1, "http://qx.example" + list.get(0), w,params1);												
			//图-二
			finalBitmap.displayOriginalWH(pic2, "http://qx.example" + list.get(1), w,params2);
			//图-三
			finalBitmap.displayOriginalWH(pic3, "http://qx.example" + list.get(2), w,params3);
			//图-四
			finalBitmap.displayOriginalWH(pic4, "http://qx.example" + list.get(3), w,params4);
			
			picList.add(list.get(0));
			picList.add(list.get(1));
			picList.add(list.get(2));
			picList.add(list.get(3));
			shareImageUrl = list.get(0);// 分享的图片
			pic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.VISIBLE);
			pic3.setVisibility(View.VISIBLE);
			pic4.setVisibility(View.VISIBLE);
			break;

		default:
			shareImageUrl = "";// 分享的图片
			pic1.setVisibility(View.GONE);
			pic2.setVisibility(View.GONE);
			pic3.setVisibility(View.GONE);
			pic4.setVisibility(View.GONE);
			break;
		}
		
	}
	
	/**
	 * 收藏 或 取消收藏
	 * @param contentId
	 * @param contentType 1- 收藏  2- 取消收藏
	 */
	private void sendCollect(String contentId,final String contentType,String favId){
	


	// Offline, nothing is sent and the collect icon set in btnClick is left as it is.
	if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
		MessageUtil.alertMessage(mActivity,R.string.network_unavailable );
	} else {// 有网络
		AjaxParams params = new AjaxParams();
		params.put("contentId",contentId);
		params.put("userId", BaseApplication.getLoginUserId());
		params.put("contentType", contentType);
		// Empty when collecting; when cancelling, the id the server returned on the earlier
		// collect.
		params.put("favoriteId",favId);// 如果是收藏成功的话，需要传服务器返回的ID
		// A fixed favorite type, sent unchanged with every request.
		params.put("favoriteType", "2");
		params.put("vali","2014112916");
		finalHttp.post("http://qx.example/jiulongpo/content_favorite_Json.jspx", params,new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progressbar_tv.setText(R.string.publish_data_string3);
				progress_bar_ll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progress_bar_ll.setVisibility(View.GONE);
				if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
					MessageUtil.alertMessage(mContext,mActivity.getString(R.string.network_unavailable));
				} else {
					MessageUtil.alertMessage(mContext,mActivity.getString(R.string.request_data_error));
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
						if("0".equals(status)){
							//收藏成功!
							if("1".equals(contentType)){// 收藏
								MessageUtil.alertMessage(mContext,R.string.collect_ok_tt);
								collect_btn.setImageResource(R.drawable.collect_btn_on);//收藏了
								// The new id from attrs replaces favoriteId, so the next tap sends
								// a cancel with it; a missing attrs or favoriteId throws and is
								// swallowed by the catch.
								JSONObject object = jsonObject.getJSONObject("attrs");	
								favoriteId = object.getString("favoriteId");
								
								// Tells the list screen which row is now collected and under which
								// id.
								SendBroadcast(favoriteId,position);
							}else{ // 取消收藏
								MessageUtil.alertMessage(mContext,R.string.no_collect_ok_tt);
								collect_btn.setImageResource(R.drawable.collect_btn_off);//没有收藏
								
								// Cleared so the next tap sends a collect, and the broadcast
								// carries the empty id for the row.
								favoriteId = "";
								SendBroadcast(favoriteId,position);
							}
							progress_bar_ll.setVisibility(View.GONE);	
						}else {// 有错误，给出提示
							// On a non-zero status the icon and favoriteId keep their current
							// values; only a message is shown.
							String msgerror = jsonObject.optString("msg");
							if(StringUtil.isNotEmpty(msgerror)){
								MessageUtil.alertMessage(mContext, msgerror);
							}else{
								if("1".equals(contentType)){// 收藏
									MessageUtil.alertMessage(mContext,R.string.collect_error_tt);
								}else{ // 取消收藏
									MessageUtil.alertMessage(mContext,R.string.no_collect_error_tt);
								}
							}
							
						}
						progress_bar_ll.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					progress_bar_ll.setVisibility(View.GONE);
				} else {
					// An empty body shows the failure message that matches the requested action.
					if("1".equals(contentType)){// 收藏
						MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
					}else{ // 取消收藏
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
	 * 发送广播  传递收藏ID
	 * @param fId
	 * @param position 
	 */
	private void SendBroadcast(String fId,int position){
		// Called with this screen's position; -1 means the screen was opened without one, so no
		// broadcast goes out.
		if(position!=-1){
			Intent intent = new Intent();
			intent.setAction("listReData.action.broadcast");
			intent.putExtra("position",position);
			// fId is the new favorite id, or empty after a cancel.
			intent.putExtra("fId", fId);
			mActivity.sendBroadcast(intent);		
		}
	}
	/**
	 * description:  分享 的 popupview
	 */
	private void initSearchPopupWindow() {
		// Inflated again on each share tap, so each popup gets new views and listeners.
		View buildingView = getLayoutInflater().inflate(R.layout.share_select_pop_lay, null);
		// 创建一个PopupWindow
		popupWindow = new PopupWindow(buildingView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		TextView qq = (TextView) buildingView.findViewById(R.id.qq_zneo);
		TextView weixin_you = (TextView) buildingView.findViewById(R.id.weixin_you);
		TextView weixin_quan = (TextView) buildingView.findViewById(R.id.weixin_quan);
		TextView sina_weibo = (TextView) buildingView.findViewById(R.id.sina_weibo);
		TextView youjian = (TextView) buildingView.findViewById(R.id.youjian);
		TextView duanxin = (TextView) buildingView.findViewById(R.id.duanxin);
		ImageView cancle = (ImageView) buildingView.findViewById(R.id.cancle);
		// 设置背景 不能少
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popup_anim);// 设置显示隐藏动画
		popupWindow.showAtLocation(share_btn_rl, Gravity.CENTER, 0, 0);// 显示PopupWindow
		
		LinearLayout pop_bg = (LinearLayout) buildingView.findViewById(R.id.pop_bg);	
		// Alpha 120 of 255 makes the popup's full-size background a translucent dim layer.
		pop_bg.getBackground().setAlpha(120);
		// Tapping the dim area outside the options closes the popup.
		pop_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("wanny", "表示的是qq分享");
				// qq分享
				
				Intent intent = new Intent(mContext, ShareQQzoneActivity.class);
				// Every share handler writes its keys into the shared bundle before starting its
				// screen. Links are the site path plus the relative shareUrl, and the image is the
				// site path plus shareImageUrl, which is empty when the post has no images.
				bundle.putInt("type", 3);
				bundle.putString("url", "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("title", shareContent);	
				bundle.putString("share_content", sharedescription + "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("shareImageUrl", "http://qx.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		weixin_you.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				// Both WeChat options start the same screen; only shareWhere differs, 2 here and 1
				// for the other option.
				bundle.putInt("shareWhere", 2);
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://qx.example/jiulongpo" + shareUrl);		
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://qx.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		weixin_quan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeixinSendActivity.class);
				bundle.putInt("shareWhere", 1);
				bundle.putString("title", shareContent);
				Log.e("shareUrl", "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("url", "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("description", sharedescription);
				bundle.putString("shareImageUrl", "http://qx.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		sina_weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendSinaWeiboActivity.class);
				bundle.putInt("type", 3);			
				Log.e("shareUrl", "http://qx.example/jiulongpo" + shareUrl);
				// Weibo gets the link appended to the title instead of separate url and
				// description keys.
				bundle.putString("title", shareContent + "http://qx.example/jiulongpo" + shareUrl);
				bundle.putString("shareImageUrl", "http://qx.example/jiulongpo" + shareImageUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		youjian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Email and SMS build a plain text message from the content and the full link; no
				// image is sent.
				String msg = "看九龙坡-随手拍分享:" + shareContent + ",http://qx.example/jiulongpo" + shareUrl;
				StringUtil.sendEmail(mActivity, "看九龙坡-随手拍分享", msg);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		duanxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg = "看九龙坡-随手拍:" + shareContent + ",http://qx.example/jiulongpo" + shareUrl;
				StringUtil.sendMSG(mActivity,msg);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

	}
	/**
	 * 上拉更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 500 ms delay lets the footer animation show before loading; page is incremented
		// before the request, so the next page is asked for.
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = 1;
				page = page + 1;
				getComment(contentId);
			}
		}, 500);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Header refreshes always request page 1 and merge new comments through
				// InsertData.
				pull_action = -1; // -1为下拉刷新
				getComment(contentId);
			}
		}, 500);
	}	
	
	public void registerBoradcastReceiver() {
		receiver = new MyBroadcastReciver();         
        IntentFilter intentFilter = new IntentFilter();   
        // 发表评论页面跳转之后，返回，重新刷新页面数据
        intentFilter.addAction("refreshDetialData.action.broadcast"); 
        // Registered on mContext, so onDestroy has to unregister it from the same context.
        mContext.registerReceiver(receiver, intentFilter);     
	}	
	/*** * 注销广播 */
	 private void unregisterBoradcast(){
		    Log.i("unregisterBoradcast", "-----unregisterBoradcast");
	        // receiver is non-null only after registration. Unregistering the same receiver twice
	        // throws IllegalArgumentException, and this is called only from onDestroy.
	        if(receiver!=null ){
	        	mContext.unregisterReceiver(receiver);
	        }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered only here, so the receiver stays active while the screen is stopped but not
		// destroyed.
		unregisterBoradcast();// 注销广播
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The background bitmap is decoded again on every resume and dropped in onStop, so it is
		// not kept while the screen is hidden.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		inter_detail_bg.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		inter_detail_bg.setBackgroundDrawable(null);
	}
	
	// 刷新页面数据
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent after a comment is posted; the screen then reloads page 1 as a header refresh.
			if(intent.getAction().equals("refreshDetialData.action.broadcast")){// 行车随手拍
				// onReceive runs on the main thread for a receiver registered this way, so the
				// Handler posts to the main looper; the 1 s delay comes before reloading.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pull_action = -1; // -1为下拉刷新
						getComment(contentId);
					}
				}, 1000);
							
			}
		}	
	}
	

}
