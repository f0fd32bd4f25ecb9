/*
 * Shows one vote with its options and lets a logged-in user submit a choice. setView fills the
 * screen either from a VoteEntity passed in the extras or, when a contentId is given, by fetching
 * the vote through getData. Item taps and broadcasts set the vSelect flag on items of mList, the
 * list the adapter shows. On commit, setSelectString turns that selection into itemId, and
 * sendData posts it. After a successful post, changeData raises the chosen items' counts and shown
 * is handed to InterPiaoResultActivity before this screen exits; selectedPositions links these
 * steps, so it must index mList in its current order.
 */
package com.elrotor.jiulong.activity.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.adapter.VoteSelectItemAdapter;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.VoteEntity;
import com.elrotor.jiulong.entity.VoteSelectEntity;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.MyListView;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterPiaoListDetailActivity extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;

	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;

	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;

	@ViewInject(id = R.id.inter_vote_icon_iv)
	ImageView inter_vote_icon_iv;

	@ViewInject(id = R.id.inter_vote_title_iv)
	TextView inter_vote_title_iv;

	@ViewInject(id = R.id.inter_vote_time_tv)
	TextView inter_vote_time_tv;

	@ViewInject(id = R.id.listview, itemClick = "onItemClick")
	MyListView listview;

	@ViewInject(click = "btnClick", id = R.id.commit_btn)
	TextView commit_btn;

	@ViewInject(id = R.id.inter_vote_bg)
	LinearLayout inter_vote_bg;

	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;

	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;

	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;

	/**
	 * A value of 1 switches the title bar to the news background; the value is passed on unchanged
	 * to the results screen.
	 */
	private int type = 0;

	private String contentId = "";

	/**
	 * Filled by setView or getData; while it is empty, commit shows an alert and sends nothing.
	 */
	private String voteId = "";

	/**
	 * Compared as text: "2" makes taps toggle items independently, and any other value makes them
	 * exclusive; the title gets the single-choice suffix only for "1".
	 */
	private String voteType = "";

	private VoteSelectItemAdapter adapter = null;

	/**
	 * Backs the adapter, so flag changes made here appear after notifyDataSetChanged; it is
	 * created in setView and filled from the entity or the reply.
	 */
	private List<VoteSelectEntity> mList = null;
	private List<VoteSelectEntity> selectList = null;
	/** The vote shown, handed on to the results screen */
	private VoteEntity shown = new VoteEntity();

	/**
	 * Set only by registerBoradcastReceiver; unregisterBoradcast does nothing while it is null.
	 */
	private MyBroadcastReciver receiver = null;

	/**
	 * Holds one item id, or in multiple choice the ids joined by '-', and is sent as subIds.
	 */
	private String itemId = "";
	private StringBuffer buffer;
	
	/**
	 * Indexes into mList of the chosen items, read by changeData to raise counts once the vote is
	 * accepted.
	 */
	private List<Integer> selectedPositions= new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_piao_detail_activity);
		title_bar.setText("投票");
		operate_ib.setVisibility(View.GONE);
		back_ib.setVisibility(View.VISIBLE);
		// setView reads and writes the injected views, so it runs after the layout is set.
		setView();
	}

	/**
	 * Commit without a logged-in user opens the login screen and sends nothing; with a user, it
	 * goes on only if voteId is known. Tapping the progress overlay hides it.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		} else if (v == commit_btn) {
			if (StringUtil.isEmpty(BaseApplication.getLoginUserId())) { // 未登录
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				startActivity(intent);
			} else { // 已登录

				if (StringUtil.isNotEmpty(voteId)) {
					setSelectString(voteId);
				} else {
					MessageUtil.alertMessage(mContext, "信息有误,投票提交失败！");
				}

			}
		}
	}

	/**
	 * For voteType "2" the tapped item's flag flips, so 0 becomes 1 and a second tap sets it back
	 * to 0; selectedPositions is left for setSelectString to rebuild at commit.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyListView listview = (MyListView) parent;
		VoteSelectEntity entity = (VoteSelectEntity) listview.getItemAtPosition(position);
		// A null item at that position changes nothing and skips the refresh.
		if (entity != null) {
			if ("2".equals(voteType)) {

				if (mList != null && mList.size() > 0) {
					VoteSelectEntity en = mList.get(position);
					if (en.getvSelect() == 0) {
						entity.setvSelect(1);
					} else {
						entity.setvSelect(0);
					}
				}
			} else {
				// Single choice clears every item, marks only the tapped one, and leaves itemId
				// and selectedPositions holding just that item.
				itemId = "";
				selectedPositions.clear();
				if (mList != null && mList.size() > 0) {
					for (int i = 0; i < mList.size(); i++) {
						VoteSelectEntity ent = mList.get(i);
						ent.setvSelect(0);
					}
					VoteSelectEntity ent = mList.get(position);
					ent.setvSelect(1);
					itemId = ent.getvId();
				}
				selectedPositions.add(position);
			}
			// Redraws the rows so the new flags show.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the extras held in bundle. contentId takes precedence over entity; with neither, an
	 * alert is shown and the list stays empty.
	 */
	private void setView() {
		// Interaction background by default; type 1 replaces it with the news one.
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		if (bundle.containsKey("type")) {
			type = bundle.getInt("type");
			if (type == 1) {
				title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_news);
			}
		}
		// Both lists exist before either path runs, so later code can add to mList without a null
		// check.
		mList = new ArrayList<VoteSelectEntity>();
		selectList = new ArrayList<VoteSelectEntity>();
		if (bundle.containsKey("contentId")) {
			contentId = bundle.getString("contentId");
			getData(contentId);
		} else {
			if (bundle.containsKey("entity")) {
				VoteEntity entity = (VoteEntity) bundle.getSerializable("entity");
				// Keeping the passed entity in shown lets sendData hand it on with the updated
				// counts.
				shown = entity;
				voteType = entity.getVoteType();
				if (StringUtil.isNotEmpty(entity.getVoteName())) {
					if ("1".equals(voteType)) {
						inter_vote_title_iv.setText(entity.getVoteName()
								+ "(单选)");
					} else {
						inter_vote_title_iv.setText(entity.getVoteName()
								+ "(多选)");
					}
					inter_vote_time_tv.setText(entity.getVoteTime());
					inter_vote_time_tv.setVisibility(View.VISIBLE);
				} else {
					inter_vote_title_iv.setText("");
				}
				Bitmap loadingBitmap = ImageOperation.readBitMap(mContext, R.drawable.vote_image_placeholder);
				// The entity's image path is appended to the server address; the placeholder is
				// shown while loading and again if loading fails.
				finalBitmap.display(inter_vote_icon_iv, "http://vote-server.example" + entity.getVoteImage(), loadingBitmap, loadingBitmap);
				voteId = entity.getVoteId();
				adapter = new VoteSelectItemAdapter(mActivity, voteType);
				// Items are copied one by one into mList; with no items, no adapter is attached
				// and this path does not enable commit_btn.
				if (entity.getsList() != null && entity.getsList().size() > 0) {
					for (int i = 0; i < entity.getsList().size(); i++) {
						mList.add(entity.getsList().get(i));
					}
					adapter.setList(mList);
					selectList = mList;
					listview.setAdapter(adapter);
					commit_btn.setEnabled(true);
				}
			} else {
				MessageUtil.alertMessage(mContext, "信息有误,不能投票！");
			}
		}
	}

	/**
	 * Fetches the vote for contId with the user id, then builds mList, shown, voteId and the
	 * header from the reply. Nothing is requested when the network check reports NONE. The
	 * progress overlay is shown on start and hidden on failure and after each reply.
	 */
	private void getData(String contId) {
		if ((LocationUtil.checkNetWork(mActivity)).equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("contentId", contId);
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.get("http://vote-server.example/jiulongpo/appContentAct/getcontenttp.jspx", params, new AjaxCallBack<String>() {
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
					// Checks the network again to tell a lost connection from a server error.
					if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String strMsg) {
					super.onSuccess(strMsg);
					Log.i("getListData：", strMsg);
					if (StringUtil.isNotEmpty(strMsg)) {
						try {
							JSONObject jsonObject = new JSONObject(strMsg);
							// Status "0" means success; any other status shows the server's msg or
							// a default message.
							if ("0".equals(jsonObject.optString("status"))) {
								// getJSONArray, getString and getInt throw when a key is missing;
								// the catch only logs the error, which can leave the screen partly
								// filled.
								JSONArray array = jsonObject.getJSONArray("voteItems");
								// voteType is read first because the adapter takes it in its
								// constructor.
								voteType = jsonObject.getString("voteType");
								adapter = new VoteSelectItemAdapter(mActivity, voteType);
								if (array != null && array.length() > 0) {
									for (int j = 0; j < array.length(); j++) {
										JSONObject object = array.getJSONObject(j);
										VoteSelectEntity entity = new VoteSelectEntity();
										entity.setvId(object.getString("itemsId"));
										entity.setvName(object.getString("itemsTitle"));
										entity.setvCount(object.optInt("itemsCount"));
										entity.setvPriority(object.getString("itempriority"));
										// Every item starts unselected.
										entity.setvSelect(0);
										mList.add(entity);
									}
									adapter.setList(mList);
									listview.setAdapter(adapter);
									commit_btn.setEnabled(true);
								}
								// vote shares mList, so later flag and count changes reach it too.
								VoteEntity vote = new VoteEntity();
								vote.setsList(mList);
								shown = vote;
								if (StringUtil.isNotEmpty(jsonObject.getString("voteTitle"))) {
									if ("1".equals(voteType)) {
										inter_vote_title_iv.setText(jsonObject.getString("voteTitle") + "(单选)");
									} else {
										inter_vote_title_iv.setText(jsonObject.getString("voteTitle") + "(多选)");
									}
									String startTime = jsonObject.optString("startTime");
									String endTime = jsonObject.optString("endTime");
									// The header shows the start and end dates joined by "~".
									inter_vote_time_tv.setText(DateUtil.getDate(startTime) + "~" + DateUtil.getDate(endTime));
									inter_vote_time_tv.setVisibility(View.VISIBLE);
								} else {
									inter_vote_title_iv.setText("");
								}
								String url = jsonObject.getString("voteImg");
								Bitmap loadingBitmap = ImageOperation.readBitMap(mContext, R.drawable.vote_image_placeholder);
								finalBitmap.display(inter_vote_icon_iv, "http://vote-server.example" + url, loadingBitmap, loadingBitmap);
								voteId = jsonObject.getString("voteId");
								vote.setVoteType(voteType);
								vote.setVoteName(jsonObject.getString("voteTitle"));
								vote.setVoteId(voteId);
								// Reads back the header text, so voteTime is the formatted range
								// only when a title was present.
								vote.setVoteTime(inter_vote_time_tv.getText().toString().trim());
								vote.setVoteImage(url);
								// A voteed value of 1 means this user has already voted: the
								// results screen opens at once with vote, and this screen exits.
								if (jsonObject.getInt("voteed") == 1) {
									Intent intent = new Intent(mContext, InterPiaoResultActivity.class);
									bundle.putSerializable("entity", vote);
									bundle.putInt("type", type);
									intent.putExtras(bundle);
									startActivity(intent);
									ActivityManager.getScreenManager().exitActivity(mActivity);
								}
								progress_bar_ll.setVisibility(View.GONE);
							} else {
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mContext, msgerror);
								} else {
									MessageUtil.alertMessage(mContext, R.string.get_data_error);
								}
								// A msg containing this phrase also closes the screen.
								if(msgerror.contains("对不起")){
									ActivityManager.getScreenManager().exitActivity(mActivity);
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						MessageUtil.alertMessage(mContext, R.string.get_data_error3);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * For multiple choice, itemId and selectedPositions are rebuilt here from the vSelect flags.
	 * For any other voteType they keep the values set by the last item click.
	 */
	private void setSelectString(String voteId) {
		
		// Example: if items 0 and 2 are selected with ids 7 and 9, the buffer becomes "7-9-" and
		// the trailing dash is cut, giving "7-9".
		if ("2".equals(voteType)) {
			selectedPositions.clear();
			buffer = new StringBuffer();
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					VoteSelectEntity en = mList.get(i);
					if (en.getvSelect() == 1) {
						buffer.append(en.getvId()).append("-");
						selectedPositions.add(i);
					}
				}
			}
			itemId = buffer.toString();
			// The dash is trimmed only when at least one item was chosen; with none, itemId stays
			// empty.
			if (itemId.endsWith("-")) {
				itemId = buffer.replace(itemId.length() - 1, itemId.length(), "").toString();
			}
			Log.e("sssssssss", itemId);
		}
		// An empty itemId means nothing was chosen, so the user is prompted instead of a request
		// being sent.
		if (StringUtil.isNotEmpty(itemId)) {
			sendData(voteId, itemId);
		} else {
			MessageUtil.alertMessage(mContext, "请选择");
		}

	}
	/**
	 * Runs only after the server accepts the vote, so the local counts match a recorded vote.
	 */
	private void changeData(){
		for(int i=0;i<selectedPositions.size();i++){
			// Raises each voted item's count by one locally, so the result screen shows this vote
			// without another request. For example, a count of 5 becomes 6. The indexes in
			// selectedPositions must still match the order of mList.
			mList.get(selectedPositions.get(i)).setvCount(mList.get(selectedPositions.get(i)).getvCount()+1);
		}
	}

	/**
	 * Posts voteId, the user id, the selected ids as subIds and a fixed vali value. On status "0"
	 * it opens the results and exits; otherwise the user stays on this screen and can try again.
	 */
	private void sendData(String voteId, String subIds) {
		if ((LocationUtil.checkNetWork(mActivity)).equals("NONE")) {
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("voteId", voteId);
			params.put("userId", BaseApplication.getLoginUserId());
			params.put("subIds", subIds);
			params.put("vali", "2014112916");
			finalHttp.post("http://vote-server.example/jiulongpo/voteapp-jlp.jspx", params, new AjaxCallBack<String>() {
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
					if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}

				@Override
				public void onSuccess(String strMsg) {
					super.onSuccess(strMsg);
					Log.i("getListData：", strMsg);
					if (StringUtil.isNotEmpty(strMsg)) {
						try {
							JSONObject jsonObject = new JSONObject(strMsg);
							if ("0".equals(jsonObject.optString("status"))) {
								// Counts are raised before mList is set on shown, so the results
								// screen receives them.
								changeData();
								MessageUtil.alertMessage(mContext, R.string.vote_ok_tt);
								shown.setsList(mList);
								Intent intent = new Intent(mContext, InterPiaoResultActivity.class);
								// The incoming bundle is reused, so its other keys, such as
								// contentId, are passed along too.
								bundle.putSerializable("entity", shown);
								bundle.putInt("type", type);
								intent.putExtras(bundle);
								startActivity(intent);
								progress_bar_ll.setVisibility(View.GONE);
								ActivityManager.getScreenManager().exitActivity(mActivity);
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

	/**
	 * Listens for two actions. The duo action sets or clears one item's flag from its flag extra,
	 * and the dan action makes the given position the only selection.
	 */
	public void registerBoradcastReceiver() {
		Log.i("shoppingcart--registerBoradcast", "-----registerBoradcast");
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("duo.action.broadcast");
		intentFilter.addAction("dan.action.broadcast");
		mContext.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Does nothing if registration never happened, since receiver is then null.
	 */
	private void unregisterBoradcast() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page background is loaded on resume and removed on stop, so the view holds the
		// bitmap only while the screen is visible.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
				R.drawable.page_bg));
		inter_vote_bg.setBackgroundDrawable(bitmapDrawable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		inter_vote_bg.setBackgroundDrawable(null);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Defaults to -1 when the extra is missing; negative positions change no flags.
			int position = intent.getIntExtra("position", -1);
			if (action.equals("duo.action.broadcast")) {
				Log.i("flag", "duo");
				boolean flag = intent.getBooleanExtra("flag", false);
				if (position >= 0) {
					if (mList != null && mList.size() > 0) {
						VoteSelectEntity entity = mList.get(position);
						if (flag) {
							entity.setvSelect(1);
						} else {
							entity.setvSelect(0);
						}

					}
				}
			} else if (action.equals("dan.action.broadcast")) {
				Log.i("flag", "dan");
				intent.getBooleanExtra("flag", false);
				if (position >= 0) {
					if (mList != null && mList.size() > 0) {
						// Clears every flag before setting the one at position, so only one item
						// stays selected.
						for (int j = 0; j < mList.size(); j++) {
							VoteSelectEntity entity = mList.get(j);
							entity.setvSelect(0);
						}
						VoteSelectEntity entity = mList.get(position);
						entity.setvSelect(1);
						adapter.notifyDataSetChanged();
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
