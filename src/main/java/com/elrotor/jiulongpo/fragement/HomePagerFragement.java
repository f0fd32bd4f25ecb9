/*
 * Builds the home tab: a list of at most two recommended articles, framed by a header with a
 * rotating banner and a footer holding the featured topic, the current activity and shortcut
 * buttons. onCreateView inflates the layout once, and initView wires the views and then fires five
 * independent POST requests through xUtils. Pull-to-refresh fires the same five requests again.
 * Each request has its own callback class, which writes into fields shared with the click handlers
 * (banner list, newListInfoAct, mSubjectContentVo, topic type lists), so a tap before a reply
 * arrives sees default or earlier data. The scanner and login screens report back through
 * onActivityResult.
 */
package com.elrotor.jiulongpo.fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.android.CaptureActivity;
import com.elrotor.jiulongpo.activity.ActActivity;
import com.elrotor.jiulongpo.activity.BaseActivity;
import com.elrotor.jiulongpo.activity.BaseFragement;
import com.elrotor.jiulongpo.activity.BigPicActivity;
import com.elrotor.jiulongpo.activity.ChainWebView;
import com.elrotor.jiulongpo.activity.NewDetailActivity;
import com.elrotor.jiulongpo.activity.NewDetailZhuanTiActivity_AndroidCreate;
import com.elrotor.jiulongpo.activity.NewsSearchActivity;
import com.elrotor.jiulongpo.activity.R;
import com.elrotor.jiulongpo.activity.ReadilyShootActivity;
import com.elrotor.jiulongpo.activity.firstpage.LoginActivity;
import com.elrotor.jiulongpo.activity.main.MainActicityBottomMenu;
import com.elrotor.jiulongpo.activity.webview.WebUrlActivity;
import com.elrotor.jiulongpo.adapter.NewsListAdapter;
import com.elrotor.jiulongpo.config.Configs;
import com.elrotor.jiulongpo.conversation.HomePageSubjectActivity;
import com.elrotor.jiulongpo.conversation.activity.SubjectDetailActivity;
import com.elrotor.jiulongpo.conversation.activity.SubjectIssueActivity;
import com.elrotor.jiulongpo.conversation.utils.JsonUtil;
import com.elrotor.jiulongpo.conversation.vo.SubjectContentVo;
import com.elrotor.jiulongpo.dao.SettingDao;
import com.elrotor.jiulongpo.dao.UserDao;
import com.elrotor.jiulongpo.dataclass.ActIndexDataClass;
import com.elrotor.jiulongpo.dataclass.DataClass;
import com.elrotor.jiulongpo.dataclass.NewListItemDataClass;
import com.elrotor.jiulongpo.dataclass.SettingClass;
import com.elrotor.jiulongpo.dataclass.TopicInfoIndexDataClass;
import com.elrotor.jiulongpo.dataclass.UserClass;
import com.elrotor.jiulongpo.util.BaseTools;
import com.elrotor.jiulongpo.util.RequestBuilder;
import com.elrotor.jiulongpo.util.ScreenUtils;
import com.elrotor.jiulongpo.view.ImageCycleView;
import com.elrotor.jiulongpo.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The home fragment implements the click handling for every tappable view it registers itself, so
 * onClick dispatches on the view id.
 */
@SuppressLint("NewApi")
public class HomePagerFragement extends BaseFragement implements View.OnClickListener {

	/**
	 * Root view, created once and kept across onCreateView calls so the loaded state survives the
	 * fragment's view being torn down and recreated.
	 */
	private View mHomePagerView;

	private XListView xlvHomePagerView;
	
	/**
	 * The header and footer are inflated separately and attached to the list, so the article rows
	 * scroll between them.
	 */
	private View mHomePagerViewHeader;
	private View mHomePagerViewFooter;
	private NewsListAdapter mNewsListAdapter;
	
	/**
	 * Credentials start empty and are refreshed from the stored user in initView and onResume;
	 * every request except the topic-type one sends them as body parameters.
	 */
	private String sessionId = "";
	private String token = "";
	/**
	 * Backing list of the adapter; callbacks mutate it in place and then notify the adapter, so it
	 * must not be reassigned.
	 */
	private ArrayList<NewListItemDataClass.NewListInfo> mListArticleListInfo;// 文章列表
	/**
	 * Banner items in the same order as infos and infostitle, so a banner position indexes all
	 * three lists.
	 */
	private ArrayList<NewListItemDataClass.NewListInfo> mListBannerListInfo;// 轮播图列表
	/**
	 * Image URLs and titles handed to the banner view; initView seeds one placeholder entry in
	 * each so the banner has content before the banner reply arrives.
	 */
	private ArrayList<String> infos = new ArrayList<String>();
	private ArrayList<String> infostitle = new ArrayList<String>();
	private TextView tvClickViewMore;
	private TextView tvTopTitle;
	private TextView tvTopContent;
	private TextView tvMoreTopic;
	private TextView tvMoreAct;
	private TextView tvMoreActNoData;
	private TextView tvClickSendTopic;
	private TextView tvActTime;
	private TextView tvActTitle;
	private ImageView ivSubjectBg;
	private ImageView ivActbg;
	private ImageView ivActIndex;
	private ImageView ivTopicConversation;
	private ImageView ivPolitics;
	private ImageView ivReadilyShoot;
	private ImageView ivJiulongHotNews;
	private View viewTopShadow;
	private RelativeLayout		jump_to_search;
	
