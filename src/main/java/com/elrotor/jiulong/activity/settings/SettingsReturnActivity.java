/*
 * Feedback screen where the user types text and submits it together with their login user id. A
 * TextWatcher enables the commit button only while the trimmed text is non-empty. On commit, a
 * user with no login id is sent to UserLoginActivity instead of submitting. sendContent checks the
 * network, posts userId, description and vali, and shows the progress overlay. Status "0" shows a
 * thank-you, hides the keyboard and closes the screen; any other status shows the server's msg or
 * a generic error.
 */
package com.elrotor.jiulong.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**建议反馈
 */
public class SettingsReturnActivity extends BaseActivity{

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(id = R.id.return_et)
	EditText return_et;
	@ViewInject(click = "btnClick", id = R.id.commit_btn)
	TextView commit_btn;
	
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_return_activity);
		title_bar.setText(R.string.settings_return_title);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_settings));
		operate_ib.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		
		// The listener re-reads the field instead of using s, and trims it first, so
		// whitespace-only text such as "   " disables the button. The button's state only changes
		// on edits, so its state before the first edit comes from the layout.
		return_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtil.isEmpty(return_et.getText().toString().trim())){
					commit_btn.setEnabled(false);
				}else{
					commit_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * Handles back, overlay and commit taps; operate_ib and search_btn are also bound but hidden
	 * in onCreate.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			imm.hideSoftInputFromWindow(return_et.getWindowToken(), 0);
			ActivityManager.getScreenManager().exitActivity(mActivity);
        } else if (v == progress_bar_ll) {	
        	progress_bar_ll.setVisibility(View.GONE);
   	    } else if (v == commit_btn){	//提交信息
   	    	// With an empty login id nothing is sent, and the typed text stays in the field while
   	    	// the login screen opens.
   	    	if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
   	    		String content = return_et.getText().toString().trim();
   	    		sendContent(content);
   	    	}else{	//跳转到登录界面
   	    		Intent intent = new Intent(mContext, UserLoginActivity.class);
   	    		startActivity(intent);
   	    	}
	    }
	}
	
	/**
	 * Does nothing but show a message when the network check returns "NONE"; otherwise it posts
	 * the trimmed feedback text.
	 */
	private void sendContent(String content){
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {
			MessageUtil.alertMessage(mActivity,R.string.network_unavailable);	
			
		} else {			
			AjaxParams params = new AjaxParams();
			params.put("userId", BaseApplication.getLoginUserId());
			params.put("description", content);
			params.put("vali", "YOUR_VALI_KEY");    
			
			finalHttp.post("http://app.example/portal/usersay/addusersay.jspx", params,
					new AjaxCallBack<String>() {
				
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
					// The network is checked again at failure time to pick the message shown.
					if("NONE".equals(LocationUtil.checkNetWork(mContext))){
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
						
					}else{
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
						
					}
				}
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if (StringUtil.isNotEmpty(t)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							//返回值 当0时  成功 
							if ("0".equals(jsonObject.optString("status"))) {
								MessageUtil.alertMessage(mContext, R.string.yijian_ok_tt);
								imm.hideSoftInputFromWindow(return_et.getWindowToken(), 0);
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
					// The overlay is hidden again so that every path through onSuccess, including
					// a JSON parse error, ends with it gone.
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
