/*
 * Shows a server-fed, paged list of photo posts with pull-down refresh and pull-up load-more, and
 * opens a post's detail or the publish screen on tap. The field pull_action selects how a reply is
 * merged: -1 for pull-down, 0 for the first load and 1 for pull-up. The two refresh listeners set
 * it after a short delay and then call getData, the single request path, which parses the reply
 * into entities and merges them into mList and the adapter. A broadcast receiver, registered in
 * initView and unregistered in onDestroy, patches loaded items by list position or starts a
 * pull-down refresh.
 */
package com.elrotor.jiulong.activity.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.adapter.TakePhotoAnyAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.TakePhotoAnyEntity;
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
 * Implements both pull listeners itself; initView casts mActivity to these interfaces, so that
 * cast only works while mActivity is this activity.
 */
public class PaiListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	ListView listview;
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refreshView;
	@ViewInject(id = R.id.take_photo_fl)
	FrameLayout take_photo_fl;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;

	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(click = "btnClick", id = R.id.take_menu_btn)
	ImageView take_menu_btn;

	private TakePhotoAnyAdapter myAdapter;
	/**
	 * Page size sent as pageSize with every request.
	 */
	private int rows = 10;
	/**
	 * One-based page number, sent only for the first load and for pull-ups; a pull-down never
	 * changes it.
	 */
	private int page = 1;
	/**
	 * Merge mode for the next reply: -1 pull-down, 0 first load, 1 pull-up. It is read when the
	 * reply arrives, so a later gesture that changes it before then changes how an earlier reply
	 * is merged.
	 */
	private int pull_action = 0;
	/**
	 * Loaded posts in list order; the receiver looks items up here by the position carried in a
	 * broadcast.
	 */
	private List<TakePhotoAnyEntity> mList = null;
	private PopupWindow popupWindow = null;
	private MyBroadcastReciver receiver;
	/**
	 * Replaced with a new list for each parsed post that has pictures, so posts never share one
	 * picture list.
	 */
	private ArrayList<String> picList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected view fields are used only after the layout has been set here.
		setContentView(R.layout.take_photos_activity);
		title_bar.setText(R.string.interaction_take_photo_title);
		title_bar_rl
				.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		operate_ib
				.setImageResource(R.drawable.publish_btn);
		operate_ib.setVisibility(View.VISIBLE);
		search_btn.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		// The receiver is registered before the first request, so a refresh broadcast can already
		// arrive while the first load is pending.
		registerBoradcastReceiver();
		refreshView.setHeadRefresh(true);
		refreshView.setFooterRefresh(true);
		refreshView.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refreshView.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		// The adapter is attached to the list only once a reply with data has been merged.
		myAdapter = new TakePhotoAnyAdapter(finalBitmap, mActivity, finalHttp);
		mList = new ArrayList<TakePhotoAnyEntity>();
		// First load: pull_action is still 0 and page is 1.
		getData();
	}

	/**
	 * Click handler named in the ViewInject annotations; it picks the action by comparing the
	 * clicked view with the injected fields.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {// back_button
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			// Only hides the indicator; any pending request keeps running and hides it again when
			// it ends.
			progress_bar_ll.setVisibility(View.GONE);
		} else if (v == take_menu_btn) {// 弹出层显示
			take_menu_btn.setVisibility(View.GONE);
			// The menu button stays hidden while the popup is open; the popup's dismiss listener
			// shows it again.
			initSearchPopupWindow();
		} else if (v == operate_ib) {// 操作
			Intent intent = new Intent(mContext, PublishPaiActivity.class);
			// Writes into the bundle field that onItemClick also fills, so keys put there by
			// earlier calls are sent along as well.
			bundle.putInt("flag", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void getData() {
		// With no network, no request is made. Both indicators are closed so a pending pull
		// gesture does not stay open, and a pull-up gives its page back.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,
					R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page--;
			}
		} else {
			AjaxParams params = new AjaxParams();
			params.put("pageSize", rows + "");
			// A pull-down always asks for page 1 and leaves page alone. For example, after two
			// pull-ups page is 3; a pull-down then requests pageNo 1, and the next pull-up
			// requests pageNo 4.
			if (pull_action == -1) {
				params.put("pageNo", "1");
			} else {
				params.put("pageNo", page + "");
			}
			// The logged-in user's id goes with every page request.
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.post("http://app.example/api/getlistwithuser/listssp.jspx", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressbar_tv
									.setText(R.string.get_data_ing);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progress_bar_ll.setVisibility(View.GONE);
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							if (pull_action == 1) {
								page--;
							}
							if ("NONE".equals(LocationUtil
									.checkNetWork(mActivity))) {
								MessageUtil
										.alertMessage(
												mActivity,
												mActivity
														.getString(R.string.network_unavailable));
							} else {
								MessageUtil
										.alertMessage(
												mActivity,
												mActivity
														.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							Log.i("getListData：", result);
							if (StringUtil.isNotEmpty(result)) {
								// Posts are collected here first, so a parse error partway through
								// the page leaves mList and the adapter untouched.
								List<TakePhotoAnyEntity> listTemp = new ArrayList<TakePhotoAnyEntity>();
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String status = jsonObject
											.optString("status");
									if ("0".equals(status)) {
										// getJSONArray throws when actionlist is missing, and the
										// catch then treats the reply as a failed read.
										JSONArray temp_array = jsonObject
												.getJSONArray("actionlist");
										if (temp_array != null
												&& temp_array.length() > 0) {
											int size = temp_array.length();
											for (int i = 0; i < size; i++) {
												JSONObject temp_json = temp_array
														.getJSONObject(i);
												TakePhotoAnyEntity entity = new TakePhotoAnyEntity();
												entity.setTakphoeId(temp_json
														.getString("contentId"));
												Log
														.e(
																"TakePhotoAnyEntity",
																entity
																		.getTakphoeId());
												entity.setTakphoeName(temp_json
														.getString("username"));
												entity
														.setTakphoeTime(temp_json
																.getString("photographytime"));
												entity
														.setTakphoeContent(temp_json
																.getString("description"));
												entity
														.setTakphoeCommentNum(temp_json
																.getString("comments"));
												entity.setTakphoeIcon(temp_json
														.getString("faceImg"));
												entity
														.setTaFavoriteId(temp_json
																.getString("favoriteId"));
												entity
														.setTeShareUrl(temp_json
																.getString("shareUrl"));
												// getString throws JSONException when the key is
												// missing, and the catch below then drops the whole
												// page with a message. A present but empty value leaves the
												// position unset.
												if (StringUtil
														.isNotEmpty(temp_json
																.getString("imagepx"))) {
													entity
															.setPosX(temp_json
																	.getDouble("imagepx"));
												}
												if (StringUtil
														.isNotEmpty(temp_json
																.getString("imagepy"))) {
													entity
															.setPosY(temp_json
																	.getDouble("imagepy"));
												}
												// piclist is required on every post; an empty array
												// leaves the post without an image list.
												JSONArray piclist_array = temp_json
														.getJSONArray("piclist");
												if (piclist_array != null
														&& piclist_array
																.length() > 0) {
													Log
															.e(
																	"picSize",
																	piclist_array
																			.length()
																			+ "");
													picList = new ArrayList<String>();
													for (int j = 0; j < piclist_array
															.length(); j++) {
														JSONObject temp_json2 = piclist_array
																.getJSONObject(j);
														String pic = temp_json2
																.getString("img");
														picList.add(pic);
													}
													entity.setTakphoeImage(picList);
												}
												listTemp.add(entity);
											}

											// Only the three modes -1, 0 and 1 are handled; any
											// other value parses the page and discards it.
											switch (pull_action) {
											case -1:
												Log.i("bluebox", "下拉刷新");
												// With items already shown, only posts not found by
												// contains in mList go to the adapter's InsertData,
												// so duplicate detection depends on how the entity
												// defines equality. When nothing is new, the message
												// is shown and an empty list is still inserted.
												if (mList != null
														&& mList.size() > 0) {
													if (listTemp != null
															&& listTemp.size() > 0) {
														int size2 = listTemp
																.size();
														List<TakePhotoAnyEntity> listNewAdd = new ArrayList<TakePhotoAnyEntity>();
														for (int i = 0; i < size2; i++) {
															if (!mList
																	.contains(listTemp
																			.get(i))) {
																listNewAdd
																		.add(listTemp
																				.get(i));
															} else {
																Log
																		.i(
																				"bluebox",
																				"exits");
															}
														}
														if (listNewAdd.size() <= 0) {
															MessageUtil
																	.alertMessage(
																			mActivity,
																			mActivity
																					.getString(R.string.no_more_data_to_load));
														}
														myAdapter
																.InsertData(listNewAdd);
														myAdapter
																.notifyDataSetChanged();
													}
												} else {
													// With nothing shown yet, a pull-down acts like a
													// first load: the parsed posts become the list and
													// the adapter is attached.
													mList.addAll(listTemp);
													myAdapter.setList(mList);
													listview
															.setAdapter(myAdapter);
												}
												refreshView
														.onHeaderRefreshComplete();
												refreshView
														.onFooterRefreshComplete();
												break;
											case 0:
												Log.i("bluebox", "首次加载");
												// The first load replaces whatever mList held.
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
													// Returning here leaves onSuccess at once, so the
													// progress-bar lines further down are skipped on
													// this path.
													return;
												}
												mList.addAll(listTemp);
												myAdapter.setList(mList);
												listview.setAdapter(myAdapter);
												myAdapter.notifyDataSetChanged();
												break;
											case 1:
												Log
														.i("bluebox", "上拉加载更多");
												// Pull-up keeps only posts not already in mList and
												// appends them with AddMoreData; when every post is
												// a duplicate, the message is shown and page stays
												// advanced.
												if (mList != null
														&& mList.size() > 0) {
													if (listTemp != null
															&& listTemp.size() > 0) {
														int size2 = listTemp
																.size();
														List<TakePhotoAnyEntity> listNewAdd = new ArrayList<TakePhotoAnyEntity>();
														for (int i = 0; i < size2; i++) {
															if (!mList
																	.contains(listTemp
																			.get(i))) {
																listNewAdd
																		.add(listTemp
																				.get(i));
															}
														}
														if (listNewAdd.size() <= 0) {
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
												} else {
													// With nothing shown yet, a pull-up attaches its
													// page as the whole list, the same way as the first
													// load.
													mList.addAll(listTemp);
													myAdapter.setList(mList);
													listview
															.setAdapter(myAdapter);
												}
												refreshView
														.onHeaderRefreshComplete();
												refreshView
														.onFooterRefreshComplete();
												break;
											}
										} else {
											// An empty actionlist closes both gestures and shows
											// the no-more-data message.
											refreshView
													.onHeaderRefreshComplete();
											refreshView
													.onFooterRefreshComplete();
											MessageUtil
													.alertMessage(
															mActivity,
															R.string.no_more_data_to_load);
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										progress_bar_ll
												.setVisibility(View.GONE);
									} else {
										String msgerror = jsonObject
												.optString("msg");
										if (StringUtil.isNotEmpty(msgerror)) {
											MessageUtil.alertMessage(mActivity,
													msgerror);
										} else {
											MessageUtil.alertMessage(
													mActivity,
													R.string.get_data_error);
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										// A rejected status also hands back a pull-up's page, so
										// the same page is asked for again next time.
										if (pull_action == 1) {
											page--;
										}
									}
									progress_bar_ll.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
									// A post without one of its fields drops the page: the pull
									// ends with a message, and a pull-up gives its page back.
									MessageUtil.alertMessage(mActivity,
											R.string.get_data_error);
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									if (pull_action == 1) {
										page--;
									}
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
						}
					});
		}
	}

	/**
	 * Click handler named in the listview annotation; the post is taken from the list's adapter at
	 * the tapped position and passed to the detail screen together with that position.
	 */
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		ListView listview = (ListView) parent;
		TakePhotoAnyEntity entity = (TakePhotoAnyEntity) listview
				.getItemAtPosition(position);
		if (entity != null) {
			Intent intent = new Intent(mContext, InterPaiDetailActivity.class);
			bundle.putSerializable("entity", entity);
			// The position matches the index the receiver uses for its position extra when it
			// looks posts up in mList.
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Builds the menu popup each time it is opened and shows it over the menu button, since the
	 * vertical offset equals minus the button's height.
	 */
	private void initSearchPopupWindow() {
		int buttonHeight = take_menu_btn.getHeight();
		View buildingView = this.getLayoutInflater().inflate(
				R.layout.interaction_pop_lay, null);
		popupWindow = new PopupWindow(buildingView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// On the platform versions this code targets, a background drawable is needed for outside
		// touches and the back key to dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				take_menu_btn.setVisibility(View.VISIBLE);
			}
		});
		popupWindow
				.setAnimationStyle(R.style.popup_anim);
		popupWindow.showAsDropDown(take_menu_btn, 0, -buttonHeight);
		ImageView baoming = (ImageView) buildingView.findViewById(R.id.baoming);
		ImageView pai = (ImageView) buildingView.findViewById(R.id.pai);
		// The entry for this list is disabled; the other two entries dismiss the popup, start
		// their own list screen and close this one.
		pai.setEnabled(false);
		ImageView toupiao = (ImageView) buildingView.findViewById(R.id.toupiao);
		// 报名活动
		baoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, InteractionActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
		// 投票活动
		toupiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, InterPiaoListActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
	}

	/**
	 * Listens for three actions: a favorite change, a new comment and a new post.
	 */
	public void registerBoradcastReceiver() {
		// 注册广播
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("listReData.action.broadcast");
		intentFilter.addAction("listComReData.action.broadcast");
		intentFilter.addAction("publishRefreshData.action.broadcast");
		mContext.registerReceiver(receiver, intentFilter);// 注册
	}

	private void unregisterBoradcast() {
		Log.i("unregisterBoradcast", "-----unregisterBoradcast");
		// The null check covers the case where the receiver was never created.
		if (receiver != null) {
			this.mContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * Each update is applied in place to the post in mList and the list is redrawn, without asking
	 * the server again.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("listReData.action.broadcast")) {
				// The default of -1 fails the range check below, so a broadcast without a position
				// changes nothing.
				int position = intent.getIntExtra("position", -1);
				String fId = intent.getStringExtra("fId");
				Log.e("列表数据更新：", "listReData--" + position + "------" + fId);
				if (position >= 0 && mList != null && position < mList.size()) {
					TakePhotoAnyEntity entity = mList.get(position);
					if (entity != null) {
						entity.setTaFavoriteId(fId);
						myAdapter.notifyDataSetChanged();
					}
				}
			} else if (action.equals("publishRefreshData.action.broadcast")) {
				// A new post triggers a pull-down refresh one second later, on the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pull_action = -1;
						getData();
					}
				}, 1000);
			} else if (action.equals("listComReData.action.broadcast")) {
				int position = intent.getIntExtra("position", -1);
				Log.e("列表数据更新：", "listReData--" + position);
				if (position >= 0 && mList != null && position < mList.size()) {
					TakePhotoAnyEntity entity = mList.get(position);
					if (entity != null) {
						// The count is stored as text and must parse as a decimal integer; for
						// example "7" becomes "8", and an empty count becomes "1".
						String oldNum = entity.getTakphoeCommentNum();
						if (StringUtil.isNotEmpty(oldNum)) {
							int oldN = Integer.valueOf(oldNum);
							oldN++;
							entity.setTakphoeCommentNum(oldN + "");
						} else {
							entity.setTakphoeCommentNum("1");
						}
						myAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBoradcast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background bitmap is loaded again on each resume and released in onStop, so it is
		// held only while the screen is visible.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation
				.readBitMap(mContext,
						R.drawable.page_bg));
		take_photo_fl.setBackgroundDrawable(bitmapDrawable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the background drops the view's reference to the bitmap set in onResume.
		take_photo_fl.setBackgroundDrawable(null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The mode and page are set only when the delayed run starts, half a second after the
		// gesture.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = 1;
				// The page advances before the request and is set back when the request fails or
				// its reply can't be read, not when it comes back empty. After the first load
				// (page 1), the first pull-up asks for pageNo 2.
				page++;
				getData();
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Sets pull-down mode half a second after the gesture; page is not touched, and getData
		// requests page 1.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = -1;
				getData();
			}
		}, 500);
	}

}