	private ImageCycleView ad_homebanner_view;
	private FrameLayout		flTopicConversationDataView;
	private FrameLayout		flTopicConversationNoDataView;
	private FrameLayout		flTopicConversationParentView;
	private FrameLayout		flActivityParentView;
	private FrameLayout		flActDataView;
	private FrameLayout		flActNoDataView;
	/**
	 * Filled by the activity callback and sent to the detail screen when the activity image is
	 * tapped; before that reply it is an empty object.
	 */
	private NewListItemDataClass.NewListInfo			newListInfoAct;
	/**
	 * Null until a user row loads; the send-topic click treats a null user or an empty token as
	 * not logged in.
	 */
	private UserClass			user;
	private LinearLayout				id_scan_imageView;
	/**
	 * Request codes for the scanner and login screens, matched in onActivityResult.
	 */
	private static final int	REQUEST_CODE_SCAN = 0;

	/** 登录成功 */
	private static final int	REQUEST_LOGIN_SECUESS	= 1;

	/** 扫描成功，返回码 */
	private static final int	RESULT_OK				= -1;

	/** 解码结果 */
	private static final String	DECODED_CONTENT_KEY		= "codedContent";

	/** 解码图片 */
	private static final String	DECODED_BITMAP_KEY		= "codedBitmap";

