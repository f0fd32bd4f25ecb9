/*
 * Shows the news section as a tabbed pager whose columns come from a local ORMLite table, filtered
 * by a parent code taken from the second menu row. The first onCreateView builds the view and
 * loads the selected columns in sortid order. It fills the title list and the key list (name plus
 * templetCode) in step, keys a column-info map and a fragment cache by the same key, and creates
 * one page per column from its template code. The channel button opens ChannelActivity for a
 * result. That result writes the new selection and order back to the database, rebuilds the page
 * list while reusing cached fragments, and refreshes the indicator and adapter. Indicator page
 * changes show or hide the shoot bar for "FORUM_PLF" columns and record the position that the two
 * shoot buttons refresh.
 */
package com.elrotor.jiulongpo.activity.secondpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulongpo.activity.BaseFragement;
import com.elrotor.jiulongpo.activity.ChannelActivity;
import com.elrotor.jiulongpo.activity.NewsSearchActivity;
import com.elrotor.jiulongpo.activity.R;
import com.elrotor.jiulongpo.activity.firstpage.PersonalCenterActivity;
import com.elrotor.jiulongpo.activity.main.MainActicityBottomMenu;
import com.elrotor.jiulongpo.adapter.NewsFragmentPagerAdapter;
import com.elrotor.jiulongpo.config.Configs;
import com.elrotor.jiulongpo.dao.MenuDao;
import com.elrotor.jiulongpo.dataclass.GetColumnRequestDataClass;
import com.elrotor.jiulongpo.dataclass.GetColumnRequestDataClass.ColumnsInfo;
import com.elrotor.jiulongpo.dataclass.MenuClass;
import com.elrotor.jiulongpo.db.DatabaseHelper;
import com.elrotor.jiulongpo.fragement.HotlineFragment;
import com.elrotor.jiulongpo.fragement.NewListFragement;
import com.elrotor.jiulongpo.fragement.NewPoliticsPlfFragment;
import com.elrotor.jiulongpo.util.BaseTools;
import com.elrotor.jiulongpo.util.SPreferencesmyy;
import com.elrotor.jiulongpo.view.BounceScrollView;
import com.elrotor.jiulongpo.view.MyViewPagerScrollble;
import com.elrotor.jiulongpo.view.ViewPagerIndicator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻
 * 
 */
public class F2_secondf extends BaseFragement implements View.OnClickListener {
	/**
	 * Set the first time the view is built in onCreateView, so other classes can reach the live
	 * fragment through this static field.
	 */
	public static F2_secondf instance;

	/**
	 * Inflated once and kept for the life of the retained fragment; later onCreateView calls
	 * detach and return this same view instead of inflating again.
	 */
	private View mViewSecond = null;// 总View

	// title
	private ImageView tv_main_headSecond;
	private TextView tv_top_title;
	private ImageView tv_main_search;
	public MyViewPagerScrollble mViewPagerSecond;// 新闻VP
	private BounceScrollView mScrollViewSecond;// 指示器的根容器
	private ImageView newsSearchSecond;// 搜索图片
	private ViewPagerIndicator mIndicatorSecond;// 标题指示器
	private RelativeLayout mRotatImageViewSecond;// 频道管理图片重布局

	private NewsFragmentPagerAdapter mAdapetrSecond = null;// 适配器
	/**
	 * Rows with isSelected "1" under parentCodeSecond, in sortid order; jumpToColumn also passes
	 * this list to BaseTools.
	 */
	private ArrayList<GetColumnRequestDataClass.ColumnsInfo> mListColumns;
	private GetColumnRequestDataClass.ColumnsInfo mColumnsInfoDbSecond;// 数据库里面读出来的信息
	private GetColumnRequestDataClass.ColumnsInfo mColumnsInfoAddSecond;// 新添加的

	/**
	 * Keys have the same name-plus-templetCode form as mDatasFlagSecond entries, so index i of
	 * that list gives the key for this map and for fragmentsTempSecond.
	 */
	private Map<String, GetColumnRequestDataClass.ColumnsInfo> mListColumnsInfoSecond;// 存储子栏目信息

