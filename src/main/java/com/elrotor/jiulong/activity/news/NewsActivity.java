/*
 * Shows a paged news list for one channel at a time, with pull-down refresh, pull-up loading, a
 * picture carousel above the list and a popup for switching channels. Every list load goes through
 * getData, which sends one HTTP GET and, in its callback, fills the carousel, opens a web page, or
 * replaces or merges list items according to pull_action. The fields channelId, page and
 * pull_action are shared state: the popup items and the two refresh handlers set them before
 * calling getData, and the success callback reads pull_action and advances page. initView must run
 * before any reply arrives, because the callback uses the lists and adapter it creates.
 */
package com.elrotor.jiulong.activity.news;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.elrotor.jiulong.activity.LocalWebViewActivity;
import com.elrotor.jiulong.adapter.NewsListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.NewsEntity;
import com.elrotor.jiulong.util.AppUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.PullToRefreshView;
import com.elrotor.jiulong.view.viewflow.ViewFlow;
import com.elrotor.jiulong.view.viewflow.ViewFlowAdapter;
import com.elrotor.jiulong.view.viewflow.ViewFlowCircleIndicator;
import com.elrotor.jiulongpo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻
 */
public class NewsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * The click attribute names btnClick, so the injection finds that method by name; renaming it
     * detaches the back and menu buttons.
     */
    @ViewInject(click = "btnClick", id = R.id.back_ib)
    ImageView back_ib;
    @ViewInject(click = "btnClick", id = R.id.operate_ib)
    ImageView operate_ib;
    @ViewInject(id = R.id.navigation_title_tv)
    TextView title_bar;
    @ViewInject(id = R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    /**
     * refresh_view and refreshView are both injected from R.id.refresh_view, so they name the same
     * view; listeners are set through one and refresh completions are sent through the other.
     */
    @ViewInject(id = R.id.refresh_view)
    PullToRefreshView refresh_view;
    @ViewInject(id = R.id.refresh_view)
    PullToRefreshView refreshView;

    /**
     * Loading panel shown from a request's onStart; tapping it only hides it and does not stop the
     * request.
     */
    @ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
    LinearLayout progress_bar_ll;
    @ViewInject(id = R.id.progressbar_tv)
    TextView progressbar_tv;

    /**
     * itemClick names onItemClick, which must keep that name and signature to receive taps.
     */
    @ViewInject(id = R.id.news_listview, itemClick = "onItemClick")
    ListView listview;
    private NewsListItemAdapter myAdapter;

    /**
     * Holds the NewsEntity objects built from scrollList, typed Serializable because it is passed
     * as is to ViewFlowAdapter.
     */
    private List<Serializable> topList;
    private ViewFlowAdapter flowAdapter;
    ViewFlow viewflow;
    FrameLayout framelayout;
    ImageView no_image_show_img;
    private ViewFlowCircleIndicator indic;
    @ViewInject(id = R.id.news_fl)
    FrameLayout news_fl;
    /**
     * Page size sent as pageSize. page counts from 1 and only grows when a footer load brings
     * items.
     */
    private int rows = 10;
    private int page = 1;
    /**
     * Kind of the next load: 0 replaces the list (first load or channel switch), -1 merges a
     * pull-down refresh, 1 appends a footer load. The refresh handlers and popup items set it
     * right before calling getData.
     */
    private int pull_action = 0;
    private PopupWindow popupWindow = null;
    private List<NewsEntity> mList = null;
    private TextView jinri, zhangshang, look, shujia, weibo;
    /**
     * downUrl and pkg are used only by the second popup item, which starts that package instead of
     * loading a channel.
     */
    private String downUrl = "http://download.newsapp.example/zsjlp_new.apk";
    private String pkg = "cdv.jiulongpo.mobilestation";
    /**
     * Channel shown in the list. Channel 235 also feeds the carousel; 238 is never stored here.
     */
    private String channelId = "235";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content view is set before initView, because initView uses the injected views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        title_bar.setText(R.string.news_title);
        operate_ib.setVisibility(View.VISIBLE);
        initView();
    }

    public void btnClick(View view) {
        if (view == back_ib) {
            // Closes this activity through the app's ActivityManager rather than calling finish
            // directly.
            ActivityManager.getScreenManager().exitActivity(mActivity);

        } else if (view == progress_bar_ll) {
            progress_bar_ll.setVisibility(View.GONE);
        } else if (view == operate_ib) {
            initChannelPopupWindow();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the carousel header, added with no data, so getItemAtPosition returns null
        // there and the else branch shows an error instead of opening a detail page.
        ListView list = (ListView) parent;
        NewsEntity entity = (NewsEntity) list.getItemAtPosition(position);
        if (entity != null) {
            Intent intent = new Intent(mContext, NewsDetailActivity.class);
            // The entity goes to NewsDetailActivity under the key "newsEntity", through the bundle
            // inherited from BaseActivity.
            bundle.putSerializable("newsEntity", entity);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            MessageUtil.alertMessage(mContext, R.string.get_data_error3);
        }
    }

    private void initView() {
        // Both pull directions are enabled. The casts below need mActivity to implement both
        // refresh listener interfaces, or they throw ClassCastException.
        refresh_view.setHeadRefresh(true);
        refresh_view.setFooterRefresh(true);
        refresh_view.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
        refresh_view.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);

        operate_ib.setVisibility(View.VISIBLE);
        title_bar_rl.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.title_bar_bg_news));
        myAdapter = new NewsListItemAdapter(mActivity, finalBitmap, 0);

        // The lists and header view must exist before getData, because its callback clears and
        // fills them and the header has to be added before getData sets the adapter.
        mList = new ArrayList<NewsEntity>();
        topList = new ArrayList<Serializable>();
        setViewFlowLin();
        // Loads page 1 of channel 235 with an empty search, pull_action still 0.
        getData(channelId, "");
    }

    /**
     * 频道选择弹出框方法
     */
    private void initChannelPopupWindow() {
        // A new layout is inflated on each call, but the window and the five item views are built
        // only on the first call, so later calls reuse them and the channel selected last stays
        // highlighted.
        View buildingView = getLayoutInflater().inflate(R.layout.open_popwindow, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(buildingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            jinri = (TextView) buildingView.findViewById(R.id.wenjian);
            jinri.setText("今日九龙坡");
            zhangshang = (TextView) buildingView.findViewById(R.id.gonggao);
            zhangshang.setText("掌上九龙坡");
            look = (TextView) buildingView.findViewById(R.id.fagui);
            look.setText("看天下");
            shujia = (TextView) buildingView.findViewById(R.id.zhinan);
            shujia.setText("数字书架");
            weibo = (TextView) buildingView.findViewById(R.id.daohang);
            weibo.setText("官方微博");
            // The first channel is highlighted on first open, matching the default channelId
            // "235".
            setBtnView(jinri);
        }
        // A background drawable together with outside touch lets a touch outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(title_bar_rl);
        LinearLayout open_pop_bg = (LinearLayout) buildingView.findViewById(R.id.open_pop_bg);
        ListView open_pop_listview = (ListView) buildingView.findViewById(R.id.open_pop_listview);
        open_pop_listview.setVisibility(View.INVISIBLE);
        // Alpha 120 of 255 makes the backdrop about half transparent.
        open_pop_bg.getBackground().setAlpha(120);
        open_pop_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        jinri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each channel item highlights itself, resets paging to page 1 and pull_action to
                // 0 so the reply replaces the list, then loads the new channel.
                setBtnView(jinri);
                popupWindow.dismiss();
                channelId = "235";
                pull_action = 0;
                page = 1;
                getData(channelId, "");
            }
        });
        zhangshang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Leaves channel, paging and list unchanged and hands pkg and downUrl to AppUtil.
                AppUtil.doStartApplicationWithPackageName(mActivity, pkg, downUrl);
            }
        });
        look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnView(look);
                popupWindow.dismiss();
                channelId = "236";
                pull_action = 0;
                page = 1;
                getData(channelId, "");
            }
        });
        shujia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnView(shujia);
                popupWindow.dismiss();
                channelId = "237";
                pull_action = 0;
                page = 1;
                getData(channelId, "");
            }
        });
        weibo.setOnClickListener(new View.OnClickListener() {
            // channelId and the paging state stay those of the list shown, because a 238 reply
            // opens its web page and returns before the list is touched.
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getData("238", "");
            }
        });
    }

    /**
     * 设置按钮背景的方法
     *
     * @param tv 选中的按钮
     */
    private void setBtnView(TextView tv) {
        // Resets all five items to the normal background, then marks only the chosen one, so
        // exactly one item looks selected.
        jinri.setBackgroundResource(R.drawable.tab_bg_normal);
        zhangshang.setBackgroundResource(R.drawable.tab_bg_normal);
        look.setBackgroundResource(R.drawable.tab_bg_normal);
        shujia.setBackgroundResource(R.drawable.tab_bg_normal);
        weibo.setBackgroundResource(R.drawable.tab_bg_normal);
        tv.setBackgroundResource(R.drawable.tab_bg_selected);
    }

    private void setViewFlowLin() {
        // Builds the carousel header: ViewFlow pager, placeholder image and circle indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_viewflow, null);
        viewflow = (ViewFlow) view.findViewById(R.id.viewflow);
        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        no_image_show_img = (ImageView) view.findViewById(R.id.no_image_show_img);
        indic = (ViewFlowCircleIndicator) view.findViewById(R.id.viewflowindic);
        int height = ScreenUtil.getScreenHeight(mActivity);
        // The carousel takes a third of the screen height minus 15 pixels, e.g. 1920 / 3 - 15 =
        // 625 for a 1920 pixel screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 3 - 15);
        framelayout.setLayoutParams(params);
        // On older Android versions ListView accepts header views only before setAdapter, which is
        // why this runs from initView before the first reply.
        listview.addHeaderView(view);
    }

    /**
     * The channelId parameter shadows the field and is captured by the callback, so onSuccess
     * branches on the channel that was asked for, not on the field when the reply arrives.
     */
    private void getData(final String channelId, String search) {
        // With no network nothing is sent, but both refresh indicators are closed so a pull
        // gesture does not stay in its loading state.
        if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
            MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else {
            AjaxParams params = new AjaxParams();
            params.put("pageSize", rows + "");
            params.put("channelId", channelId);
            // Every shown caller passes an empty search string.
            params.put("q", search);
            // A pull-down always asks for page 1 and leaves page unchanged. A footer load asks for
            // the page after the last one shown, e.g. page 3 asks for 4.
            if (pull_action == -1) {
                params.put("pageNo", 1 + "");
            } else {
                params.put("pageNo", (pull_action == 1 ? page + 1 : page) + "");
            }
            // The logged-in user id is sent with every list request.
            params.put("userId", BaseApplication.getLoginUserId());
            finalHttp.get("http://api.newsapp.example/jiulongpo/getlistwithuser/getallnews.jspx", params,
                    new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressbar_tv.setText(R.string.get_data_ing);
                    // The panel stays visible until a later path hides it.
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    // Both indicators are closed whichever pull started the request, so one call
                    // site serves header and footer loads alike.
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    // The network is checked again to tell a lost connection from a server or
                    // request error.
                    if ("NONE".equals(LocationUtil.checkNetWork(mActivity))) {
                        MessageUtil.alertMessage(mActivity,
                                mActivity.getString(R.string.network_unavailable));
                    } else {
                        MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.request_data_error));
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    super.onSuccess(msg);
                    // Expects a JSON object whose status is "0" on success, with a contentlist
                    // array; channel 235 also needs scrollList and channel 238 a link. A missing
                    // key makes getString or getJSONArray throw JSONException, which is caught
                    // below.
                    Log.i("getListData：", msg);
                    if (StringUtil.isNotEmpty(msg)) {
                        List<NewsEntity> listTemp = new ArrayList<NewsEntity>();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(msg);
                            // Any status other than "0" goes to the else branch, which shows the
                            // server's msg or a generic error.
                            if ("0".equals(jsonObject.optString("status"))) {
                                // contentlist is read before the channel checks, so even a 238
                                // reply must contain it.
                                JSONArray array = jsonObject.getJSONArray("contentlist");
                                if ("235".equals(channelId)) {
                                    JSONArray topArray = jsonObject.getJSONArray("scrollList");
                                    // The carousel is rebuilt only when scrollList has items; an
                                    // empty array shows the placeholder and keeps the old carousel
                                    // entries.
                                    if (topArray != null && topArray.length() > 0) {
                                        no_image_show_img.setVisibility(View.GONE);
                                        topList.clear();
                                        for (int i = 0; i < topArray.length(); i++) {
                                            JSONObject item = topArray.getJSONObject(i);
                                            NewsEntity entity = new NewsEntity();
                                            // Carousel entries take their picture from typeImg,
                                            // while list items below use image.
                                            entity.setNewsId(item.getString("contentId"));
                                            entity.setNewsTitle(item.getString("title"));
                                            entity.setNewsImage(item.getString("typeImg"));
                                            topList.add(entity);
                                        }
                                        setFlowImg(topList);
                                    } else {
                                        no_image_show_img.setVisibility(View.VISIBLE);
                                    }
                                } else if ("238".equals(channelId)) {
                                    // Channel 238 opens its link in LocalWebViewActivity, titled
                                    // with the popup label, and returns before any list code runs,
                                    // so mList and page are left as they were.
                                    String link = jsonObject.getString("link");
                                    if (StringUtil.isNotEmpty(link)) {
                                        Intent intent = new Intent(mContext, LocalWebViewActivity.class);
                                        bundle.putString("activeUrl", link);
                                        bundle.putString("title", "官方微博");
                                        bundle.putInt("type", 1);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                    refreshView.onHeaderRefreshComplete();
                                    refreshView.onFooterRefreshComplete();
                                    progress_bar_ll.setVisibility(View.GONE);
                                    return;
                                }
                                // An empty contentlist changes nothing in the list and only
                                // reports that there is no more data.
                                if (array != null && array.length() > 0) {
                                    // Each item needs contentId, title, image and releaseDate.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        NewsEntity entity = new NewsEntity();
                                        entity.setNewsId(item.getString("contentId"));
                                        entity.setNewsTitle(item.getString("title"));
                                        entity.setNewsImage(item.getString("image"));
                                        entity.setNewsTime(item.getString("releaseDate"));
                                        listTemp.add(entity);
                                    }
                                    switch (pull_action) {
                                        default:
                                            break;
                                        case 0:
                                            Log.i("bluebox", "首次加载");
                                            // A first load or channel switch clears mList and sets
                                            // the adapter again, so the list starts over from the
                                            // new items.
                                            mList.clear();
                                            refreshView.setVisibility(View.VISIBLE);
                                            if (listTemp.size() == 0) {
                                                MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                refreshView.onHeaderRefreshComplete();
                                                refreshView.onFooterRefreshComplete();
                                                return;
                                            }
                                            mList.addAll(listTemp);
                                            myAdapter.setList(mList);
                                            listview.setAdapter(myAdapter);
                                            myAdapter.notifyDataSetChanged();
                                            break;
                                        case -1:
                                            Log.i("bluebox", "下拉刷新");
                                            // Nothing is merged while mList is empty; a pull on an
                                            // empty list is sent as a first load instead.
                                            if (mList != null && mList.size() > 0) {
                                                if (listTemp != null && listTemp.size() != 0) {
                                                    int size = listTemp.size();
                                                    List<NewsEntity> listNewAdd = new ArrayList<NewsEntity>();
                                                    for (int k = 0; k < size; k++) {
                                                        // Duplicates are found with mList.contains, which
                                                        // goes by NewsEntity.equals. E.g. 10 returned items
                                                        // of which 9 are already shown leave 1 to insert; 0
                                                        // new items also shows the no more data message.
                                                        if (!mList.contains(listTemp.get(k))) {
                                                            listNewAdd.add(listTemp.get(k));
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
                                            }
                                            refreshView.onHeaderRefreshComplete();
                                            refreshView.onFooterRefreshComplete();
                                            break;
                                        case 1:
                                            Log.i("bluebox", "上拉加载更多");
                                            if (mList != null && mList.size() > 0) {
                                                if (listTemp != null && listTemp.size() > 0) {
                                                    // page advances only when the reply has items. E.g.
                                                    // with page 2 the request asked for pageNo 3; 10
                                                    // items of which 2 are already shown append 8 and
                                                    // page becomes 3.
                                                    page++;
                                                    int size = listTemp.size();
                                                    List<NewsEntity> listNewAdd = new ArrayList<NewsEntity>();
                                                    for (int k = 0; k < size; k++) {
                                                        if (!mList.contains(listTemp.get(k))) {
                                                            listNewAdd.add(listTemp.get(k));
                                                        }
                                                    }
                                                    if (listNewAdd.size() <= 0) {
                                                        MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                    }
                                                    // Unlike the pull-down branch, no
                                                    // notifyDataSetChanged call follows here.
                                                    myAdapter.AddMoreData(listNewAdd);
                                                } else {
                                                    MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                }
                                            }
                                            refreshView.onHeaderRefreshComplete();
                                            refreshView.onFooterRefreshComplete();
                                            break;
                                    }
                                } else {
                                    refreshView.onHeaderRefreshComplete();
                                    refreshView.onFooterRefreshComplete();
                                    MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
                                }
                                // Repeats the indicator and panel resets for each branch that
                                // falls through the switch.
                                refreshView.onHeaderRefreshComplete();
                                refreshView.onFooterRefreshComplete();
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mActivity, msgerror);
                                } else {
                                    MessageUtil.alertMessage(mActivity, R.string.get_data_error);
                                }
                                refreshView.onHeaderRefreshComplete();
                                refreshView.onFooterRefreshComplete();
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hidden again after the try block, so a JSONException also clears the
                        // loading panel.
                        progress_bar_ll.setVisibility(View.GONE);
                    } else {
                        // An empty reply body is treated as no more data.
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
     * 给头部ViewFlow设置数据
     *
     * @param mList
     */
    private void setFlowImg(List<Serializable> mList) {
        // The parameter mList shadows the field of the same name; here it is the carousel list.
        flowAdapter = new ViewFlowAdapter(mActivity, finalBitmap, mList, 1);
        viewflow.setAdapter(flowAdapter);
        // The side buffer is set to the number of entries, e.g. 3 for three pictures.
        viewflow.setmSideBuffer(mList.size());
        // With two or more entries the carousel rotates automatically; a single entry is marked as
        // the only view.
        if (mList.size() > 1) {
            viewflow.startAutoFlowTimer();
        } else {
            viewflow.setOnlyOneView(true);
        }
        // The indicator is attached only when there is something to show; an empty list shows the
        // placeholder image instead.
        if (mList.size() > 0) {
            indic.setVisibility(View.VISIBLE);
            viewflow.setFlowIndicator(indic);
        } else {
            no_image_show_img.setVisibility(View.VISIBLE);
        }
        // 3000 ms is passed as the time span, and the carousel is moved back to its first entry.
        viewflow.setTimeSpan(3000L);
        viewflow.setSelection(0);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The 500 ms delay lets the footer animation show before the request starts. page is
        // advanced only when the next page brings items, so a failed load asks for it again. A
        // pull on an empty list is a first load.
        refresh_view.postDelayed(new Runnable() {
            public void run() {
                pull_action = mList.size() > 0 ? 1 : 0;
                getData(channelId, "");
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh_view.postDelayed(new Runnable() {
            public void run() {
                // Both refresh handlers run after 500 ms on the UI thread, and getData then reads
                // channelId when it runs, so a channel chosen in the meantime is the one
                // refreshed.
                pull_action = mList.size() > 0 ? -1 : 0;
                getData(channelId, "");
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page background is decoded on every resume and cleared again in onStop, so the
        // bitmap is not held by the view while the activity is stopped.
        BitmapDrawable drawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
                R.drawable.page_bg));
        news_fl.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        news_fl.setBackgroundDrawable(null);
    }
}
