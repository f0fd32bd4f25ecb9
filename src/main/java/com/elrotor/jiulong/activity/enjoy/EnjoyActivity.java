/*
 * Builds a screen with a banner carousel above a grid of channels, each of which opens a list
 * screen. On creation it sizes the banner area and starts two independent requests. One fetches
 * grid entries and saves them to a local database, which replaces the grid cache; when offline or
 * on error the cached rows are shown instead. The other fetches banner entries and passes them to
 * the carousel. The page background is decoded on each resume and detached on each stop.
 */
package com.elrotor.jiulong.activity.enjoy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.adapter.MyGridAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.EnjoyGridEntity;
import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.CustomScrollView;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.MgridView;
import com.elrotor.jiulong.view.viewflow.ViewFlow;
import com.elrotor.jiulong.view.viewflow.ViewFlowAdapter;
import com.elrotor.jiulong.view.viewflow.ViewFlowCircleIndicator;
import com.elrotor.jiulongpo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyActivity extends BaseActivity {

	/**
	 * The afinal annotation binds each field to its view by id, and where click is given it routes
	 * that view's taps to btnClick.
	 */
	@ViewInject(click="btnClick",id=R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click="btnClick",id=R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click="btnClick",id=R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click="btnClick",id=R.id.search_btn)
	ImageView search_btn;
	@ViewInject(id=R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id=R.id.viewflow)
	ViewFlow viewflow;//轮播图
	@ViewInject(id=R.id.no_image_show_img)
	ImageView no_image_show_img;
	@ViewInject(id=R.id.framelayout)
	FrameLayout framelayout;
	@ViewInject(id=R.id.enjoy_bg)
	LinearLayout enjoy_bg;
	@ViewInject(id=R.id.scrollview)
	CustomScrollView scrollview;

	/**
	 * Banner entries are appended by getTop's success callback and passed whole to setFlowImg; the
	 * list is created in setViewFlowLin, so that must run before getTop.
	 */
	private List<Serializable> topList;
	private ViewFlowAdapter flaowAdapter;
	private MgridView gridView;
	private MyGridAdapter myAdapter;
	/**
	 * Holds either the rows read from the cache by setData or the entities parsed in getData's
	 * success callback, which appends to the empty list created in setInitView.
	 */
	private List<EnjoyGridEntity> gridList=null;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enjoy_activity);
		setInitView();
	}

	private void setInitView() {
		title_bar.setText(R.string.enjoy_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_enjoy);
		gridView = (MgridView)findViewById(R.id.grid_view);
		operate_ib.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		//轮播图展示
		setViewFlowLin();
		// The adapter and list are created before the requests start because their callbacks use
		// both.
		myAdapter = new MyGridAdapter(finalBitmap, mActivity);
		gridList = new ArrayList<EnjoyGridEntity>();
		// 获取数据
		getData();
		// Both requests run at the same time, and nothing fixes which callback finishes first.
		getTop();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				gridView = (MgridView) arg0;
				// The item comes from the adapter, so it is one of the EnjoyGridEntity objects
				// passed to setList.
				EnjoyGridEntity entity = (EnjoyGridEntity)gridView.getItemAtPosition(arg2);
				Intent intent = new Intent(mContext, EnjoyListActivity.class);
				// bundle is a field inherited from BaseActivity rather than a new Bundle, so each
				// tap overwrites the same key before the intent copies the extras.
				bundle.putString("chanelId",entity.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public void btnClick(View v){
		// The back button closes this screen through ActivityManager; tapping the progress overlay
		// only hides it.
		if(v==back_ib){
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}else if(v==progress_bar_ll){
			progress_bar_ll.setVisibility(View.GONE);
		}
	}

	
	/*
	 * 轮播图大小
	 */
	private void setViewFlowLin() {
		ScreenUtil.getScreenWidth(mActivity);// 拿到屏幕宽
		int hight = ScreenUtil.getScreenHeight(mActivity);// 屏幕高
		//设置banner的高度为屏幕的1/3
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight/3-15);
		framelayout.setLayoutParams(lay);
		topList = new ArrayList<Serializable>();
	}

	/**
	 * 设置轮播图的图片
	 * @param list
	 */
	private void setFlowImg(List<Serializable> list){
		flaowAdapter = new ViewFlowAdapter(mActivity, finalBitmap, list,2);
		// 轮播图片适配器，将轮播图的图片传入
		viewflow.setAdapter(flaowAdapter);
		// 设置适配器的条数
		viewflow.setmSideBuffer(list.size());
		// 将指示器与viewFlow绑定
		ViewFlowCircleIndicator indic = (ViewFlowCircleIndicator) findViewById(R.id.viewflowindic);
		// With no entries the indicator is not attached and the placeholder image is shown
		// instead.
		if(list.size()>0){
			indic.setVisibility(View.VISIBLE);
			viewflow.setFlowIndicator(indic);
		}else{
			no_image_show_img.setVisibility(View.VISIBLE);
		}
		// 设置viewFlow的切换间隔
		viewflow.setTimeSpan(3000);
		viewflow.setSelection(0);// 设置viewflow默认的位置，从喝数组中第一个图片开始显示
		// 多于一张图时开始自动翻页
		if(list.size()>1){
			viewflow.startAutoFlowTimer();
		}else{
			viewflow.setOnlyOneView(true);
		}
	}

	private void setData(){
		FinalDb db = FinalDb.create(mContext,true);
		// With no condition this reads every cached row; if the cache is empty the adapter is
		// never set and the grid stays blank.
		gridList = db.findAllByWhere(EnjoyGridEntity.class, null);
		if(gridList!=null&&gridList.size()>0){
			myAdapter.setList(gridList);
			gridView.setAdapter(myAdapter);
		}
	}

	/**
	 * 获得列表数据
	 */
	private void getData(){
		// checkNetWork reports "NONE" when there is no connection, and the code compares against
		// that literal.
		String message = LocationUtil.checkNetWork(mActivity);
		// When offline, no request is made and the grid comes from the cache.
		if(message.equals("NONE")){
			MessageUtil.alertMessage(mActivity,R.string.network_unavailable);
			setData();
		}else {
			AjaxParams params = new AjaxParams();
			// The channel id is fixed for this screen, and the user id comes from the logged-in
			// user.
			params.put("channelId", "239");
			params.put("userId",BaseApplication.getLoginUserId());
			finalHttp.get("http://api.example/jiulongpo/jlplm/nav.jsonx", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.get_data_ing);
					// The overlay shown here is hidden again on every path through onFailure and
					// onSuccess.
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the cached grid is shown, and the network is checked again to
					// choose which message to display.
					setData();
					progress_bar_ll.setVisibility(View.GONE);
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
							// optString returns an empty string for a missing status, so a
							// response without one takes the error branch.
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("channelList");
								if (array != null && array.length() > 0) {
									FinalDb db = FinalDb.create(mContext,true);
									// The old cache is cleared only when the new list is
									// non-empty, so an empty channelList leaves it untouched.
									db.deleteAll(EnjoyGridEntity.class);
									JSONObject object;
									for (int i = 0; i < array.length(); i++) {
										object = array.getJSONObject(i);
										EnjoyGridEntity entity = new EnjoyGridEntity();
										// getString throws JSONException on a missing key, which
										// ends the loop. Entities saved before that point stay in
										// the freshly cleared cache, and the adapter is not
										// updated.
										entity.setId(object.getString("channelId"));
										entity.setImg(object.getString("images"));
										entity.setTitle(object.getString("title"));
										db.save(entity);
										gridList.add(entity);
									}
									myAdapter.setList(gridList);
									gridView.setAdapter(myAdapter);
								} else {
									MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
								}
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								// A non-zero status shows the cached grid along with the server's
								// msg, or a generic error if msg is empty.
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
						// An empty response body also falls back to the cache.
						setData();
						MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void getTop(){
		String message = LocationUtil.checkNetWork(mActivity);
		if(message.equals("NONE")){
			MessageUtil.alertMessage(mActivity,R.string.network_unavailable);
		}else {
			AjaxParams params = new AjaxParams();
			params.put("userId",BaseApplication.getLoginUserId());
			finalHttp.get("http://api.example/jiulongpo/jlpsj/navgd.jsonx", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The placeholder stays visible until banner entries have been parsed.
					no_image_show_img.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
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
							if ("0".equals(jsonObject.optString("status"))) {
								JSONArray array = jsonObject.getJSONArray("banner");
								if (array != null && array.length() > 0) {
									no_image_show_img.setVisibility(View.GONE);
									JSONObject object;
									for (int i = 0; i < array.length(); i++) {
										object = array.getJSONObject(i);
										EnjoyStoreEntity enjoyStoreEntity = new EnjoyStoreEntity();
										// contentId and typeImg are required, and a missing one
										// throws JSONException; a missing title becomes an empty
										// description through optString.
										enjoyStoreEntity.setEnjoyStoreId(object.getString("contentId"));
										enjoyStoreEntity.setEnjoyStoreImage(object.getString("typeImg"));
										enjoyStoreEntity.setEnjoyStoreDes(object.optString("title"));
										topList.add(enjoyStoreEntity);
									}
									// The carousel is built only once, after every entry has been
									// parsed, so an exception partway through leaves it empty.
									setFlowImg(topList);
								} else {
									no_image_show_img.setVisibility(View.VISIBLE);
								}
							} else {
								// A non-zero status keeps the placeholder and shows the server's
								// msg, or a generic error if msg is empty.
								no_image_show_img.setVisibility(View.VISIBLE);
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mActivity, msgerror);
								} else {
									MessageUtil.alertMessage(mActivity, R.string.get_data_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						no_image_show_img.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Pairs with onStop, so each resume decodes a new bitmap from page_bg and sets it as the
		// background.
		super.onResume();
		//单纯的换掉背景图片设置，因为一只占用这张图片的内存，因此需要将图片的内存空间及时回收
		@SuppressWarnings("deprecation")
		BitmapDrawable bitmapDrawable=new BitmapDrawable(ImageOperation.readBitMap(mContext,R.drawable.page_bg));
		enjoy_bg.setBackgroundDrawable(bitmapDrawable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaching the drawable means the view no longer holds the bitmap decoded in onResume.
		enjoy_bg.setBackgroundDrawable(null);
	}

}
