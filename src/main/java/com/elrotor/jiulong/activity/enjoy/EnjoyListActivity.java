/*
 * Shows a paged list of stores for one channel, lets the user filter or sort it through a dropdown
 * popup, and opens a store's detail screen on tap. Every load goes through getData, getData2 or
 * getData3. All three send a list request to the same endpoint and merge the JSON reply into the
 * adapter according to pull_action: 0 replaces the list, 1 appends the next page, and -1 inserts
 * page-1 items not yet shown. The popup records the chosen tab in popupTab and the chosen filter
 * in preferences, and query reads both back so that pulls repeat the current filter. A location
 * client fills startLat and startLong for the nearest-first sort.
 */
package com.elrotor.jiulong.activity.enjoy;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.adapter.EnjoyStoreListItemAdapter;
import com.elrotor.jiulong.adapter.PopuWindowAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.entity.PopuWindowEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.PullToRefreshView;
import com.elrotor.jiulongpo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介：享乐列表界面
 */
public class EnjoyListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    //加载条
    @ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
    LinearLayout progress_bar_ll;

    @ViewInject(id = R.id.progressbar_tv)
    TextView progressbar_tv;

    @ViewInject(id = R.id.title_bar_rl)
    RelativeLayout title_bar_rl;

    //标题栏
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;

	@ViewInject(id = R.id.enjoy_list_ll)
	FrameLayout enjoy_list_ll;
	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	ListView listview;
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refresh_view;

	/**
	 * Injected from the same view id as refresh_view, so both fields name one pull-to-refresh
	 * view. The load callbacks use this field, while setup and the pull callbacks use
	 * refresh_view.
	 */
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refreshView;

	// 返回按钮
	@ViewInject(id = R.id.back_ib, click = "btnClick")
	ImageView back_ib;
	// 操作按钮
	@ViewInject(id = R.id.operate_ib, click = "btnClick")
	ImageView operate_ib;
	/**
	 * The list inside the popup. It is reassigned each time the popup is built, so it points at
	 * the list of the latest popup.
	 */
	private ListView PoplistView;
	private String id;
	private PopupWindow popupWindow = null;
	private List<EnjoyStoreEntity> mList = null;
	private List<Serializable> topList;
	private List<PopuWindowEntity> PopList = null;
	/**
	 * Area names for the nearby tab, loaded from resources in setInitView. Each name becomes one
	 * popup entry and is sent as belongTo when picked.
	 */
	private String[] position = {};
	/**
	 * Sort option names for the smart tab. The handlers compare the picked name against the 离我最近,
	 * 好评优先 and 价格最低 literals, so renaming an entry in the resource changes which sort flags are
	 * sent.
	 */
	private String[] capacity = {};
	/**
	 * Page size, sent as pageSize on every list request.
	 */
	private int rows = 10;
	/**
	 * Page number, sent as pageNo for first loads and load-more. It starts at 1, rises by one per
	 * footer pull, and drops back by one when that pull fails or brings no items.
	 */
	private int page = 1;
	/**
	 * Load mode read by the reply handlers: 0 replaces the list, 1 appends a further page, and -1
	 * reloads page 1 and inserts only unseen items.
	 */
	private int pull_action = 0;
	private EnjoyStoreListItemAdapter myAdapter;
	private PopuWindowAdapter popadapter;
	@ViewInject(id = R.id.open_pop_ll)
	LinearLayout open_pop_ll;
	private TextView fujin;
	private TextView fenlei;
	private TextView zhineng;
	private TextView daohang;
	private TextView zhinan;
	/**
	 * Channel this screen lists, taken from the launching intent. The nearby and smart filters
	 * always query within it, even after a category was picked.
	 */
	private String channelId;
	private Animation animation = null;//popWindow出现时的动画
	/**
	 * Popup tab last used to pick a filter: 0 none, 1 nearby area, 2 category, 3 sort. It lives
	 * only in memory, and query uses it to decide which request to repeat.
	 */
	private int popupTab = 0;//判断标记
	private String a;
	private String b;
	/**
	 * Last fix from the location listener. Both values stay 0.0 until a fix arrives, and 0.0 for
	 * both is read as an unknown position.
	 */
	private double startLat=0.0;
	private double startLong=0.0;
	/**
	 * Started in BMapLocation. It is stopped after the first fix, or when the screen pauses or is
	 * destroyed.
	 */
	LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enjoy_list_activity);
		// Views and adapters must be ready before the first load, because the offline branch of
		// getData touches refreshView at once.
		setInitView();
		//获取chanelId
		Bundle bundle = getIntent().getExtras();
		// The extra key is spelled chanelId, and the launching screen must use that same spelling.
		channelId = bundle.getString("chanelId");
		getData(channelId);
		// Clears the remembered popup tab, so a new screen opens the popup with no tab
		// highlighted.
		PreferenceUtil.getInstance(mContext).saveString("point", "0");
		//百度定位
		BMapLocation();
	}

	/**
	 * 简介：初始化界面
	 *
	 */
	private void setInitView() {
		// Lists and adapters are created before any request, because the reply callbacks fill
		// mList and myAdapter, and every popup reuses popadapter.
		myAdapter = new EnjoyStoreListItemAdapter(mActivity,finalBitmap,0);
		mList = new ArrayList<EnjoyStoreEntity>();
		topList = new ArrayList<Serializable>();
		popadapter = new PopuWindowAdapter(mActivity);
		PopList = new ArrayList<PopuWindowEntity>();
		animation = AnimationUtils.loadAnimation(this,R.anim.popup_enter);
		// 设置可以上拉或者下拉刷新
		refresh_view.setHeadRefresh(true);
		refresh_view.setFooterRefresh(true);
		// Both pull directions call back into this activity. The casts succeed only while
		// mActivity is this screen, which implements both listener interfaces.
		refresh_view.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refresh_view.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		title_bar.setText(R.string.enjoy_title);
		title_bar_rl
				.setBackgroundResource(R.drawable.title_bar_bg_enjoy);
		operate_ib.setVisibility(View.VISIBLE);
		position = getResources().getStringArray(
				R.array.enjoy_nearby_areas);
		capacity = getResources().getStringArray(
				R.array.enjoy_sort_orders);
	}

	/** 按钮点击事件 **/
	public void btnClick(View v) {
		// Back closes the screen through ActivityManager. Tapping the loading bar hides it without
		// cancelling the request. The operate button builds and opens the filter popup.
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		} else if (v == operate_ib) {
			initSearchPopupWindow();
		}
	}

	/** 获取数据 **/
	private void getData(String channelId) {
		// With no network, nothing is sent. Both refresh indicators are closed, and a footer
		// pull's page increase is undone so the next pull asks for the same page again.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page -= 1;
			}

		} else {
			AjaxParams params = new AjaxParams();
			params.put("pageSize", rows + "");
			params.put("channelId", channelId);
			// A header pull always asks for page 1 and leaves page untouched, so a later footer
			// pull continues from where paging had reached.
			if (pull_action == -1) {
				params.put("pageNo", "1");
			} else {
				params.put("pageNo", page + "");
			}
			//添加用户id参数
			params.put("userId", BaseApplication.getLoginUserId());
			// Sent as GET. getData2 and getData3 post to the same endpoint and handle the reply
			// the same way.
			finalHttp.get("http://server.example/app/getlistwithuser/listsj.jspx", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.get_data_ing);
					// The bar stays visible until one of the reply paths hides it. A tap on it
					// hides it early.
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progress_bar_ll.setVisibility(View.GONE);
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					if (pull_action == 1) {
						page -= 1;
					}
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：",t);
					// An empty body is handled in the else branch below as the end of data.
					if (StringUtil.isNotEmpty(t)) {
						List<EnjoyStoreEntity> listTemp = new ArrayList<EnjoyStoreEntity>();
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Status "0" marks success. Any other status shows the server's msg,
							// or a generic error when msg is empty.
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("contentlist");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										EnjoyStoreEntity entity = new EnjoyStoreEntity();
										// getString throws JSONException if any of these five keys
										// is missing. That abandons the whole page, and the catch
										// below only logs it.
										entity.setEnjoyStoreId(o.getString("contentId"));
										entity.setEnjoyStoreImage(o.getString("image"));
										entity.setEnjoyStoreName(o.getString("title"));
										entity.setEnjoyStoreDes(o.getString("description"));
										entity.setEnjoyDiscount(o.getString("isdiscount"));
										listTemp.add(entity);
									}
									// Only reached with at least one parsed item, since an empty
									// contentlist takes the else branch further down.
									switch (pull_action) {
									case 0:
										Log.i("enjoylist", "首次加载");
										// A first load replaces whatever was shown, such as the
										// results of the previous filter.
										mList.clear();
										// 显示数据源页面
										refreshView.setVisibility(View.VISIBLE);
										if (listTemp.size() == 0) {
											MessageUtil.alertMessage(mActivity,
													mActivity.getString(R.string.no_more_data_to_load));
											refreshView.onHeaderRefreshComplete();
											refreshView.onFooterRefreshComplete();
											return;
										}
										mList.addAll(listTemp);
										myAdapter.setList(mList);
										// The adapter is set again on each first load, so the
										// ListView shows the new list from the top.
										listview.setAdapter(myAdapter);
										myAdapter.notifyDataSetChanged();
										break;
									case 1:
										Log.i("enjoylist", "上拉加载更多");
										// Load-more merges only when a first load has already
										// filled mList. Otherwise the parsed items are dropped.
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd=new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													// contains relies on EnjoyStoreEntity equality, so
													// items the server repeats across pages are skipped.
													// For example, with 10 items of which 3 are already
													// in mList, 7 are appended. A page made only of
													// repeats shows the no-more-data message.
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												// Only the unseen items reach the adapter. page is
												// not rolled back here, even when none were new.
												myAdapter.AddMoreData(listNewAdd);
											} else {
												// 加载完毕
												MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									case -1:
										Log.i("enjoylist", "下拉刷新");
										// Pull-to-refresh keeps the existing rows and passes only
										// the page-1 items not already shown to InsertData.
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												// List去重
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd = new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													} else {
														Log.i("enjoylist", "exits");
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.InsertData(listNewAdd);
												myAdapter.notifyDataSetChanged();
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									default:
										break;
									}
								} else {
									// An empty contentlist ends paging. A footer pull gives back
									// its page, so the same page is asked for next time.
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									if (pull_action == 1) {
										page -= 1;
									}
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								// Both refresh indicators are closed on every success path,
								// including those already closed inside the switch.
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity,msgerror);
								} else {
									MessageUtil.alertMessage(mActivity,R.string.get_data_error);
								}
								// A non-zero status also undoes a footer pull's page increase, so
								// the failed page is asked for again.
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								if (pull_action == 1) {
									page -= 1;
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						// An empty reply body counts as the end of data, with the same page
						// rollback as an empty list.
						if (pull_action == 1) {
							page -= 1;
						}
						// 加载完毕
						MessageUtil.alertMessage(mActivity,R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					// The progress bar is hidden on every path through onSuccess, including after
					// a JSONException.
					progress_bar_ll.setVisibility(View.GONE);
				};

			});
		}
	}

	/** 获取弹窗数据 **/
	private void getPopuwindowData(String channelId) {
		// The list always starts with a "默认" entry whose id is the channel's own, so the category
		// tab shows it even when channelList comes back empty.
		final List<PopuWindowEntity> listTemp = new ArrayList<PopuWindowEntity>();
		PopuWindowEntity ent=new PopuWindowEntity();
		ent.setId(channelId);
		ent.setName("默认");
		listTemp.add(ent);
		// Offline, only the message is shown. The popup list keeps its previous adapter, so not
		// even the 默认 entry appears.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);

		} else {
			AjaxParams params = new AjaxParams();
			params.put("channelId", channelId);
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.get("http://server.example/app/category/nav.jsonx", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.get_data_ing);
					// This shares the loading bar with the list requests, so a category fetch and
					// a list load show the same indicator.
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progress_bar_ll.setVisibility(View.GONE);
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.request_data_error));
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
								// getJSONArray throws if channelList is absent, which leaves the
								// popup unfilled. An empty array still shows the single 默认 entry.
								JSONArray array = jsonObject.getJSONArray("channelList");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										PopuWindowEntity entity = new PopuWindowEntity();
										entity.setId(o.getString("channelId"));
										entity.setName(o.getString("title"));
										listTemp.add(entity);
									}
								}
								// PopList grows by the whole fetched list on each category tap.
								// The popup itself shows only listTemp.
								PopList.addAll(listTemp);
								popadapter.setList(listTemp);
								// PoplistView already exists here, because this method is only
								// called from the category tab of an open popup.
								PoplistView.setAdapter(popadapter);
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity, msgerror);
								} else {
									MessageUtil.alertMessage(mActivity,
											R.string.get_fenlei_data_error);
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						// 加载完毕
						MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				};

			});
		}
	}

	/** 按所属区域获取数据 **/
	private void getData2(String channelId, String belongTo) {
		// Same flow as getData, except that belongTo carries the picked area name and the request
		// goes out as POST.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page -= 1;
			}

		} else {
			AjaxParams params = new AjaxParams();
			params.put("pageSize", rows + "");
			// belongTo is the area's display name, since the nearby entries carry no id.
			params.put("belongTo", belongTo);
			params.put("channelId", channelId);
			if (pull_action == -1) {
				params.put("pageNo", "1");
			} else {
				params.put("pageNo", page + "");
			}
			//添加用户id参数
			params.put("userId", BaseApplication.getLoginUserId());
			// Same endpoint as getData. Only the added belongTo parameter narrows the result.
			finalHttp.post("http://server.example/app/getlistwithuser/listsj.jspx", params, new AjaxCallBack<String>() {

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
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					if (pull_action == 1) {
						page -= 1;
					}
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if (StringUtil.isNotEmpty(t)) {
						List<EnjoyStoreEntity> listTemp = new ArrayList<EnjoyStoreEntity>();
						try {
							JSONObject jsonObject = new JSONObject(t);
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("contentlist");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										EnjoyStoreEntity entity = new EnjoyStoreEntity();
										entity.setEnjoyStoreId(o.getString("contentId"));
										entity.setEnjoyStoreImage(o.getString("image"));
										entity.setEnjoyStoreName(o.getString("title"));
										entity.setEnjoyStoreDes(o.getString("description"));
										entity.setEnjoyDiscount(o.getString("isdiscount"));
										listTemp.add(entity);
									}
									switch (pull_action) {
									case 0:
										Log.i("enjoylist", "首次加载");
										mList.clear();
										// 显示数据源页面
										refreshView.setVisibility(View.VISIBLE);
										if (listTemp.size() == 0) {
											MessageUtil.alertMessage(mActivity,
													mActivity.getString(R.string.no_more_data_to_load));
											refreshView.onHeaderRefreshComplete();
											refreshView.onFooterRefreshComplete();
											return;
										}
										mList.addAll(listTemp);
										myAdapter.setList(mList);
										listview.setAdapter(myAdapter);
										myAdapter.notifyDataSetChanged();
										break;
									case 1:
										Log.i("enjoylist", "上拉加载更多");
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd=new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.AddMoreData(listNewAdd);
											} else {
												// 加载完毕
												MessageUtil.alertMessage(mActivity,
														mActivity.getString(R.string.no_more_data_to_load));
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									case -1:
										Log.i("enjoylist", "下拉刷新");
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												// List去重
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd = new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													} else {
														Log.i("enjoylist", "exits");
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.InsertData(listNewAdd);
												myAdapter.notifyDataSetChanged();
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									default:
										break;
									}
								} else {
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									if (pull_action == 1) {
										page -= 1;
									}
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity,msgerror);
								} else {
									MessageUtil.alertMessage(mActivity,R.string.get_data_error);
								}
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								if (pull_action == 1) {
									page -= 1;
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						if (pull_action == 1) {
							page -= 1;
						}
						// 加载完毕
						MessageUtil.alertMessage(mActivity,R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				};

			});
		}
	}

	/** 按智能排序（距离、评价、价格）获取数据 **/
	private void getData3(String channelId, String rangeA, String appraiseB,
			String priceC, String x,String y) {
		// Same flow as getData, but it sends three sort flags and a position. Callers mark the
		// chosen sort with 0 and the others with 1. For example, 好评优先 sends range_a 1, appraise_b
		// 0, price_c 1, and an unmatched name sends all three as 1.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page -= 1;
			}

		} else {
			AjaxParams params = new AjaxParams();
			params.put("pageSize", rows + "");
			params.put("range_a", rangeA);
			params.put("appraise_b", appraiseB);
			params.put("price_c", priceC);
			params.put("channelId", channelId);
			Log.i("log", channelId);
			// position_x takes the longitude and position_y the latitude, in the order callers
			// pass them. Both are empty strings unless the sort is by distance.
			params.put("position_x", x);
			params.put("position_y", y);
			if (pull_action == -1) {
				params.put("pageNo", "1");
			} else {
				params.put("pageNo", page + "");
			}
			//添加用户id参数
			params.put("userId", BaseApplication.getLoginUserId());
			// The reply is parsed and merged exactly as in getData, so pull_action decides between
			// replace, append and insert.
			finalHttp.post("http://server.example/app/getlistwithuser/listsj.jspx", params, new AjaxCallBack<String>() {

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
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
					if (pull_action == 1) {
						page -= 1;
					}
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity,
								mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if (StringUtil.isNotEmpty(t)) {
						List<EnjoyStoreEntity> listTemp = new ArrayList<EnjoyStoreEntity>();
						try {
							JSONObject jsonObject = new JSONObject(t);
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("contentlist");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										EnjoyStoreEntity entity = new EnjoyStoreEntity();
										entity.setEnjoyStoreId(o.getString("contentId"));
										entity.setEnjoyStoreImage(o.getString("image"));
										entity.setEnjoyStoreName(o.getString("title"));
										entity.setEnjoyStoreDes(o.getString("description"));
										entity.setEnjoyDiscount(o.getString("isdiscount"));
										listTemp.add(entity);
									}
									switch (pull_action) {
									case 0:
										Log.i("enjoylist", "首次加载");
										mList.clear();
										// 显示数据源页面
										refreshView.setVisibility(View.VISIBLE);
										if (listTemp.size() == 0) {
											MessageUtil.alertMessage(mActivity,
													mActivity.getString(R.string.no_more_data_to_load));
											refreshView.onHeaderRefreshComplete();
											refreshView.onFooterRefreshComplete();
											return;
										}
										mList.addAll(listTemp);
										myAdapter.setList(mList);
										listview.setAdapter(myAdapter);
										myAdapter.notifyDataSetChanged();
										break;
									case 1:
										Log.i("enjoylist", "上拉加载更多");
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd=new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.AddMoreData(listNewAdd);
											} else {
												// 加载完毕
												MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									case -1:
										Log.i("enjoylist", "下拉刷新");
										if (mList != null && mList.size() > 0) {
											if (listTemp != null && listTemp.size() > 0) {
												// List去重
												int size = listTemp.size();
												List<EnjoyStoreEntity> listNewAdd = new ArrayList<EnjoyStoreEntity>();
												for (int i = 0; i < size; i++) {
													if (!mList.contains(listTemp.get(i))) {
														listNewAdd.add(listTemp.get(i));
													} else {
														Log.i("enjoylist", "exits");
													}
												}
												if (listNewAdd.size() <= 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.InsertData(listNewAdd);
												myAdapter.notifyDataSetChanged();
											}
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									default:
										break;
									}
								} else {
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									if (pull_action == 1) {
										page -= 1;
									}
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity,msgerror);
								} else {
									MessageUtil.alertMessage(mActivity,R.string.get_data_error);
								}
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								if (pull_action == 1) {
									page -= 1;
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						if (pull_action == 1) {
							page -= 1;
						}
						// 加载完毕
						MessageUtil.alertMessage(mActivity,R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				};

			});
		}
	}
	// 初始化PopuWindow
	private void initSearchPopupWindow() {
		// Builds a fresh popup on every tap of the operate button. The tab fields and PoplistView
		// are rebound to the new layout each time.
		View buildingView = getLayoutInflater().inflate(R.layout.open_popwindow, null);
		// Fills the screen and takes focus, so the dimmed area around the tabs belongs to the
		// popup and catches taps.
		popupWindow = new PopupWindow(buildingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		fujin = (TextView) buildingView.findViewById(R.id.wenjian);
		fenlei = (TextView) buildingView.findViewById(R.id.gonggao);
		zhineng = (TextView) buildingView.findViewById(R.id.fagui);
		zhinan = (TextView) buildingView.findViewById(R.id.zhinan);
		daohang = (TextView) buildingView.findViewById(R.id.daohang);
		// Restores the tab highlight from the last pick saved on this screen. Since onCreate
		// resets point to 0, a new screen starts with no tab highlighted.
		if ("1".equals(PreferenceUtil.getInstance(mContext).getString("point", null))) {
			setBtnView(fujin);
		} else if ("2".equals(PreferenceUtil.getInstance(mContext).getString("point", null))) {
			setBtnView(fenlei);
		} else if ("3".equals(PreferenceUtil.getInstance(mContext).getString("point", null))) {
			setBtnView(zhineng);
		}
		// An empty BitmapDrawable gives the window a background, which PopupWindow needs on older
		// platform versions before outside touches and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popup_anim);
		// 显示在标题栏的下面
		popupWindow.showAsDropDown(title_bar_rl);
		View line4 = buildingView.findViewById(R.id.line4);
		View line5 = buildingView.findViewById(R.id.line5);
		// The layout has five tabs. This screen uses only the first three and hides the other two
		// along with their dividers.
		zhinan.setVisibility(View.GONE);
		daohang.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		line5.setVisibility(View.GONE);
		fujin.setText("附近");
		fenlei.setText("分类");
		zhineng.setText("智能");
		LinearLayout open_pop_bg = (LinearLayout) buildingView.findViewById(R.id.open_pop_bg);
		PoplistView = (ListView) buildingView.findViewById(R.id.open_pop_listview);
		// The list stays hidden until a tab is tapped, so the popup first shows only the tab row.
		PoplistView.setVisibility(View.INVISIBLE);
		// An alpha of 120 out of 255 leaves the backdrop about 47 percent opaque.
		open_pop_bg.getBackground().setAlpha(120);
		// 点击背景取消 PopWindow
		open_pop_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// fujin
		fujin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab highlights itself, saves its number under point, sets popupTab for the
				// item handler and query, and refills the shared popadapter.
				setBtnView(fujin);
				PreferenceUtil.getInstance(mContext).saveString("point", "1");
				popupTab = 1;
				PoplistView.setVisibility(View.VISIBLE);
				PoplistView.startAnimation(animation);
				// Each area name becomes an entry with no id, so area picks are matched by name
				// alone.
				List<String> wordList = Arrays.asList(position);
				List<PopuWindowEntity> listT = new ArrayList<PopuWindowEntity>();
				for (String e : wordList) {
					PopuWindowEntity entity = new PopuWindowEntity();
					entity.setName(e);
					listT.add(entity);
				}
				popadapter.setList(listT);
				PoplistView.setAdapter(popadapter);
			}
		});
		// fenlei
		fenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnView(fenlei);
				PreferenceUtil.getInstance(mContext).saveString("point", "2");
				popupTab = 2;
				PoplistView.setVisibility(View.VISIBLE);
				PoplistView.startAnimation(animation);
				// Categories come from the server. The list fills when the reply to
				// getPopuwindowData arrives, with 默认 first.
				getPopuwindowData(channelId);
			}
		});
		// zhineng
		zhineng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnView(zhineng);
				PreferenceUtil.getInstance(mContext).saveString("point", "3");
				popupTab = 3;
				PoplistView.setVisibility(View.VISIBLE);
				PoplistView.startAnimation(animation);
				// Sort names become entries with no id, and the item handler matches them by name.
				List<String> wordList = Arrays.asList(capacity);
				List<PopuWindowEntity> listT = new ArrayList<PopuWindowEntity>();
				for (String e : wordList) {
					PopuWindowEntity entity = new PopuWindowEntity();
					entity.setName(e);
					listT.add(entity);
				}
				popadapter.setList(listT);
				PoplistView.setAdapter(popadapter);
			}
		});
		//popupWindow的listView点击事件
		PoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reassigned to the clicked view, which is the popup's own list.
				PoplistView = (ListView) arg0;
				// The rows are cleared and the adapter reset before the new request. The list is
				// therefore empty while the request runs, and it stays empty if no request is sent
				// or the request fails.
				mList.clear();
				myAdapter.setList(mList);
				listview.setAdapter(myAdapter);
				PopuWindowEntity entity = (PopuWindowEntity) PoplistView.getItemAtPosition(arg2);
				String belongTo = entity.getName();
				Log.i("log", belongTo);
				// Every pick starts a first load with pull_action 0 and page 1, so the reply
				// replaces the list.
				if (popupTab == 1) {
					pull_action = 0;
					page = 1;
					if ("默认".equals(belongTo)) {
						getData(channelId);
					} else {
						getData2(channelId, belongTo);
					}
					// Saved so that query can repeat this area on later pulls.
					PreferenceUtil.getInstance(mContext).saveString("belong", belongTo);
				} else if (popupTab == 2) {
					pull_action = 0;
					page = 1;
					// A category loads by its own id, which is also saved for query. channelId is
					// kept, so later nearby and sort picks still use the launching channel.
					getData(entity.getId());
					PreferenceUtil.getInstance(mContext).saveString("id", entity.getId());
				} else if (popupTab == 3) {
					pull_action = 0;
					page = 1;
					if ("离我最近".equals(belongTo)) {
						Log.i("log", startLat+"abc"+startLong);
						// Without a fix, no request is sent, and the list stays empty after the
						// clear above.
						if (startLat==0.0&&startLong==0.0) {
							MessageUtil.alertMessage(mContext, "当前位置未知,查找失败!");
						} else {
							// Longitude goes first and is sent as position_x.
							getData3(channelId, "0", "1", "1",startLong+"",startLat+"");
						}
					} else if ("好评优先".equals(belongTo)) {
						getData3(channelId, "1", "0", "1", "", "");
					} else if ("价格最低".equals(belongTo)) {
						getData3(channelId, "1", "1", "0", "", "");
					} else {
						getData3(channelId, "1", "1", "1", "", "");
					}
					// 记住排序方式，供上拉加载更多使用
					PreferenceUtil.getInstance(mContext).saveString("belong", belongTo);
				}
				// Hidden before dismissing, so a rebuilt popup never starts with this list
				// showing.
				PoplistView.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
	}

	// 改变btn背景
	private void setBtnView(TextView v) {
		// Resets all three tabs before highlighting v, so only the passed tab shows as selected.
		fujin.setBackgroundResource(R.drawable.tab_bg_normal);
		fenlei.setBackgroundResource(R.drawable.tab_bg_normal);
		zhineng.setBackgroundResource(R.drawable.tab_bg_normal);
		v.setBackgroundResource(R.drawable.tab_bg_selected);
	}

	// 自定义点击事件
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The ListView comes from the event, and a null item opens nothing.
		ListView listview = (ListView) arg0;
		EnjoyStoreEntity entity = (EnjoyStoreEntity) listview.getItemAtPosition(arg2);
		if (entity != null) {
			Intent intent = new Intent(mActivity,EnjoyListDetailActivity.class);
			// The entity is passed to EnjoyListDetailActivity under the key entity.
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 上拉加载更多回调函数
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request starts 500 ms after the pull. The footer is closed at once, and the progress
		// bar then covers the load.
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page advances before the request is sent. The first pull after a fresh load
				// therefore asks for pageNo 2, which is items 11 to 20 at pageSize 10. A pull that
				// fails or brings nothing gives the page back, so the next pull asks it again.
				pull_action = 1;
				page += 1;
				refresh_view.onFooterRefreshComplete();
				query();
			}

		}, 500);
	}

	/** Repeats the query that built the list, with the filters chosen in the popup read back from preferences. */
	private void query() {
		// The filter values come from preferences, as written by the popup item handler. popupTab
		// decides which of them is used.
		final String belongTo = PreferenceUtil.getInstance(mContext).getString("belong", null);
		final String id = PreferenceUtil.getInstance(mContext).getString("id", null);
		// Each branch mirrors the popup item handler, so a pull repeats the current filter. Before
		// any pick, popupTab 0 falls through to the launching channel.
		if (popupTab == 1) {
			if ("默认".equals(belongTo)) {
				getData(channelId);
			} else {
				getData2(channelId, belongTo);
			}
		} else if (popupTab == 2) {
			getData(id);
		} else if (popupTab == 3) {
			if ("离我最近".equals(belongTo)) {
				Log.i("log", startLat+"abc"+startLong);
				if (startLat==0.0&&startLong==0.0) {
					MessageUtil.alertMessage(mContext, "当前位置未知,查找失败!");
					// No request is sent here, so a footer pull's page increase is undone at once.
					if (pull_action == 1) {
						page -= 1;
					}
				} else {
					getData3(channelId, "0", "1", "1",startLong+"", startLat+"");
				}
			} else if ("好评优先".equals(belongTo)) {
				getData3(channelId, "1", "0", "1", "", "");
			} else if ("价格最低".equals(belongTo)) {
				getData3(channelId, "1", "1", "0", "", "");
			} else {
				getData3(channelId, "1", "1", "1", "", "");
			}
		} else {
			// No filter picked yet, so the launching channel is reloaded.
			getData(channelId);
		}
	}

	// 下拉刷新回调函数
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull keeps page as it is. Only the pageNo in the request is forced to 1.
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Asks again for page 1 of the same query.
				pull_action = -1;
				refresh_view.onHeaderRefreshComplete();
				query();
			}

		}, 500);
	}

	// 百度定位
	private void BMapLocation(){
		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener is registered before start, so the first fix is not missed.
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// setScanSpan takes milliseconds. The listener stops the client after the first non-null
		// fix anyway.
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
		// Started last, after the listener and options are set.
		mLocClient.start();
	}
	@Override
	protected void onResume() {
		// The page background is decoded again on every resume and dropped in onStop, so the
		// bitmap is held only while the screen is visible.
		super.onResume();
		//添加背景图片
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation
				.readBitMap(mContext,
						R.drawable.page_bg));
		enjoy_list_ll.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		//销毁背景图片资源
		enjoy_list_ll.setBackgroundDrawable(null);
	}
	@Override
	protected void onPause() {
		// Stops location requests when the screen leaves the foreground. onResume does not start
		// them again, so a fix that never came stays missing until the screen is created anew.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Checks isStarted first, because the client may already have been stopped by the listener
		// or in onPause.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
	/**
	 * Stores the first non-null fix in startLat and startLong, which the distance sort reads, then
	 * stops the client so no further fixes arrive.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location shows a message and leaves the coordinates at their previous values,
			// which are 0.0 if no fix has come yet.
			if (location == null) {
				MessageUtil.alertMessage(mContext, "定位失败，导航不成功！");
				return;
			}else {
				startLat = location.getLatitude();
				startLong = location.getLongitude();
				Log.i("log", startLat+"-----"+startLong);
				if (mLocClient != null && mLocClient.isStarted()) {
					mLocClient.stop();
				}
			}
		}
		/**
		 * Has no body. Only onReceiveLocation feeds data to this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
