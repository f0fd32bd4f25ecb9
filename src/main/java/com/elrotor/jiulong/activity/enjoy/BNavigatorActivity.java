/*
 * Shows a route's start and end, each as a name and coordinates, read from the launch bundle, and
 * closes when the button is pressed.
 */
package com.elrotor.jiulong.activity.enjoy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulongpo.activity.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 导航界面：显示 launchNavigator 交给 onJumpToNavigator 的配置 Bundle 里的起点和终点。
 */
public class BNavigatorActivity extends BaseActivity {

	@ViewInject(id = R.id.bnav_route_tv)
	TextView bnav_route_tv;

	@ViewInject(id = R.id.bnav_exit_btn, click = "btnClick")
	Button bnav_exit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnavigator_activity);
		bnav_route_tv.setText("起点：" + point("start") + "\n终点：" + point("end"));
	}

	/**
	 * Builds the text from keys prefixed with which; for example, "start" reads start_name,
	 * start_lat and start_lng. A missing coordinate prints 0.0 and a missing name prints null.
	 */
	private String point(String which) {
		return bundle.getString(which + "_name") + "\n(" + bundle.getDouble(which + "_lat") + ", " + bundle.getDouble(which + "_lng") + ")";
	}

	public void btnClick(View v) {
		ActivityManager.getScreenManager().exitActivity(mActivity);
	}
}