	/**
	 * Featured topic passed to the topic detail screen; filled field by field by the topic
	 * callback, so a failed reply leaves earlier values in place.
	 */
	private SubjectContentVo					mSubjectContentVo	= new SubjectContentVo();	// Topic Detail
	/**
	 * Bridges the banner view to image loading and tap navigation.
	 */
	private ImageCycleView.ImageCycleViewListener		mAdCycleViewListener	= new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Images are loaded only when settings row 1 exists and its isNoPic is 0; with no row
			// or any other value the image view is left as it was, and any exception is swallowed.
			try {
				SettingClass mSetting = new SettingDao(mContext).queryForId(1);// 查询设置
				if (mSetting != null) {
					if (mSetting.isNoPic == 0) {// 0 时显示图片
						ImageLoader.getInstance().displayImage(imageURL, imageView);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onImageClick(final String info, int position, View imageView) {
			// Only the list size is checked here; the later branches also check position and null
			// items.
			if (mListBannerListInfo.size() > 0) {
				// contextType is tested first, so an item whose contextType is "1" always opens
				// the picture viewer whatever its detailViewType is.
				if(!TextUtils.isEmpty(mListBannerListInfo.get(position).contextType) && mListBannerListInfo.get(position).contextType.equals("1")){
					Intent intentpictureinformation = new Intent(mContext, BigPicActivity.class);
					intentpictureinformation.putExtra("informationId", mListBannerListInfo.get(position).informationId);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("newscontent", mListBannerListInfo.get(position));
					intentpictureinformation.putExtras(mBundle);
					mContext.startActivity(intentpictureinformation);
				}else{
					Intent intent = null;
					// contextType "3" wins over detailViewType "3": an item with both set opens
					// ChainWebView, an item with only detailViewType "3" opens the topic detail
					// screen, and any other item opens the plain news detail.
					if(mListBannerListInfo!=null && mListBannerListInfo.size()>position && mListBannerListInfo.get(position)!=null && (!TextUtils.isEmpty(mListBannerListInfo.get(position).contextType) && mListBannerListInfo.get(position).contextType.equals("3"))){
						intent = new Intent(mContext, ChainWebView.class);
					} else if(mListBannerListInfo!=null && mListBannerListInfo.size()>position && mListBannerListInfo.get(position)!=null && (!TextUtils.isEmpty(mListBannerListInfo.get(position).detailViewType) && mListBannerListInfo.get(position).detailViewType.equals("3"))){
						intent = new Intent(mContext, NewDetailZhuanTiActivity_AndroidCreate.class);
					} else{
						intent = new Intent(mContext, NewDetailActivity.class);
					}
					// Every target screen gets the same extras: the information id, the item id
					// under "columnsId", and the whole item as "newscontent".
					intent.putExtra("informationId", mListBannerListInfo.get(position).informationId);
					intent.putExtra("columnsId", mListBannerListInfo.get(position).id);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("newscontent", mListBannerListInfo.get(position));
					intent.putExtras(mBundle);
					mContext.startActivity(intent);
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs the inflation, view wiring and first data load only on the first call; later calls
		// return the cached view.
		if (mHomePagerView == null) {
			mHomePagerView = inflater.inflate(R.layout.fragement_homepager, container, false);
			jump_to_search=(RelativeLayout) mHomePagerView.findViewById(R.id.jump_to_search);
			jump_to_search.setOnClickListener(this);
			mHomePagerViewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragement_homepager_head, null);
			mHomePagerViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragement_homepager_footer, null);
			mListArticleListInfo = new ArrayList<NewListItemDataClass.NewListInfo>();// 推荐
			mNewsListAdapter = new NewsListAdapter(getActivity(), mListArticleListInfo, "", "", "");
			initView();
			UpDataAppMethod();
		}
		// A view can have only one parent, so a cached root still attached to an old container is
		// detached before it is returned for reattachment.
		ViewGroup mViewGroup = (ViewGroup) mHomePagerView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(mHomePagerView);
		}
		return mHomePagerView;
	}
	
	private void initView() {
		// 获取个人信息
		getSessionIdAndToken();
		// A fresh empty activity holder, so a tap on the activity image before the reply still has
		// an object to send.
		newListInfoAct = new NewListItemDataClass.NewListInfo();
		mListBannerListInfo = new ArrayList<NewListItemDataClass.NewListInfo>();// 轮播图
		ad_homebanner_view = (ImageCycleView) mHomePagerViewHeader.findViewById(R.id.ad_homebanner_view);
		LinearLayout.LayoutParams mHomebannerLayoutParams = (LinearLayout.LayoutParams) ad_homebanner_view.getLayoutParams();
		// The banner keeps a 16:9 ratio to the screen width; for example, a 1080 px width gives
		// 1080 * 9 / 16 = 607 px after integer division.
		mHomebannerLayoutParams.height = ScreenUtils.getScreenWidth(getActivity()) * 9 / 16;
		ad_homebanner_view.setLayoutParams(mHomebannerLayoutParams);
		ivJiulongHotNews = (ImageView)mHomePagerViewHeader.findViewById(R.id.ivJiulongHotNews);
		// These placeholders are cleared and replaced by the first non-empty banner reply.
		infos.add("");
		infostitle.add("");
		ad_homebanner_view.setImageResources(infos, infostitle, mAdCycleViewListener);
		
		// 扫一扫
		id_scan_imageView = (LinearLayout) mHomePagerView.findViewById(R.id.id_scan_imageView);
		id_scan_imageView.setOnClickListener(this);
		// Header and footer are added before setAdapter, the order in which a ListView accepts
		// them.
		xlvHomePagerView = (XListView) mHomePagerView.findViewById(R.id.xlvHomePagerView);
		xlvHomePagerView.addHeaderView(mHomePagerViewHeader);
		xlvHomePagerView.addFooterView(mHomePagerViewFooter);
		xlvHomePagerView.setAdapter(mNewsListAdapter);
		// 隐藏脚布局,暂未添加更多
		xlvHomePagerView.mFooterView.hide();
		
		
		ivSubjectBg = (ImageView) mHomePagerViewFooter.findViewById(R.id.ivSubjectBg);
		viewTopShadow = mHomePagerViewFooter.findViewById(R.id.viewTopShadow);// 置顶专题阴影显示区域
		tvTopTitle = (TextView) mHomePagerViewFooter.findViewById(R.id.tvTopTitle);
		tvTopContent = (TextView) mHomePagerViewFooter.findViewById(R.id.tvTopContent);
		tvClickViewMore = (TextView) mHomePagerViewFooter.findViewById(R.id.tvClickViewMore);// 查看热点话题
		tvMoreTopic = (TextView) mHomePagerViewFooter.findViewById(R.id.tvMoreTopic);// 查看全部热点话题
		tvActTime = (TextView) mHomePagerViewFooter.findViewById(R.id.tvActTime);
		tvMoreTopic.setOnClickListener(this);

		// Unlike its neighbours, this view is looked up from the root view rather than the footer.
		ivActbg = (ImageView) mHomePagerView.findViewById(R.id.ivActbg);// 活动进入详情
		ivActbg.setOnClickListener(this);
		tvClickSendTopic = (TextView) mHomePagerViewFooter.findViewById(R.id.tvClickSendTopic);// 点击发起话题按钮
		tvClickSendTopic.setOnClickListener(this);
		tvActTitle = (TextView) mHomePagerViewFooter.findViewById(R.id.tvActTitle);// 活动标题
		tvMoreAct = (TextView) mHomePagerViewFooter.findViewById(R.id.tvMoreAct);// 查看更多活动
		tvMoreAct.setOnClickListener(this);
		tvMoreActNoData = (TextView) mHomePagerViewFooter.findViewById(R.id.tvMoreActNoData);// 查看更多活动
		tvMoreActNoData.setOnClickListener(this);
		tvClickViewMore.setOnClickListener(this);
		ivPolitics = (ImageView) mHomePagerViewFooter.findViewById(R.id.ivPolitics);
		ivPolitics.setOnClickListener(this);
		ivTopicConversation = (ImageView) mHomePagerViewFooter.findViewById(R.id.ivTopicConversation);
		ivTopicConversation.setOnClickListener(this);
		ivReadilyShoot = (ImageView) mHomePagerViewFooter.findViewById(R.id.ivReadilyShoot);
		ivReadilyShoot.setOnClickListener(this);
		
		flActDataView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flActDataView);//活动数据视图
		flActNoDataView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flActNoDataView);//活动无数据视图
		flTopicConversationDataView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flTopicConversationDataView);//置顶话题数据
		flTopicConversationDataView.setOnClickListener(this);
		flTopicConversationNoDataView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flTopicConversationNoDataView);//置顶话题无数据
		flTopicConversationParentView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flTopicConversationParentView);//置顶话题父视图
		flActivityParentView = (FrameLayout)mHomePagerViewFooter.findViewById(R.id.flActivityParentView);//活动父视图
		// The topic and activity panels are both sized to two fifths of the screen width; for a
		// 1080 px width that is 2160 / 5 = 432 px.
		LinearLayout.LayoutParams layoutParamsTopic = (LinearLayout.LayoutParams)flTopicConversationParentView.getLayoutParams();
		LinearLayout.LayoutParams layoutParamsActivity = (LinearLayout.LayoutParams)flActivityParentView.getLayoutParams();
		layoutParamsTopic.height = ScreenUtils.getScreenWidth(mContext)*2/5;
		flTopicConversationParentView.setLayoutParams(layoutParamsTopic);
		layoutParamsActivity.height = ScreenUtils.getScreenWidth(mContext)*2/5;
		flActivityParentView.setLayoutParams(layoutParamsActivity);
		// The five requests run concurrently and finish in any order; each callback updates only
		// its own part of the page.
		getRecommended();
		getActIndex();
		getTopicInfoIndex();
		getIssueData();
		getHomePagerBanner();

		// Refresh repeats all five loads without reloading credentials, so it uses whatever
		// onResume last stored; load-more does nothing.
		xlvHomePagerView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getRecommended();
				getActIndex();
				getTopicInfoIndex();
				getIssueData();
				getHomePagerBanner();
			}
			@Override
			public void onLoadMore() {}
		});
		
	}

	
	/***
	 * 获取登录的sessionId,token
	 */
	private void getSessionIdAndToken() {
		// If no user row loads, the first call on user throws, the exception is printed, and
		// sessionId and token keep their previous values.
		try {
			user = new UserDao(getActivity()).queryForId(1);// 查询用户数据
			// The empty checks also turn a null session or token into an empty string, so request
			// parameters are never null from this path.
			if(TextUtils.isEmpty(user.getSessionId())){
				sessionId = "";
			}else{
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

	@Override
	public void onResume() {
		// Credentials are reloaded here so requests made after a login elsewhere send the new
		// session; the list is only redrawn, not refetched.
		super.onResume();
		// 获取个人信息
		getSessionIdAndToken();
		if (mNewsListAdapter!= null) {
			mNewsListAdapter.notifyDataSetChanged();
		}
	}



	@Override
	protected String requestDataAndGetErrorMsg(RequestBuilder.RequestObject reqObj, DataClass dc) {

		// Delegates unchanged to the base fragment.
		return super.requestDataAndGetErrorMsg(reqObj, dc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索界面
		case R.id.jump_to_search:
			Intent intent2 = new Intent(getActivity(), NewsSearchActivity.class);
			startActivity(intent2);
			break;
		
		case R.id.id_scan_imageView:
			// When permission still has to be asked for, the scanner does not open after it is
			// granted; the result handler only shows a toast, so the user has to tap again.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, CAMER_REQUEST_CODE);
			} else {
				Intent intentZxing = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intentZxing, REQUEST_CODE_SCAN);
			}
			break;
		case R.id.tvClickViewMore:
			// Switches the bottom menu to tab 2.
			MainActicityBottomMenu.instance.setChioceItem(2);
			break;
		case R.id.ivPolitics:
			// setChioceItem runs before isShowQuZhang is set, so anything the tab switch reads
			// still sees the old flag value.
			MainActicityBottomMenu.instance.setChioceItem(3);
			MainActicityBottomMenu.instance.isShowQuZhang = true;
			break;
			
		case R.id.ivTopicConversation:
			// Here the flag is set before the tab switch, the opposite order from the politics
			// case above.
			MainActicityBottomMenu.instance.isShowZhuanTi = true;
			MainActicityBottomMenu.instance.setChioceItem(2);
			break;
		case R.id.ivReadilyShoot:
			Intent mIntentReadilyShoot = new Intent(mContext,ReadilyShootActivity.class);
			startActivity(mIntentReadilyShoot);
			break;
		case R.id.ivActbg://活动进入详情
			// Sends whatever newListInfoAct holds at tap time, filled by the activity callback.
			Intent intentAct = new Intent(mContext, NewDetailActivity.class);
			intentAct.putExtra("fromactivity", "活动");
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("newscontent", newListInfoAct);
			intentAct.putExtras(mBundle);
			mContext.startActivity(intentAct);
			break;
		// Both activity buttons, with or without data, open the same activity list with the same
		// slide transition.
		case R.id.tvMoreAct:
			startActivity(new Intent(getActivity(), ActActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.tvMoreActNoData:
			startActivity(new Intent(getActivity(), ActActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		
			
			
			case R.id.flTopicConversationDataView: //置顶专题跳转到专题页面
				// toporlist is 1 here, and the topic object is whatever the topic callback last
				// filled in.
				Intent mSubjectIntent = new Intent(mContext, SubjectDetailActivity.class);
				Bundle mSubjectIBundle = new Bundle();
				mSubjectIBundle.putSerializable("subjectContentInfo", mSubjectContentVo);
				mSubjectIBundle.putInt("toporlist", 1);
				mSubjectIntent.putExtras(mSubjectIBundle);
				startActivity(mSubjectIntent);
				
				break;
			
			
		case R.id.tvMoreTopic:
			Intent mIntentMoreTopic = new Intent(mContext, HomePageSubjectActivity.class);
			startActivity(mIntentMoreTopic);
			break;
			
		case R.id.tvClickSendTopic:
			// The network check comes before the login check, so an offline tap shows a toast and
			// opens nothing.
			if(!BaseActivity.isNetworkAvailable(mContext)){
				showToast("网络不可用，请稍后重试");
				return;
			}
			// Login is forced when no user row was loaded or its token is empty. In the else branch
			// typedsIdList is never null, so SubjectIssueActivity opens even with an empty type
			// list, for example before getIssueData has returned.
			if(user==null || TextUtils.isEmpty(user.token)){
				Intent	mIntent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(mIntent, REQUEST_LOGIN_SECUESS);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				// Long type ids are turned into strings because the screen receives them as a
				// string list extra; ids and names are passed in the order the parser filled them.
				List<String> typedsIdList = new ArrayList<String>();
				for(int i=0;i< typeIdList.size();i++){
					typedsIdList.add(String.valueOf(typeIdList.get(i)));
				}
			
				if (typedsIdList!=null) {
					Intent inten = new Intent(mContext,SubjectIssueActivity.class);
					inten.putStringArrayListExtra("typeIds", (ArrayList<String>) typedsIdList);
					inten.putStringArrayListExtra("typeIdContent", (ArrayList<String>) dropKindList);
					startActivity(inten);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
				
			break;

		default:
			break;
		}

	}
	/**
	 * Topic type ids and their names, filled by the topic-type callback and read by the send-topic
	 * click and the post-login path.
	 */
	private List<Long>  typeIdList      = new ArrayList<Long>();
	private List<String>  dropKindList      = new ArrayList<String>();
	/**
	 * 获取话题类型
	 */
	private void getIssueData(){
		// Only appId is sent to this request, without session or token.
		RequestParams requestParams = new RequestParams("http://api.portal.example/topicInfoTypes.html");
		requestParams.addBodyParameter("appId", Configs.appId);
		
		x.http().post(requestParams, new CallBack());
	}
	/**
	 * Parses the topic-type reply into typeIdList and dropKindList; errors and cancellations are
	 * ignored, and only the finish event touches the list view.
	 */
	public class CallBack implements Callback.ProgressCallback<String>{
		

		@Override
		public void onWaiting() {
			
		}

		@Override
		public void onStarted() {
			
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			
		}

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A response without "data" leaves both type lists unchanged. dropKindList is
				// cleared before each parse, and typeIdList is handed to JsonUtil as it stands.
				if (jsonObject.has("data")) {
					dropKindList.clear();
					// The parser reads the "dataList" entry of the "data" object; any JSON or
					// parse exception is logged and leaves the lists as they were at that point.
					JsonUtil.getDictionaryListObject(typeIdList,dropKindList, jsonObject.getJSONObject("data"), "dataList");
				}
			} catch (Exception e) {
				Log.e("Homepage_CallBack_Error", e.toString());
			}
		}
		

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			
		}

		@Override
		public void onFinished() {
			// Any one of the four callbacks that call this can end the refresh animation,
			// whichever finishes first.
			stopLoadAndRefresh();
		}
		
	}
    /**
     * Shows the current activity, or the no-data panel when the reply has no activity.
     */
    private class CallBackActIndex implements Callback.CommonCallback<String> {
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// A network failure shows a toast but leaves the panels as they were.
			BaseTools.getInstance().showToast(getActivity(), Configs.INTENT_ERROR);
		}
		@Override
		public void onCancelled(Callback.CancelledException cex) {}
		@Override
		public void onFinished() {
			stopLoadAndRefresh();
		}
		@Override
		public void onSuccess(String result) {
			try {
				ActIndexDataClass dc = new ActIndexDataClass();
				dc.getDataClassFromStr(result);
				// Data view is shown only when code is "0" and data is present; any other reply,
				// such as a non-zero code, switches to the no-data panel.
				if (dc != null && !TextUtils.isEmpty(dc.code) && dc.code.equals("0") && dc.data!=null) {
					flActNoDataView.setVisibility(View.GONE);
					flActDataView.setVisibility(View.VISIBLE);
					 // The more-activities button stays visible in both branches; only its text
					 // color and background change between them.
					 tvMoreActNoData.setVisibility(View.VISIBLE);
					if (dc.data != null) {
						tvActTitle.setText(dc.data.title);
						tvActTime.setText(dc.data.startTime + "-" + dc.data.endTime);
						ImageLoader.getInstance().displayImage(dc.data.recommendImageUrl, ivActbg);
						// id and informationId both take the activity id; sourceType and
						// detailViewType are turned into strings by concatenating them with an
						// empty string.
						newListInfoAct.id = dc.data.id;
						newListInfoAct.informationId = dc.data.id;
						newListInfoAct.images = dc.data.imageUrl;
						newListInfoAct.url = dc.data.url;
						newListInfoAct.sourceType = dc.data.sourceType +"";
						newListInfoAct.shareUrl = dc.data.shareUrl;
						newListInfoAct.synopsis = dc.data.synopsis;
						newListInfoAct.title = dc.data.title;
						newListInfoAct.detailViewType = dc.data.detailViewType + "";
					}
					tvMoreActNoData.setTextColor(Color.parseColor("#ffffff"));
					tvMoreActNoData.setBackgroundResource(R.drawable.btn_home_sendtopic_selector);
				} else {
					flActDataView.setVisibility(View.GONE);
					tvMoreActNoData.setVisibility(View.VISIBLE);
					flActNoDataView.setVisibility(View.VISIBLE);
					tvMoreActNoData.setTextColor(Color.parseColor("#843900"));
					tvMoreActNoData.setBackgroundResource(R.drawable.btn_home_sendtopicdeep_selector);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				BaseTools.getInstance().showToast(getActivity(), "数据解析错误");
			}
		}
    }
	
    
    /**
             * 活动
     */
    private void getActIndex(){
    	// Sends appId plus the current credentials; the reply goes to CallBackActIndex.
    	RequestParams mRequestParam = new RequestParams("https://api.portal.example/actIndex.html");
		mRequestParam.addBodyParameter("appId", Configs.appId);
		mRequestParam.addBodyParameter("sessionId", sessionId);
		mRequestParam.addBodyParameter("token", token);
		x.http().post(mRequestParam, new CallBackActIndex());
    }
    
    
    
	/**
	 * 活动专题
	 */
	private void getTopicInfoIndex(){
		// Same parameters as the activity request; the reply fills the featured topic panel.
		RequestParams mRequestParam = new RequestParams("https://api.portal.example/topicInfoIndex.html");
		mRequestParam.addBodyParameter("appId", Configs.appId);
		mRequestParam.addBodyParameter("sessionId", sessionId);
		mRequestParam.addBodyParameter("token", token);
		x.http().post(mRequestParam, new CallBackTopicInfoIndex());
	}
	
	
	/**
	 * 活查询专题
	 * 
	 */
	private class CallBackTopicInfoIndex implements Callback.ProgressCallback<String>{
		
		@Override
		public void onCancelled(Callback.CancelledException cex) {
			
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			
		}

		@Override
		public void onFinished() {
			stopLoadAndRefresh();
			
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			
		}

		@Override
		public void onStarted() {
			
		}

		@Override
		public void onSuccess(String result) {
			// Unlike the activity callback, parsing here is not wrapped in a try, so an exception
			// thrown while parsing is not caught in this method.
			TopicInfoIndexDataClass dc = new TopicInfoIndexDataClass();
			dc.getDataClassFromStr(result);
			if (dc != null && dc.data != null && !TextUtils.isEmpty(dc.code) && dc.code.equals("0")) {
				flTopicConversationDataView.setVisibility(View.VISIBLE);
				flTopicConversationNoDataView.setVisibility(View.GONE);
				
				try {
					// A non-numeric id is skipped silently, keeping the previous id while the
					// other fields are overwritten.
					mSubjectContentVo.setId(Integer.parseInt(dc.data.id));
				} catch (Exception e) {
				}
				mSubjectContentVo.setTitle(dc.data.title);
				mSubjectContentVo.setListImageUrl(dc.data.listImageUrl);
				mSubjectContentVo.setRecommendImageUrl(dc.data.recommendImageUrl);
				mSubjectContentVo.setUrl(dc.data.url);
				mSubjectContentVo.setShareUrl(dc.data.shareUrl);
				mSubjectContentVo.setDetailViewType(dc.data.detailViewType);
				mSubjectContentVo.setSourceType(dc.data.sourceType);
				mSubjectContentVo.setSynopsis(dc.data.synopsis);
				
				
					// The panel title shows the topic's name, while the object passed to the
					// detail screen gets its title field.
					tvTopTitle.setText(dc.data.name);
					// The shadow and background image are sized like their parent panel, two
					// fifths of the screen width.
					FrameLayout.LayoutParams layoutParamsViewShadow = (FrameLayout.LayoutParams) viewTopShadow.getLayoutParams();
					layoutParamsViewShadow.height = ScreenUtils.getScreenWidth(mContext) * 2 / 5;
					viewTopShadow.setLayoutParams(layoutParamsViewShadow);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivSubjectBg.getLayoutParams();
					layoutParams.height = ScreenUtils.getScreenWidth(mContext) * 2 / 5;
					ivSubjectBg.setLayoutParams(layoutParams);
					ImageLoader.getInstance().displayImage(dc.data.recommendImageUrl, ivSubjectBg, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {// 加载开始回调
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {// 加载失败回调
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {// 加载完成回调
							// Sets the loaded bitmap on the view directly once loading completes.
							ivSubjectBg.setImageBitmap(loadedImage);
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {// 加载取消回调
						}
					});
			} else {
				// Any reply without code "0" and data hides the topic and shows the no-data panel;
				// the last mSubjectContentVo is kept.
				flTopicConversationDataView.setVisibility(View.GONE);
				flTopicConversationNoDataView.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onWaiting() {
			
		}
		
	}
	
	
	
	
	/**
             * 热点文章
     */
    private void getRecommended() {
        // Sends appId plus credentials; the reply fills the article list in the header area.
        RequestParams mRequestParams = new RequestParams("https://api.portal.example/getRecommended.html");
		mRequestParams.addBodyParameter("appId", Configs.appId);
		mRequestParams.addBodyParameter("sessionId", sessionId);
		mRequestParams.addBodyParameter("token", token);
		x.http().post(mRequestParams, new CallBackRecommended());
    }
	
	 private class CallBackRecommended implements Callback.ProgressCallback<String> {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {}
			@Override
			public void onFinished() {
				stopLoadAndRefresh();
			}

			@Override
			public void onSuccess(String result) {
				// The hot-news icon is shown first and hidden again only if the reply has no list.
				ivJiulongHotNews.setVisibility(View.VISIBLE);
				NewListItemDataClass dc = new NewListItemDataClass();
				dc.getDataClassFromStr(result);
				if (dc != null && dc.data != null && dc.data.dataList != null) {
					mListArticleListInfo.clear();
					// Keeps at most two articles: with five items only the first two are kept, and
					// with two or fewer the whole list is copied, so an empty list clears the rows
					// while the icon stays visible.
					if(dc.data.dataList.size()>2){
						mListArticleListInfo.add(dc.data.dataList.get(0));
						mListArticleListInfo.add(dc.data.dataList.get(1));
					} else {
						mListArticleListInfo.addAll(dc.data.dataList);
					}
					mNewsListAdapter.notifyDataSetChanged();
				}else{
					ivJiulongHotNews.setVisibility(View.GONE);
				}
			}

			@Override
			public void onWaiting() {
				
			}

			@Override
			public void onStarted() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}

	     } 
  
        /**
                   * 轮播图请求
         */
        private void getHomePagerBanner() {
    		// Requests carousel items for a fixed column; the paging fields are sent empty.
    		RequestParams requestParams = new RequestParams("https://api.portal.example/news.html");
    		requestParams.addBodyParameter("appId", Configs.appId);
    		requestParams.addBodyParameter("sessionId", sessionId);
    		requestParams.addBodyParameter("token", token);
    		requestParams.addBodyParameter("isCarousel", "true");
    		requestParams.addBodyParameter("columnId", "118");
    		requestParams.addBodyParameter("lastId", "");
    		requestParams.addBodyParameter("lastSortNo", "");
    		requestParams.addBodyParameter("lastOnlineTime", "");
    		x.http().post(requestParams, new CallBackHomePagerBanner());
        }
	 // 轮播图
    private class CallBackHomePagerBanner implements Callback.ProgressCallback<String> {

			@Override
			public void onWaiting() {
				
			}

			@Override
			public void onStarted() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}

			@Override
			public void onSuccess(String result) {
				NewListItemDataClass dc = new NewListItemDataClass();
                dc.getDataClassFromStr(result);
                // Banner lists are replaced only when the reply has at least one carousel;
                // otherwise the current banner, or the placeholder, stays.
                if (dc != null && dc.data != null && dc.data.carousels != null && dc.data.carousels.size() > 0) {
                        mListBannerListInfo.clear();
                        infos.clear();
                        infostitle.clear();
                        mListBannerListInfo.addAll(dc.data.carousels);
                        for (int i = 0; i < dc.data.carousels.size(); i++) {
                    try {
						// 多张图片时只取第一张
						if(-1 != dc.data.carousels.get(i).images.indexOf(",")){
						    infos.add(dc.data.carousels.get(i).images.split(",")[0]);
						}else{
							infos.add(dc.data.carousels.get(i).images);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                            infostitle.add(dc.data.carousels.get(i).title);
                        }
                        // The view gets the new lists together with the same listener, so clicks
                        // index mListBannerListInfo by the same positions.
                        ad_homebanner_view.setImageResources(infos, infostitle, mAdCycleViewListener);
                }
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				
			}
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is handled only when both the request code and RESULT_OK match; a cancelled
		// scan or login does nothing.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra(DECODED_CONTENT_KEY);
				Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
				// Content starting with an http or https scheme opens in the web screen after
				// trimming; anything else is shown in a dialog.
				if (content.startsWith("http://") || content.startsWith("https://")) {
					Intent intent = new Intent(getActivity(), WebUrlActivity.class);
					intent.putExtra("intentUrl", content.trim());
					intent.putExtra("title", "扫一扫");
					startActivity(intent);
				} else
					BaseTools.getInstance().alertDialog(getActivity(), "扫描结果", content);
			}
		} else if (requestCode == REQUEST_LOGIN_SECUESS && resultCode == RESULT_OK) {// 发起话题点击登录成功，跳转到发起话题页面
			// After a successful login the type lists are rebuilt as for the send-topic click, but
			// here the screen opens only if at least one type id has loaded.
			List<String> typedsIdList = new ArrayList<String>();
			for (int i = 0; i < typeIdList.size(); i++) {
				typedsIdList.add(String.valueOf(typeIdList.get(i)));
			}
			if (typedsIdList != null && typedsIdList.size() > 0) {
				Intent inten = new Intent(mContext, SubjectIssueActivity.class);
				inten.putStringArrayListExtra("typeIds",(ArrayList<String>)typedsIdList);
				inten.putStringArrayListExtra("typeIdContent",(ArrayList<String>) dropKindList);
				startActivity(inten);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}

		}
	}
    
    /**
     * Ends both the refresh and load-more states and hides the footer again, since load-more is
     * not used.
     */
    private void stopLoadAndRefresh() {
		xlvHomePagerView.stopRefresh();
		xlvHomePagerView.stopLoadMore();
		xlvHomePagerView.mFooterView.hide();
	}
    
    /**
     * Matches the request made from the scan click; the result arrives in
     * onRequestPermissionsResult.
     */
    private static final int  CAMER_REQUEST_CODE = 101;
    /** 6.0动态请求权限回调 ***/
 	@Override
 	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
 		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
 		// Other request codes fall through untouched after the superclass call.
 		switch (requestCode) {
 		case CAMER_REQUEST_CODE:
 			// 判断是否已经授予权限
 			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
 				showToast("授权成功");
 			} else {
 				showToast("授权失败");
 			}
 			break;
 		}
 	}
}
