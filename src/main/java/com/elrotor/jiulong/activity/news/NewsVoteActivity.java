/*
 * Shows a vote screen. On creation it reads a content id from the launch bundle and requests the
 * vote details over HTTP, then fills in the title and icon from the JSON reply. A shared progress
 * overlay appears when the request starts and is hidden on failure, after the reply is handled, or
 * when the user taps it. The background image is set in onResume and detached in onStop, so it is
 * attached only while the screen is visible.
 */
package com.elrotor.jiulong.activity.news;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票页面
 */
public class NewsVoteActivity extends BaseActivity{
	
	@ViewInject(id=R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    
    @ViewInject(id=R.id.navigation_title_tv)
    TextView title_bar;
    
    @ViewInject(id=R.id.progressbar_tv)
    TextView progressbar_tv;
    
    @ViewInject(id=R.id.news_vote_title_tv)
    TextView news_vote_title_tv;    
    
    @ViewInject(id=R.id.news_vote_bg)
    LinearLayout news_vote_bg;  
    
    @ViewInject(id=R.id.news_vote_icon_iv)
    ImageView news_vote_icon_iv;    
    
    /**
     * Fields whose annotation has click="btnClick" send their taps to btnClick; the others are
     * only bound by id.
     */
    @ViewInject(click="btnClick",id=R.id.back_ib)
    ImageView back_ib;
    
    @ViewInject(click="btnClick",id=R.id.search_btn)
    ImageView search_btn;
    
    @ViewInject(click="btnClick",id=R.id.operate_ib)
    ImageView operate_ib;
    
    @ViewInject(click="btnClick",id=R.id.progress_bar_ll)
    LinearLayout progress_bar_ll;
    
    /**
     * Stays empty unless the launch bundle carries "contentId".
     */
    private String contentId="";
    private String voteId="";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_vote_activity);
		title_bar.setText("投票");
		operate_ib.setVisibility(View.VISIBLE);
		back_ib.setVisibility(View.VISIBLE);
		operate_ib.setImageDrawable(getResources().getDrawable(R.drawable.news_vote_operate_btn));   
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_news));
		// Without a contentId no request is made, and the user only sees the alert.
		if(bundle.containsKey("contentId")){
			contentId = bundle.getString("contentId");
			getData(contentId);
		}else{
			MessageUtil.alertMessage(mContext, "信息有误,不能投票！");
		}
	}
    
    /**
     * Matches the tapped view by identity against the bound fields. Taps on search_btn and
     * operate_ib also arrive here but match no branch, so nothing happens.
     */
    public void btnClick(View v){
        if(v==back_ib){
        	ActivityManager.getScreenManager().exitActivity(mActivity);
        }else if(v==progress_bar_ll){
        	// Only hides the overlay; the request keeps running and its callbacks hide it again.
        	progress_bar_ll.setVisibility(View.GONE);
        }
    }
    
    private void getData(String contId){
        // A "NONE" network state means no connection, and then no request is sent.
        if(LocationUtil.checkNetWork(mActivity).equals("NONE")){
        	MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
        }else{
            AjaxParams params = new AjaxParams();
            params.put("contentId", contId);
            params.put("userId", BaseApplication.getLoginUserId());
            finalHttp.get("http://app.example/jiulongpo/appContentAct/getcontenttp.jspx", params,new AjaxCallBack<String>(){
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
                    // The network is checked again so the alert can tell a lost connection from a
                    // server or request error.
                    if("NONE".equals(LocationUtil.checkNetWork(mContext))){
                    	MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
                    }else{
                    	MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
                    }
                }
                @Override
                public void onSuccess(String t) {
                	super.onSuccess(t);
                    Log.i("getListData：",t);
                    if(StringUtil.isNotEmpty(t)){
	                    try {
			                JSONObject jsonObject = new JSONObject(t); 
			            	// Only status "0" counts as success. optString gives "" for a missing
			            	// key, so a reply without status takes the error branch. That branch
			            	// shows the server's msg, or a stock error when msg is empty.
			            	if("0".equals(jsonObject.optString("status"))){ 
			            		// getJSONArray and getString throw JSONException when the key is
			            		// missing, so a reply without voteItems, voteTitle or voteId jumps
			            		// to the catch below.
			            		JSONArray array = jsonObject.getJSONArray("voteItems");
			            		// The icon is shown only when a non-empty title arrives. Otherwise
			            		// the title view keeps its layout text.
			            		if(StringUtil.isNotEmpty(jsonObject.getString("voteTitle"))){
			            			news_vote_title_tv.setText(jsonObject.getString("voteTitle"));
			            			news_vote_icon_iv.setVisibility(View.VISIBLE);
			            		}
			            		
			            		// Kept from the response, separate from contentId.
			            		voteId = jsonObject.getString("voteId");
		    		    		if(array!=null){
		    		    			array.length();
		    		    		}
		    		    		
		    		    		progress_bar_ll.setVisibility(View.GONE);
			    		    } else{
			                	String msgerror = jsonObject.optString("msg");
			                	if(StringUtil.isNotEmpty(msgerror)){
			                		MessageUtil.alertMessage(mContext, msgerror); 
			                	}else{
			                		MessageUtil.alertMessage(mContext, R.string.get_data_error);
			                	}
			                }
			            	progress_bar_ll.setVisibility(View.GONE);
		    		  }catch (JSONException e) {
			                e.printStackTrace();
		    		  }
                    	progress_bar_ll.setVisibility(View.GONE);
                    }else{
                    	// An empty response body gets its own error message.
                    	MessageUtil.alertMessage(mContext, R.string.get_data_error3);
                    	progress_bar_ll.setVisibility(View.GONE);
                    }
                    progress_bar_ll.setVisibility(View.GONE);
                }
            });
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// A new drawable is built from page_bg on every resume, so the background is restored each
		// time the screen returns after onStop cleared it.
		BitmapDrawable bid = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		news_vote_bg.setBackgroundDrawable(bid);
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		// Drops the background reference while the screen is not visible.
		news_vote_bg.setBackgroundDrawable(null);
	}
}
