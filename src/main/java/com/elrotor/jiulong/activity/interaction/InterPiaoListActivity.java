/*
 * Shows a paged list of votes fetched from a server and opens either a voting screen or a results
 * screen when a row is tapped. onCreate wires the pull-to-refresh view to this activity and makes
 * the first request. Header and footer pulls come back through onHeaderRefresh and
 * onFooterRefresh, which set pull_action and page before calling getData. getData posts the page
 * request, parses each vote and its options into VoteEntity and VoteSelectEntity objects, and then
 * replaces, inserts into or appends to the adapter's data according to pull_action. A popup menu
 * on take_menu_btn switches to two other interaction screens, and onResume and onStop set and
 * clear the background of piao_fl.
 */
package com.elrotor.jiulong.activity.interaction;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.elrotor.jiulong.adapter.VoteListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.VoteEntity;
import com.elrotor.jiulong.entity.VoteSelectEntity;
import com.elrotor.jiulong.util.DateUtil;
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
 * @comments 互动-投票-列表
 */
public class InterPiaoListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	// 返回
	@ViewInject(id = R.id.back_ib, click = "btnClick")
	ImageView back_ib;
	//标题
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	// 操作
	@ViewInject(id = R.id.operate_ib, click = "btnClick")
	ImageView operate_ib;
	// 活动投票
	@ViewInject(id = R.id.piao_fl)
	FrameLayout piao_fl;
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refreshView;
	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	ListView listview;
	// 请求提示控件
	@ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
	LinearLayout progress_bar_ll;
	// 请求提示文本
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	// 搜索
	@ViewInject(id = R.id.search_btn, click = "btnClick")
	ImageView search_btn;
	@ViewInject(id = R.id.take_menu_btn, click = "btnClick")
	ImageView take_menu_btn;
	
	/**
	 * Page size, sent as pageSize on every request.
	 */
	private int rows = 10;
	/**
	 * One-based page number used by the first load and by footer loads; a header refresh asks for
	 * page 1 without changing this field.
	 */
	private int page = 1;
	/**
	 * 0 for the first load, -1 for a header refresh, 1 for a footer load; the success handler
	 * switches on it, and failure paths use 1 to undo page++. Nothing sets it back to 0, so only
	 * the load started from setInitView takes the first-load branch.
	 */
	private int pull_action = 0;
	// 适配器
	private VoteListItemAdapter myAdapter;
	/**
	 * Filled by the first load and handed to the adapter; later merges check it with contains to
	 * leave out entries already shown.
	 */
	private List<VoteEntity> mList = null;
	// 弹出框
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_piao_list_activity);
		// Setup reads the injected view fields, so it runs only after the layout has been set.
		setInitView();
	}
	private void setInitView(){
		refreshView.setHeadRefresh(true);
		refreshView.setFooterRefresh(true);
		// The casts succeed only if mActivity refers to an object that implements both listener
		// interfaces, as this class does; pulls then call back onFooterRefresh and onHeaderRefresh
		// here.
		refreshView.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refreshView.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		title_bar.setText(R.string.interaction_piao_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		operate_ib.setImageResource(R.drawable.publish_btn);
		// The publish and search buttons are hidden, so back and the menu button are the only
		// title-bar actions.
		operate_ib.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		// The adapter is created here but attached to listview only when a page arrives in
		// getData.
		myAdapter = new VoteListItemAdapter(mActivity,finalBitmap);
		mList = new ArrayList<VoteEntity>();
		getData();
	}
	/**
	 * Named in the ViewInject click attributes; it tells the views apart by identity.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {//返回
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}  else if (v == progress_bar_ll) {
			// Tapping the progress overlay only hides it; the request keeps running.
			progress_bar_ll.setVisibility(View.GONE);
		}else if (v == take_menu_btn) {// 打开下拉菜单
			// The menu button stays hidden while the popup is open and is shown again by the
			// popup's dismiss listener.
			take_menu_btn.setVisibility(View.GONE);
			initSearchPopupWindow();
		} 
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listview = (ListView) parent;
		// getItemAtPosition goes through the list's adapter, so the tapped position maps directly
		// to a VoteEntity.
		VoteEntity entity = (VoteEntity) listview.getItemAtPosition(position);
		if (entity != null) {
			// 是否已投票（0=未投票）
			String isvoted = entity.getVoteEd();
			// The server's voteed value picks the screen: "0" opens the voting detail, and any
			// other value, including null, opens the results.
			if ("0".equals(isvoted)) {//未投票
				// 打开投票详情界面
				Intent intent = new Intent(mContext, InterPiaoListDetailActivity.class);
				// 将投票实体跟布局类型传过去
				bundle.putSerializable("entity", entity); //entity为VoteEntity类的实例  
				// Both branches put the entity under "entity" and 0 under "type" in the same
				// bundle, so only the target class differs.
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {//已投票
				Intent intent = new Intent(mContext, InterPiaoResultActivity.class);
				// 将投票实体传过去
				bundle.putSerializable("entity", entity); //entity和type的含义和上面所说相同 
				bundle.putInt("type", 0); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Every outcome, whether no network, HTTP failure, empty body, error status, parse failure or
	 * success, closes both refresh indicators so a pull never stays open.
	 */
	private void getData() {
		// 监测网络类型
		boolean noNetwork = LocationUtil.checkNetWork(mActivity).equals("NONE");
		// With no network, both refresh indicators are closed here so a pending pull does not keep
		// spinning, and a footer load gives its page back.
		if (noNetwork) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page--;
			}
		} else {
			AjaxParams params = new AjaxParams();
			//每页显示10条数据
			params.put("pageSize", rows+"");
			params.put("vali", "YOUR_VALI_CODE");
			// A header refresh always asks for page 1; the other modes send the current page.
			// Example: after two footer loads page is 3, yet a header refresh still sends pageNo
			// 1.
			if (pull_action == -1) {
				params.put("pageNo", 1 + "");
			} else {
				params.put("pageNo", page + "");
			}
			//UserID
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.post("http://app.example/jiulongpo/voteapplist-jlp.jspx", params, new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// The overlay shown here is hidden again by the later handlers.
							progressbar_tv.setText(R.string.get_data_ing);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progress_bar_ll.setVisibility(View.GONE);
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							// Undoes the page++ from onFooterRefresh so the next footer pull asks
							// for the same page. Example: loading page 2 fails, page drops back to
							// 1, and the next pull requests 2 again.
							if (pull_action == 1) {
								page--;
							}
							// Network state is checked again at failure time to choose between the
							// no-network message and a general request error.
							boolean noNetwork = LocationUtil.checkNetWork(mActivity).equals("NONE");
							if (noNetwork) {
								MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.network_unavailable));
							} else {
								MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.request_data_error));
							}
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("getListData：", t);
							// An empty body counts as no more data rather than as an error.
							if (StringUtil.isNotEmpty(t)) {
								List<VoteEntity> listTemp = new ArrayList<VoteEntity>();
								try {
									JSONObject jsonObject = new JSONObject(t);
									// optString returns an empty string when status is missing, so
									// a reply without it goes to the error branch, which shows the
									// server's msg or a general error.
									if ("0".equals(jsonObject.optString("status"))) {
										JSONArray array = jsonObject.getJSONArray("data");
										// An empty data array goes to the else branch below, which
										// ends the pull with a no-more-data message and changes no
										// list.
										if (array != null && array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												// getString and getJSONArray throw JSONException
												// when a key is missing, so one incomplete entry
												// drops the whole page into the catch below, which
												// ends the pull with a message.
												JSONObject voteObject = array.getJSONObject(i);
												VoteEntity entity = new VoteEntity();
												// 投票编号
												entity.setVoteId(voteObject.getString("voteId"));
												// 投票名称
												entity.setVoteName(voteObject.getString("voteTitle"));
												// 是否已投票（0=未投票）
												entity.setVoteEd(voteObject.getString("voteed"));
												// 投票类型
												entity.setVoteType(voteObject.getString("voteType"));
												// 开始时间
												String startTime=voteObject.getString("startTime");
												// 结束时间
												String endTime=voteObject.getString("endTime");
												// 时间格式化
												if (StringUtil.isNotEmpty(startTime)) {
													// Each non-empty time is reformatted by
													// DateUtil.getDate, and the branches below join
													// them. Example: both present give "start~end", only
													// one present gives that one alone, and neither
													// gives an empty string.
													startTime=DateUtil.getDate(startTime);
												}
												if (StringUtil.isNotEmpty(endTime)) {
													endTime=DateUtil.getDate(endTime);
												}
												if (StringUtil.isNotEmpty(startTime)&&StringUtil.isNotEmpty(endTime)) {
													entity.setVoteTime(startTime+"~"+endTime);
												}else if (StringUtil.isNotEmpty(startTime)&&StringUtil.isEmpty(endTime)) {
													entity.setVoteTime(startTime);
												}else if (StringUtil.isEmpty(startTime)&&StringUtil.isNotEmpty(endTime)) {
													entity.setVoteTime(endTime);
												}else {
													entity.setVoteTime("");
												}
												entity.setVoteImage(voteObject.getString("voteImg"));
												// 投票选项列表
												JSONArray itemArray = voteObject.getJSONArray("voteItems");
												List<VoteSelectEntity> sList = new ArrayList<VoteSelectEntity>();
												for (int j = 0; j < itemArray.length(); j++) {
													JSONObject itemObject = itemArray.getJSONObject(j);
													VoteSelectEntity selectEntity = new VoteSelectEntity();
													// 选项编号
													selectEntity.setvId(itemObject.getString("itemsId"));
													// 选项名称
													selectEntity.setvName(itemObject.getString("itemsTitle"));
													// 票数
													selectEntity.setvCount(itemObject.optInt("itemsCount"));
													// 显示顺序
													selectEntity.setvPriority(itemObject.getString("itempriority"));
													sList.add(selectEntity);
												}
												entity.setsList(sList);
												listTemp.add(entity);
											}
											switch (pull_action) {
											case 0://首次加载
												Log.i("bluebox", "首次加载");
												// A first load throws away whatever was shown, fills
												// mList with this page and attaches the adapter.
												mList.clear();
												refreshView.setVisibility(View.VISIBLE);
												if (listTemp.size() == 0) {
													MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
													refreshView.onHeaderRefreshComplete();
													refreshView.onFooterRefreshComplete();
													return;
												} else {
													mList.addAll(listTemp);
													myAdapter.setList(mList);
													listview.setAdapter(myAdapter);
													myAdapter.notifyDataSetChanged();
												}
												break;
											case -1://下拉刷新
												Log.i("bluebox", "下拉刷新");
												// Refresh and load-more merge into the list once a
												// first load has filled mList; before that, the
												// page is taken as it is.
												if (mList != null && mList.size() > 0) {
													if (listTemp != null && listTemp.size() > 0) {
														int size = listTemp.size();
														List<VoteEntity> listNewAdd = new ArrayList<VoteEntity>(); // 新增数据集合
														for (int i = 0; i < size; i++) {
															// Only entries not already in mList by equals pass;
															// if none are new the user is told there is no new
															// data, and InsertData still runs with the empty
															// list.
															if (!mList.contains(listTemp.get(i))) {
																listNewAdd.add(listTemp.get(i));
															} else {
																Log.i("bluebox", "exits");
															}
														}
														if (listNewAdd.size() <= 0) {
															MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
														}
														myAdapter.InsertData(listNewAdd);
														myAdapter.notifyDataSetChanged();
													}
												} else {
													mList.addAll(listTemp);
													myAdapter.setList(mList);
													listview.setAdapter(myAdapter);
												}
												refreshView.onHeaderRefreshComplete();
												refreshView.onFooterRefreshComplete();
												break;
											case 1://上拉加载
												Log.i("bluebox", "上拉加载更多");
												// A footer load filters the same way, but new
												// entries go to AddMoreData, and no
												// notifyDataSetChanged is called here.
												if (mList != null && mList.size() > 0) {
													if (listTemp != null && listTemp.size() > 0) {
														int size = listTemp.size();
														List<VoteEntity> listNewAdd = new ArrayList<VoteEntity>(); 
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
														MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
													}
												} else {
													mList.addAll(listTemp);
													myAdapter.setList(mList);
													listview.setAdapter(myAdapter);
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
										MessageUtil.alertMessage(mActivity,R.string.no_more_data_to_load);
									}
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									progress_bar_ll.setVisibility(View.GONE);
								} else {
									// The server's msg text is shown when present, otherwise a
									// generic error; a failed footer load gives its page back.
									String msgerror=jsonObject.optString("msg");
									if (StringUtil.isNotEmpty(msgerror)) {
										MessageUtil.alertMessage(mActivity, msgerror);
									}else {
										MessageUtil.alertMessage(mActivity, R.string.get_data_error);
									}
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									if (pull_action == 1) {
										page--;
									}
								}
								progress_bar_ll.setVisibility(View.GONE);
							}catch (JSONException e) {
								 e.printStackTrace();
								// A parse error in any entry drops the whole page, reports an
								// error and undoes a footer page increment.
								MessageUtil.alertMessage(mActivity, R.string.get_data_error);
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
							MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
							progress_bar_ll.setVisibility(View.GONE);
						}
						progress_bar_ll.setVisibility(View.GONE);
					}
				});
		}
	}

	/**
	 * 展示弹框
	 */
	private void initSearchPopupWindow() {
		// The button's height is used as a negative y offset, so the popup opens over the button
		// rather than below it. Example: a 48-pixel button gives an offset of -48, putting the
		// popup's top at the button's top.
		int buttonHeight = take_menu_btn.getHeight();
		// 弹出菜单
		View buildingView = getLayoutInflater().inflate(R.layout.interaction_pop_lay, null);
		// 宽高自适应内容
		popupWindow = new PopupWindow(buildingView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because PopupWindow on older Android releases dismisses on
		// an outside touch only when it has a background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 背景
		popupWindow.setOutsideTouchable(true);// 点击外部可消失
		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				take_menu_btn.setVisibility(View.VISIBLE);
			}
		});
		popupWindow.setAnimationStyle(R.style.popup_anim);
		// 显示在菜单按钮所在位置（向上偏移按钮高度）
		popupWindow.showAsDropDown(take_menu_btn, 0, -buttonHeight);
		ImageView baoming = (ImageView) buildingView.findViewById(R.id.baoming);
		ImageView pai = (ImageView) buildingView.findViewById(R.id.pai);
		ImageView toupiao = (ImageView) buildingView.findViewById(R.id.toupiao);
		// The vote entry is disabled and gets no listener; each of the other two entries dismisses
		// the popup, starts its screen and closes this one.
		toupiao.setEnabled(false);
		
		baoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, InteractionActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
		pai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, PaiListActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pull_action and page are set inside the delayed task, so getData reads them only
				// after the 500 ms delay; page starts at 1, so the first footer load asks for page
				// 2. A failed load or an unreadable reply sets page back.
				pull_action = 1;
				page++;
				getData();
			}
		}, 500);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After the same 500 ms delay, getData requests page 1 and merges any entries not yet
		// shown into the list.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = -1;
				getData();
			}
		}, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new background bitmap is built each time the screen comes to the front and detached
		// again in onStop, so piao_fl holds it only while the screen is visible.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		piao_fl.setBackgroundDrawable(bitmapDrawable);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Detaching the background here pairs with onResume, which builds a fresh one on return.
		piao_fl.setBackgroundDrawable(null);
	}
	
}