	/**
	 * Display order of the tabs; index i here, in mDatasFlagSecond and in fragmentsSecond all
	 * refer to the same page.
	 */
	private ArrayList<String> mDatasIsShowSecond;// 标题
	private ArrayList<String> mDatasFlagSecond;// 标题+templetCode(用于唯一性标识)
	/**
	 * Names the channel screen returns as unselected; onActivityResult uses them only to write
	 * isSelected 0.
	 */
	private ArrayList<String> mDatasNoSelectorSecond;// 被反选的数据
	/**
	 * Copy of the titles, refilled from mDatasIsShowSecond after each channel result.
	 */
	private ArrayList<String> mDatasTempSecond;// 标题
	/**
	 * Page list handed to the adapter; its order must follow mDatasIsShowSecond.
	 */
	private ArrayList<Fragment> fragmentsSecond = new ArrayList<Fragment>();// fragment集合
	/** 所有生成的Fragment均保留,创建后直接去取,没有的才去创建 */
	private Map<String, Fragment> fragmentsTempSecond = new HashMap<String, Fragment>();// fragment集合用于唯一标识Fragment

	private RelativeLayout rlshootSecond;
	private TextView tvmyshootSecond, tvshootSecond;
	private LinearLayout lltitleshootSecond;
	/**
	 * Index of the forum page last selected, used by the two shoot buttons to find the fragment to
	 * refresh; reset to 0 whenever a non-forum page is selected.
	 */
	private int currentLocationSecond = 0;// 用于处理当前位置页面
	/**
	 * True after the "my shoot" button is pressed; whenever a forum page shows, it restores the
	 * button selection and the "isMyShoot" preference.
	 */
	private boolean myshootsquareflagSecond = false;
	private boolean shootsquareflagSecond = true;
	/**
	 * parentId of the second MenuDao row; stays null when there are fewer than two rows, and every
	 * column query filters on it.
	 */
	private String parentCodeSecond;// 跟栏目ID

