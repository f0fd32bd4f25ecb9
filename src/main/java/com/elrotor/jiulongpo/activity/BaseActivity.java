/*
 * Base activity that sets every screen to portrait, untitled and fixed font scale, and injects
 * layout views into subclass fields by reflection. A swipe to the right closes the screen. The
 * activity also forwards lifecycle events to push and analytics SDKs and applies a day/night
 * overlay on resume. It offers helpers for loading data, a shared loading dialog, toasts, network
 * checks, dialing and app updates. The loading dialog is one static instance shared by all
 * activities, with a shared-preferences flag "isDisMissFlag" that is true only while no dialog is
 * showing. Helpers that use mContext need setContentView(int) to have run first, because this
 * class assigns mContext only there.
 */
package com.elrotor.jiulongpo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulongpo.dao.SettingDao;
import com.elrotor.jiulongpo.dataclass.AppClass;
import com.elrotor.jiulongpo.dataclass.DataClass;
import com.elrotor.jiulongpo.dataclass.SettingClass;
import com.elrotor.jiulongpo.db.DatabaseHelper;
import com.elrotor.jiulongpo.util.IjConnect;
import com.elrotor.jiulongpo.util.RequestBuilder;
import com.elrotor.jiulongpo.util.SPreferencesmyy;
import com.elrotor.jiulongpo.util.UpdataAPP;
import com.elrotor.jiulongpo.util.UpdateInfo;
import com.elrotor.jiulongpo.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * activity基类
 */
