// Stand-in for the Baidu map SDK's Marker: a point on the map with its icon view and extra Bundle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import android.os.Bundle;
import android.view.View;

public class Marker {
	private final LatLng position;
	final View view;
	private Bundle extraInfo;

	Marker(LatLng position, View view) {
		this.position = position;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
