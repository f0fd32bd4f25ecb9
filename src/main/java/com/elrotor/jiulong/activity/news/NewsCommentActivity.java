/*
 * Shows the comments for one content item, fetched page by page over HTTP, and lets a logged-in
 * user post a new one. getData builds the request from the shared fields pull_action and page,
 * parses the JSON reply into NewsCommentEntity objects and, depending on pull_action, replaces the
 * list, inserts newly seen items at the top or appends the next page. The pull-to-refresh
 * callbacks and a successful post in sendComment set pull_action before calling getData, so that
 * field must be set before each fetch. When the screen was opened with type 1, each successful
 * post also broadcasts the updated comment count.
 */
package com.elrotor.jiulong.activity.news;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.adapter.NewsCommentListItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.NewsCommentEntity;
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
 * 类名：NewsCommentActivity.
 * 功能:新闻评论列表.
 */

public class NewsCommentActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Pull-to-refresh container whose header and footer callbacks are routed to this activity in
     * initView.
     */
    @ViewInject(id = R.id.refresh_view)
    PullToRefreshView refresh_view;// 刷新
    /**
     * The itemClick name points the afinal binding at onItemClick, which does nothing.
     */
    @ViewInject(id = R.id.listview, itemClick = "onItemClick")
    ListView listview;
    @ViewInject(click = "btnClick", id = R.id.back_ib)
    ImageView back_ib;
    @ViewInject(click = "btnClick", id = R.id.operate_ib)
    ImageView operate_ib;
    @ViewInject(id = R.id.progressbar_tv)
    TextView progressbar_tv;
    @ViewInject(id = R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    /**
     * Overlay that shows the progress text while a request runs; btnClick also hides it when it is
     * tapped.
     */
    @ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
    LinearLayout progress_bar_ll;
    /**
     * Background frame whose bitmap is set in onResume and cleared in onStop.
     */
    @ViewInject(id = R.id.news_commentlist_bg)
    FrameLayout news_fl;
    @ViewInject(id = R.id.navigation_title_tv)
    TextView title_bar;
    /**
     * Send button; the text watcher in initView enables it only when the trimmed input is
     * non-empty.
     */
    @ViewInject(click = "btnClick", id = R.id.send_btn)
    TextView send_btn;
    @ViewInject(id = R.id.pinglun_et)
    EditText pinglun_et;

    /**
     * Created once in initView; it receives mList on the first successful load and takes later
     * inserts and appends.
     */
    private NewsCommentListItemAdapter adapter;

    /**
     * Page size sent as pageSize with every fetch.
     */
    private int rows = 10;
    /**
     * Last page loaded through pull-up loading; it grows only after a load-more request returns at
     * least one comment.
     */
    private int page = 1;
    /**
     * Fetch mode read by getData: 0 replaces the list, -1 requests page 1 and keeps only unseen
     * items, 1 requests page+1 and appends.
     */
    private int pull_action = 0; // 正常加载
    /**
     * Comments already shown; the refresh and post handlers check its size to choose between a
     * first load and an incremental one.
     */
    private List<NewsCommentEntity> mList = null;
    /**
     * Stays empty when the starting bundle has no contentId, which makes the send button show an
     * error instead of posting.
     */
    private String contentId = "";
    /**
     * Set from the bundle; value 1 selects the other title bar background and turns on the
     * comment-count broadcast.
     */
    private int type = 0;
    /**
     * Starting count from the bundle when type is 1; each successful post increments it before it
     * is broadcast.
     */
    private int comNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment_activity);
        initView();
    }

    /**
     * Click handler that the afinal bindings attach to the back button, the progress overlay and
     * the send button.
     */
    public void btnClick(View v) {
        if (v == back_ib) {
            // The keyboard is hidden before the activity is closed.
            imm.hideSoftInputFromWindow(pinglun_et.getWindowToken(), 0);
            ActivityManager.getScreenManager().exitActivity(mActivity);
        } else if (v == progress_bar_ll) {
            progress_bar_ll.setVisibility(View.GONE);
        } else if (v == send_btn) {
            imm.hideSoftInputFromWindow(pinglun_et.getWindowToken(), 0);
            // Posting requires a login user id; without one the login screen opens and nothing is
            // sent.
            if (StringUtil.isNotEmpty(BaseApplication.getLoginUserId())) {
                if (StringUtil.isNotEmpty(contentId)) {
                    // The trimmed text is sent; the text watcher already keeps the button disabled
                    // for blank input.
                    String content = pinglun_et.getText().toString().trim();
                    sendComment(contentId, content);
                } else {
                    MessageUtil.alertMessage(mContext, R.string.comment_error_tt);
                }
            } else {
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                startActivity(intent);
            }
        }
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Wires the refresh listeners and the input watcher, then reads contentId, type and comNum
     * from the starting bundle.
     */
    private void initView() {
        refresh_view.setHeadRefresh(true);
        refresh_view.setFooterRefresh(true);
        // The casts assume mActivity is this activity, which implements both listener interfaces.
        refresh_view.setOnFooterRefreshListener((PullToRefreshView.OnFooterRefreshListener) mActivity);
        refresh_view.setOnHeaderRefreshListener((PullToRefreshView.OnHeaderRefreshListener) mActivity);
        operate_ib.setVisibility(View.GONE);
        title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_news));
        pinglun_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button state follows the trimmed text, so input made only of spaces keeps
                // the button disabled.
                String content = pinglun_et.getText().toString().trim();
                if (content.length() > 0) {
                    send_btn.setEnabled(true);
                } else {
                    send_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter = new NewsCommentListItemAdapter(mActivity, finalBitmap);
        mList = new ArrayList<NewsCommentEntity>();
        // The first fetch starts here with pull_action still 0, before type and comNum are read
        // below.
        if (bundle.containsKey("contentId")) {
            contentId = bundle.getString("contentId");
            getData(contentId);
        } else {
            MessageUtil.alertMessage(mContext, "信息有误,不能查看失败！");
        }
        // Both branches set the same title and differ only in the title bar background.
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
            if (type == 1) {
                title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_enjoy));
                title_bar.setText("所有评论");
                if (bundle.containsKey("comNum"))
                    comNum = bundle.getInt("comNum");
            } else {
                title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_news));
                title_bar.setText("所有评论");
            }
        }
    }

    /**
     * 获取更多数据
     *
     * @param contentId 必须提供数据
     */
    private void getData(final String contentId) {
        // With no network the request is skipped, but both refresh indicators are still completed
        // so a pull gesture does not stay spinning.
        if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
            MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
            refresh_view.onHeaderRefreshComplete();
            refresh_view.onFooterRefreshComplete();
        } else {
            AjaxParams params = new AjaxParams();
            params.put("contentId", contentId);
            // Pull-down refresh always asks for the first page. Otherwise load more asks for
            // page+1 and a first load asks for page; for example, with page 1 a load more sends
            // pageNo 2.
            if (pull_action == -1) {
                params.put("pageNo", "1");
            } else {
                params.put("pageNo", (pull_action == 1 ? page + 1 : page) + "");
            }
            params.put("pageSize", rows + "");
            // The login user id goes with the request even when it is empty.
            params.put("userId", BaseApplication.getLoginUserId());
            finalHttp.get("http://news.example/jiulongpo/appContentAct/getcontentpl.jspx", params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressbar_tv.setText(R.string.get_data_ing);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // getData serves both header and footer pulls, so both refresh states are
                    // closed on every outcome.
                    progress_bar_ll.setVisibility(View.GONE);
                    refresh_view.onHeaderRefreshComplete();
                    refresh_view.onFooterRefreshComplete();
                    // The network is checked again to tell a lost connection apart from a server
                    // error in the message shown.
                    if ("NONE".equals(LocationUtil
                            .checkNetWork(mActivity))) {
                        MessageUtil.alertMessage(mActivity, mActivity
                                .getString(R.string.network_unavailable));
                    } else {
                        MessageUtil
                                .alertMessage(mActivity, mActivity.getString(R.string.request_data_error));
                    }
                }

                @Override
                public void onSuccess(String strResult) {
                    super.onSuccess(strResult);
                    Log.i("getListData：", strResult);
                    // An empty reply counts as no more data.
                    if (StringUtil.isNotEmpty(strResult)) {
                        List<NewsCommentEntity> listTemp = new ArrayList<NewsCommentEntity>();
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            // Only status "0" is treated as success; any other status shows the
                            // server's msg, or a generic error when msg is empty.
                            if ("0".equals(jsonObject.optString("status"))) {
                                // bulid data
                                JSONArray array = jsonObject.getJSONArray("comments");
                                // Each comment object must have all five fields read below; a
                                // missing one throws JSONException, which is caught further down
                                // and discards the whole batch.
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        NewsCommentEntity entity = new NewsCommentEntity();
                                        entity.setComId(o.getString("replyId"));
                                        entity.setComContent(o.getString("replyText"));
                                        entity.setComTime(o.getString("replytime"));
                                        entity.setComUserName(o.getString("replyname"));
                                        entity.setComUserImage(o.getString("userPic"));
                                        listTemp.add(entity);
                                    }
                                    // Merges the parsed batch according to the mode chosen before
                                    // the request.
                                    switch (pull_action) {
                                        case 0:// normal请求
                                            Log.i("bluebox", "首次加载");
                                            // A first load discards anything already listed and
                                            // installs the adapter on the list view.
                                            mList.clear();
                                            refresh_view.setVisibility(View.VISIBLE);
                                            // listTemp cannot be empty here because the array had
                                            // at least one element, so this early return does not
                                            // run in practice.
                                            if (listTemp.size() == 0) {
                                                MessageUtil.alertMessage(
                                                        mActivity,
                                                        mActivity
                                                                .getString(R.string.no_more_data_to_load));
                                                refresh_view.onHeaderRefreshComplete();
                                                refresh_view.onFooterRefreshComplete();
                                                return;
                                            }
                                            mList.addAll(listTemp);
                                            adapter.setList(mList);
                                            listview.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                            break;
                                        case -1:// 问检查是否有新信息
                                            Log.i("bluebox", "下拉刷新");
                                            // Refresh only merges when both the current list and
                                            // the new batch are non-empty; otherwise it just
                                            // completes the refresh indicators.
                                            if (mList != null && mList.size() > 0 && listTemp != null
                                                    && listTemp.size() > 0) {
                                                int size = listTemp.size();
                                                List<NewsCommentEntity> listNewAdd = new ArrayList<NewsCommentEntity>();
                                                for (int i = 0; i < size; i++) {
                                                    // contains relies on NewsCommentEntity's equals to
                                                    // spot comments already shown; for example, with 10
                                                    // listed and a page of 10 holding 1 new comment,
                                                    // only that one is inserted.
                                                    if (!mList.contains(listTemp.get(i))) {
                                                        listNewAdd.add(listTemp.get(i));
                                                    } else {
                                                        Log.i("bluebox", "exits");
                                                    }
                                                }
                                                // If every fetched comment is already shown, a
                                                // no-new-data message appears and an empty list is
                                                // still passed to the adapter.
                                                if (listNewAdd.size() <= 0) {
                                                    MessageUtil.alertMessage(mActivity, mActivity
                                                            .getString(R.string.no_more_data_to_load));
                                                }
                                                adapter.InsertData(listNewAdd);
                                                adapter.notifyDataSetChanged();
                                            }

                                            refresh_view.onHeaderRefreshComplete();
                                            refresh_view.onFooterRefreshComplete();
                                            break;
                                        case 1:// 上拉加载更多
                                            Log.i("bluebox", "上拉加载更多");
                                            if (mList != null && mList.size() > 0) {
                                                if (listTemp != null && listTemp.size() > 0) {
                                                    // page advances as soon as the next page returns any
                                                    // comments, even if all of them turn out to be
                                                    // duplicates, so the next load more asks for the
                                                    // following page.
                                                    page++;
                                                    int size = listTemp.size();
                                                    List<NewsCommentEntity> listNewAdd = new ArrayList<NewsCommentEntity>();
                                                    for (int i = 0; i < size; i++) {
                                                        // Comments that shifted onto this page after new
                                                        // posts can already be listed, so they are filtered
                                                        // out before appending.
                                                        if (!mList.contains(listTemp.get(i))) {
                                                            listNewAdd.add(listTemp.get(i));
                                                        }
                                                    }
                                                    if (listNewAdd.size() <= 0) {
                                                        MessageUtil.alertMessage(mActivity, mActivity
                                                                .getString(R.string.no_more_data_to_load));
                                                    }
                                                    adapter.AddMoreData(listNewAdd);
                                                } else {
                                                    MessageUtil.alertMessage(
                                                            mActivity,
                                                            mActivity.getString(R.string.no_more_data_to_load));
                                                }
                                            }
                                            refresh_view.onHeaderRefreshComplete();
                                            refresh_view.onFooterRefreshComplete();
                                            break;
                                    }
                                } else {
                                    // A success status with an empty or missing comments array
                                    // counts as no more data.
                                    refresh_view.onHeaderRefreshComplete();
                                    refresh_view.onFooterRefreshComplete();
                                    MessageUtil.alertMessage(mActivity,
                                            R.string.no_more_data_to_load);
                                }
                                // Completing the indicators again after the switch is harmless and
                                // covers every case that reached a break.
                                refresh_view.onHeaderRefreshComplete();
                                refresh_view.onFooterRefreshComplete();
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                // The server's own message is preferred when it is present.
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mActivity, msgerror);
                                } else {
                                    MessageUtil.alertMessage(mActivity,
                                            R.string.get_data_error);
                                }
                                refresh_view.onHeaderRefreshComplete();
                                refresh_view.onFooterRefreshComplete();
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progress_bar_ll.setVisibility(View.GONE);
                    } else {
                        refresh_view.onHeaderRefreshComplete();
                        refresh_view.onFooterRefreshComplete();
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
     * 发表评论
     *
     * @param contentId 内容ID
     * @param content   内容
     */
    private void sendComment(final String contentId, final String content) {
        // Posting is refused up front when there is no network.
        if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
            MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
        } else {
            AjaxParams params = new AjaxParams();
            params.put("contentId", contentId);
            params.put("userId", BaseApplication.getLoginUserId());
            params.put("text", content);
            // vali and siteId are fixed values sent with every post.
            params.put("vali", "2014112916");
            params.put("siteId", "1");
            finalHttp.post("http://news.example/jiulongpo/allcomment-novali.jspx", params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressbar_tv.setText(R.string.publish_data_string2);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    if ("NONE".equals(LocationUtil.checkNetWork(mContext)))
                        MessageUtil.alertMessage(mContext, mActivity
                                .getString(R.string.network_unavailable));
                    else
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
                }

                @Override
                public void onSuccess(String strResult) {
                    super.onSuccess(strResult);
                    Log.i("getListData：", strResult);
                    if (StringUtil.isNotEmpty(strResult)) {
                        try {
                            JSONObject jsonObject = new JSONObject(strResult);
                            if ("0".equals(jsonObject.optString("status"))) {
                                // The input is cleared only after the server accepts the comment.
                                pinglun_et.setText("");
                                MessageUtil.alertMessage(mContext, R.string.comment_ok_tt);
                                // After a post the list is refreshed from page 1 so the new
                                // comment can be inserted at the top; with nothing listed yet, a
                                // full first load is used instead.
                                pull_action = -1;
                                if (mList.size() <= 0)
                                    pull_action = 0;
                                getData(contentId);
                                // Only type 1 screens report the count; comNum is incremented
                                // locally rather than read from the server.
                                if (type == 1) {
                                    ++comNum;
                                    SendBroadcast(comNum);
                                }
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mContext, msgerror);
                                } else {
                                    MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
                                }
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progress_bar_ll.setVisibility(View.GONE);
                    } else {
                        MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
                        progress_bar_ll.setVisibility(View.GONE);
                    }
                    progress_bar_ll.setVisibility(View.GONE);
                }

            });
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The fetch starts 500 ms after the pull gesture, and the mode is decided then from the
        // current list size.
        refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pulling up with nothing listed yet falls back to a first load instead of
                // requesting the next page.
                pull_action = mList.size() > 0 ? 1 : 0;
                getData(contentId);
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pulling down with nothing listed does a full first load; otherwise page 1 is
                // fetched and only unseen comments are inserted.
                pull_action = mList.size() > 0 ? -1 : 0;
                getData(contentId);
            }
        }, 500);
    }

    // 广播传递评论数
    private void SendBroadcast(int count) {
        // The count goes out as the comNum extra on the getCommentData.action.broadcast action for
        // any registered receiver.
        Intent intent = new Intent();
        intent.setAction("getCommentData.action.broadcast");
        intent.putExtra("comNum", count);
        mActivity.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page background bitmap is created on each resume and released in onStop, so it is
        // held only while the activity is visible.
        BitmapDrawable bd = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
        news_fl.setBackgroundDrawable(bd);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the background drops this view's reference to the bitmap while the activity is
        // stopped.
        news_fl.setBackgroundDrawable(null);
    }
}