public class BaseActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	protected BaseActivity mContext;
	/**
	 * Minimum rightward swipe distance in pixels that makes onFling finish the activity.
	 */
	public static final int FLEEP_DISTANCE = 200;
	private GestureDetector mGestureDetector;
	public Handler mHandler = new Handler();
	/**
	 * Static, so every activity shows and dismisses the same LoadingDialog instance.
	 */
	private static LoadingDialog progressDialog = null;
	/**
	 * Filled by isUpdataApp and then read by isMustUpdate and isNeedUpdate, so those two must run
	 * only after it.
	 */
	private UpdateInfo info;
	private static boolean mIsDestroy = true;
	private boolean isDisMissFlag = true;

	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#setContentView(int) 自定义控件的设置id模式，当前为功能暂时为全局注入控件id
	 */
	public void setContentView(int id) {
		// Views are injected before super.setContentView, so subclass fields are ready as soon as
		// this call returns.
		View v = LayoutInflater.from(this).inflate(id, null);
		initComponents(this, v, this);
		mContext = this;
		super.setContentView(v);
	}

	/*
	 * 系统默认是跟随手机字体大小，在此
	 * 强制使用默认配置的标准大小
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh default Configuration is applied on every call, so the system font scale never
		// reaches layouts or text sizes.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature request comes before any content is set, since Android rejects
		// feature requests after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置屏幕为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mGestureDetector = new GestureDetector(this);
		View.OnTouchListener mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
		mIsDestroy = false;
		if(progressDialog == null){
			progressDialog = new LoadingDialog();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private Toast toast = null;

	protected void showToast(String str) {
		if (this.toast == null) {
			// One Toast is reused per activity, so quick successive calls replace the text instead
			// of queueing several toasts.
			this.toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		} else {
			this.toast.setText(str);
		}
		this.toast.show();
	}

	/**
	 * 注解定义，可以自定义控件id也可以从xml中自动绑定控件id
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ID {
		/**
		 * Resource id name to look up instead of the field name.
		 */
		String value();
	}

	/**
	 * 按字段名或ID注解把布局中的控件注入到对象的View字段
	 */
	public static void initComponents(Context context, View view, Object object) {
		Class<?> cls = object.getClass();
		// getDeclaredFields covers only fields of the object's own class, not fields inherited
		// from superclasses.
		Field[] fields = cls.getDeclaredFields();
		Field field = null;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			field.setAccessible(true);
			if (View.class.isAssignableFrom(field.getType())) {
				String name = field.getName();
				ID annonation = field.getAnnotation(ID.class);
				if (annonation != null) {
					// For example, a View field btnOk looks up the id named btnOk, but with
					// @ID("ok_button") it looks up ok_button.
					name = annonation.value();
				}
				View v = view.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
				// If no view matches, the field keeps whatever value it had.
				if (v != null) {
					try {
						field.set(object, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean dispatchTouchEvent(MotionEvent mv) {
		if (mGestureDetector.onTouchEvent(mv)) {
			// When the detector reports the event handled, child views receive it as a cancel and
			// drop their gesture.
			mv.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(mv);
	}

	protected String requestDataAndGetErrorMsgPost(RequestBuilder.RequestObject reqObj, DataClass dc,
			List<NameValuePair> list) {
		String req = RequestBuilder.build(reqObj);
		// An empty result means success, and any other value is the error text to show.
		String failStr = "";
		try {
			IjConnect.doRequestpost(req, dc, list);
			int code = -1;
			try {
				// A null or non-numeric code throws here and leaves code at -1. For "0" the result
				// is empty, "-2" returns dc.msg, and null falls to the generic load error below.
				code = Integer.parseInt(dc.code);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (dc.code == null) {
				failStr = getResources().getString(R.string.loaddata_exception);
			} else if (code < 0) {
				failStr = dc.msg;
			}
		} catch (Exception ex) {
			failStr = getResources().getString(R.string.loaddata_exception);
			ex.printStackTrace();
		}
		return failStr;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	protected void onResume() {
		super.onResume();
		// 极光和友盟的回调
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		// The activity is registered on every resume, not only on creation.
		ActivityManager.getScreenManager().addActivity(this);
		try{
			SettingClass setting = new SettingDao(getApplicationContext()).queryForId(1);
			// A missing settings row makes setting null; the resulting exception is caught and the
			// overlay is left unchanged.
			if (setting.isNightStyle == 0) {
				LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.lldaynighmode);
				if (mLinearLayout != null) {
					mLinearLayout.setBackgroundColor(Color.parseColor("#00000000"));
				}
			} else {
				LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.lldaynighmode);
				if (mLinearLayout != null) {
					// Semi-transparent black overlay darkens the screen in night style.
					mLinearLayout.setBackgroundColor(Color.parseColor("#99000000"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		// The shared dialog is dismissed when leaving, so it does not stay over the next screen.
		dismissProgressDialog();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Any later use of mHandler by subclasses after destruction will throw a
		// NullPointerException.
		mHandler = null;
		mIsDestroy = true;
		// Uses mContext, so it relies on setContentView(int) having run.
		ActivityManager.getScreenManager().exitActivity(mContext);
	}

	public void showProgressDialog() {
		// The preference flag guards across all activities, so a second call while a dialog shows
		// does nothing.
		if ((Boolean) SPreferencesmyy.getData(mContext, "isDisMissFlag", true)) {
			showProgressDialog(null);
			SPreferencesmyy.setData(mContext, "isDisMissFlag", false);
		}
	}

	@SuppressLint("NewApi")
	public void showProgressDialog(String msg) {
		if ((Boolean) SPreferencesmyy.getData(mContext, "isDisMissFlag", true)) {
			mIsDestroy = false;
			SPreferencesmyy.setData(mContext, "isDisMissFlag", false);
			if(progressDialog == null){
				progressDialog = new LoadingDialog();
			}
			// Checking isAdded avoids adding the same fragment instance twice, which would throw.
			if(!progressDialog.isAdded() && !progressDialog.isVisible() && !progressDialog.isRemoving()){
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Any stale fragment tagged "loading" is removed in the same transaction before
				// the dialog is shown again.
				Fragment prev = getFragmentManager().findFragmentByTag("loading");
				if (prev != null) {
				    ft.remove(prev);
				}
				ft.addToBackStack(null);
				progressDialog.show(ft, "loading");
			}
		}
	}

	@TargetApi(11)
	public void dismissProgressDialog() {
		// The flag is reset only when the dialog is not hidden; a hidden dialog leaves the flag as
		// it was.
		if (progressDialog != null && !progressDialog.isHidden()) {
			try {
				if (progressDialog != null && !progressDialog.isHidden()) {
					progressDialog.dismiss();
				}
				if (progressDialog != null && progressDialog.isAdded()) {
					progressDialog.isRemoving();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when the dismiss throws (a dialog never attached in this process), so the
			// next showProgressDialog can show again.
			SPreferencesmyy.setData(mContext, "isDisMissFlag", true);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// deltaX is negative for a left-to-right swipe. From x=50 to x=300 with 100px of vertical
		// drift: deltaX=-250, and 250-100=150 > 100, so the activity finishes.
		float deltaX = e1.getX() - e2.getX();
		float deltaY = e1.getY() - e2.getY();
		// Only rightward swipes count, and the horizontal travel must exceed the vertical drift by
		// more than 100 pixels.
		if (deltaX <= -FLEEP_DISTANCE && Math.abs(deltaX) - 100.0f > Math.abs(deltaY)) {
			finish();
			return false;
		}
		if (deltaX < FLEEP_DISTANCE || Math.abs(deltaX) - 100.0f <= Math.abs(deltaY)) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 *  检测网络是否连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			// Returns true if any network the system reports is CONNECTED, whatever its type.
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 打电话方法
	 */
	public static void callNumber(Context context, String number) {
		if (!TextUtils.isEmpty(number)) {
			// ACTION_DIAL opens the dialer with the number filled in but places no call. Null or
			// empty numbers do nothing.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			// NEW_TASK lets a non-activity context, such as the application context, start the
			// dialer.
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(phoneIntent);
		}
	}

	/**
	 * APP更新 回调方法
	 */
	public void UpDataAppMethod() {
		if (isUpdataApp()) {
			// 存储权限判断
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				try {
					// When permission is missing, this call only asks for it and starts no update;
					// the result arrives with request code 100.
					ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				new UpdataAPP(mContext).updateAPP(); // 调用更新
			}
		}
	}

	/** 判断APP是否要更新 */
	private boolean isUpdataApp() {
		boolean flag = false;
		info = new UpdateInfo();
		try {
			// Reads the app info row with id 1; a missing row or any failure is caught and yields
			// false, meaning no update.
			AppClass appinfo = (AppClass) DatabaseHelper.getHelper(mContext).getDao(AppClass.class).queryForId(1);
			info.setVersion(appinfo.vesionNo); // 版本号
			info.setUrl(appinfo.url); // App下载地址
			info.setDescription(appinfo.updateContext); // 更新内容
			info.setViewVersion(appinfo.viewVersion); // 版本名称
			info.setMinVersion(appinfo.getMinVersion());
			if (isMustUpdate() || isNeedUpdate()) {
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/** 必须更新,才能使用APP生效. */
	private boolean isMustUpdate() {
		int minVerson = info.getMinVersion();
		// For example, installed 5 with minimum 6 makes the update mandatory. If getVersion fails
		// and returns -1, any minimum of 0 or more also counts.
		return getVersion() < minVerson;
	}

	/**
	 * 需要更新
	 */
	private boolean isNeedUpdate() {
		int newVersion = info.getVersion();
		Log.i("update", newVersion + "");
		// For example, a server version of 7 with installed version 5 returns true; equal versions
		// return false.
		return newVersion > getVersion();
	}

	/** 获取本版本 */
	private int getVersion() {
		// Stays -1 when the package lookup fails.
		int versionCode = -1;
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
