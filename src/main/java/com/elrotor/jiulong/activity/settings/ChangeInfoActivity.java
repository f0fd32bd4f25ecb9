/*
 * Screen for changing the signed-in user's password. A tap on the submit view reads the three text
 * fields and checks them in order against each other and against the password stored in
 * preferences. A set that passes all the checks is posted to the server. A "0" status saves the
 * new password locally and closes the screen; any other outcome shows a message. A progress
 * overlay is shown while the request runs, and a tap on the overlay hides it. The page background
 * is loaded in onResume and cleared in onStop.
 */
package com.elrotor.jiulong.activity.settings;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.util.ViewUtils;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************
 * 
 * 修改密码
 *
 *************************************************************/
public class ChangeInfoActivity extends BaseActivity{
	
	/**
	 * These views are bound by the afinal ViewInject annotation, and the click attribute sends
	 * their taps to btnClick.
	 */
	@ViewInject(id = R.id.title_bar_rl)RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.back_ib)ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)ImageView operate_ib;
	@ViewInject(id = R.id.navigation_title_tv)TextView title_bar;
	@ViewInject(id = R.id.change_oldpass_et)EditText change_oldpass_et;
	@ViewInject(id = R.id.change_newpass_et)EditText change_newpass_et;
	@ViewInject(id = R.id.change_newpassrepeat_et)EditText change_newpassrepeat_et;
	@ViewInject(click="btnClick",id=R.id.change_newpasspost_tv)TextView change_newpasspost_tv;
	@ViewInject(id = R.id.change_info_ll)LinearLayout change_info_ll;
	@ViewInject(id = R.id.progressbar_tv)TextView progressbar_tv;
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)LinearLayout progress_bar_ll;
	private String newpass;

	/**
	 * Sets the title text and background and hides the title bar's operate button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_info_activity);
		title_bar.setText("修改密码");
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_settings));
		operate_ib.setVisibility(View.GONE);
	}
	/**
	 * 隐藏软件盘
	 */
	private void hidesoftinput() {
		// Closes the soft keyboard using the window token of the view that has focus, so the
		// keyboard does not stay open after the screen is left.
		InputMethodManager	imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Picks the tapped view by reference comparison against the injected fields.
	 */
	public void btnClick(View v) {
		if(v==progress_bar_ll){
			progress_bar_ll.setVisibility(View.GONE);
			
		}else 	if(v==back_ib){
			hidesoftinput();
			ActivityManager.getScreenManager().exitActivity(this.mActivity);
		}else if(v==change_newpasspost_tv){
			// Values are trimmed, so "  abc123 " is checked as "abc123", which is 6 characters and
			// passes the length rule.
			String oldpass=change_oldpass_et.getText().toString().trim();
			String newpass=change_newpass_et.getText().toString().trim();
			String newpassrepeat=change_newpassrepeat_et.getText().toString().trim();
			
			verificationInfor(oldpass,newpass,newpassrepeat);
		
		}
	}
	
	
	/**
	 * The checks run in this order, and the first one that fails shows a message and moves focus
	 * to its field. Nothing is sent unless every check passes.
	 */
	private void  verificationInfor(String oldpass,String newpass,String newpassrepeat){
		if(StringUtil.isEmpty(oldpass)){
			MessageUtil.alertMessage(mContext, "请输入您的当前密码");
			ViewUtils.setFocusable(change_oldpass_et);
		}else{
			// The default is null when no password is stored, so equals returns false and the
			// current password is reported as wrong.
			String password=	PreferenceUtil.getInstance(mContext).getString("passWord", null);
			if(!oldpass.equals(password)){
				MessageUtil.alertMessage(mContext, "当前密码输入错误");
				ViewUtils.setFocusable(change_oldpass_et);
			}else if(StringUtil.isEmpty(newpass)){
				MessageUtil.alertMessage(mContext, "请输入新密码");
				ViewUtils.setFocusable(change_newpass_et);
			}else if(newpass.length()<6){
				MessageUtil.alertMessage(mContext, "密码不能小于6位");
				ViewUtils.setFocusable(change_newpass_et);
			}else if(StringUtil.isEmpty(newpassrepeat)){
				MessageUtil.alertMessage(mContext, "请输入确认密码");
				ViewUtils.setFocusable(change_newpassrepeat_et);
			}else if(!newpassrepeat.equals(newpass)){
				MessageUtil.alertMessage(mContext, "两次密码不一致");
				ViewUtils.setFocusable(change_newpassrepeat_et);
			}else{
				// The repeated entry equals the new password at this point, so either one could be
				// sent.
				sendData(newpassrepeat,oldpass);
			}
		  }
		}
	
	/**
	 * 发送修改密码请求
	 * @param pass
	 * @param oldPass 
	 */
	private void sendData(final String pass,String oldPass) {
		// checkNetWork returning "NONE" means no request is made and only the offline message
		// appears.
		if (LocationUtil.checkNetWork(mContext).equals("NONE")){
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("username", BaseApplication.getUserName());
			params.put("mobile", BaseApplication.getUserPhone());
			params.put("vali", "2014112916");
			params.put("password", pass);
			params.put("type", "2");
			params.put("oldpassword", oldPass);
			params.put("userId", BaseApplication.getLoginUserId());
			finalHttp.post("http://app.example/jiulongpo/app/appUserRegister/updateMessPwd.jspx", params, new AjaxCallBack<String>() {
				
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
					// The network is checked again so that an offline failure and a server error
					// get different messages.
					if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
					
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("sendPassData：", t);
					// An empty response body is treated as a failed update.
					if (StringUtil.isNotEmpty(t)) {
						try {
							JSONObject jsonObject=new JSONObject(t);
							// optString returns an empty string when "status" is missing, so a
							// missing status counts as a failure.
							if("0".equals(jsonObject.optString("status"))){
								progress_bar_ll.setVisibility(View.GONE);
								// The stored password is replaced so that the next verification
								// compares against the new value.
								PreferenceUtil.getInstance(mContext).saveString("passWord", pass);
								MessageUtil.alertMessage(mContext, "密码修改成功");
								hidesoftinput();
								ActivityManager.getScreenManager().exitActivity(mActivity);
							} else {//失败
								progress_bar_ll.setVisibility(View.GONE);
								// Shows the server's "msg" text if it has one, and otherwise a
								// generic error string.
								String msgerror=jsonObject.optString("msg");
								if(StringUtil.isNotEmpty(msgerror)){
									MessageUtil.alertMessage(mContext, msgerror);
								}else{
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
	protected void onResume() {
		super.onResume();
		// The background bitmap is read again on each resume, and onStop sets it to null, so the
		// drawable is only held while the screen is visible.
		BitmapDrawable bitmapDrawable=new BitmapDrawable(ImageOperation.readBitMap(mActivity, R.drawable.page_bg));
		change_info_ll.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		change_info_ll.setBackgroundDrawable(null);
	}
}
