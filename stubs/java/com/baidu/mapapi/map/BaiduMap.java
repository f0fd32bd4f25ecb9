// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers, info window, map status and my-location data it is given; a tap on a marker reaches the marker click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private View infoView;
	private LatLng target;
	private float zoom = 12;
	private boolean trafficEnabled;
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom > 0)
			zoom = update.zoom;
		mapView.requestLayout();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMapType(int type) {
	}

	/** Adds a marker (the only overlay kind the code uses) as an icon on the map view. */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		ImageView icon = new ImageView(mapView.getContext());
		o.icon.applyTo(icon);
		final Marker marker = new Marker(o.position, icon);
		icon.setOnClickListener(v -> {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(marker);
		});
		markers.add(marker);
		mapView.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
		infoView = null;
		mapView.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	/** Shows the window's picture; a tap on it reaches its click listener. */
	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		infoView = new ImageView(mapView.getContext());
		window.bitmapDescriptor.applyTo((ImageView) infoView);
		infoView.setOnClickListener(v -> {
			if (window.listener != null)
				window.listener.onInfoWindowClick();
		});
		mapView.addView(infoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoView != null)
			mapView.removeView(infoView);
		infoWindow = null;
		infoView = null;
	}

	/** Puts each marker (and the info window above its point) where its point lies from the map centre. */
	void placeViews() {
		for (Marker m : markers)
			place(m.view, m.getPosition(), 0);
		if (infoView != null)
			place(infoView, infoWindow.position, infoWindow.yOffset);
	}

	private void place(View v, LatLng p, int yOffset) {
		double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		LatLng c = target == null ? p : target;
		v.setTranslationX((float) (mapView.getWidth() / 2 + (p.longitude - c.longitude) * pixelsPerDegree - v.getWidth() / 2));
		v.setTranslationY((float) (mapView.getHeight() / 2 - (p.latitude - c.latitude) * pixelsPerDegree - v.getHeight() + yOffset));
	}
}
