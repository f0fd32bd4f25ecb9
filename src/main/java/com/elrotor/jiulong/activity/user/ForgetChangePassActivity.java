/*
 * Collects a new password twice, checks it on the device, and submits it with the email and the
 * verification code passed in from the previous screen. onCreate reads the "vali" and "email"
 * extras into fields that changeData later sends, and btnClick routes taps on back, the loading
 * overlay and the submit button. A response with status "0" stores the password in preferences
 * under "passWord" and closes the screen; any other status shows the server's msg or a fallback
 * text. The page background bitmap is set in onResume and dropped in onStop.
 */
package com.elrotor.jiulong.activity.user;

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
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的activity
 */
public class ForgetChangePassActivity extends BaseActivity {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(id = R.id.change_findnewpass_et)
	EditText change_findnewpass_et;
	@ViewInject(id = R.id.change_findnewpassrepeat_et)
	EditText change_findnewpassrepeat_et;
	@ViewInject(click = "btnClick", id = R.id.change_findnewpasspost_tv)
	TextView change_findnewpasspost_tv;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.change_findpass_ll)
	LinearLayout change_findpass_ll;

	/**
	 * Verification code received under the extra key "vali"; it is sent to the server as the
	 * "valiemail" parameter.
	 */
	private String valinum;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_change_pass_activity);
		title_bar.setText("设置新密码");
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_user_weather));
		operate_ib.setVisibility(View.GONE);
		// getExtras returns null when the intent carries no extras, so this screen expects to be
		// started with both "vali" and "email" set, as ForgetPasswordActivity does.
		Bundle extras = getIntent().getExtras();
		valinum = extras.getString("vali");
		email = extras.getString("email");
	}

	/**
	 * Hides the keyboard through the window token of the currently focused view before the screen
	 * closes.
	 */
	private void hidesoftinput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void btnClick(View v) {
		if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		} else if (v == back_ib) {
			hidesoftinput();
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == change_findnewpasspost_tv) {
			String pass = change_findnewpass_et.getText().toString().trim();
			String passrepeat = change_findnewpassrepeat_et.getText().toString().trim();
			verificationInfor(pass, passrepeat);
		}
	}

	/**
	 * 验证用户输入的合法性
	 * 
	 * @param pass
	 * @param passrepeat
	 */
	private void verificationInfor(String pass, String passrepeat) {
		// Checks run in order and stop at the first failure, so "abc12" (5 characters after trim)
		// shows the length message even when the repeat field is empty. Only a minimum length is
		// checked here.
		if (StringUtil.isEmpty(pass)) {
			MessageUtil.alertMessage(mContext, "请输入您的新密码");
		} else if (pass.length() < 6) {
			MessageUtil.alertMessage(mContext, "密码需大于6位小于16位");
		} else if (StringUtil.isEmpty(passrepeat)) {
			MessageUtil.alertMessage(mContext, "请重复您的新密码");
		} else if (!passrepeat.equals(pass)) {
			MessageUtil.alertMessage(mContext, "两次密码不一致");
		} else {
			changeData(pass);
		}
	}

	private void changeData(final String password) {
		// Returns before building the request when there is no network, so the overlay is never
		// shown in that case.
		String net = LocationUtil.checkNetWork(mContext);
		if (net.equals("NONE")) {
			MessageUtil.alertMessage(mContext,
					R.string.network_unavailable);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("type", "1");
		params.put("email", email);
		params.put("vali", "YOUR_VALI_KEY");
		params.put("password", password);
		params.put("valiemail", valinum);
		finalHttp.get("http://api.example/portal/app/appUserRegister/updateMessPwd.jspx",
						params, new AjaxCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								// Shows the loading overlay while the request runs; every later
								// path hides it again.
								progressbar_tv.setText(R.string.publish_data_string2);
								progress_bar_ll.setVisibility(View.VISIBLE);
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								progress_bar_ll.setVisibility(View.GONE);
								// Network state is checked again to choose between the no-network
								// and generic error texts.
								String net = LocationUtil.checkNetWork(mContext);
								if ("NONE".equals(net)) {
									MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
								} else {
									MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
								}
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.i("sendPassData：", t);
								if (StringUtil.isNotEmpty(t)) {
									try {
										JSONObject jsonObject = new JSONObject(t);
										// optString returns an empty string for a missing key, so
										// a response without "status" takes the failure branch.
										String status = jsonObject.optString("status");
										if ("0".equals(status)) {
											progress_bar_ll.setVisibility(View.GONE);
											MessageUtil.alertMessage(mContext, "密码修改成功");
											// The new password replaces the stored "passWord"
											// value only after the server reports success.
											PreferenceUtil.getInstance(mContext).saveString("passWord", password);
											ActivityManager.getScreenManager().exitActivity(mActivity);
										} else {
											progress_bar_ll.setVisibility(View.GONE);
											String msgerror = jsonObject.optString("msg");
											if (StringUtil.isNotEmpty(msgerror)) {
												MessageUtil.alertMessage(mContext, msgerror);
											} else {
												MessageUtil.alertMessage(mContext, "修改失败");
											}
										}
										progress_bar_ll.setVisibility(View.GONE);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Hiding the overlay here also covers a JSONException, which
									// is only printed.
									progress_bar_ll.setVisibility(View.GONE);
								} else {
									MessageUtil.alertMessage(mContext, "提交失败");
									progress_bar_ll.setVisibility(View.GONE);
								}
								progress_bar_ll.setVisibility(View.GONE);
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background bitmap is decoded again on every resume because onStop clears it.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mActivity,R.drawable.page_bg)); 
        change_findpass_ll.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		change_findpass_ll.setBackgroundDrawable(null);
	}
}
