/*
 * Signs in with a typed account name and password. After checking that neither is blank, it posts
 * them to the login endpoint. On a zero code it stores the returned token, nickname and avatar in
 * user row 1, marks the row logged in and finishes with RESULT_OK. A nonzero code shows the
 * server's message and keeps the screen open.
 */
package com.elrotor.jiulongpo.activity.firstpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrotor.jiulongpo.activity.BaseActivity;
import com.elrotor.jiulongpo.activity.R;
import com.elrotor.jiulongpo.bean.response.LoginResponseBean;
import com.elrotor.jiulongpo.config.Configs;
import com.elrotor.jiulongpo.dao.UserDao;
import com.elrotor.jiulongpo.dataclass.UserClass;
import com.elrotor.jiulongpo.util.BaseTools;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 华龙网账号登录：作为一种第三方账号经login.html登录，用户存在同一行
 */
public class LoginHualongWangActivity extends BaseActivity {
	/** login.html的登录类型：华龙网账号 */
	private static final String TYPE_HUALONGWANG = "3";
	private EditText et_name;
	private EditText et_pwd;
	private TextView tv_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_hualongwang);
		((TextView) findViewById(R.id.tv_top_title)).setText("华龙网登录");
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
					showToast("请输入华龙网账号和密码");
					return;
				}
				sendLogin(name, pwd);
			}
		});
	}

	private void sendLogin(String name, String pwd) {
		RequestParams params = new RequestParams("https://api.newsapp.example//login.html");
		params.addBodyParameter("appId", Configs.appId);
		// Reuses the session id stored in user row 1.
		params.addBodyParameter("sessionId", new UserDao(this).queryForId(1).getSessionId());
		params.addBodyParameter("loginName", name);
		// Only the MD5 of the password is sent, as 32 lowercase hex characters.
		params.addBodyParameter("pwd", BaseTools.getInstance().getMD5(pwd));
		// The account name fills loginName, openId and nickName alike.
		params.addBodyParameter("openId", name);
		params.addBodyParameter("type", TYPE_HUALONGWANG);
		params.addBodyParameter("nickName", name);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LoginResponseBean back = new Gson().fromJson(result, LoginResponseBean.class);
				// A nonzero code ends here with the server's message; data is read only after code
				// 0.
				if (back.code != 0) {
					showToast(back.message);
					return;
				}
				UserDao userDao = new UserDao(LoginHualongWangActivity.this);
				UserClass user = userDao.queryForId(1);
				user.setToken(back.data.token);
				user.setNickname(back.data.nickName);
				user.setImg_url(back.data.imgUrl);
				// is_login 1 marks the row as signed in, and login_type is set to 1 here.
				user.setIs_login(1);
				user.setLogin_type(1);
				userDao.update(user);
				showToast("登录成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Request failures show the shared connection-failure text and leave the screen
				// open.
				showToast(Configs.INTENT_ERROR);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
