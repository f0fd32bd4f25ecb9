/*
 * Shows a list of service entries: it fetches the entries from a remote JSON endpoint, caches them
 * in a local FinalDb table, and falls back to that cache when the network is absent or the request
 * fails. onCreate sets up the title bar and calls initView, which starts getData. getData's
 * callback fills mList and binds it through the adapter, and setData does the same from the
 * database. A tapped row is routed by its status field to a web page, a second list screen
 * (ServiceTwoActivity) or a map screen. The pull-to-refresh callbacks only update the paging
 * counters.
 */
package com.elrotor.jiulong.activity.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.LocalWebViewActivity;
import com.elrotor.jiulong.adapter.ServiceListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.ServiceEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.PullToRefreshView;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;

	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;

	/**
	 * The itemClick attribute routes row taps to onItemClick, resolved by name.
	 */
	@ViewInject(id = R.id.service_listview, itemClick = "onItemClick")
	ListView listview;

	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView refresh_view;

	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;

	/**
	 * Taps on the progress overlay, like those on the back and hidden header buttons, go to
	 * btnClick.
	 */
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;

	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;

	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;

	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;

	@ViewInject(id=R.id.service_fl)
	FrameLayout service_fl;
	
	/**
	 * The paging counters are changed only by the refresh callbacks; no request in this class
	 * reads them.
	 */
	private int rows = 10;

	private int page = 1;

	private int pull_action = 0;// 加载更多或刷新

	private ServiceListItemAdapter adapter;

	/**
	 * This list holds either the entries appended from a network response or, after setData, the
	 * list the database query returned.
	 */
	private List<ServiceEntity> mList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_activity);

		title_bar.setText(R.string.service_title);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_service));
		operate_ib.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);

		initView();
	}

	private void initView() {
		refresh_view.setHeadRefresh(false);
		refresh_view.setFooterRefresh(false);
		// These casts only succeed if mActivity implements both listener interfaces.
		refresh_view.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
		refresh_view.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);

		mList = new ArrayList<ServiceEntity>();
		adapter = new ServiceListItemAdapter(mActivity, finalBitmap);
		
		// The fixed channel id is sent as the channelId query parameter of the list request.
		String channelId = "243";
		getData(channelId);
	}

	/**
	 * The back button closes the screen through the app's ActivityManager, and a tap on the
	 * loading overlay hides it early.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes on the entry's status string: "1" opens its link in a web view, "2" opens a nested
	 * list, and "3" opens the map screen when the title holds one of two fixed phrases; any other
	 * status does nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listview = (ListView) parent;
		ServiceEntity entity = (ServiceEntity) listview.getItemAtPosition(position);
		if (entity != null) {			
			if ("1".equals(entity.getServiceStatus())) {
				// An empty link means the entry has no page yet, so a dialog with one dismissing
				// button is shown instead of navigating.
				if (StringUtil.isEmpty(entity.getServiceLink())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("敬请期待");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					Intent intent = new Intent(mContext, LocalWebViewActivity.class);
					bundle.putString("activeUrl", entity.getServiceLink());
					bundle.putString("title", entity.getServiceTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if ("2".equals(entity.getServiceStatus())) {
				// ServiceTwoActivity reads these same "link" and "title" keys to build its request
				// and header.
				Intent intent = new Intent(mContext, ServiceTwoActivity.class);
				bundle.putString("link", entity.getServiceLink());
				bundle.putString("title", entity.getServiceTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if ("3".equals(entity.getServiceStatus())){
				if(entity.getServiceTitle().contains("车位查询")){
					Intent intent = new Intent(mContext, BaiDuMapActivity.class);
					bundle.putString("link", entity.getServiceLink());
					bundle.putString("title", entity.getServiceTitle());
					// The map screen gets type 0 with the entry's link for the first phrase, or
					// type 1 with no link for the second.
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(entity.getServiceTitle().contains("路况查询")){
					Intent intent = new Intent(mContext, BaiDuMapActivity.class);
					bundle.putString("title", entity.getServiceTitle());
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivity(intent);				
				}
			}
		}
	}
	
	/**
	 * Rebinds the list from the cached ServiceEntity rows; when the table is empty or the query
	 * returns null, the adapter is left unchanged.
	 */
	private void setData(){
		FinalDb db = FinalDb.create(mContext, true);
		// A null where clause selects every row of the table.
		mList = db.findAllByWhere(ServiceEntity.class, null);
		if(mList != null && mList.size() > 0){
			adapter.setList(mList);
			listview.setAdapter(adapter);
		}
	}

	private void getData(String channelId) {
		// With no network the cached rows are shown at once and no request is made.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
			setData();
		} else {
			AjaxParams params = new AjaxParams();
			params.put("channelId", channelId);

			finalHttp.get("http://portal.example/jiulongpo/jlplm/nav.jsonx", params, new AjaxCallBack<String>() {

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
					
					setData();
					
					if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
						MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if (StringUtil.isNotEmpty(t)) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Only status "0" counts as success; any other value, or a missing
							// one, goes to the cache fallback below.
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("channelList");
								if (array != null && array.length() > 0) {
									FinalDb db = FinalDb.create(mContext, true);
									// The table is cleared only when the response holds at least
									// one entry, so an empty or failed response keeps the old
									// cache.
									db.deleteAll(ServiceEntity.class);
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										ServiceEntity entity = new ServiceEntity();
										// getString throws if a key is missing, which ends the
										// loop in the catch below with only the rows saved so far
										// in the table.
										entity.setServiceId(object.getString("channelId"));
										entity.setServiceTitle(object.getString("title"));
										entity.setServiceImage(object.getString("images"));
										entity.setServiceLink(object.getString("link"));
										entity.setServiceStatus(object.getString("status"));
										db.save(entity);
										mList.add(entity);
									}
									adapter.setList(mList);
									listview.setAdapter(adapter);
								} else {
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								
								// On a non-zero status the cache is shown first, then the server's
								// msg text, or a generic error when msg is empty.
								setData();
								
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity, msgerror);
								} else {
									MessageUtil.alertMessage(mActivity, R.string.get_data_error);
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						// An empty response body is reported as having no more data.
						MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After 500 ms this advances the page, marks the action as load-more and ends the footer
		// animation; nothing is fetched.
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = 1;
				page++;
				refresh_view.onFooterRefreshComplete();
			}
		}, 500);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms this marks the action as refresh and ends the header animation without
		// reloading.
		refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_action = -1;
				refresh_view.onHeaderRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background bitmap is decoded again on each resume.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
				R.drawable.page_bg));
		service_fl.setBackgroundDrawable(bitmapDrawable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing it on stop releases the layout's reference to the bitmap while the screen is
		// not visible.
		service_fl.setBackgroundDrawable(null);
	}
	
}