	/**
	 * Request code that onActivityResult matches for the channel screen.
	 */
	private static final int REQUEST_CHANNEL_SORT = 1000;
	/**
	 * Index of a column whose id is "313", found in loadColumnsFromDb; used as the pager target in
	 * setIndexPosition.
	 */
	private int zhuantiIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes is what lets the cached mViewSecond
		// and the lists below survive.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All setup runs only on the first call; later calls skip to returning the stored view.
		if (null == mViewSecond) {
			mViewSecond = inflater.inflate(R.layout.f2, container, false);
			// title
			instance = this;
			// The back arrow is hidden on this page.
			mViewSecond.findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
			tv_top_title = (TextView) mViewSecond.findViewById(R.id.tv_top_title);
			tv_top_title.setText("九龙发布");
			tv_main_headSecond = (ImageView) mViewSecond.findViewById(R.id.tv_main_head);
			tv_main_headSecond.setOnClickListener(this);
			mViewPagerSecond = (MyViewPagerScrollble) mViewSecond
					.findViewById(R.id.mViewPagerF2);// 新闻主体部分view集
			mScrollViewSecond = (BounceScrollView) mViewSecond.findViewById(R.id.id_scrollview);
			newsSearchSecond = (ImageView) mViewSecond.findViewById(R.id.tv_main_search); // 搜索
			newsSearchSecond.setVisibility(View.VISIBLE);
			rlshootSecond = (RelativeLayout) mViewSecond.findViewById(R.id.rlshoot);
			tvmyshootSecond = (TextView) mViewSecond.findViewById(R.id.tvmyshoot);
			tvshootSecond = (TextView) mViewSecond.findViewById(R.id.tvshoot);

			newsSearchSecond.setOnClickListener(this);
			tvmyshootSecond.setOnClickListener(this);
			tvshootSecond.setOnClickListener(this);
			// 频道管理
			mRotatImageViewSecond = (RelativeLayout) mViewSecond
					.findViewById(R.id.id_rotat_imageView);

			mRotatImageViewSecond.setOnClickListener(this);
			/***************** 新闻指示器 *********************************/
			mIndicatorSecond = (ViewPagerIndicator) mViewSecond
					.findViewById(R.id.id_indicator);

			lltitleshootSecond = (LinearLayout) mViewSecond.findViewById(R.id.lltitleshoot);

			mListColumnsInfoSecond = new HashMap<String, GetColumnRequestDataClass.ColumnsInfo>();
			mDatasIsShowSecond = new ArrayList<String>();
			mDatasFlagSecond = new ArrayList<String>();
			mDatasNoSelectorSecond = new ArrayList<String>();
			mDatasTempSecond = new ArrayList<String>();

			// The menu rows are read only to find the parent code for the column queries.
			List<MenuClass> listMenu=new MenuDao(getActivity()).queryForAll();
			
				// 根栏目取自第二个菜单项
				if(listMenu != null && listMenu.size()>1){
					parentCodeSecond=listMenu.get(1).parentId; 
				}
			// Must run after parentCodeSecond is set, because its query filters on that code, and
			// after the pager and indicator are found, because it binds them.
			loadColumnsFromDb();
		}
		// A kept view can still be attached to the container of an earlier call, and Android
		// refuses to add a view that already has a parent, so it is removed first.
		ViewGroup parent = (ViewGroup) mViewSecond.getParent();
		if (parent != null) {
			parent.removeView(mViewSecond);
		}
		return mViewSecond;
	}

	
	/**
	 * 跳转到对于栏目
	 * */
	public void jumpToColumn(String selectedColumnsId){
		// BaseTools finds the column for the id and moves the pager to it; the stored jump id is
		// then cleared so it is acted on only once.
		BaseTools.getInstance().jumpToColumn(selectedColumnsId, mListColumns, mViewPagerSecond);
		SPreferencesmyy.setData(mContext, Configs.ALLMEDIA_JUMP, "");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden ) {
		
		super.onHiddenChanged(hidden);
		// When hidden, any open progress dialog is closed; when shown again, a pending jump id is
		// honoured before setIndexPosition runs.
		if(hidden){
			dismissProgressDialog();
		}else{
			/** 判断存储是否有值 isEmpty,找到应该去的 position,调到那个页面,被存储正确的ID */
			String selectedColumnsId=(String) SPreferencesmyy.getData(mContext, Configs.ALLMEDIA_JUMP, "");
			if(!TextUtils.isEmpty(selectedColumnsId)){
				jumpToColumn(selectedColumnsId);
				SPreferencesmyy.setData(mContext, Configs.ALLMEDIA_JUMP, "");
			}
			//如果有值则跳转到制定的item
			setIndexPosition();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible closes any progress dialog left open.
		if(isVisibleToUser){
			dismissProgressDialog();
		}
	}
	
	
	/**
	 * 处理要跳转的页面
	 * */
	public void setIndexPosition() {
		// Acts only when MainActicityBottomMenu has raised isShowZhuanTi and the pager exists; the
		// flag is cleared first so the jump happens once per request.
		if(MainActicityBottomMenu.instance.isShowZhuanTi && mViewPagerSecond != null){
			MainActicityBottomMenu.instance.isShowZhuanTi = false;
			
			// Handler binds to the calling thread's looper, so the page change runs 5 ms later,
			// after the current work on that thread is done.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mViewPagerSecond.setCurrentItem(zhuantiIndex);
				}
			}, 5);
		}
	}

	/**
	 * Rebuilds the title list, the key list and the info map from the database, then binds titles
	 * and creates fresh pages.
	 */
	private void loadColumnsFromDb() {

		// "1" selects the rows marked as chosen.
		mListColumns = getCoumnsDataFromDb("1");
		mDatasIsShowSecond.clear();
		mDatasFlagSecond.clear();
		mDatasTempSecond.clear();
		mListColumnsInfoSecond.clear();
		if (mListColumns != null && mListColumns.size() > 0) {
			for (int i = 0; i < mListColumns.size(); i++) {
				// A new object is made for each row, so every map entry holds its own copy of the
				// fields.
				mColumnsInfoDbSecond = new GetColumnRequestDataClass.ColumnsInfo();
				mDatasIsShowSecond.add(mListColumns.get(i).name);
				if (!TextUtils.isEmpty(mListColumns.get(i).name)
						&& mListColumns.get(i).name.equals("视频")) {
					// The index of the column whose name equals the literal checked here is saved
					// under "videoIndex"; if no name matches, an earlier saved value stays.
					SPreferencesmyy.setData(getActivity(), "videoIndex", i);
				}
				// Key is name followed by templetCode; for example name "A" and code "B" give
				// "AB". Java string concatenation writes a null code as "null", giving "Anull".
				mDatasFlagSecond.add(mListColumns.get(i).name + mListColumns.get(i).templetCode);
				mDatasTempSecond.add(mListColumns.get(i).name);

				mColumnsInfoDbSecond.setCode(mListColumns.get(i).getCode());
				mColumnsInfoDbSecond.setColumnsType(mListColumns.get(i).getColumnsType());
				mColumnsInfoDbSecond.setColumnsUrl(mListColumns.get(i).getColumnsUrl());
				mColumnsInfoDbSecond.setId(mListColumns.get(i).getId());
				mColumnsInfoDbSecond.setImageUrl(mListColumns.get(i).getImageUrl());
				mColumnsInfoDbSecond.setTempletCode(mListColumns.get(i).getTempletCode());
				mColumnsInfoDbSecond.setName(mListColumns.get(i).getName());
				mColumnsInfoDbSecond.setParentCode(mListColumns.get(i).getParentCode());
				mColumnsInfoDbSecond.setSortNo(mListColumns.get(i).getSortNo());
				mColumnsInfoDbSecond.setIndex(mListColumns.get(i).getIndex());

				mListColumnsInfoSecond.put(mListColumns.get(i).name+ mListColumns.get(i).templetCode,
						mColumnsInfoDbSecond);
			}
		}
		
		// With no break, the last row whose id is "313" wins; if none matches, zhuantiIndex keeps
		// its previous value, 0 at start.
		if (mListColumns != null && mListColumns.size() > 0) {
			for (int i = 0; i < mListColumns.size(); i++) {
					if (!TextUtils.isEmpty(mListColumns.get(i).getId()) && 
							mListColumns.get(i).getId().equals("313")) {
							zhuantiIndex = i;
					}
			}
		}
		
		// Nothing is bound when no selected column exists. Otherwise two pages on each side are
		// kept alive, and titles are bound before the pages are created.
		if (mDatasIsShowSecond.size() > 0) {
			mViewPagerSecond.setOffscreenPageLimit(2);
			addHeadTitleMsg();
			// false builds new fragments and a new adapter rather than refreshing an existing one.
			initFragment(false);
		
		}
	}

	/** isViewChange用于标识是否是 ViewPager 变化 */
	private void initFragment(boolean isViewChange) {
		if (isViewChange) {// 改变HeadTitle导致 VP 变化,刷新原有adapter
			try {
				mAdapetrSecond.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 切换子栏目种类,应该更新 fragments
			fragmentsSecond.clear();
			fragmentsTempSecond.clear();
			if (mListColumnsInfoSecond != null && mListColumnsInfoSecond.size() > 0) {
				// Loops over the map's size but reads keys by list index, relying on the map and
				// mDatasFlagSecond being filled together in loadColumnsFromDb.
				for (int i = 0; i < mListColumnsInfoSecond.size(); i++) {
					// templetCode "HOT_PHONE_PLF" gives a HotlineFragment and "POLITICS_PLF" gives
					// a NewPoliticsPlfFragment. Any other code, including null or empty, gives a
					// NewListFragement built from the column info and the pager.
					if(mListColumnsInfoSecond.get(mDatasFlagSecond.get(i))!= null &&
							!TextUtils.isEmpty(mListColumnsInfoSecond.get(mDatasFlagSecond.get(i)).templetCode)&&
							mListColumnsInfoSecond.get(mDatasFlagSecond.get(i)).templetCode.equals("HOT_PHONE_PLF")){
						HotlineFragment hotlineFragment = new HotlineFragment();
						fragmentsSecond.add(hotlineFragment);
						fragmentsTempSecond.put(mDatasFlagSecond.get(i), hotlineFragment);
					}else if(mListColumnsInfoSecond.get(mDatasFlagSecond.get(i))!= null &&
							!TextUtils.isEmpty(mListColumnsInfoSecond.get(mDatasFlagSecond.get(i)).templetCode)&&
							mListColumnsInfoSecond.get(mDatasFlagSecond.get(i)).templetCode.equals("POLITICS_PLF")){
						NewPoliticsPlfFragment newPoliticsPlfFragment = new NewPoliticsPlfFragment();
						fragmentsSecond.add(newPoliticsPlfFragment);
						fragmentsTempSecond.put(mDatasFlagSecond.get(i), newPoliticsPlfFragment);
					}else{
						NewListFragement newfragment = new NewListFragement(getActivity(), mListColumnsInfoSecond.get(mDatasFlagSecond.get(i)), mViewPagerSecond);
						fragmentsSecond.add(newfragment);
						fragmentsTempSecond.put(mDatasFlagSecond.get(i), newfragment);
					}
				}
			}
			// The adapter uses the activity's support fragment manager and receives the
			// fragmentsSecond list.
			mAdapetrSecond = new NewsFragmentPagerAdapter(getActivity().getSupportFragmentManager(),fragmentsSecond );
			mViewPagerSecond.setAdapter(mAdapetrSecond);
		}
	}

	/**
	 * 动态添加指示器的标题
	 * */
	private void addHeadTitleMsg() {
		// Sets the indicator titles, binds it to the pager, and shows or hides the shoot bar based
		// on the first column.
		mIndicatorSecond.clearDisappearingChildren();
		mIndicatorSecond.setTabItemTitles(mDatasIsShowSecond);
		
		try {
			// The start tab is zhuantiIndex minus one when the flag is raised and the index is
			// above 0; for example zhuantiIndex 3 binds at 2. Otherwise it starts at 0. This reads
			// isShowZhuanTi before setIndexPosition below clears it.
			if(zhuantiIndex>0 && MainActicityBottomMenu.instance.isShowZhuanTi){
				mIndicatorSecond.setViewPager(mViewPagerSecond, mScrollViewSecond,zhuantiIndex-1);
			}else{
				mIndicatorSecond.setViewPager(mViewPagerSecond, mScrollViewSecond,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mRotatImageViewSecond.setOnClickListener(this);
		mIndicatorSecond.setItemClickEvent();
		// Indicator page changes reach mChangeListener, which drives the shoot bar.
		mIndicatorSecond.setOnPageChangeListener(mChangeListener);
		setIndexPosition();
		// The shoot bar is shown only when the first column's template code is "FORUM_PLF". The
		// button selection is then restored from myshootsquareflagSecond and written to
		// "isMyShoot"; otherwise the bar is hidden and its title row disabled.
		if (mListColumnsInfoSecond.size() > 0) {
			if(mListColumnsInfoSecond!=null && mListColumnsInfoSecond.size()>0 &&
					mDatasFlagSecond!=null && mDatasFlagSecond.size()>0 && !TextUtils.isEmpty(mListColumnsInfoSecond.get(mDatasFlagSecond.get(0)).getTempletCode()) 
					&& mListColumnsInfoSecond.get(mDatasFlagSecond.get(0)).getTempletCode().equals("FORUM_PLF")){
				rlshootSecond.setVisibility(View.VISIBLE);
				if (myshootsquareflagSecond) {
					tvshootSecond.setSelected(false);
					tvmyshootSecond.setSelected(true);
					SPreferencesmyy.setData(mContext, "isMyShoot", true);
				} else {
					tvshootSecond.setSelected(true);
					SPreferencesmyy.setData(mContext, "isMyShoot", false);
					tvmyshootSecond.setSelected(false);
				}
				lltitleshootSecond.setEnabled(true);
			}else{
				rlshootSecond.setVisibility(View.GONE);
				lltitleshootSecond.setEnabled(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave everything unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHANNEL_SORT:
				// The three lists are emptied, then the two that the channel screen returns are
				// replaced by its extras.
				mDatasIsShowSecond.clear();
				mDatasFlagSecond.clear();
				mDatasNoSelectorSecond.clear();
				try {
					mDatasIsShowSecond = data
							.getStringArrayListExtra("iteminformation");// 被选中的数据
					mDatasNoSelectorSecond = data
							.getStringArrayListExtra("iteminformationother");// 未被选中的数据
				} catch (Exception e) {
					e.printStackTrace();
				}

				Dao<ColumnsInfo, String> newColumnDao;
				// Each unselected name gets isSelected 0 on every row with that name.
				if (mDatasNoSelectorSecond.size() > 0) {// 修改其在数据库里面的状态
					try {
						newColumnDao = DatabaseHelper.getHelper(getActivity()).getDao(ColumnsInfo.class);
						UpdateBuilder<ColumnsInfo, String> updateBuilder = newColumnDao.updateBuilder();
						for (int i = 0; i < mDatasNoSelectorSecond.size(); i++) {
							updateBuilder.updateColumnValue("isSelected",0);
							updateBuilder.where().eq("name",mDatasNoSelectorSecond.get(i));
							updateBuilder.update();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Each selected name gets isSelected 1 and a sortid equal to its position; for
				// list [X, Y, Z], Y gets sortid 1.
				if (mDatasIsShowSecond.size() > 0) {// 更改数据库
					try {

						newColumnDao = DatabaseHelper.getHelper(getActivity()).getDao(ColumnsInfo.class);
						UpdateBuilder<ColumnsInfo, String> updateBuilder = newColumnDao.updateBuilder();
						for (int i = 0; i < mDatasIsShowSecond.size(); i++) {
							updateBuilder.updateColumnValue("isSelected", 1);
							updateBuilder.updateColumnValue("sortid", i);// 重新排序
							updateBuilder.where().eq("name",mDatasIsShowSecond.get(i));
							updateBuilder.update();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}

				// The selected rows of this parent are queried again in sortid order to rebuild
				// the keys. Because sortid was just written from the returned order, key i lines
				// up with title i.
				try {// 查询其在数据库里面的状态
					List<ColumnsInfo> mListColumnsTemp = DatabaseHelper
							.getHelper(getActivity()).getDao(ColumnsInfo.class)
							.queryBuilder().orderBy("sortid", true).where()
							.eq("parentCode", parentCodeSecond).and()
							.eq("isSelected", 1).query();
					if (mListColumnsTemp != null && mListColumnsTemp.size() > 0) {
						for (int i = 0; i < mListColumnsTemp.size(); i++) {
							mDatasFlagSecond.add(mListColumnsTemp.get(i).name+ mListColumnsTemp.get(i).templetCode);
						}
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				// Reset to -1 so that the loop below stores a fresh index only if a title still
				// matches.
				SPreferencesmyy.setData(getActivity(), "videoIndex", -1);

				// The page list is rebuilt in the new title order: a cached fragment is reused by
				// key, and a missing one is created.
				fragmentsSecond.clear();// 清空
				if (mDatasIsShowSecond != null && mDatasIsShowSecond.size() > 0) {
					for (int i = 0; i < mDatasIsShowSecond.size(); i++) {
						if (!TextUtils.isEmpty(mDatasIsShowSecond.get(i))
								&& mDatasIsShowSecond.get(i).equals("视频")) {
							SPreferencesmyy.setData(getActivity(), "videoIndex", i);
						}

						// On a cache miss, the first row with this name is read, copied into a new
						// info object, stored in the map, and given a page by the same template
						// rule as initFragment.
						if (fragmentsTempSecond.get(mDatasFlagSecond.get(i)) == null) {
							try {
								List<ColumnsInfo> mListColumns = DatabaseHelper
										.getHelper(getActivity())
										.getDao(ColumnsInfo.class)
										.queryBuilder()
										.where()
										.eq("name",
												mDatasIsShowSecond.get(i)).query();

								if (mListColumns != null
										&& mListColumns.size() > 0) {
									mColumnsInfoAddSecond = new GetColumnRequestDataClass.ColumnsInfo();

									// 重构mColumnsInfoAdd
									mColumnsInfoAddSecond.setCode(mListColumns.get(0).getCode());
									mColumnsInfoAddSecond.setColumnsType(mListColumns.get(0).getColumnsType());
									mColumnsInfoAddSecond.setColumnsUrl(mListColumns.get(0).getColumnsUrl());
									mColumnsInfoAddSecond.setId(mListColumns.get(0).getId());
									mColumnsInfoAddSecond.setImageUrl(mListColumns.get(0).getImageUrl());
									mColumnsInfoAddSecond.setTempletCode(mListColumns.get(0).getTempletCode());
									mColumnsInfoAddSecond.setName(mListColumns.get(0).getName());
									mColumnsInfoAddSecond.setParentCode(mListColumns.get(0).getParentCode());
									mColumnsInfoAddSecond.setSortNo(mListColumns.get(0).getSortNo());
									mColumnsInfoAddSecond.setIndex(mListColumns.get(0).getIndex());

									mListColumnsInfoSecond.put(mDatasFlagSecond.get(i),mColumnsInfoAddSecond);
									if(mListColumns.get(0) != null && !TextUtils.isEmpty(mListColumns.get(0).templetCode) &&
											mListColumns.get(0).templetCode.equals("HOT_PHONE_PLF")){
										HotlineFragment hotlineFragment = new HotlineFragment();
										fragmentsSecond.add(hotlineFragment);
										fragmentsTempSecond.put(mDatasFlagSecond.get(i), hotlineFragment);
									}else if(!TextUtils.isEmpty(mListColumns.get(0).templetCode) &&
											mListColumns.get(0).templetCode.equals("POLITICS_PLF")){
										NewPoliticsPlfFragment newPoliticsPlfFragment = new NewPoliticsPlfFragment();
										fragmentsSecond.add(newPoliticsPlfFragment);
										fragmentsTempSecond.put(mDatasFlagSecond.get(i), newPoliticsPlfFragment);
									}else{
										NewListFragement newfragment = new NewListFragement(getActivity(), mColumnsInfoAddSecond, mViewPagerSecond);
										fragmentsSecond.add(newfragment);
										fragmentsTempSecond.put(mDatasFlagSecond.get(i), newfragment);
									}
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else {
							// Reusing the cached instance keeps the state the page already had.
							fragmentsSecond.add(fragmentsTempSecond.get(mDatasFlagSecond.get(i)));
						}
					}
				}
				mDatasTempSecond.clear();
				mDatasTempSecond.addAll(mDatasIsShowSecond);
				// The titles are rebound and the adapter notified, then the indicator strip is
				// scrolled back to its start.
				setChangelView();
				mScrollViewSecond.scrollTo(0, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Titles must be rebound before the adapter is notified, so the indicator and the pages
	 * reflect the same list.
	 */
	private void setChangelView() {
		addHeadTitleMsg();
		initFragment(true);// 刷新
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_main_search:
			Intent intent1 = new Intent(getActivity(), NewsSearchActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_main_head:
			Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
			startActivity(intent);
			// The personal center slides in from the right.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case R.id.id_rotat_imageView:
			// The channel screen receives the current titles and the names of this parent's
			// unselected rows; its answer comes back under REQUEST_CHANNEL_SORT.
			ArrayList<ColumnsInfo> mCoumnsIsNoShowSecond = getCoumnsDataFromDb("0");
			ArrayList<String> mListNoshowSecond = new ArrayList<String>();
			if (mCoumnsIsNoShowSecond != null && mCoumnsIsNoShowSecond.size() > 0) {
				for (int i = 0; i < mCoumnsIsNoShowSecond.size(); i++) {
					mListNoshowSecond.add(mCoumnsIsNoShowSecond.get(i).name);
				}
			}
			Intent intent_channel = new Intent(getActivity(),ChannelActivity.class);
			intent_channel.putStringArrayListExtra("iteminformation", mDatasIsShowSecond);
			intent_channel.putStringArrayListExtra("iteminformationother",mListNoshowSecond);
			startActivityForResult(intent_channel, REQUEST_CHANNEL_SORT);
			break;
			
		// Selects the shared list and stores "isMyShoot" false. When currentLocationSecond is a
		// valid title index, the page there is treated as a NewListFragement and asked to refresh
		// with "1".
		case R.id.tvshoot:
			myshootsquareflagSecond = false;
			shootsquareflagSecond = true;
			tvshootSecond.setSelected(true);
			tvmyshootSecond.setSelected(false);
			SPreferencesmyy.setData(mContext, "isMyShoot", false);
			if (mDatasIsShowSecond.size() > currentLocationSecond) {
				myshootsquareflagSecond = false;
				shootsquareflagSecond = true;
				((NewListFragement) fragmentsTempSecond.get(mDatasFlagSecond.get(currentLocationSecond))).refreshShootList("1",null);
			}
			break;
		// Same as the other shoot button, but stores true and refreshes the current page with "2".
		case R.id.tvmyshoot:
			myshootsquareflagSecond = true;
			shootsquareflagSecond = false;
			SPreferencesmyy.setData(mContext, "isMyShoot", true);
			tvshootSecond.setSelected(false);
			tvmyshootSecond.setSelected(true);
			if (mDatasIsShowSecond.size() > currentLocationSecond) {
				myshootsquareflagSecond = true;
				shootsquareflagSecond = false;
				((NewListFragement) fragmentsTempSecond.get(mDatasFlagSecond.get(currentLocationSecond))).refreshShootList("2",null);
			}
			break;
		}
	}

	/***
	 * 提取数据库里面的子栏目信息信息
	 * 
	 * @param isSelected
	 *            1 默认,0 不选中的数据
	 */
	private ArrayList<ColumnsInfo> getCoumnsDataFromDb(String isSelected) {
		ArrayList<ColumnsInfo> mListColumns = null;
		try {
			mListColumns = (ArrayList<ColumnsInfo>) DatabaseHelper.getHelper(getActivity())
					.getDao(ColumnsInfo.class).queryBuilder()
					.orderBy("sortid", true).where()
					.eq("parentCode", parentCodeSecond).and()
					.eq("isSelected", isSelected).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mListColumns;
	}
	
	

 /**
  * Moves the pager to whichever position this listener is told was selected.
  */
 public ViewPager.OnPageChangeListener pageListener =new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mViewPagerSecond.setCurrentItem(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/**
	 * Registered on the indicator in addHeadTitleMsg; only page selection does any work.
	 */
	private ViewPagerIndicator.PageChangeListener mChangeListener = new ViewPagerIndicator.PageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// Closes any progress dialog and moves the pager. A "FORUM_PLF" page shows the shoot bar,
		// restores the button state and records its position; any other page hides the bar and
		// resets the position to 0.
		@Override
		public void onPageSelected(int position) {
			dismissProgressDialog();
			mViewPagerSecond.setCurrentItem(position);
			// Both sizes are checked against position before the lookups, so a position past
			// either list falls to the hide branch.
			if(mListColumnsInfoSecond!=null && mListColumnsInfoSecond.size()>position &&
					mDatasFlagSecond!=null && mDatasFlagSecond.size()>position && !TextUtils.isEmpty(mListColumnsInfoSecond.get(mDatasFlagSecond.get(position)).getTempletCode()) 
						&& mListColumnsInfoSecond.get(mDatasFlagSecond.get(position)).getTempletCode().equals("FORUM_PLF")){
				if (myshootsquareflagSecond) {
					tvshootSecond.setSelected(false);
					SPreferencesmyy.setData(mContext, "isMyShoot", true);
					tvmyshootSecond.setSelected(true);
				} else {
					tvshootSecond.setSelected(true);
					SPreferencesmyy.setData(mContext, "isMyShoot", false);
					tvmyshootSecond.setSelected(false);
				}
				rlshootSecond.setVisibility(View.VISIBLE);
				lltitleshootSecond.setEnabled(true);
				currentLocationSecond=position;
			}else{
				rlshootSecond.setVisibility(View.GONE);
				currentLocationSecond=0;
				lltitleshootSecond.setEnabled(false);
			}
		}
	};

}
