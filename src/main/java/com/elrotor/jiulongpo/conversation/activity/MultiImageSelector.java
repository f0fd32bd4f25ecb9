/*
 * Collects picker options through chained calls, then starts the gallery for a result. showCamera
 * and multi change nothing and only return the builder.
 */
package com.elrotor.jiulongpo.conversation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrotor.jiulong.activity.ImageGridActivity;

import java.util.ArrayList;

/**
 * 从相册多选图片：打开程序自己的ImageGridActivity，选中的路径以"select_result"返回给
 * 调用者的onActivityResult。已选的origin计入count的上限
 */
public class MultiImageSelector {
	private int count = 9;
	private ArrayList<String> origin = new ArrayList<String>();

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	/** 图库没有拍照格，调用者只传false */
	public MultiImageSelector showCamera(boolean show) {
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	/** 图库总是多选 */
	public MultiImageSelector multi() {
		return this;
	}

	public MultiImageSelector origin(ArrayList<String> origin) {
		// Stores the given list itself; its size when start runs sets the limit.
		this.origin = origin;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ImageGridActivity.class);
		// The gallery gets only the remaining room: count 9 with 3 already chosen passes MaxCount
		// 6.
		intent.putExtra("MaxCount", count - origin.size());
		activity.startActivityForResult(intent, requestCode);
	}
}
