/*
 * Shows a paged list of shops for one column, with sort, region and category drop-down filters and
 * a search by shop name. On first view creation it reads the session id and token from the locally
 * stored user, requests the category and region lists, and starts location. The location result
 * arrives on the handler as message 292, which stores the coordinates in Configs and loads the
 * first page. A successful category response posts message 291, which gives the three option lists
 * to the drop-down menu. Every shop-list load goes through getShopInfo, whose callback either
 * replaces or appends to the list behind the adapter; paging sends the sort value and id of the
 * last shop shown as a cursor.
 */
package com.elrotor.jiulongpo.fragement;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elrotor.jiulongpo.activity.BaseFragement;
import com.elrotor.jiulongpo.activity.R;
import com.elrotor.jiulongpo.adapter.BusinessInfoAdapter;
import com.elrotor.jiulongpo.config.Configs;
import com.elrotor.jiulongpo.dao.UserDao;
import com.elrotor.jiulongpo.dataclass.GetColumnRequestDataClass.ColumnsInfo;
import com.elrotor.jiulongpo.dataclass.ShopInfoDataclass;
import com.elrotor.jiulongpo.dataclass.ShopInfoDataclass.ShopInfoDataInfo;
import com.elrotor.jiulongpo.dataclass.ShopRegionOrShopCategory.DataListInfo;
import com.elrotor.jiulongpo.dataclass.UserClass;
import com.elrotor.jiulongpo.util.AppUtil;
import com.elrotor.jiulongpo.util.BaiDuMapLocUtils;
import com.elrotor.jiulongpo.util.BaseTools;
import com.elrotor.jiulongpo.util.DownMenuUtils.DropDownMenu;
import com.elrotor.jiulongpo.util.DownMenuUtils.OnMenuEditTextDis;
import com.elrotor.jiulongpo.util.DownMenuUtils.OnMenuSelectedListener;
import com.elrotor.jiulongpo.util.DownMenuUtils.OnMenuSerchListener;
import com.elrotor.jiulongpo.view.XListView;
import com.elrotor.jiulongpo.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lint is suppressed because the only constructor takes a ColumnsInfo, and lint flags fragments
 * that have no public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class BusinessInfoFragment extends BaseFragement{	
	/**
	 * Backing list shared with the adapter; CallBackShopInfo clears or appends to it. It is null
	 * until init runs, which the visibility check relies on.
	 */
	private ArrayList<ShopInfoDataInfo> mShopInfoDataInfo;
	/**
	 * Parsed region options; row i of the region menu maps to entry i here, and entry 0 is the
	 * "全部" option with an empty key.
	 */
	private ArrayList<DataListInfo> mListInfosArrAre;
	/**
	 * Parsed category options, index-aligned with arrKind in the same way as the region lists.
	 */
	private ArrayList<DataListInfo> mListInfosArrKind;
	private View view;
    private EditText serchEditText;
    private DropDownMenu mMenu;
    private UserClass user;
    /**
     * Empty by default, so requests still send the field when the user lookup fails.
     */
    private String sessionId = "";
    private String token = "";
    private XListView mXListView;
    /**
     * Kept so that load-more pages stay filtered by the last search; a refresh or a filter change
     * resets it to "".
     */
    private String searchEditTextData;//屏幕输入的搜索内容
    private BusinessInfoAdapter mBusinessInfoAdapter;
    /**
     * True while the search box is shown; the menu's search icon toggles it.
     */
    private boolean isSerch = false;
    private ColumnsInfo mColumnsInfo;
    /**
     * Sort code sent to the server (d, c or r); it also decides which shop field is used as the
     * paging cursor.
     */
    private String order ="d";//排序
    /**
     * An empty value means no region filter, matching the key of the "全部" option.
     */
    private String regionCode = "";//区域编号
    private String shopCategoryId = "";//种类编号
	
	public BusinessInfoFragment(ColumnsInfo mColumnsInfo)
	{
		this.mColumnsInfo = mColumnsInfo;
	}
	/**
	 * arrSort holds menu labels and arrSortType the matching codes at the same index; arrAre and
	 * arrKind are filled by the region and category callbacks.
	 */
	List<String> arrSort = new ArrayList<String>();
	List<String> arrSortType = new ArrayList<String>();
	List<String> arrAre = new ArrayList<String>();
	List<String> arrKind = new ArrayList<String>();
	/**
	 * Titles of the three menu headers; an entry is replaced with the text of the row chosen in
	 * that column.
	 */
	final ArrayList<String> menuShowItem = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated and set up only once; later calls return the cached view without
		// sending new requests.
		if(view==null)
		{
			view = inflater.inflate(R.layout.busniess_info_fragment, container, false);			
			// Keeps the keyboard hidden when the page opens and pans the window instead of
			// resizing it when the keyboard appears.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			menuShowItem.add("排序");
			menuShowItem.add("区域");
			menuShowItem.add("种类");
			// Must run before the requests below, because they read sessionId and token.
			getSessionIdAndToken();
			//初始化店铺种类
			getShopCategory(mColumnsInfo.id);
			//初始化店铺区域
			getShopRegion(mColumnsInfo.id);
			//百度地图定位;
			BaiDuMapLocUtils.getInstance(getActivity(),handler).startLocation();
			// init creates the lists the region and category callbacks write into; those callbacks
			// are delivered after this method returns.
			init(view);
			widgetClick();			
		}
		// A view that still has a parent cannot be added to a new container, so the cached view is
		// detached before it is returned.
		ViewGroup mViewGroup = (ViewGroup)view.getParent();
		if(mViewGroup!=null)
		{
			mViewGroup.removeView(view);
		}
		return view;
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		dismissProgressDialog();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		dismissProgressDialog();
		// Loads only when the list exists and is empty; before onCreateView the list is null, so
		// no request is sent before setup.
		if(mShopInfoDataInfo!=null&&mShopInfoDataInfo.size()==0)
		{
			//初始化商家信息
			getShopInfo(false, mColumnsInfo.id, order, regionCode, shopCategoryId, "", "", "");
		}
	}

	private void init(View view) {
		mShopInfoDataInfo = new ArrayList<ShopInfoDataInfo>();
		mListInfosArrAre = new ArrayList<DataListInfo>();
		mListInfosArrKind = new ArrayList<DataListInfo>();
		// The adapter holds this same list instance, so every change to it is followed by
		// notifyDataSetChanged.
		mBusinessInfoAdapter = new BusinessInfoAdapter(getActivity(),mShopInfoDataInfo,mColumnsInfo.id);
		mXListView = (XListView)view.findViewById(R.id.lv_list);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		// The footer stays hidden until a load is in progress; stopLoadAndRefresh hides it again.
		mXListView.mFooterView.hide();
		mXListView.setAdapter(mBusinessInfoAdapter);
		mXListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull to refresh drops any earlier search, so the refreshed first page is
				// unfiltered by name.
				searchEditTextData = "";
				getShopInfo(false, mColumnsInfo.id, order, regionCode, shopCategoryId, "", "", "");				
			}
			
			@Override
			public void onLoadMore() {
				// The cursor comes from the last loaded shop; with no shops there is nothing to
				// page from, so only the indicators are stopped.
				if(mShopInfoDataInfo!=null&&mShopInfoDataInfo.size()>0)
				{
					// The cursor value matches the sort: d uses distance, c uses collectCount, r
					// uses replyCount, and any other or empty code uses distance. Example: order
					// "c" with a last shop whose collectCount is "15" and id is "88" sends
					// lastBusinessValue "15" and lastShopId "88".
					if(!TextUtils.isEmpty(order))
					{
						if(order.equals("d"))
						{
							getShopInfo(true, mColumnsInfo.id, order, regionCode, shopCategoryId, searchEditTextData, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).distance, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).id);
						}else if(order.equals("c"))
						{
							getShopInfo(true, mColumnsInfo.id, order, regionCode, shopCategoryId, searchEditTextData, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).collectCount, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).id);
						}else if(order.equals("r"))
						{
							getShopInfo(true, mColumnsInfo.id, order, regionCode, shopCategoryId, searchEditTextData, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).replyCount, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).id);
						}else
						{
							getShopInfo(true, mColumnsInfo.id, order, regionCode, shopCategoryId, searchEditTextData, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).distance, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).id);
						}
					}else
					{
						getShopInfo(true, mColumnsInfo.id, order, regionCode, shopCategoryId, searchEditTextData, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).distance, mShopInfoDataInfo.get(mShopInfoDataInfo.size()-1).id);
					}
				}
				else
				{
					stopLoadAndRefresh();
				}
			}
		});
		//搜索输入框
		serchEditText=(EditText) view.findViewById(R.id.edt_search);
		serchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//实施搜索；
				if(!TextUtils.isEmpty(serchEditText.getText().toString().trim()))
				{
					//调搜索接口
					getShopInfo(false, mColumnsInfo.id, order, regionCode, shopCategoryId, serchEditText.getText().toString().trim(), "", "");
					// Saved after the request is sent so that later load-more pages use the same
					// name filter.
					searchEditTextData = serchEditText.getText().toString().trim();
					AppUtil.KeyBoard(serchEditText, "close");
					serchEditText.setVisibility(View.GONE);
					// The box is hidden and emptied after a search, and isSerch is reset so the
					// next tap on the search icon opens it again.
					isSerch=false;
					serchEditText.setText("");
				}else
				{
					showToast("请输入搜索内容");
				}
				
				// Returning false leaves the editor action to its default handling as well.
				return false;
			}
		});
		mMenu = (DropDownMenu) view.findViewById(R.id.menu);
		//设置多少个菜单
		mMenu.setmMenuCount(3);
		//设置列表的展示数据行数，超过则有滑动方式
		mMenu.setmShowCount(6);
		//设置是否显示被选中菜单的对勾标记
		mMenu.setShowCheck(true);
		//设置顶部菜单标题字体大小
		mMenu.setmMenuTitleTextSize(16);
		//设置顶部菜单标题字体颜色
		mMenu.setmMenuTitleTextColor(Color.parseColor("#999999"));
		//设置下拉列表的字体大小
		mMenu.setmMenuListTextSize(16);
		//设置默认顶部菜单背景色
		mMenu.setmMenuBackColor(Color.parseColor("#ffffff"));
		//设置点击或者选择后顶部菜单的背景色
		mMenu.setmMenuPressedBackColor(0xffffffff);
		//设置点击或者选择后顶部菜单的标题文字颜色
		mMenu.setmMenuPressedTitleTextColor(0xff000000);
		//设置列表的选中标记图片
		mMenu.setmCheckIcon(R.drawable.ico_make);
		//设置向上箭头图片
		mMenu.setmUpArrow(R.drawable.arrow_up_low);
		//设置向下箭头图片
		mMenu.setmDownArrow(R.drawable.arrow_down_low);							
		//设置默认标题
		mMenu.setDefaultMenuTitle(menuShowItem);							
		//设置标题分割线
		mMenu.setShowDivider(true);
		//设置下拉列表的背景色
		mMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
		mMenu.setmMenuListSelectorRes(R.color.white);
		
		mMenu.setIsDebug(false);
		//排序选择项和排序类型项目初始化
		arrSort.add("离我最近");
		arrSort.add("人气最高");
		arrSort.add("评价最好");
		//设置排序传给网络接口的值
		arrSortType.add("d");
		arrSortType.add("c");
		arrSortType.add("r");
		
		
	}

	private void getSessionIdAndToken() {
		try {
			// The user record with id 1 is read. Any exception, including a missing record, leaves
			// sessionId and token as empty strings.
			user = new UserDao(getActivity()).queryForId(1);// 获取该用户
		if (TextUtils.isEmpty(user.getSessionId())) {
			sessionId = "";
		} else {
			sessionId = user.getSessionId();
		}
		if (TextUtils.isEmpty(user.getToken())) {
			token = "";
		} else {
			token = user.getToken();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止刷新、加载
	 * */
	private void stopLoadAndRefresh() 
	{
		// Both indicators are stopped because the callback cannot tell whether a refresh or a
		// load-more started the request.
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		mXListView.mFooterView.hide();
	}
	
	private void widgetClick() 
	{
		mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {

			@Override
			public void onSelected(View listview, int RowIndex, int ColumnIndex) {
				Log.i("MainActivity", "select " + ColumnIndex + " column and " + RowIndex + " row");
				// ColumnIndex picks the filter and RowIndex indexes the matching parallel lists.
				// For example, column 1 with row 0 gives the title "全部" and regionCode "", which
				// clears the region filter.
				if(ColumnIndex==0)
				{
					menuShowItem.set(0, arrSort.get(RowIndex));
					order = arrSortType.get(RowIndex);
				}else if(ColumnIndex==1)
				{
					menuShowItem.set(1, arrAre.get(RowIndex));
					regionCode = mListInfosArrAre.get(RowIndex).key;
				}else
				{
					menuShowItem.set(2, arrKind.get(RowIndex));
					shopCategoryId = mListInfosArrKind.get(RowIndex).key;
				}
				// The titles are pushed again so the header shows the chosen row.
				mMenu.setDefaultMenuTitle(menuShowItem);
				//将请求参数设置为默认值，刷新列表
				searchEditTextData = "";
				getShopInfo(false, mColumnsInfo.id, order, regionCode, shopCategoryId, "", "", "");
			}
		});
		//搜索和取消图标
		mMenu.setMenuSercherListener(new OnMenuSerchListener() {

			@Override
			public void search() {
				// Each tap on the icon toggles the box; closing it also hides the keyboard.
				if (!isSerch) 
				{
					serchEditText.setVisibility(View.VISIBLE);
					isSerch = true;
				} else 
				{
					AppUtil.KeyBoard(serchEditText, "close");
					serchEditText.setVisibility(View.GONE);
					isSerch = false;
				}
			}
		});
		//点击空白处，要隐藏自己
		mMenu.setOnMenuEditTextDisListener(new OnMenuEditTextDis() {

			@Override
			public void editTextDis() {
				// A tap outside hides the box without sending a search.
				serchEditText.setVisibility(View.GONE);
				isSerch=false;				
			}
		});

	}
	
	/**
	 * (iOS|Android)    接口名:商家列表页面-商家信息列表
	 * @param appColumnsId    应用下滚动栏目主键
	 * @param order           排序(d:离我最近  c:人气最高(收藏数)  r:评价最好(回复数)
	 * @param regionCode      区域编号
	 * @param shopCategoryId  商家种类主键
	 * @param shopName        按店铺名称搜索内容
	 * @param lastBusinessValue 业务值(取排序对应的值)
	 * @param lastShopId      商家主键
	 */
	private void getShopInfo(boolean isAdd,String appColumnsId,String order,String regionCode,String shopCategoryId,String shopName,String lastBusinessValue,String lastShopId) {
		// Parameters go in a form POST body; lng and lat come from Configs, which message 292
		// fills once location is known.
		RequestParams requestParamCom = new RequestParams("http://api.shop-service.example/shopInfo.html");
		requestParamCom.addBodyParameter("appId", Configs.appId);
		requestParamCom.addBodyParameter("sessionId", sessionId);
		requestParamCom.addBodyParameter("token", token);
		requestParamCom.addBodyParameter("lng",Configs.lng);
		requestParamCom.addBodyParameter("lat",Configs.lat);
		requestParamCom.addBodyParameter("appColumnsId",appColumnsId);
		requestParamCom.addBodyParameter("order",order);
		requestParamCom.addBodyParameter("regionCode",regionCode);
		requestParamCom.addBodyParameter("shopCategoryId",shopCategoryId);
		requestParamCom.addBodyParameter("shopName",shopName);
		requestParamCom.addBodyParameter("lastBusinessValue",lastBusinessValue);
		requestParamCom.addBodyParameter("lastShopId",lastShopId);
		// isAdd travels with the callback and decides whether the result replaces the list or is
		// appended to it.
		x.http().post(requestParamCom, new CallBackShopInfo(isAdd));
	}
	/**
	 * 商家列表请求返回数据回调
	 *
	 */
	private class CallBackShopInfo implements ProgressCallback<String> {
		/**
		 * True for load-more requests, which keep the shops already shown.
		 */
		private boolean isAdd;
		public CallBackShopInfo(boolean isAdd) {
			this.isAdd = isAdd;
		}
		@Override
		public void onCancelled(CancelledException cex) {				
			
		}
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Only a toast is shown here; onFinished still runs afterwards and stops the
			// indicators.
			showToast(Configs.NOTE_NONETWORK_MSG);				
		}

		@Override
		public void onFinished() {
			// Runs after success, error or cancel, so the indicators and the dialog are always
			// cleared.
			stopLoadAndRefresh();
			dismissProgressDialog();				
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {

		}

		@Override
		public void onStarted() {
			// The dialog appears only when the list is empty, so refreshes and paging of a filled
			// list show no dialog.
			if(mShopInfoDataInfo!=null&&mShopInfoDataInfo.size()==0)
			{
				showProgressDialog();				
			}						
		}

		@Override
		public void onSuccess(String result) {
			ShopInfoDataclass dc = new ShopInfoDataclass();
			dc.getDataClassFromStr(result);
			// The result is used only when data and dataList are both present. Otherwise the
			// server's msg is shown, or the network message if msg is empty.
			if (dc != null&&dc.data!=null&&dc.data.dataList!=null) 
			{
				if(!isAdd)
				{
					// A fresh load replaces the list; a load-more keeps the existing shops.
					mShopInfoDataInfo.clear();
				}					
				// An empty page shows the "no more data" toast; on a fresh load the list remains
				// cleared, so the view becomes empty.
				if (dc.data.dataList.size() == 0) 
				{
					BaseTools.getInstance().showToast(getActivity(), Configs.noMoreDataInterface);						
				} else 
				{
					mShopInfoDataInfo.addAll(dc.data.dataList);						
				}
				mBusinessInfoAdapter.notifyDataSetChanged();
				
			}
			else if(!TextUtils.isEmpty(dc.msg))
			{
				BaseTools.getInstance().showToast(getActivity(), dc.msg);
			}
			else 
			{
				BaseTools.getInstance().showToast(getActivity(), Configs.NOTE_NONETWORK_MSG);
			}
		}

		@Override
		public void onWaiting() {
		
		}
			
	}
	/**
	 * 获取店铺区域
	 * @param appColumnsId   应用下滚动栏目主键
	 */
	private void getShopRegion(String appColumnsId) {
		RequestParams requestParamCom = new RequestParams("http://api.shop-service.example/shopRegion.html");
		requestParamCom.addBodyParameter("appId", Configs.appId);
		requestParamCom.addBodyParameter("sessionId", sessionId);
		requestParamCom.addBodyParameter("token", token);
		requestParamCom.addBodyParameter("appColumnsId",appColumnsId);
		x.http().post(requestParamCom, new CallBackShopRegion());
	}
	/**
	 * 店铺区域请求返回数据回调
	 *
	 */
	private class CallBackShopRegion implements ProgressCallback<String> {
		
		@Override
		public void onCancelled(CancelledException cex) {				
			
		}
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			showToast(Configs.NOTE_NONETWORK_MSG);				
		}

		@Override
		public void onFinished() {
							
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {

		}

		@Override
		public void onStarted() {
								
		}

		@Override
		public void onSuccess(String result) {
			try {
				// getString throws when "code" is absent, which the catch below absorbs; only code
				// "0" counts as success.
				String errorCode = new JSONObject(result).getString("code");
				
				if(!TextUtils.isEmpty(errorCode)&&errorCode.equals("0"))
				{
					mListInfosArrAre.clear();
					// Entry 0 is always the "全部" option from getKeyAndValueData.
					mListInfosArrAre.addAll(getKeyAndValueData(result));				
					if(mListInfosArrAre!=null&&mListInfosArrAre.size()>0)					 
					{
						for(int i=0;i<mListInfosArrAre.size();i++)
						{
							// Labels are appended to arrAre without clearing it first.
							arrAre.add(mListInfosArrAre.get(i).value);
						}
					}						
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

		@Override
		public void onWaiting() {
		
		}
			
	}
	/**
	 * 获取种类
	 * @param appColumnsId   应用下滚动栏目主键
	 */
	private void getShopCategory(String appColumnsId) {
		RequestParams requestParamCom = new RequestParams("http://api.shop-service.example/shopCategory.html");
		requestParamCom.addBodyParameter("appId", Configs.appId);
		requestParamCom.addBodyParameter("sessionId", sessionId);
		requestParamCom.addBodyParameter("token", token);
		requestParamCom.addBodyParameter("appColumnsId",appColumnsId);
		x.http().post(requestParamCom, new CallBackShopCategory());
	}
	/**
	 * 店铺种类请求返回数据回调
	 *
	 */
	private class CallBackShopCategory implements ProgressCallback<String> {
		@Override
		public void onCancelled(CancelledException cex) {			
			
		}
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			showToast(Configs.NOTE_NONETWORK_MSG);				
		}

		@Override
		public void onFinished() {
									
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {

		}

		@Override
		public void onStarted() {

		}

		@Override
		public void onSuccess(String result) {
			try {
				String errorCode = new JSONObject(result).getString("code");
				if(!TextUtils.isEmpty(errorCode)&&errorCode.equals("0"))
				{
					mListInfosArrKind.clear();
					mListInfosArrKind.addAll(getKeyAndValueData(result));				
					if(mListInfosArrKind!=null&&mListInfosArrKind.size()>0)					 
					{
						for(int i=0;i<mListInfosArrKind.size();i++)
						{
							arrKind.add(mListInfosArrKind.get(i).value);
						}
						// Only the category response posts 291, so the menu receives arrAre as it
						// stands at that moment.
						handler.sendEmptyMessage(291);
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}

		@Override
		public void onWaiting() {

		}
			
	}

	/**
	 * 解析 "23"："北碚区"序列
	 * @param str 请求商家区域或种类返回的json串
	 */	
	private ArrayList<DataListInfo> getKeyAndValueData(String str) {
		ArrayList<DataListInfo> mDataListInfos = new ArrayList<DataListInfo>();
		// Entry 0 is always "全部" with an empty key, so choosing row 0 clears that filter.
		DataListInfo mDataListInfo = new DataListInfo();
		mDataListInfo.value = "全部";
		mDataListInfo.key = "";
		mDataListInfos.add(mDataListInfo);
		try
		{
			JSONObject mJsonObject = new JSONObject(str);
			JSONArray mJsonArray = mJsonObject.getJSONObject("data").getJSONArray("dataList");
			if(mJsonArray!=null&&mJsonArray.length()>0)
			{
				for(int i=0;i<mJsonArray.length();i++)
				{
					DataListInfo mDataListInfoItem = new DataListInfo();
					// Each element is read as a single-key object and only its first key is used;
					// for example {"5":"A"} yields key "5" and value "A".
					Iterator<String> iterator = mJsonArray.getJSONObject(i).keys(); 
					mDataListInfoItem.key = iterator.next();
					mDataListInfoItem.value = mJsonArray.getJSONObject(i).getString(mDataListInfoItem.key);
					mDataListInfos.add(mDataListInfoItem);
				}
			}
		}catch(JSONException e)
		{
			// On a parse error the list keeps "全部" and any entries parsed before the failure.
			e.printStackTrace();						
		}
		return mDataListInfos;
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * fragment. Message 291 fills the menu and message 292 carries a location result.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what==291)
			{
				List<List<String>> items = new ArrayList<List<String>>();
				// The order here must match ColumnIndex in onSelected: 0 sort, 1 region, 2
				// category.
				items.add(arrSort);
				items.add(arrAre);
				items.add(arrKind);
				
				mMenu.setmListMenuItem(items);
			}
			
			else if(msg.what==292)
			{
				// msg.obj is a JSONObject; the coordinates are read from the keys "latitude" and
				// "lontitude" exactly as written here.
				JSONObject mJsonObject = (JSONObject) msg.obj;
				try {
					// The coordinates are stored as strings in Configs, where getShopInfo reads
					// them. Once both getDouble calls succeed the strings are non-empty, so the
					// first page always loads.
					Configs.lat = mJsonObject.getDouble("latitude")+"";
					Configs.lng = mJsonObject.getDouble("lontitude")+"";
					//开始请求商家信息
					if(!TextUtils.isEmpty(Configs.lat)&&!TextUtils.isEmpty(Configs.lng))
					{
						//初始化商家信息
						getShopInfo(false, mColumnsInfo.id, order, regionCode, shopCategoryId, "", "", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}										
			}			
		};
	};
}
