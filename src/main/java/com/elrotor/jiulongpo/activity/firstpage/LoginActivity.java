/*
 * Signs a user in either with the name and password typed on the screen or through a QQ, WeChat or
 * Sina Weibo authorization run by UMShareAPI, and links to the forgot-password, registration and
 * LoginHualongWangActivity screens. Both paths end in sendLogin, which posts one form to the login
 * endpoint; the social path first fills openId, type, nickName and imgUrl through two chained auth
 * listeners. A successful response is written into the stored user with id 1, and the activity
 * finishes with RESULT_OK. The prefilled name and password come from the SAVE_USENAME preferences
 * read in onCreate.
 */
package com.elrotor.jiulongpo.activity.firstpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrotor.jiulong.activity.user.ForgetPasswordActivity;
import com.elrotor.jiulong.activity.user.UserRegisterActivity;
import com.elrotor.jiulongpo.activity.BaseActivity;
import com.elrotor.jiulongpo.activity.R;
import com.elrotor.jiulongpo.bean.response.LoginResponseBean;
import com.elrotor.jiulongpo.config.Configs;
import com.elrotor.jiulongpo.dao.UserDao;
import com.elrotor.jiulongpo.dataclass.SinaGetInfoDataClass;
import com.elrotor.jiulongpo.dataclass.UserClass;
import com.elrotor.jiulongpo.util.AppUtil;
import com.elrotor.jiulongpo.util.BaseTools;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements OnClickListener {
    private Activity activity;
    private EditText edit_useName = null;
    private EditText edit_passWord = null;
    /**
     * Whether to prefill the form, read from the "remember" preference and defaulting to true when
     * nothing has been saved.
     */
    private boolean remember_flag = true;
    /**
     * Saved name and password default to empty strings, not null, so initViews can call
     * useName.length() on them.
     */
    private String useName = null;
    private String passWord = null;
    private boolean ischeck = false;
    private CheckBox cb_rember;
    private TextView tv_emailadd;
    private TextView bt_login;
    private TextView forgetPassword;
    private TextView register;
    private TextView tv_title;

    private TextView tv_loginQQ;
    private TextView tv_loginWeChat;
    private TextView tv_loginSina;
    private TextView tv_loginHuaLongWang;

    private UMShareAPI mShareAPI = null;// 友盟第三方api
    /**
     * Third-party identity filled by umAuthListenergetInfo and sent by every sendLogin call;
     * nothing resets them, so they keep whatever an earlier social attempt in this activity set,
     * and stay null if none ran.
     */
    private String openId;
    private String type;
    private String nickName;
    private String imgUrl;

    // 从其他页面跳转过来的 只允许手机登陆
    private boolean isOnlyPhoneLogin = false;
    // 只允许手机登陆时，隐藏第三方账号登陆的线性布局
    private LinearLayout linearlayoutOtherLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login);
        // Read before initViews, which uses these three values to decide whether and how to
        // prefill the form.
        SharedPreferences sp = getSharedPreferences("SAVE_USENAME", Context.MODE_PRIVATE);
        remember_flag = sp.getBoolean("remember", true);
        useName = sp.getString("name", "");
        passWord = sp.getString("pwd", "");

        // This instance starts authorization and must also receive onActivityResult for its
        // callbacks to arrive.
        mShareAPI = UMShareAPI.get(this);
        initViews();

        // Read after initViews because linearlayoutOtherLogin is only looked up there.
        isOnlyPhoneLogin = getIntent().getBooleanExtra("isOnlyPhoneLogin", false);
        if (isOnlyPhoneLogin) {
            linearlayoutOtherLogin.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Back hides the keyboard before finishing, then plays the reverse slide so the screen
        // leaves to the right.
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                closeKey();
                LoginActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("登录");
        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Register replaces this screen: after starting UserRegisterActivity this activity
                // finishes, so back from registration does not return here.
                AppUtil.KeyBoard(edit_useName, "clost");
                Intent intent = new Intent(LoginActivity.this, UserRegisterActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_left_out);
            }
        });

        cb_rember = (CheckBox) findViewById(R.id.cbrember);
        cb_rember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ischeck = isChecked;
            }
        });

        edit_useName = (EditText) findViewById(R.id.et_name);
        edit_passWord = (EditText) findViewById(R.id.et_pwd);
        Configs.setFontType(activity, edit_passWord);
        tv_emailadd = (TextView) findViewById(R.id.tv_emailadd);
        bt_login = (TextView) findViewById(R.id.tv_login);
        // When remember is on, the checkbox is ticked and both fields are filled, with the cursor
        // placed after the name; a saved name of 11 characters puts the selection at 11.
        if (remember_flag == true) {
            cb_rember.setChecked(true);
            edit_useName.setText(useName);
            edit_useName.setSelection(useName.length());
            edit_passWord.setText(passWord);
        } else {
            edit_useName.setText("");
            edit_passWord.setText("");
        }
        bt_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both values are trimmed, so input of only spaces counts as empty; both empty
                // gives one combined prompt, otherwise the first missing field is reported, and no
                // request is sent in any of these cases.
                String name = edit_useName.getText().toString().trim();
                String pwd = edit_passWord.getText().toString().trim();
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(pwd)) {
                    BaseTools.getInstance().showToast(activity, "请输入账号和密码");
                    return;
                } else if (TextUtils.isEmpty(name)) {
                    BaseTools.getInstance().showToast(LoginActivity.this, "请输入用户名！");
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    BaseTools.getInstance().showToast(LoginActivity.this, "请输入密码！");
                    return;
                }
                sendLogin();
            }
        });

        tv_loginQQ = (TextView) findViewById(R.id.tv_loginQQ);
        tv_loginQQ.setOnClickListener(this);

        tv_loginWeChat = (TextView) findViewById(R.id.tv_loginWeChat);
        tv_loginWeChat.setOnClickListener(this);

        tv_loginSina = (TextView) findViewById(R.id.tv_loginSina);
        tv_loginSina.setOnClickListener(this);

        linearlayoutOtherLogin = (LinearLayout) findViewById(R.id.linearlayout_other_login);

        tv_loginHuaLongWang = (TextView) findViewById(R.id.tv_loginHuaLongWang);
        tv_loginHuaLongWang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each social button disables itself before starting authorization so a second tap cannot
        // start another; setClickEnable turns all three back on when umAuthListener reports any
        // outcome.
        SHARE_MEDIA platform;
        switch (v.getId()) {
            case R.id.tv_loginQQ:
                tv_loginQQ.setClickable(false);
                System.out.println("QQ登陆");
                platform = SHARE_MEDIA.QQ;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            case R.id.tv_loginWeChat:
                tv_loginWeChat.setClickable(false);
                System.out.println("微信登录");
                platform = SHARE_MEDIA.WEIXIN;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            case R.id.tv_loginSina:
                tv_loginSina.setClickable(false);
                System.out.println("新浪微博");
                // Sina sets the SDK's global redirect URL before authorizing; the other platforms
                // leave it as it is.
                Config.REDIRECT_URL = "http://www.newsapp.example";
                platform = SHARE_MEDIA.SINA;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            // Opens LoginHualongWangActivity without disabling its button or finishing this
            // screen.
            case R.id.tv_loginHuaLongWang: {//华龙网登录
                Intent intent = new Intent(this, LoginHualongWangActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_left_out);
                break;
            }
            default:
                break;
        }
    }

    /**
     * First stage of social login: on success it asks the same platform for the user's profile,
     * which arrives in umAuthListenergetInfo; on error or cancel it only re-enables the buttons
     * and shows a toast naming the platform.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> userInfomap) {
            setClickEnable();
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListenergetInfo);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            setClickEnable();
            Toast.makeText(getApplicationContext(), platform + "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            setClickEnable();
            Toast.makeText(getApplicationContext(), platform + "登录取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Second stage: maps each platform's profile keys onto the shared fields, then logs in. QQ
     * reads openid, screen_name and profile_image_url with type "2"; WeChat reads openid, nickname
     * and headimgurl with type "0"; Sina parses a JSON string with type "1". Errors and cancels
     * here do nothing; the buttons were already re-enabled by the first stage.
     */
    private UMAuthListener umAuthListenergetInfo = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> resultJson) {

            // The platform is matched by its toString text; a platform matching none of the three
            // still reaches sendLogin with whatever the fields held before.
            if (!TextUtils.isEmpty(platform.toString()) && platform.toString().equals("QQ")) {
                openId = resultJson.get("openid");
                type = "2";
                nickName = resultJson.get("screen_name");
                imgUrl = resultJson.get("profile_image_url");

            } else if (!TextUtils.isEmpty(platform.toString()) && platform.toString().equals("WEIXIN")) {
                openId = resultJson.get("openid");
                type = "0";
                nickName = resultJson.get("nickname");
                imgUrl = resultJson.get("headimgurl");
            } else if (!TextUtils.isEmpty(platform.toString()) && platform.toString().equals("SINA")) {//新浪微博

                // Sina delivers one JSON string under "result" rather than separate keys, so it is
                // parsed into SinaGetInfoDataClass first, and the id is taken from the nested
                // status object.
                String sinaMsg = resultJson.get("result");
                SinaGetInfoDataClass dc = new SinaGetInfoDataClass();
                dc.getDataClassFromStr(sinaMsg);
                type = "1";
                openId = dc.status.idstr;
                nickName = dc.screen_name;
                imgUrl = dc.profile_image_url;

            }
            sendLogin();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    /**
     * Builds one form post shared by both login paths: it always carries the name and password
     * fields plus the four social fields, so which kind of login the server performs depends on
     * what those hold. The reply goes to callBack with flag 1.
     */
    private void sendLogin() {
        AppUtil.KeyBoard(edit_useName, "clost");

        RequestParams requestParams = new RequestParams("https://api.newsapp.example//login.html");

        requestParams.addBodyParameter("appId", Configs.appId);
        // The session id comes from the stored user with id 1, or is an empty string when no such
        // row exists.
        UserClass userinfo = new UserDao(activity).queryForId(1);
        requestParams.addBodyParameter("sessionId", userinfo == null ? "" : userinfo.getSessionId());
        requestParams.addBodyParameter("loginName", edit_useName.getText().toString().trim());
        // An empty password field is sent as an empty pwd, as in a social login; otherwise the
        // trimmed text is passed through getMD5. The emptiness test uses the untrimmed text, so a
        // field of only spaces is trimmed to empty and then hashed.
        if (!TextUtils.isEmpty(edit_passWord.getText().toString())) {
            String pwdMD5 = BaseTools.getInstance().getMD5(edit_passWord.getText().toString().trim());
            requestParams.addBodyParameter("pwd", pwdMD5);
        } else {
            requestParams.addBodyParameter("pwd", "");
        }
        // Location values are taken from Configs as they stand at the moment of the call.
        requestParams.addBodyParameter("place", Configs.place);
        requestParams.addBodyParameter("lng", Configs.lng);
        requestParams.addBodyParameter("lat", Configs.lat);
        requestParams.addBodyParameter("openId", openId);//openid
        requestParams.addBodyParameter("type", type);//登陆类型 0：微信，1：微博，2：qq
        requestParams.addBodyParameter("nickName", nickName);//昵称
        requestParams.addBodyParameter("imgUrl", imgUrl);//头像
        x.http().post(requestParams, new callBack(1));
    }

    /**
     * xUtils callback for the login post; flag selects how onSuccess reads the body, and sendLogin
     * always passes 1.
     */
    public class callBack implements ProgressCallback<String> {
        int flag = -1;

        public callBack(int flag) {
            this.flag = flag;
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

            // Failures show the shared Configs.INTENT_ERROR message; the progress dialog is closed
            // separately by onFinished, which xUtils calls after success, error or cancel.
            BaseTools.getInstance().showToast(activity, Configs.INTENT_ERROR);
        }

        @Override
        public void onFinished() {

            BaseTools.getInstance().closeProgressDialog();
        }

        @Override
        public void onSuccess(String result) {
            try {
                if (flag == 1) {
                    Gson gson = new Gson();
                    LoginResponseBean backdata = gson.fromJson(result, LoginResponseBean.class);
                    // Code WANT_LOGIN_CODE sends the user through Configs.gotoLogin, 0 means
                    // success, and any other code shows the server's message.
                    if (backdata != null && backdata.code == Configs.WANT_LOGIN_CODE) {
                        Configs.gotoLogin(activity);
                    } else if (backdata != null && backdata.code == 0) {
                        BaseTools.getInstance().showToast(activity, "登录成功");

                        // Success updates the existing user row with id 1 instead of inserting
                        // one; if that row is missing, the null user throws and the catch below
                        // shows the parse-error toast.
                        UserClass user = new UserDao(activity).queryForId(1);
                        user.setId(1);
                        user.setToken(backdata.data.token);
                        user.setNickname(backdata.data.nickName);
                        user.setImg_url(backdata.data.imgUrl);
                        // The phone field stores whatever is typed in the name field, which may be
                        // empty after a social login.
                        user.setTelephone(edit_useName.getText().toString().trim());
                        user.setIs_login(1);
                        // Gender 0, 1 and 2 map to 保密, 男 and 女; any other value leaves the stored
                        // sex unchanged.
                        if (backdata.data.gender == 0) {
                            user.setSex("保密");
                        } else if (backdata.data.gender == 1) {
                            user.setSex("男");
                        } else if (backdata.data.gender == 2) {
                            user.setSex("女");
                        }
                        // The login type is inverted between server and local record: server 1
                        // becomes 0, and every other value, including 0, becomes 1.
                        if (backdata.data.loginType == 1) {
                            user.setLogin_type(0);
                        } else {
                            user.setLogin_type(1);
                        }
                        user.setEmail(backdata.data.email);

                        // The row is saved before finishing, and RESULT_OK tells a caller that
                        // started this screen for a result that the user is now logged in.
                        closeKey();
                        new UserDao(activity).update(user);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // backdata is null when Gson parses an empty body; reading message then
                        // throws and the catch shows the parse-error toast.
                        BaseTools.getInstance().showToast(activity, backdata.message);
                    }

                } else if (flag == 2) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseTools.getInstance().showToast(activity, "数据解析错误");
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onWaiting() {
            // The progress dialog opens when xUtils reports the request as waiting and is closed
            // again in onFinished.
            BaseTools.getInstance().openProgressDialog(LoginActivity.this, null, "正在获取数据，请稍后...");
        }
    }

    /**
     * Hides the keyboard for both fields; any exception is printed and ignored so the back and
     * success paths still go on to finish.
     */
    private void closeKey() {
        try {
            BaseTools.getInstance().closeKeyBoard(edit_useName);
            BaseTools.getInstance().closeKeyBoard(edit_passWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, for example when a
        // platform's authorization screen opens.
        AppUtil.KeyBoard(edit_useName, "clost");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI so the authorization started by doOauthVerify can report
        // back to umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自定义登录
     */
    private void otherLogin() {
        // Same per-field checks as the login button, but without the combined message when both
        // fields are empty.
        String name = edit_useName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            BaseTools.getInstance().showToast(LoginActivity.this, "请输入用户名！");
            return;
        }
        String pwd = edit_passWord.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {

            BaseTools.getInstance().showToast(LoginActivity.this, "请输入密码！");
            return;
        }
        sendLogin();
    }

    /**
     * Re-enables the three social buttons disabled in onClick; the tv_loginHuaLongWang button is
     * never disabled, so it is not touched here.
     */
    private void setClickEnable() {
        tv_loginQQ.setClickable(true);
        tv_loginWeChat.setClickable(true);
        tv_loginSina.setClickable(true);

    }

}
