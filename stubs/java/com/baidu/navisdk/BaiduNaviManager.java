// Stand-in for the Baidu navigation SDK's BaiduNaviManager: the engine starts at once, and launchNavigator hands the route to the code's listener in a Bundle.
package com.baidu.navisdk;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import android.app.Activity;
import android.os.Bundle;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** Reports a passed key check and a started engine. */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener,
			LBSAuthManagerListener authListener) {
		initListener.engineInitStart();
		authListener.onAuthResult(0, "");
		initListener.engineInitSuccess();
	}

	/** The Bundle holds start_lat, start_lng, start_name, end_lat, end_lng and end_name. */
	public void launchNavigator(Activity activity, double startLat, double startLng, String startName, double endLat,
			double endLng, String endName, int preference, boolean isGPSNav, int strategyType,
			OnStartNavigationListener listener) {
		Bundle b = new Bundle();
		b.putDouble("start_lat", startLat);
		b.putDouble("start_lng", startLng);
		b.putString("start_name", startName);
		b.putDouble("end_lat", endLat);
		b.putDouble("end_lng", endLng);
		b.putString("end_name", endName);
		listener.onJumpToNavigator(b);
	}
}
