/*
 * Runs the first half of password recovery: asks the server to email a verification code, then
 * checks the code the user types and hands off to ForgetChangePassActivity. A text watcher on the
 * email field enables the send buttons only when the email is not empty and no countdown task
 * exists. requestData starts a 60-second countdown in which a Timer posts a message to handler
 * each second to update the resend label; stopTimer cancels it and resets the count. judgeVali, on
 * status "0", starts ForgetChangePassActivity with the code and email as extras and closes this
 * screen.
 */
package com.elrotor.jiulong.activity.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据Email修改密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(id = R.id.forgetpassword_email_et)
	EditText forgetpassword_email_et;
	@ViewInject(click = "btnClick", id = R.id.forgetpassword_get_tv)
	TextView forgetpassword_get_tv;
	@ViewInject(id = R.id.forgetpassword_valinum_et)
	EditText forgetpassword_valinum_et;
	@ViewInject(click = "btnClick", id = R.id.forgetpassword_reply_tv)
	TextView forgetpassword_reply_tv;
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	@ViewInject(id = R.id.forgetpassword_back_ll)
	LinearLayout forgetpassword_back_ll;

	private String email;
	private String valNum = "";
	/**
	 * Exact number of characters the typed code must have before it is sent for checking.
	 */
	private int valNumLenth = 6;
	private String valiNum = "";
	/**
	 * Non-null only while a countdown is running; the email watcher reads it to keep the send
	 * buttons disabled.
	 */
	private TimerTask task;
	private Timer timer;
	/**
	 * Seconds left in the countdown, decremented once per tick and reset to 60 by stopTimer.
	 */
	private int time = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		title_bar.setText(R.string.forget_password);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_user_weather));
		// The title bar's operate button is used as the verify-code button here, sized to wrap its
		// image.
		operate_ib.setImageResource(R.drawable.verify_code_btn);
		RelativeLayout.LayoutParams rlp =(RelativeLayout.LayoutParams)operate_ib.getLayoutParams();
		rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		operate_ib.setLayoutParams(rlp);
		operate_ib.setVisibility(View.VISIBLE);
		// The resend button stays hidden until the first code request starts.
		forgetpassword_reply_tv.setVisibility(View.GONE);
		setView();
	}

	/**
	 * 初始结构信息
	 */
	private void setView() {
		forgetpassword_email_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit and keeps the email field holding the trimmed text, which
				// judgeVali later sends.
				email = forgetpassword_email_et.getText().toString().trim();
				// Typing while a countdown runs keeps both buttons disabled, because task is still
				// non-null.
				if (StringUtil.isNotEmpty(email) && task == null) {
					forgetpassword_get_tv.setEnabled(true);
					forgetpassword_reply_tv.setEnabled(true);
				} else {
					forgetpassword_get_tv.setEnabled(false);
					forgetpassword_reply_tv.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void btnClick(View v) {
		if (v == back_ib) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			stopTimer();
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == forgetpassword_reply_tv) {// 重新获取
			email = forgetpassword_email_et.getText().toString().trim();
			if (StringUtil.isNotEmpty(email)) {
				requestData(email);
			} else {
				MessageUtil.alertMessage(mContext, "请正确填写您的注册时的邮箱");
			}
		} else if (v == forgetpassword_get_tv) {// 获取验证码
			email = forgetpassword_email_et.getText().toString().trim();
			if (StringUtil.isNotEmpty(email)) {
				requestData(email);
			} else {
				MessageUtil.alertMessage(mContext, "请正确填写您的注册时的邮箱");
			}
		} else if (v == operate_ib) {// 校验验证码
			valNum = forgetpassword_valinum_et.getText().toString().trim();
			if (StringUtil.isNotEmpty(valNum)) {
				// A code of any other length, for example "12345", is rejected without a network
				// call.
				if (valNum.length() == valNumLenth) {
					judgeVali(valNum);
				} else {
					MessageUtil.alertMessage(mContext, "请输入您获取到的6位验证码！");
				}
			} else {
				MessageUtil.alertMessage(mContext, "请输入您获取到的验证码！");
			}
		}
	}

	private void requestData(String email) {
		AjaxParams params = new AjaxParams();
		Log.i("log", email);
		params.put("email", email);
		params.put("vali", "YOUR_VALI_KEY");
		finalHttp.post("http://api.example/portal/app/appUserRegister/emailregisators.jspx",
				params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						forgetpassword_reply_tv.setVisibility(View.VISIBLE);
						// The countdown starts when the request begins, not when it succeeds, so
						// both buttons are disabled at once.
						startTimer();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request stops the countdown, which re-enables the resend
						// button.
						stopTimer();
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
						Log.i("FindPassWordView：", t);
						if (StringUtil.isNotEmpty(t)) {
							try {
								JSONObject jsonObject = new JSONObject(t);
								// getString throws when "status" is absent; the exception is
								// caught below and only printed.
								String status = jsonObject.getString("status");
								if ("0".equals(status)) {
									// The result is discarded; if "attrs" is missing this throws,
									// and the server message below is not shown.
									jsonObject.getJSONObject("attrs");
									String msg = jsonObject.getString("msg");
									MessageUtil.alertMessage(mContext, msg);
								} else {
									// A non-zero status stops the countdown so the user can
									// request a code again at once.
									stopTimer();
									String msg = jsonObject.getString("msg");
									if (StringUtil.isNotEmpty(msg)) {
										MessageUtil.alertMessage(mContext, msg);
									} else {
										MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sends the code with the email field's current value, which the watcher or the send buttons
	 * last set.
	 */
	private void judgeVali(final String valNum) {
		AjaxParams params = new AjaxParams();
		params.put("email", email);
		params.put("valiemail", valNum);
		params.put("vali", "YOUR_VALI_KEY");
		finalHttp.post("http://api.example/portal/app/appUserRegister/valiemailvali.jspx",
				params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						stopTimer();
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
						Log.i("FindPassWordView：", t);
						if (StringUtil.isNotEmpty(t)) {
							try {
								JSONObject jsonObject = new JSONObject(t);
								String status = jsonObject.getString("status");
								if ("0".equals(status)) {
									jsonObject.getJSONObject("attrs");
									// Stopping the countdown here cancels the timer before this
									// screen closes.
									stopTimer();
									Intent intent = new Intent(mContext, ForgetChangePassActivity.class);
									// bundle is not declared in this class, so it comes from
									// BaseActivity; these keys must match what
									// ForgetChangePassActivity.onCreate reads.
									bundle.putString("vali", valNum);
									bundle.putString("email", email);
									intent.putExtras(bundle);
									startActivity(intent);
									ActivityManager.getScreenManager().exitActivity(mActivity);
									String msg = jsonObject.getString("msg");
									MessageUtil.alertMessage(mContext, msg);
								} else {
									stopTimer();
									String msg = jsonObject.getString("msg");
									if (StringUtil.isNotEmpty(msg)) {
										MessageUtil.alertMessage(mContext, msg);
									} else {
										MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is decoded again on every resume because onStop sets it to null.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,R.drawable.page_bg)); 
        forgetpassword_back_ll.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		forgetpassword_back_ll.setBackgroundDrawable(null);
	}
	
	/**
	 * Both buttons are disabled first; the task then fires after one second and every second after
	 * that on the Timer's daemon thread. It posts a message instead of touching views, so handler
	 * does the UI update.
	 */
	private void startTimer() {
		forgetpassword_get_tv.setEnabled(false);
		forgetpassword_reply_tv.setEnabled(false);
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * The null checks let this run when no countdown exists. Only the resend button is re-enabled
	 * here; the send button is enabled again only by the email watcher on the next edit.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		time = 60;
		forgetpassword_reply_tv.setText("重新发送");
		forgetpassword_reply_tv.setEnabled(true);
	}

	/** 更新xml定时器显示 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// After the first tick the label reads 59s; on the sixtieth tick time reaches 0
				// and stopTimer restores 60 and the plain resend text.
				time--;
				forgetpassword_reply_tv.setText("重新发送验证码(" + time + "s)");
				if (time <= 0) {
					stopTimer();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back stops the countdown before closing; returning true for every key code marks all key
	 * presses as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopTimer();
			ActivityManager.getScreenManager().exitActivity(this);
		}
		return true;
	}
}
