/*
 * Lets a user sign in. Views are bound by ViewInject annotations, and onResume fills the account
 * and password boxes from stored preferences. A tap on the login view runs btnClick, then
 * verificationInfor, then Login, which posts the credentials with the app version code and device
 * id and shows progress_bar_ll while the request runs. When the response status is "0", the attrs
 * object is copied into BaseApplication and into preferences, which the next onResume reads back,
 * and the screen exits; any other status shows the server message or a fallback string.
 */
package com.elrotor.jiulong.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.elrotor.jiulong.util.AppUtil;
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

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseActivity{
    @ViewInject(id = R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    @ViewInject(id = R.id.navigation_title_tv)
    TextView title_bar;
    /**
     * Views whose annotation names click "btnClick" send their taps to btnClick, which tells them
     * apart by comparing the view reference with these fields.
     */
    @ViewInject(click = "btnClick", id = R.id.back_ib)
    ImageView back_ib;
    @ViewInject(click = "btnClick", id = R.id.operate_ib)
    ImageView operate_ib;
    @ViewInject(id = R.id.progressbar_tv)
    TextView progressbar_tv;
    @ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
    LinearLayout progress_bar_ll;
    @ViewInject(id = R.id.login_bg_ll)
    LinearLayout login_bg_ll;
    @ViewInject(id = R.id.login_id_et)
    EditText login_id_et;
    @ViewInject(id = R.id.login_password_et)
    EditText login_password_et;
    @ViewInject(click = "btnClick", id = R.id.login_login_tv)
    TextView login_login_tv;
    @ViewInject(click = "btnClick", id = R.id.login_forgetpassword_tv)
    TextView login_forgetpassword_tv;
    @ViewInject(click = "btnClick", id = R.id.login_register_tv)
    TextView login_register_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        title_bar.setText(R.string.login_title);
        // The title bar background is replaced on every create, so the shared title layout takes
        // this screen's user drawable.
        title_bar_rl.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.title_bar_bg_user_weather));
        operate_ib.setVisibility(View.GONE);
        // setFlags replaces the paint's whole flag set with only the underline flag, so any other
        // flag on these two paints is cleared.
        login_forgetpassword_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_register_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page background bitmap is decoded on each resume and released in onStop, so the
        // image is held only while the screen is visible.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,R.drawable.page_bg));
        login_bg_ll.setBackgroundDrawable(bitmapDrawable);
        //增加根据SharedPreferences的值自动增加用户名和登录密码
        String userName = PreferenceUtil.getInstance(mContext).getString("userName",null);
        String password = PreferenceUtil.getInstance(mContext).getString("passWord",null);
        login_id_et.setText(userName);
        login_password_et.setText(password);
        // Focus goes to the account box after prefilling, whether or not a stored value was found.
        ViewUtils.setFocusable(login_id_et);
    }
    @Override
    protected void onStop() {
        super.onStop();
        login_bg_ll.setBackgroundDrawable(null);
    }

    /**
     * 点击跳转事件
     */
    public void btnClick(View v){
        // The keyboard is hidden using the token of the currently focused view before
        // ActivityManager closes the screen.
        if(v == back_ib){
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            ActivityManager.getScreenManager().exitActivity(mActivity);
        }else if(v == progress_bar_ll){
            // Tapping the overlay only hides it; the request started in Login keeps running, and
            // its callbacks still act when it ends.
            progress_bar_ll.setVisibility(View.GONE);
        }else if(v == login_login_tv){
            // The keyboard is closed for both fields before validation. Trimming means
            // whitespace-only input counts as empty.
            imm.hideSoftInputFromWindow(login_id_et.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(login_password_et.getWindowToken(), 0);
            String username = login_id_et.getText().toString().trim();
            String pass = login_password_et.getText().toString().trim();
            verificationInfor(username,pass);
        }else if(v == login_forgetpassword_tv){
            Intent intent=new Intent(mActivity,ForgetPasswordActivity.class);
            startActivity(intent);
        }else if(v == login_register_tv){
            Intent intent=new Intent(mActivity,UserRegisterActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 验证用户信息
     */
    private void verificationInfor(String username, String pass) {
        // The checks run in order. For username "  " and any password, the trimmed "" fails here
        // and focus moves to the account box; the password is checked only once a username is
        // present.
        if(StringUtil.isEmpty(username)){
            MessageUtil.alertMessage(mContext, "请输入用户名");
            ViewUtils.setFocusable(login_id_et);
        }else if(StringUtil.isEmpty(pass)){
            MessageUtil.alertMessage(mContext, "请输入密码");
            ViewUtils.setFocusable(login_password_et);
        }else{
            Login(username,pass);
        }
    }
    private void Login(final String username, final String pass) {
        // checkNetWork returns a string, and "NONE" means no connection, so offline taps only show
        // an alert and send nothing.
        if(LocationUtil.checkNetWork(mContext).equals("NONE")){
            MessageUtil.alertMessage(mContext,R.string.network_unavailable);
        }else{
            AjaxParams params = new AjaxParams();
            params.put("username", username); //登录名
            params.put("password", pass); //密码
            params.put("code", "jlp.cd"); //平台名  写固定值
            // The integer version code is sent as its decimal string.
            params.put("version", String.valueOf(AppUtil.getAppVersionCode(mContext))); //版本号
            params.put("number", LocationUtil.getDeviceId(mContext)); //手机设备号
            params.put("type", "1"); //登录标识  写固定值
            Log.i("imei", LocationUtil.getDeviceId(mContext));
            finalHttp.post("http://login.example/app/appUserRegister/userloginress.jspx", params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // onStart shows the overlay with the logging-in text before the response
                    // arrives.
                    progressbar_tv.setText(R.string.login_ing);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("LOginView：", strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    // The network is checked again after a failure, to choose between the offline
                    // message and the generic request error.
                    if("NONE".equals(LocationUtil.checkNetWork(mContext))){
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
                    }else{
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // An empty body skips parsing and only hides the overlay.
                    if(StringUtil.isNotEmpty(t)){
                        Log.i("LOginView：", t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // The status is compared as a string. A missing "status" key makes
                            // getString throw JSONException, so the catch below only prints the
                            // trace.
                            if("0".equals(jsonObject.getString("status"))){
                                // Each field is read with getString, so a missing key throws
                                // before any BaseApplication setter or preference write runs, and
                                // earlier stored values stay unchanged.
                                JSONObject attrs = jsonObject.getJSONObject("attrs");
                                String userId = attrs.getString("userId");//用户ID
                                String userName = attrs.getString("username");//用户名
                                String userImg = attrs.getString("userImg");//用户头像
                                String userRealname = attrs.getString("realname");//用户真实姓名
                                String mobile = attrs.getString("mobile");//用户电话
                                String email = attrs.getString("email");//用户邮箱

                                BaseApplication.setUserId(userId);
                                BaseApplication.setUserName(userName);
                                BaseApplication.setHeadUrl(userImg);
                                BaseApplication.setUserRealname(userRealname);
                                BaseApplication.setUserEmail(email);
                                BaseApplication.setUserPhone(mobile);

                                // The typed password is saved as entered, not as returned by the
                                // server. The next onResume fills the form from the userName and
                                // passWord values saved here.
                                PreferenceUtil.getInstance(mContext).saveString("userId", userId);
                                PreferenceUtil.getInstance(mContext).saveString("passWord", pass);
                                PreferenceUtil.getInstance(mContext).saveString("userName", userName);
                                PreferenceUtil.getInstance(mContext).saveString("headUrl", userImg);
                                PreferenceUtil.getInstance(mContext).saveString("realName",userRealname);
                                PreferenceUtil.getInstance(mContext).saveString("mobile", mobile);
                                PreferenceUtil.getInstance(mContext).saveString("email", email);

                                imm.hideSoftInputFromWindow(login_id_et.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(login_password_et.getWindowToken(), 0);
                                // optString returns "" when "msg" is absent, so the success alert
                                // may be empty.
                                MessageUtil.alertMessage(mContext, jsonObject.optString("msg"));
                                // The screen exits before the overlay is hidden; the later hide
                                // calls still run on the view.
                                ActivityManager.getScreenManager().exitActivity(mActivity);
                                progress_bar_ll.setVisibility(View.GONE);
                            }else{
                                // A non-zero status shows the server's msg when present, otherwise
                                // the local login error string.
                                String msg = jsonObject.optString("msg");
                                if(StringUtil.isNotEmpty(msg)){
                                    MessageUtil.alertMessage(mContext, msg);
                                }else{
                                    MessageUtil.alertMessage(mContext, R.string.login_error);
                                }
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the try and after the catch, so the overlay is hidden
                        // even when parsing throws.
                        progress_bar_ll.setVisibility(View.GONE);
                    }else{
                        progress_bar_ll.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
