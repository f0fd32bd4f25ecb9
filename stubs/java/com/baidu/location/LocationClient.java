// Stand-in for the Baidu location SDK's LocationClient: hands on to the platform's LocationManager and passes each location to its BDLocationListeners.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener platformListener = this::deliver;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Listens to GPS and the network provider; a last known location is passed on first. */
	public void start() {
		if (started)
			return;
		started = true;
		Location last = null;
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				manager.requestLocationUpdates(p, Math.max(option.scanSpan, 0), 0, platformListener, Looper.getMainLooper());
				if (last == null)
					last = manager.getLastKnownLocation(p);
			} catch (SecurityException | IllegalArgumentException e) {
				// this provider is not available
			}
		}
		if (last != null) {
			final Location l = last;
			new Handler(Looper.getMainLooper()).post(() -> deliver(l));
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(platformListener);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location location) {
		if (!started)
			return;
		if (option.scanSpan < 1000)
			stop();
		BDLocation bd = new BDLocation(location);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(bd);
	}
}
