/*
 * Lists interaction activities fetched page by page from a server endpoint into a pull-to-refresh
 * list. getData is the single request path. The caller first sets pull_action: 0 for the first
 * load from initView, -1 for a header refresh and 1 for a footer load-more. That value decides
 * which page number is sent and how the parsed rows are merged into mList through the adapter. The
 * page counter is advanced before a load-more and decremented on its failure paths. Tapping a row
 * opens its detail screen, and the menu button opens a popup that switches to the other
 * interaction lists and closes this one.
 */
package com.elrotor.jiulong.activity.interaction;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.adapter.InteractionListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.InteractionEntity;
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
 * 互动
 * 
 */
public class InteractionActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	
	@ViewInject(id=R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;
	
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	
	@ViewInject(id=R.id.interaction_bg)
	LinearLayout interaction_bg;
	
	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	ListView listview;
	/**
	 * Created in initView but attached to the ListView only once the first rows arrive.
	 */
	private InteractionListItemAdapter myAdapter;
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refreshView;
	
	@ViewInject(click = "btnClick", id = R.id.interaction_menu_btn)
	ImageView interaction_menu_btn;
	

	/**
	 * Sent as pageSize on every request.
	 */
	private int rows = 10;						// 行数
	private int page = 1;						// 页码
	/**
	 * Set by the refresh callbacks before getData runs, and read again inside the response
	 * callback. The response is therefore handled by whichever mode was set last.
	 */
	private int pull_action = 0; // 0为初次加载，-1为下拉刷新，1为上拉加载
	/**
	 * Shared with the adapter through setList. Duplicate checks on refresh and load-more use
	 * contains, which relies on InteractionEntity's equals.
	 */
	private List<InteractionEntity> mList = null;
	/**
	 * Replaced with a new popup on each menu tap.
	 */
	private PopupWindow popupWindow=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_activity);
		
		title_bar.setText(R.string.interaction_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		operate_ib.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		initView();
	}
	private void initView() {
		refreshView.setHeadRefresh(true);
		refreshView.setFooterRefresh(true);
		refreshView.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener)mActivity);
		refreshView.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
		
		myAdapter=new InteractionListItemAdapter(mActivity, finalBitmap);
		mList=new ArrayList<InteractionEntity>();
		// The first request runs with pull_action 0 and page 1.
		getData();
	}
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}else if(v==progress_bar_ll){
			progress_bar_ll.setVisibility(View.GONE);
		}else if(v==interaction_menu_btn){
			// The menu button hides while the popup is open; the popup's dismiss listener shows it
			// again.
			interaction_menu_btn.setVisibility(View.GONE);
			initSearchPopupWindow();
		}
	}
	
	/**
	 * Puts the tapped entity into the shared bundle under "entity" and passes that bundle as the
	 * detail screen's extras. A null item opens nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listview = (ListView) parent;
		InteractionEntity entity=(InteractionEntity) listview.getItemAtPosition(position);

		if(entity!=null){
			Intent it=new Intent(mContext, InterActListDetailActivity.class);
			bundle.putSerializable("entity", entity);
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	/**
	 * 获取列表
	 */
	private void getData() {
		
		// 判断网络状态
		String net = LocationUtil.checkNetWork(mActivity);
		// Without a network, both refresh indicators are completed so the pull view does not stay
		// in its loading state, and a load-more gives its page back for the next pull.
		if (net.equals("NONE")) {
			MessageUtil.alertMessage(mActivity,R.string.network_unavailable);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (pull_action == 1) {
				page=page-1;
			}
		} else {
		
			AjaxParams params = new AjaxParams();
			params.put("pageSize", String.valueOf(rows));
			// A header refresh always asks for page 1 without touching page, so a later load-more
			// continues from where the counter stood.
			if (pull_action == -1) {
				params.put("pageNo", "1");
			} else {
				params.put("pageNo", String.valueOf(page));
			}
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.post("http://api.example/jiulongpo/getlistwithuser/list.jspx", params, new AjaxCallBack<String>() {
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
						page=page-1;
					}
					
					String net = LocationUtil.checkNetWork(mActivity);
					if ("NONE".equals(net)) {
						MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.network_unavailable));
					}else{
						MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：",t);
					// An empty body is treated as no more data.
					if (StringUtil.isNotEmpty(t)) {
						List<InteractionEntity> listTemp=new ArrayList<InteractionEntity>();
						try {
							JSONObject jsonObject = new JSONObject(t);
							String status = jsonObject.optString("status");
							// Status "0" is success. Any other status shows the server's msg, or a
							// generic error when msg is empty.
							if ("0".equals(status)) {
								JSONArray array=jsonObject.getJSONArray("activitylist");
								if(array!=null&&array.length()>0){
									for(int i=0;i<array.length();i++){
										JSONObject o=array.getJSONObject(i);
										InteractionEntity entity=new InteractionEntity();
										
										// Each getString throws JSONException when its key is
										// missing. One incomplete row therefore sends the whole
										// page to the catch block, and rows parsed before it are
										// discarded.
										String contentId=o.getString("contentId");
										entity.setInterId(contentId);
										String title=o.getString("title");
										entity.setInterTitle(title);
										String typeImg=o.getString("typeImg");
										entity.setInterImage(typeImg);
										String description=o.getString("description");
										entity.setInterDes(description);
										String isouttime=o.getString("isouttime");
										entity.setInterOut(isouttime);
										String starttime=o.getString("starttime");
										String endtime=o.getString("endtime");
										// The raw start and end values are stored before they are
										// reformatted for the display text below.
										entity.setInterSTime(starttime);
										entity.setInterETime(endtime);
										
										if(StringUtil.isNotEmpty(starttime)){
											starttime=DateUtil.getDate8(starttime);
										}
										if(StringUtil.isNotEmpty(endtime)){
											endtime=DateUtil.getDate8(endtime);
										}
										
										// The display time is "start-end" when both dates exist,
										// the single date when only one does, and an empty string
										// otherwise.
										if(StringUtil.isNotEmpty(starttime)&&StringUtil.isNotEmpty(endtime)){	
											entity.setInterTime(starttime+"-"+endtime);
										}else if(StringUtil.isNotEmpty(starttime)&&StringUtil.isEmpty(endtime)){
											entity.setInterTime(starttime);
										}else if(StringUtil.isEmpty(starttime)&&StringUtil.isNotEmpty(endtime)){
											entity.setInterTime(endtime);
										}else{
											entity.setInterTime("");
										}
										
										
										listTemp.add(entity);
									}
									switch (pull_action) {
									case 0:// 首次加载
										Log.i("bluebox", "首次加载");
										// A first load replaces the list contents and makes the
										// pull view visible before binding the adapter.
										mList.clear();
										refreshView.setVisibility(View.VISIBLE);
										if(listTemp.size()==0){
											MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
											refreshView.onHeaderRefreshComplete();
											refreshView.onFooterRefreshComplete();
											return;
										}
										
										mList.addAll(listTemp);
										myAdapter.setList(mList);
										listview.setAdapter(myAdapter);
										myAdapter.notifyDataSetChanged();
										break;
									case -1:// 下拉刷新
										Log.i("bluebox", "下拉刷新");
										
										// Refresh and load-more merge into a non-empty list;
										// when mList is empty, the received rows are taken as they are.
										if(mList!=null&&mList.size()>0){
											if(listTemp!=null&&listTemp.size()>0){
												int size=listTemp.size();
												List<InteractionEntity> listNewAdd = new ArrayList<InteractionEntity>();
												for(int i=0;i<size;i++){
													// Rows already in mList are skipped. For example, if
													// mList holds A and B and the refresh returns C and
													// A, only C is handed to InsertData.
													if(!mList.contains(listTemp.get(i))){
														listNewAdd.add(listTemp.get(i));
													}else{
														Log.i("bluebox", "exits");
													}
												}
												// Even when every row was a duplicate, the no-more
												// message is shown and InsertData still receives the
												// empty list.
												if(listNewAdd.size()<=0){
													MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.InsertData(listNewAdd);
												myAdapter.notifyDataSetChanged();
											}
										}else{
											mList.addAll(listTemp);
											myAdapter.setList(mList);
											listview.setAdapter(myAdapter);
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										
										break;
									case 1:// 上拉加载更多
										Log.i("bluebox", "上拉加载更多");
										
										if(mList!=null&&mList.size()>0){
											if(listTemp!=null&&listTemp.size()>0){
												int size=listTemp.size();
												List<InteractionEntity> listNewAdd = new ArrayList<InteractionEntity>();
												for(int i=0;i<size;i++){
													// Uses the same duplicate filter as refresh, but the
													// result goes to AddMoreData, and
													// notifyDataSetChanged is not called here.
													if(!mList.contains(listTemp.get(i))){
														listNewAdd.add(listTemp.get(i));
													}
												}
												if(listNewAdd.size()<=0){
													MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
												}
												myAdapter.AddMoreData(listNewAdd);
											}else{
												MessageUtil.alertMessage(mActivity,mActivity.getString(R.string.no_more_data_to_load));
											}
										}else{
											mList.addAll(listTemp);
											myAdapter.setList(mList);
											listview.setAdapter(myAdapter);
										}
										refreshView.onHeaderRefreshComplete();
										refreshView.onFooterRefreshComplete();
										break;
									}
								
								}else{
									//数据为空
									refreshView.onHeaderRefreshComplete();
									refreshView.onFooterRefreshComplete();
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								// Both indicators are completed again after the switch, so each
								// branch that reaches here ends the pull. The early return in the
								// first-load case completes them itself, but it skips this line
								// and the overlay hiding below.
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								// 获取数据失败
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity, msgerror);
								} else {
									MessageUtil.alertMessage(mActivity, R.string.get_data_error);
								}
								refreshView.onHeaderRefreshComplete();
								refreshView.onFooterRefreshComplete();
								// A load-more that the server rejects gives its page back, so the
								// next pull asks for the same page again.
								if (pull_action == 1) {
									page=page-1;
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							// A row without one of its fields drops the reply: the pull ends with a
							// message, and a load-more gives its page back for the next pull.
							MessageUtil.alertMessage(mActivity, R.string.get_data_error);
							refreshView.onHeaderRefreshComplete();
							refreshView.onFooterRefreshComplete();
							if (pull_action == 1) {
								page=page-1;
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
	
	
	private void initSearchPopupWindow() {
		// The height is read at click time, when the button is laid out. An offset of -buttonHeight
		// moves the popup up to the button's top edge, so it covers the button.
		int buttonHeight = interaction_menu_btn.getHeight();
		View buildingView = getLayoutInflater().inflate(R.layout.interaction_pop_lay, null);
		popupWindow = new PopupWindow(buildingView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Whichever way the popup closes, the menu button is shown again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				interaction_menu_btn.setVisibility(View.VISIBLE);
			}
		});
		popupWindow.setAnimationStyle(R.style.popup_anim);
		popupWindow.showAsDropDown(interaction_menu_btn, 0, -buttonHeight);
		
		ImageView baoming=(ImageView) buildingView.findViewById(R.id.baoming);
		ImageView pai=(ImageView) buildingView.findViewById(R.id.pai);
		ImageView toupiao=(ImageView) buildingView.findViewById(R.id.toupiao);
		
		// This entry is disabled and gets no click listener.
		baoming.setEnabled(false);
		
		pai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each menu entry dismisses the popup, opens its list screen and then exits this
				// activity, so this activity is replaced rather than kept underneath.
				popupWindow.dismiss();
				Intent intent=new Intent(mContext, PaiListActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
		toupiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent=new Intent(mContext, InterPiaoListActivity.class);
				startActivity(intent);
				ActivityManager.getScreenManager().exitActivity(mActivity);
			}
		});
	


		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onResume: the background bitmap is released while the screen is not visible.
		interaction_bg.setBackgroundDrawable(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		BitmapDrawable bd = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		interaction_bg.setBackgroundDrawable(bd);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request starts 500 ms after the pull. pull_action and page change only when the
		// delayed task runs.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = 1;
				// The page number advances before the request, so load-more asks for the next
				// page; a failed request sets it back.
				page=page+1;
				getData();
			}
		}, 500);
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Unlike load-more, refresh leaves page unchanged, because getData sends page 1
				// for this mode.
				pull_action = -1;
				getData();
			}
		}, 500);
	}
}
