/*
 * Shows the logged-in user's saved favourites in a pull-to-refresh list, filtered by one of three
 * categories held in type, and lets the user tick entries and remove them from favourites. getData
 * posts a page request, and its callback merges the parsed entries into mList according to
 * pull_action, which the header and footer refresh handlers set just before calling it. page and
 * pull_action are shared state that every load path reads and that the failure paths roll back.
 * Selection lives in each entry's select flag, changed by the select-all toggle and by a broadcast
 * naming a list position; setSelectString turns the ticked entries into one id string for
 * sendCollect, whose success clears the list and reloads the first page.
 */
package com.elrotor.jiulong.activity.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.enjoy.EnjoyListDetailActivity;
import com.elrotor.jiulong.activity.interaction.InterPaiDetailActivity;
import com.elrotor.jiulong.activity.news.NewsDetailActivity;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.adapter.CollectListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.CollectEntity;
import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.entity.NewsEntity;
import com.elrotor.jiulong.entity.TakePhotoAnyEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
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
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Pull-to-refresh container wrapping the list; setInitView makes this activity its header and
     * footer listener, so dragging it calls onHeaderRefresh or onFooterRefresh below.
     */
    @ViewInject(id = R.id.refreshView)
    private PullToRefreshView refreshView;

    /**
     * itemClick names onItemClick, so taps on rows reach that method through the annotation rather
     * than through a listener set in code; renaming the method breaks that link.
     */
    @ViewInject(id = R.id.listview, itemClick = "onItemClick")
    private ListView listview;
    /**
     * Built once in setInitView and attached to listview again whenever mList is filled from
     * scratch.
     */
    private CollectListItemAdapter adapter;
    @ViewInject(id = R.id.navigation_title_tv)
    private TextView title_bar;
    @ViewInject(id = R.id.title_bar_rl)
    private RelativeLayout title_bar_rl;
    @ViewInject(id = R.id.select_all_tt)
    private TextView select_all_tt;
    @ViewInject(id = R.id.progressbar_tv)
    private TextView progressbar_tv;

    /**
     * Every view annotated with click = "btnClick" sends its taps to btnClick, which tells them
     * apart by view id.
     */
    @ViewInject(id = R.id.select_all_cb, click = "btnClick")
    private ImageView select_all_cb;

    @ViewInject(id = R.id.back_ib, click = "btnClick")
    private ImageView back_ib;
    @ViewInject(id = R.id.operate_ib, click = "btnClick")
    private ImageView operate_ib;
    @ViewInject(id = R.id.delete_btn, click = "btnClick")
    private TextView delete_btn;

    /**
     * The loading overlay; tapping it only hides it, and the request keeps running, so the
     * callbacks hide it again when they finish.
     */
    @ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
    private LinearLayout progress_bar_ll;

    @ViewInject(id = R.id.search_btn, click = "btnClick")
    private ImageView search_btn;

    @ViewInject(id = R.id.select_all_btn, click = "btnClick")
    private LinearLayout select_all_btn;


    /**
     * True while the select-all toggle is on; it decides the icon, the label text and whether
     * selectAll writes 1 or 0 to every entry.
     */
    private boolean isSelectAll = false;

    /**
     * Entries for the current type; created empty in setInitView, cleared on a filter change or a
     * successful deletion, and filled by getData's callback.
     */
    private List<CollectEntity> mList = null;

    /**
     * Indices into mList of the entries that setSelectString found ticked; cleared and rebuilt on
     * every call.
     */
    private List<Integer> postion = new ArrayList<Integer>();

    /**
     * Sent as pageSize on each list request; page is the 1-based page number, raised by
     * onFooterRefresh before its request and lowered again when that request brings nothing.
     */
    private int rows = 10;
    private int page = 1;

    /**
     * Set just before getData by the refresh handlers, the filter handlers and the post-deletion
     * reload; the success callback reads it to choose between replacing, inserting and appending.
     */
    private int pull_action = 0; //加载方式,-1为下拉刷新，0：第一次加载，1：上拉加载

    /**
     * A new window is built every time the filter menu opens; the click handlers inside it dismiss
     * whichever instance this field holds at that moment.
     */
    private PopupWindow popupWindow = null;

    /**
     * Sent to the server as favoriteType and used to highlight the matching entry in the filter
     * popup; only the popup handlers change it, so it survives reloads and deletions.
     */
    private int type = 1; //1商家 2随手拍 3新闻

    /**
     * Shared click handler for the back button, the overlay, the select-all controls, the delete
     * button and the filter button, told apart by view id.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                ActivityManager.getScreenManager().exitActivity(mActivity);
                break;
            case R.id.progress_bar_ll:
                progress_bar_ll.setVisibility(View.GONE);
                break;
            // This case has no break, so a tap on the row and a tap on the icon both run the same
            // toggle code in the next case.
            case R.id.select_all_btn:
                //全选
            case R.id.select_all_cb:
                // With no entries the toggle state is left unchanged and a notice is shown
                // instead, so isSelectAll stays false while the list is empty.
                if (mList != null && mList.size() > 0) {
                    // The toggle flips: from off it ticks every entry (selectAll(1)) and relabels
                    // the control as cancel; from on it clears every tick (selectAll(0)).
                    if (!isSelectAll) {//全选
                        select_all_cb.setImageResource(R.drawable.select_all_checked);
                        isSelectAll = true;
                        select_all_tt.setText("取消");
                        selectAll(1);
                    } else {
                        select_all_cb.setImageResource(R.drawable.select_all_unchecked);
                        select_all_tt.setText("全选");
                        isSelectAll = false;
                        selectAll(0);
                    }
                } else {
                    MessageUtil.alertMessage(mContext, "您没有收藏的数据!");
                }
                break;
            case R.id.delete_btn:
                // Deletion needs a user id for the request, so a user who is not logged in is sent
                // to the login screen and nothing is deleted.
                if (StringUtil.isNotEmpty(BaseApplication.getLoginUserId())) {
                    setSelectString();
                } else {
                    Intent intent = new Intent(mActivity, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.operate_ib:
                //筛选
                initSearchPopupWindow();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_activity);
        // setInitView uses the view fields and calls getData, so it runs only after the layout is
        // set.
        setInitView();

    }

    private void setInitView() {

        // Both pull directions are enabled; the casts below hold only because mActivity is
        // expected to be this activity, which implements both listener interfaces.
        refreshView.setHeadRefresh(true);
        refreshView.setFooterRefresh(true);
        refreshView.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
        refreshView.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);

        title_bar.setText(R.string.settings_collect_title);
        title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_settings));

        operate_ib.setVisibility(View.VISIBLE);
        search_btn.setVisibility(View.GONE);

        // The adapter is created here, but it is attached to listview only once the first
        // successful response fills mList.
        adapter = new CollectListItemAdapter(mActivity, finalBitmap);

        mList = new ArrayList<CollectEntity>();

        // Loads the first page for the default type; pull_action starts at 0, so the callback
        // treats it as a first load.
        getData(type);
    }

    /**
     * Opens the detail screen for the tapped favourite. The entry's collType picks the screen, and
     * a detail entity is filled from the favourite's fields. Any other collType value, or a null
     * row, does nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectEntity entity = (CollectEntity) parent.getItemAtPosition(position);
        if (entity != null) {
            if ("1".equals(entity.getCollType())) { //商家
                EnjoyStoreEntity ent = new EnjoyStoreEntity();
                ent.setEnjoyStoreId(entity.getContentId());
                ent.setEnjoyStoreImage(entity.getCollImage());
                ent.setEnjoyStoreName(entity.getCollTitle());
                ent.setEnjoyStoreDes(entity.getCollDes());
                Intent intent = new Intent(mActivity, EnjoyListDetailActivity.class);
                // bundle is not declared here and is inherited, so the same Bundle is reused
                // across taps; the key "entity" is overwritten on each tap and carries the current
                // one.
                bundle.putSerializable("entity", ent);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if ("2".equals(entity.getCollType())) { //随手拍
                TakePhotoAnyEntity ent = new TakePhotoAnyEntity();
                ent.setTakphoeId(entity.getContentId());
                ent.setTakphoeName(entity.getCollTitle());
                ent.setTakphoeTime(entity.getPhotoTime());
                ent.setTakphoeContent(entity.getCollDes());
                // Favourites carry no comment count, so a fixed "0" is passed; the favourite id
                // goes along as well so the detail screen has it.
                ent.setTakphoeCommentNum("0");
                ent.setTakphoeIcon(entity.getFaceImage());
                ent.setTaFavoriteId(entity.getCollId());
                ent.setTakphoeImage(entity.getPicImage());

                Intent intent = new Intent(mContext, InterPaiDetailActivity.class);
                bundle.putSerializable("entity", ent);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if ("3".equals(entity.getCollType())) { //新闻
                NewsEntity ent = new NewsEntity();
                ent.setNewsId(entity.getContentId());
                ent.setNewsTitle(entity.getCollTitle());
                ent.setNewsImage(entity.getCollImage());
                ent.setNewsTime(entity.getCollTime());
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                // The news screen reads its extra under "newsEntity", not "entity" as the other
                // two types do.
                bundle.putSerializable("newsEntity", ent);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }


    /**
     * Fetches one page of favourites of category flag and merges it into mList based on
     * pull_action. The request is asynchronous, so the list changes later in onSuccess, and every
     * exit path ends both refresh animations so the view can be pulled again.
     */
    private void getData(int flag) {
        // "NONE" is what LocationUtil returns when there is no connection; no request is made
        // then, and a load-more undoes its page increment, e.g. page 3 raised to 4 by the footer
        // goes back to 3.
        if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
            MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
            if (pull_action == 1) {
                page--;
            }
        } else {
            AjaxParams params = new AjaxParams();
            params.put("pageSize", rows + "");
            // A header refresh always asks for page 1, the newest entries, without resetting page,
            // so a later load-more continues from where paging had reached.
            if (pull_action == -1) {
                params.put("pageNo", "1");
            } else {
                params.put("pageNo", page + "");
            }
            params.put("userId", BaseApplication.getLoginUserId());
            params.put("vali", "2014112916");
            params.put("favoriteType", flag + "");
            // The response handler runs on the UI thread, which is why it can touch views and
            // mList directly.
            finalHttp.post("http://service.example/jiulongpo/collectListall.jspx", params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressbar_tv.setText(R.string.get_data_ing);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On a failed request the overlay and both refresh animations are cleared, and
                    // a load-more rolls page back so the same page is asked for next time.
                    super.onFailure(t, errorNo, strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                    if (pull_action == 1) {
                        page--;
                    }
                    // The connection is checked again so the user sees "no network" rather than a
                    // generic request error when the network dropped mid-request.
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
                    // Entries are parsed into listTemp first and merged into mList only after the
                    // whole array parses; a JSONException part-way leaves mList as it was.
                    if (StringUtil.isNotEmpty(t)) {
                        List<CollectEntity> listTemp = new ArrayList<CollectEntity>();/** 临时list.*/
                        CollectEntity entity = null;
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            String status = jsonObject.optString("status");
                            // Status "0" means success; any other value shows the server's msg, or
                            // a generic error if msg is blank.
                            if ("0".equals(status)) {
                                //成功
                                JSONArray array = jsonObject.getJSONArray("collectlist");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonItem = array.getJSONObject(i);
                                        entity = new CollectEntity();
                                        // getString and getJSONArray throw when a key is missing,
                                        // so one entry lacking any of these fields aborts parsing
                                        // of the whole page into the catch below.
                                        entity.setCollId(jsonItem.getString("favoriteId"));
                                        entity.setCollTitle(jsonItem.getString("favoriteTitle"));
                                        entity.setCollDes(jsonItem.getString("favoriteDes"));
                                        entity.setCollType(jsonItem.getString("favoriteType"));
                                        entity.setCollImage(jsonItem.getString("favoriteImg"));
                                        entity.setFaceImage(jsonItem.getString("faceImg"));
                                        entity.setPhotoTime(jsonItem.getString("photographytime"));
                                        entity.setContentId(jsonItem.getString("contentId"));
                                        entity.setUserName(jsonItem.getString("username"));
                                        entity.setCollTime(jsonItem.getString("releaseDate"));
                                        // piclist must be present but may be empty; an entry with
                                        // no pictures gets no setPicImage call and keeps the
                                        // entity's default.
                                        JSONArray picArray = jsonItem.getJSONArray("piclist");
                                        if (picArray != null && picArray.length() > 0) {
                                            List<String> picList = new ArrayList<String>();
                                            for (int j = 0; j < picArray.length(); j++) {
                                                JSONObject picItem = picArray.getJSONObject(j);
                                                picList.add(picItem.getString("img"));
                                            }
                                            entity.setPicImage(picList);
                                        }
                                        listTemp.add(entity);
                                    }
                                    // listTemp is non-empty here because it has one entry per
                                    // array element, and the branch taken depends on how the load
                                    // was triggered.
                                    switch (pull_action) {
                                        case -1:
                                            //下拉刷新
                                            Log.i("bluebox", "下拉刷新");
                                            // Header refresh: only entries not already in mList,
                                            // compared with CollectEntity's equals through
                                            // contains, are passed to InsertData. If all ten
                                            // returned entries are already shown, the list is
                                            // unchanged and a "no more data" notice appears.
                                            if (mList != null && mList.size() > 0) {
                                                if (listTemp != null && listTemp.size() > 0) {
                                                    int size = listTemp.size();
                                                    List<CollectEntity> listNewAdd = new ArrayList<CollectEntity>();
                                                    for (int i = 0; i < size; i++) {
                                                        if (!mList.contains(listTemp.get(i))) {
                                                            listNewAdd.add(listTemp.get(i));
                                                        } else {
                                                            Log.i("bluebox", "exits");
                                                        }
                                                    }

                                                    if (listNewAdd.size() <= 0) {
                                                        MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                    }
                                                    adapter.InsertData(listNewAdd);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                // With nothing shown yet, the refreshed page becomes
                                                // the list and the adapter is attached, as on a
                                                // first load.
                                                mList.addAll(listTemp);
                                                adapter.setList(mList);
                                                listview.setAdapter(adapter);
                                            }
                                            refreshView.onHeaderRefreshComplete();
                                            refreshView.onFooterRefreshComplete();
                                            break;
                                        case 0:
                                            //首次加载
                                            Log.i("bluebox", "首次加载");
                                            // First load or reload: mList is cleared and replaced
                                            // by this page, then the adapter is re-attached so the
                                            // list scrolls back to the top with the new content.
                                            mList.clear();
                                            refreshView.setVisibility(View.VISIBLE);
                                            if (listTemp.size() == 0) {
                                                MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                refreshView.onHeaderRefreshComplete();
                                                refreshView.onFooterRefreshComplete();
                                                return;
                                            }
                                            mList.addAll(listTemp);
                                            adapter.setList(mList);
                                            listview.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            //上拉加载更多
                                            Log.i("bluebox", "上拉加载更多");
                                            // Load more: entries already in mList are dropped as
                                            // duplicates and the rest are appended through
                                            // AddMoreData; if all are duplicates a notice shows,
                                            // but page stays raised.
                                            if (mList != null && mList.size() > 0) {
                                                if (listTemp != null && listTemp.size() > 0) {
                                                    int size = listTemp.size();
                                                    List<CollectEntity> listNewAdd = new ArrayList<CollectEntity>();
                                                    for (int i = 0; i < size; i++) {
                                                        if (!mList.contains(listTemp.get(i))) {
                                                            listNewAdd.add(listTemp.get(i));
                                                        }
                                                    }

                                                    if (listNewAdd.size() <= 0) {
                                                        MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                    }
                                                    adapter.AddMoreData(listNewAdd);
                                                } else {
                                                    MessageUtil.alertMessage(mActivity, mActivity.getString(R.string.no_more_data_to_load));
                                                }
                                            } else {
                                                // Load more with an empty list behaves like a first
                                                // load: the page becomes the list and the adapter is
                                                // attached.
                                                mList.addAll(listTemp);
                                                adapter.setList(mList);
                                                listview.setAdapter(adapter);
                                            }
                                            refreshView.onHeaderRefreshComplete();
                                            refreshView.onFooterRefreshComplete();
                                            break;
                                    }
                                } else {
                                    // Success with an empty array: on a first load the adapter is
                                    // still attached, so the list shows empty for the new type
                                    // instead of the previous content; on a load-more the page
                                    // increment is undone.
                                    refreshView.onHeaderRefreshComplete();
                                    refreshView.onFooterRefreshComplete();
                                    if (pull_action == 0) {
                                        mList.addAll(listTemp);
                                        adapter.setList(mList);
                                        listview.setAdapter(adapter);
                                    } else if (pull_action == 1) {
                                        page--;
                                    }
                                    MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
                                }

                                refreshView.onHeaderRefreshComplete();
                                refreshView.onFooterRefreshComplete();
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                // Server-reported failure; the same first-load and load-more
                                // handling as an empty page follows, so the list and paging stay
                                // consistent.
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mActivity, msgerror);
                                } else {
                                    MessageUtil.alertMessage(mActivity, R.string.get_data_error);
                                }
                                refreshView.onHeaderRefreshComplete();
                                refreshView.onFooterRefreshComplete();

                                if (pull_action == 0) {
                                    mList.addAll(listTemp);
                                    adapter.setList(mList);
                                    listview.setAdapter(adapter);
                                } else if (pull_action == 1) {
                                    page--;
                                }
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // A parse error is only logged; the overlay is still hidden by the
                            // line after the catch, so the screen does not stay stuck on the
                            // loading view.
                            e.printStackTrace();
                        }
                        progress_bar_ll.setVisibility(View.GONE);
                    } else {
                        // An empty response body is treated like an empty page: animations end, a
                        // load-more rolls page back, and a "no more data" notice is shown.
                        refreshView.onHeaderRefreshComplete();
                        refreshView.onFooterRefreshComplete();
                        if (pull_action == 1) {
                            page--;
                        }
                        MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
                        progress_bar_ll.setVisibility(View.GONE);
                    }
                    progress_bar_ll.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * 判断是否有选择
     */
    private void setSelectString() {
        // Collects the ids of ticked entries in mList and asks the server to remove them; with an
        // empty mList nothing happens and no message is shown.
        postion.clear();
        if (mList != null && mList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            CollectEntity entity = null;
            for (int i = 0; i < mList.size(); i++) {
                entity = mList.get(i);
                if (entity.getSelect() != 0) {
                    // Ids are joined with "-": ticked entries with ids 12 and 15 give "12-15-",
                    // and the trailing dash is then trimmed to "12-15".
                    buffer.append(entity.getCollId() + "-");
                    postion.add(i);
                }
            }
            String itemId = buffer.toString();
            // The dash is trimmed through the StringBuffer, so itemId becomes the trimmed buffer
            // text.
            if (itemId.endsWith("-")) {
                itemId = buffer.replace(itemId.length() - 1, itemId.length(), "").toString();
            }
            Log.e("sssssssss", itemId);
            // An empty string means nothing was ticked, so the user is asked to choose entries
            // instead of sending a request.
            if (StringUtil.isNotEmpty(itemId)) {
                // Passes "2" as contentType; in sendCollect any value other than "1" selects the
                // no_collect_error_tt message on failure, so this call gets that one.
                sendCollect("2", itemId);
            } else {
                MessageUtil.alertMessage(mContext, "请选择您要取消的收藏的内容");
            }
        }
    }

    /**
     * Posts the favourite change for the ids in favItemId. contentType goes to the server as is
     * and, when the server gives no message, chooses between the two error texts. Success resets
     * the selection state and reloads the current type from page 1.
     */
    private void sendCollect(final String contentType, String favItemId) {
        if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
            MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
        } else {
            AjaxParams params = new AjaxParams();
            params.put("userId", BaseApplication.getLoginUserId());
            params.put("contentType", contentType);
            params.put("favoriteId", favItemId);
            params.put("vali", "2014112916");
            finalHttp.post("http://service.example/jiulongpo/content_favorite_Json.jspx", params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressbar_tv.setText(R.string.publish_data_string3);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
                    } else {
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i("getListData：", t);
                    if (StringUtil.isNotEmpty(t)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(t);
                            String status = jsonObject.optString("status");
                            // Status "0" means the change was accepted; the list is rebuilt from
                            // the server rather than by removing the deleted rows locally.
                            if ("0".equals(status)) {
                                //成功
                                MessageUtil.alertMessage(mContext, "取消收藏成功!");
                                // The select-all control is reset because the reloaded entries
                                // arrive unticked.
                                select_all_cb.setImageResource(R.drawable.select_all_unchecked);
                                select_all_tt.setText("全选");
                                isSelectAll = false;
                                mList.clear();
                                if (isSelectAll) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // pull_action 0 and page 1 make the reload replace the list,
                                    // the same as a first load.
                                    pull_action = 0;
                                    page = 1;
                                    getData(type);
                                }
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mContext, msgerror);
                                } else {
                                    // The fallback text depends on contentType, and a server msg,
                                    // when present, takes precedence.
                                    if ("1".equals(contentType)) {
                                        MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
                                    } else {
                                        MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
                                    }
                                }
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progress_bar_ll.setVisibility(View.GONE);
                    } else {
                        // An empty body is treated as a failure and given the same fallback
                        // message chosen by contentType.
                        if ("1".equals(contentType)) {
                            MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
                        } else {
                            MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
                        }
                        progress_bar_ll.setVisibility(View.GONE);
                    }
                    progress_bar_ll.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds and shows the filter menu under the title bar, using a shared popup layout. Three of
     * its five text views are relabelled for the favourite types; the other two and their dividers
     * are hidden. The entry for the current type is highlighted.
     */
    private void initSearchPopupWindow() {

        View buildingView = getLayoutInflater().inflate(R.layout.open_popwindow, null);
        // The popup is focusable and full height, so it takes input until dismissed.
        popupWindow = new PopupWindow(buildingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // An outside tap closes the window only when the window has a background, which is why
        // this empty drawable is set before setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(title_bar_rl);

        // The layout's ids are used as they stand: wenjian shows merchant favourites, gonggao news
        // and fagui the photo type, and each click handler below sets type to match.
        TextView shangjia = (TextView) buildingView.findViewById(R.id.wenjian);
        TextView xinwen = (TextView) buildingView.findViewById(R.id.gonggao);
        TextView suishou = (TextView) buildingView.findViewById(R.id.fagui);
        TextView zhinan = (TextView) buildingView.findViewById(R.id.zhinan);
        TextView daohang = (TextView) buildingView.findViewById(R.id.daohang);

        View line4 = buildingView.findViewById(R.id.line4);
        View line5 = buildingView.findViewById(R.id.line5);

        shangjia.setText("商家收藏");
        xinwen.setText("新闻收藏");
        suishou.setText("随手拍");

        zhinan.setVisibility(View.GONE);
        daohang.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);
        line5.setVisibility(View.GONE);

        if (type == 1) {
            shangjia.setBackgroundResource(R.drawable.tab_bg_selected);
        } else if (type == 2) {
            suishou.setBackgroundResource(R.drawable.tab_bg_selected);
        } else if (type == 3) {
            xinwen.setBackgroundResource(R.drawable.tab_bg_selected);
        }

        LinearLayout open_pop_bg = (LinearLayout) buildingView.findViewById(R.id.open_pop_bg);
        ListView open_pop_listview = (ListView) buildingView.findViewById(R.id.open_pop_listview);
        open_pop_listview.setVisibility(View.INVISIBLE);
        // The dim layer behind the entries is set to alpha 120 of 255, and tapping it closes the
        // menu without changing the type.
        open_pop_bg.getBackground().setAlpha(120);
        open_pop_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Each of the three handlers repeats the same reset: close the menu, set type, clear the
        // select-all control and mList, set pull_action to 0 and page to 1, then reload, so no
        // ticks or paging carry over from the previous type.
        shangjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = 1;
                select_all_cb.setImageResource(R.drawable.select_all_unchecked);
                select_all_tt.setText("全选");
                isSelectAll = false;
                mList.clear();
                pull_action = 0;
                page = 1;
                getData(type);
            }
        });

        xinwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = 3;
                select_all_cb.setImageResource(R.drawable.select_all_unchecked);
                select_all_tt.setText("全选");
                isSelectAll = false;
                mList.clear();
                pull_action = 0;
                page = 1;
                getData(type);
            }
        });

        suishou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = 2;
                select_all_cb.setImageResource(R.drawable.select_all_unchecked);
                select_all_tt.setText("全选");
                isSelectAll = false;
                mList.clear();
                pull_action = 0;
                page = 1;
                getData(type);
            }
        });
    }

    /**
     * 全选
     *
     * @param flag
     */
    private void selectAll(int flag) {
        // Writes flag (1 ticked, 0 unticked) to the select field of every entry in mList and
        // redraws the list; with an empty list it does nothing.
        CollectEntity entity = null;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                entity = mList.get(i);
                entity.setSelect(flag);
                mList.set(i, entity);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Load-more handler: after a one-second delay it sets pull_action to 1, raises page, then
     * loads; the failure paths in getData lower page again. The id check makes it act only for
     * this screen's refresh view.
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // 上拉底部加载更多
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.refreshView:
                        pull_action = 1;
                        page++;
                        getData(type);
                        break;

                    default:
                        break;
                }
            }
        }, 1000);
    }

    /**
     * Pull-down handler: after a one-second delay it sets pull_action to -1 and loads; getData
     * then asks for page 1 and page itself is left unchanged.
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        //下拉顶部刷新
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.refreshView:
                        pull_action = -1;
                        getData(type);
                        break;

                    default:
                        break;
                }
            }
        }, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unregistering first means that returning to the screen never leaves two receivers
        // registered, which would toggle an entry twice and cancel the change.
        unregisterBoradcast();
        registerBoradcastReceiver();
    }


    /**
     * Listens for "select.action.broadcast", which names a list position whose tick should flip;
     * it is registered on mContext and paired with unregisterBoradcast.
     */
    public void registerBoradcastReceiver() {
        myB = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("select.action.broadcast");
        mContext.registerReceiver(myB, intentFilter);
    }

    private MyBroadcastReciver myB = null;

    /**
     * Does nothing when no receiver is held; clearing myB afterwards stops a second call from
     * unregistering the same receiver twice.
     */
    private void unregisterBoradcast() {
        if (myB != null) {
            mContext.unregisterReceiver(myB);
            myB = null;
        }
    }

    /**
     * Flips the select flag of the entry at the broadcast's "position" extra and redraws the list.
     * A missing extra gives -1, which fails the range check, as does any position at or past
     * mList's size, so those broadcasts are ignored.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("select.action.broadcast")) {
                //切换对应位置条目的选中状态
                int position = intent.getIntExtra("position", -1);
                // The bounds check uses mList's current size, so a broadcast sent before a reload
                // cleared the list has no effect.
                if (position >= 0 && mList != null && position < mList.size()) {
                    intent.getIntExtra("flag", 0);

                    if (mList != null && mList.size() > 0) {
                        CollectEntity entity = mList.get(position);
                        if (entity.getSelect() == 0) {
                            entity.setSelect(1);
                        } else {
                            entity.setSelect(0);
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * The receiver is removed whenever the screen stops, so ticks sent while it is hidden are not
     * applied; onResume registers it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterBoradcast();
    }
}
