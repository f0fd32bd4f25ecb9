/*
 * Fills one title line per row for a list of GaverOpenEntity items, and falls back to a fixed
 * placeholder title when an entry has none. setList must run before the list is shown, because
 * every count and lookup reads mList. InsertData and AddMoreData change that same list in place
 * and then redraw.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.entity.GaverOpenEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

/**
 * 政务公开
 */

public class GaverOpenListItemAdapter extends BaseAdapter {

	private List<GaverOpenEntity> mList;
	private Context mContext;

	private Activity mActivity;

	public GaverOpenListItemAdapter(Activity ctx) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GaverOpenEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<GaverOpenEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<GaverOpenEntity> list) {
		// Puts the new items ahead of the existing ones. Every later position, and so every id,
		// shifts by the number inserted.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<GaverOpenEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<GaverOpenEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.gaver_open_item_lay, null);
		holder.item_title = (TextView) convertView.findViewById(R.id.open_title);

		GaverOpenEntity entity = getItem(position);
		// A null entry still yields an inflated row, with the title left as the layout defines it.
		if (entity != null) {
		
			if (StringUtil.isNotEmpty(entity.getOpenTitle())) {
				holder.item_title.setText(entity.getOpenTitle());
			} else {
				// Used for any title that StringUtil.isNotEmpty rejects, so an existing entity
				// never gets a blank title.
				holder.item_title.setText("未知标题");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_title;
		ImageView image_iv;
	}

}
