/*
 * Shows a paged list of items fetched over HTTP for one channel, with pull-down refresh, pull-up
 * load-more, a channel chooser popup and a search popup. Every load goes through getData, which
 * posts the channel, search text, page size and page number, parses the JSON "contentlist" into
 * GaverOpenEntity items, and then replaces, prepends or appends them depending on pull_action. The
 * fields pull_action, page, channelId, search and mList are shared state: the refresh callbacks
 * and popup handlers set them before calling getData, and the success callback reads them when the
 * reply arrives. Tapping an item opens NewsDetailActivity with the entity in the intent extras.
 */
package com.elrotor.jiulong.activity.open;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.news.NewsDetailActivity;
import com.elrotor.jiulong.adapter.GaverOpenListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.GaverOpenEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.PullToRefreshView;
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
 * 政府公开页面
 */
public class GavermentOpenActivity extends BaseActivity implements
		com.elrotor.jiulong.view.PullToRefreshView.OnHeaderRefreshListener,
		com.elrotor.jiulong.view.PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(id = R.id.goverment_open_ll)
	LinearLayout goverment_open_ll;
	@ViewInject(id = R.id.operate_ib, click = "btnClick")
	ImageView operate_ib;
	@ViewInject(id = R.id.back_ib, click = "btnClick")
	ImageView back_ib;
	@ViewInject(id = R.id.search_btn, click = "btnClick")
	ImageView search_btn;

	/**
	 * Not injected: it is assigned each time the search popup is built, and that popup's listeners
	 * read it.
	 */
	EditText search_et;

	@ViewInject(id = R.id.goverment_open_ListView, itemClick = "onItemClick")
	ListView listview;

	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refreshView;
	private TextView wenjian, gonggao, fagui, zhinan, daohang;
	private PopupWindow popupWindow = null, pop;
	private int rows = 10; // 每页几条数据
	private int page = 1; // 页码
	/**
	 * Selects how a reply is merged: 0 replaces the list (first load, channel switch, search), -1
	 * is a pull-down refresh, and 1 appends the next page.
	 */
	private int pull_action = 0;
	private String channelId = "259";
	/**
	 * Items currently shown. Refresh and load-more use it to drop duplicates, and channel or
	 * search changes clear it before reloading.
	 */
	private List<GaverOpenEntity> mList = null;
	private GaverOpenListItemAdapter myAdapter;
	/**
	 * Sent as the "q" parameter. It starts empty and is reset to empty whenever a channel tab is
	 * picked.
	 */
	private String search = "";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_activity);
		title_bar.setText(R.string.open_title);
		operate_ib.setVisibility(View.VISIBLE);
		search_btn.setVisibility(View.VISIBLE);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_open));
		// The first request goes out with pull_action 0 and page 1, so its reply fills the list
		// from scratch.
		getData(channelId,search);
		initView();
	}

	/**
	 * Registers this activity as both the header and footer listener, and creates the empty list
	 * and adapter. The adapter is attached to the ListView only when a first load brings items.
	 */
	private void initView() {
		refreshView.setHeadRefresh(true);
		refreshView.setFooterRefresh(true);
		refreshView
				.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refreshView
				.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		mList = new ArrayList<GaverOpenEntity>();
		myAdapter = new GaverOpenListItemAdapter(mActivity);
	}

	/**
	 * Dispatches by view identity. Tapping the progress overlay just hides it without cancelling
	 * the request.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {

			progress_bar_ll.setVisibility(View.GONE);

		} else if (v == operate_ib) {// 显示popwindow

			initChannelPopupWindow();

		} else if (v == search_btn) {

			initSearchPopupWindow();

		}
	}


	/**
	 * Posts one page request and merges the reply according to pull_action. Every exit path closes
	 * both refresh indicators so the pull view does not stay spinning.
	 */
	private void getData(final String channelId, final String search) {
		// A "NONE" network state stops here before any request is made.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("pageSize", rows + "");
		params.put("channelId", channelId);
		params.put("q", search);
		// A pull-down refresh always asks for page 1, so newer items are fetched without touching
		// the page counter; for example, with rows 10 and page 3, a load-more request sends pageNo
		// "4" and pageSize "10".
		if (pull_action == -1) {
			params.put("pageNo", "1");
		} else {
			params.put("pageNo", (pull_action == 1 ? page + 1 : page) + "");
		}
		// The logged-in user id is sent with every request, alongside the paging and channel
		// fields.
		params.put("userId", BaseApplication.getLoginUserId());

		finalHttp.post("http://news.example/jiulongpo/getlistwithuser/getallnews.jspx", params,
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
						refreshView.onHeaderRefreshComplete();
						refreshView.onFooterRefreshComplete();
						// The network is checked again after a failure to choose between the
						// "network unavailable" and "request error" messages.
						if ("NONE".equals(LocationUtil
								.checkNetWork(mActivity))) {
							MessageUtil
									.alertMessage(
											mActivity,
											mActivity
													.getString(R.string.network_unavailable));
						} else {
							MessageUtil.alertMessage(mActivity,
									mActivity.getString(R.string.request_data_error));
						}
						
					}

					@Override
					public void onSuccess(String str) {
						super.onSuccess(str);
						Log.i("getListData：", str);
						if (StringUtil.isNotEmpty(str)) {
							int i;
							List<GaverOpenEntity> listTemp = new ArrayList<GaverOpenEntity>();
							try {

								JSONObject jsonObject = new JSONObject(str);
								// Only status "0" counts as success. Any other status shows the
								// server's "msg" if present, otherwise a generic error.
								if ("0".equals(jsonObject.optString("status"))) {

									JSONArray array = jsonObject
											.getJSONArray("contentlist");
									// An empty array shows "no more data" and changes nothing. A
									// missing "contentlist" key throws instead and lands in the
									// catch below.
									if (array != null && array.length() > 0) {
										for (i = 0; i < array.length(); i++) {
											JSONObject o = array
													.getJSONObject(i);
											GaverOpenEntity entity = new GaverOpenEntity();
											entity.setOpenTitle(o
													.getString("title"));
											entity.setOpenId(o
													.getString("contentId"));
											entity.setOpenTime(o
													.getString("releaseDate"));
											listTemp.add(entity);
										}

										// The branch is chosen from pull_action as it is when the
										// reply arrives, not as it was when the request was sent.
										switch (pull_action) {
										case -1:
											Log.i("bluebox", "下拉刷新");
											// Only items not already in mList are inserted, as
											// judged by GaverOpenEntity's equals. For example, a
											// reply of 10 items of which 7 are already shown
											// inserts 3; if all 10 are present, the message is
											// shown and an empty list is passed to InsertData.
											if (mList != null && mList.size() > 0
													&& listTemp != null
													&& listTemp.size() > 0) {
												int size = listTemp.size();
												List<GaverOpenEntity> listNewAdd = new ArrayList<GaverOpenEntity>();
												for (i = 0; i < size; i++) {
													if (!mList.contains(listTemp
															.get(i))) {
														listNewAdd.add(listTemp
																.get(i));
													} else {

														Log.i("bluebox",
																"exits");
													}
												}
												if (listNewAdd.size() <= 0) {// 没有最新数据
													MessageUtil
															.alertMessage(
																	mActivity,
																	mActivity
																			.getString(R.string.no_more_data_to_load));
												}
												myAdapter
														.InsertData(listNewAdd);
												myAdapter.notifyDataSetChanged();

											}
											refreshView.onHeaderRefreshComplete();
											refreshView
													.onFooterRefreshComplete();
											break;
										case 1:
											Log.i("bluebox", "上拉加载更多");
											// Appending only happens when a first load has already
											// filled mList; a pull on an empty mList is sent as a
											// first load instead.
											if (mList != null && mList.size() > 0) {
												if (listTemp != null
														&& listTemp.size() > 0) {
													// The page counter advances whenever the reply is
													// non-empty, even if every item turns out to be a
													// duplicate. The next load-more then asks for the
													// following page.
													page++;

													int size = listTemp.size();
													List<GaverOpenEntity> listNewAdd = new ArrayList<GaverOpenEntity>();
													for (i = 0; i < size; i++) {
														if (!mList
																.contains(listTemp
																		.get(i))) {
															listNewAdd
																	.add(listTemp
																			.get(i));
														}
													}
													if (listNewAdd.size() <= 0) {// 没有更多旧数据
														MessageUtil
																.alertMessage(
																		mActivity,
																		mActivity
																				.getString(R.string.no_more_data_to_load));
													}
													myAdapter
															.AddMoreData(listNewAdd);

												} else {
													MessageUtil
															.alertMessage(
																	mActivity,
																	mActivity
																			.getString(R.string.no_more_data_to_load));
												}
											}
											refreshView.onHeaderRefreshComplete();
											refreshView
													.onFooterRefreshComplete();
											break;
										case 0:
											Log.i("bluebox", "首次加载");
											// A first load discards whatever was listed and
											// re-attaches the adapter, so the ListView starts
											// again from the top with this reply.
											mList.clear();
											refreshView
													.setVisibility(View.VISIBLE);

											if (listTemp.size() == 0) {
												MessageUtil
														.alertMessage(
																mActivity,
																mActivity
																		.getString(R.string.no_more_data_to_load));
												refreshView
														.onHeaderRefreshComplete();
												refreshView
														.onFooterRefreshComplete();
												// Leaves the callback early, after closing both
												// indicators itself, so the shared cleanup below is
												// skipped.
												return;
											}

											mList.addAll(listTemp);
											myAdapter.setList(mList);
											listview.setAdapter(myAdapter);
											myAdapter.notifyDataSetChanged();

											break;
										default:
											break;
										}
									} else {
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										MessageUtil.alertMessage(mActivity,
												R.string.no_more_data_to_load);
									}
									
									refreshView.onHeaderRefreshComplete();
									refreshView
											.onFooterRefreshComplete();
									progress_bar_ll.setVisibility(View.GONE);

								} else {
									String msgerror = jsonObject
											.optString("msg");
									if (StringUtil.isNotEmpty(msgerror)) {
										MessageUtil
												.alertMessage(mActivity,
														msgerror);
									} else {
										MessageUtil.alertMessage(mActivity,
												R.string.get_data_error);
									}
									
									refreshView.onHeaderRefreshComplete();
									refreshView
											.onFooterRefreshComplete();
								}

								progress_bar_ll.setVisibility(View.GONE);

							} catch (JSONException e) {
								// A reply missing "title", "contentId" or "releaseDate" in any
								// element aborts the whole parse, because listTemp is only merged
								// after the loop finishes. None of that reply's items are shown.
								e.printStackTrace();
							}
							progress_bar_ll.setVisibility(View.GONE);
						} else {
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							MessageUtil.alertMessage(mActivity,
									R.string.no_more_data_to_load);
							progress_bar_ll.setVisibility(View.GONE);
						}
						progress_bar_ll.setVisibility(View.GONE);
					};
				});

	}

	/**
	 * Takes the entity from the adapter at the tapped position, stores it in the inherited bundle
	 * under "openEntity", and opens the detail screen with it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ListView listview = (ListView) parent;
		GaverOpenEntity entity = (GaverOpenEntity) listview
				.getItemAtPosition(position);
		if (entity != null) {

			Intent intent = new Intent(mContext, NewsDetailActivity.class);

			bundle.putSerializable("openEntity", entity);
			intent.putExtras(bundle);
			startActivity(intent);

		} else {
			MessageUtil.alertMessage(mContext, R.string.get_data_error3);
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The request for the next page starts 500 ms after the footer pull; the page counter
				// advances only when that page brings items.
				pull_action = mList.size() > 0 ? 1 : 0;
				getData(channelId,search);
			}
		}, 500);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A pull-down on an empty list is sent as a first load. The request starts 500 ms
				// after the pull, as with the footer.
				pull_action = mList.size() > 0 ? -1 : 0;
				getData(channelId,search);
			}
		}, 500);
	}

	/**
	 * The popup and its five tab views are created on the first call and reused afterwards. Each
	 * time it is shown, the click listeners are set again on the cached tabs.
	 */
	private void initChannelPopupWindow() {

		View buildingView = this.getLayoutInflater().inflate(
				R.layout.open_popwindow, null);

		if (popupWindow == null) {
			// The last argument makes the popup focusable, so it takes touches and back presses
			// while shown.
			popupWindow = new PopupWindow(buildingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			wenjian = (TextView) buildingView.findViewById(R.id.wenjian);
			gonggao = (TextView) buildingView.findViewById(R.id.gonggao);
			fagui = (TextView) buildingView.findViewById(R.id.fagui);
			zhinan = (TextView) buildingView.findViewById(R.id.zhinan);
			daohang = (TextView) buildingView.findViewById(R.id.daohang);
		}

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(title_bar_rl);
		LinearLayout open_pop_bg = (LinearLayout) buildingView.findViewById(R.id.open_pop_bg);
		ListView open_pop_listview = (ListView)buildingView.findViewById(R.id.open_pop_listview);
		open_pop_listview.setVisibility(View.INVISIBLE);
		// Drawable alpha runs from 0 to 255, so 120 draws the backdrop at a little under half
		// opacity. Tapping the backdrop dismisses the popup.
		open_pop_bg.getBackground().setAlpha(120);
		
		open_pop_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		wenjian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnView(wenjian);
				popupWindow.dismiss();
				// A channel switch resets paging and search and empties mList before the request.
				// The reply is therefore merged as a first load, and notifyDataSetChanged blanks
				// the list until it arrives.
				channelId = "260";
				pull_action = 0;
				page = 1;
				search = "";
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		gonggao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnView(gonggao);
				popupWindow.dismiss();
				channelId = "261";
				pull_action = 0;
				page = 1;
				search = "";
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		fagui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnView(fagui);
				popupWindow.dismiss();
				channelId = "262";
				pull_action = 0;
				page = 1;
				search = "";
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		zhinan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnView(zhinan);
				popupWindow.dismiss();
				channelId = "263";
				pull_action = 0;
				page = 1;
				search = "";
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});

		daohang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBtnView(daohang);
				popupWindow.dismiss();
				channelId = "264";
				pull_action = 0;
				page = 1;
				search = "";
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Resets all five tabs to the normal background, then marks only the given one as selected.
	 */
	private void setBtnView(TextView v){
		daohang.setBackgroundResource(R.drawable.tab_bg_normal);
		zhinan.setBackgroundResource(R.drawable.tab_bg_normal);
		fagui.setBackgroundResource(R.drawable.tab_bg_normal);
		gonggao.setBackgroundResource(R.drawable.tab_bg_normal);
		wenjian.setBackgroundResource(R.drawable.tab_bg_normal);
		v.setBackgroundResource(R.drawable.tab_bg_selected);
		
	}
	
	
	/**
	 * 打开popwindow
	 * */
	private void initSearchPopupWindow() {
		
		// Unlike the channel popup, a new view and PopupWindow are built on every call to this
		// method.
		View buildingView = this.getLayoutInflater().inflate(R.layout.search_popwindow, null);
		
		pop = new PopupWindow(buildingView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popup_anim);
		pop.showAsDropDown(search_btn);

		// This local variable hides the title-bar field of the same name; it is the button inside
		// the search popup.
		TextView search_btn = (TextView) buildingView.findViewById(R.id.search_btn);
		search_et = (EditText)buildingView.findViewById(R.id.search_et);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action and the popup's button run the same steps. The
				// trimmed text becomes the new query, paging restarts at page 1, and the current
				// channel is kept. An empty query is still sent.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//进行搜索
					imm.hideSoftInputFromWindow(search_et.getWindowToken(),0);
					pop.dismiss();
					search = search_et.getText().toString().trim();
					pull_action = 0;
					page = 1;
					mList.clear();
					getData(channelId,search);
					myAdapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		LinearLayout open_pop_bg = (LinearLayout) buildingView.findViewById(R.id.open_pop_bg);
		open_pop_bg.getBackground().setAlpha(120);
		open_pop_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				search = search_et.getText().toString().trim();
				pull_action = 0;
				page = 1;
				mList.clear();
				getData(channelId,search);
				myAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page background bitmap is decoded again on every resume. onStop clears it so the
		// layout holds no reference to it while the screen is stopped.
		BitmapDrawable bd = new BitmapDrawable(ImageOperation.readBitMap(
				mContext, R.drawable.page_bg));
		goverment_open_ll.setBackgroundDrawable(bd);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		goverment_open_ll.setBackgroundDrawable(null);
	}
	
}
