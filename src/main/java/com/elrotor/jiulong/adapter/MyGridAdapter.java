/*
 * Feeds a grid in which each cell shows a title and an image from the image host, with a
 * placeholder shown while loading or when no path exists. Data can only be replaced with setList
 * or prepended with InsertData. setList has to come first, because getCount reads mList.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.entity.EnjoyGridEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyGridAdapter extends BaseAdapter {

	private List<EnjoyGridEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity activity;

	public MyGridAdapter(FinalBitmap bitmap, Activity activity) {
		this.mContext = activity.getApplicationContext();
		this.finalBitmap = bitmap;
		// Cells load images through this instance, created from the application context, not
		// through the bitmap argument.
		finalBitmap = FinalBitmap.create(mContext);
		this.activity = activity;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EnjoyGridEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<EnjoyGridEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<EnjoyGridEntity> list) {
		// Prepends: [A, B] with [X] inserted becomes [X, A, B], and every id moves by one.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.enjoy_gridview_item, null);
		holder.grid_tv = (TextView) convertView.findViewById(R.id.gridview_tv);
		holder.grid_iv = (ImageView) convertView.findViewById(R.id.gridview_iv);

		EnjoyGridEntity entity = getItem(position);
		if (entity != null) {
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext, R.drawable.image_placeholder);

			// With no image path, the placeholder is set directly and no network request is made.
			if (StringUtil.isNotEmpty(entity.getImg())) {

				finalBitmap.display(holder.grid_iv, "http://img.host.example" + entity.getImg(), emptyDrowable, emptyDrowable);

			} else {
				holder.grid_iv.setImageBitmap(emptyDrowable);
			}

			// An empty title leaves the cell's text as it was inflated from the layout.
			if (StringUtil.isNotEmpty(entity.getTitle())) {
				holder.grid_tv.setText(entity.getTitle());
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView grid_tv;
		ImageView grid_iv;
	}

}
