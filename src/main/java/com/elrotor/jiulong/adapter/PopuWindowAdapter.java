/*
 * Supplies the text rows of a drop-down column picker, one PopuWindowEntity name per row. setList
 * must be called before the popup shows its list, because getCount reads mList. InsertData and
 * AddMoreData edit that list in place and redraw.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrotor.jiulong.entity.PopuWindowEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

/**
 * 
 * 栏目下拉选择
 * 
 */

public class PopuWindowAdapter extends BaseAdapter {

	private List<PopuWindowEntity> mList;
	private Context mContext;

	private Activity mActivity;

	public PopuWindowAdapter(Activity ctx) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public PopuWindowEntity getItem(int position) {
		return mList.get(position);
	}

	public void setList(List<PopuWindowEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<PopuWindowEntity> list) {
		mList.addAll(0, list);
		// Example: [A] with [X, Y] inserted becomes [X, Y, A].
		notifyDataSetChanged();
	}

	public void AddMoreData(List<PopuWindowEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept. Each call inflates a new row and binds its single text view directly.
		convertView = View.inflate(mContext, R.layout.popwindow_simple, null);
		TextView item_tv=(TextView) convertView.findViewById(R.id.textView);
		PopuWindowEntity it = getItem(position);
		if (it != null) {
			// An empty name leaves the row with the layout's own text.
			if(StringUtil.isNotEmpty(it.getName())){
				item_tv.setText(it.getName());
			}	
		}
		return convertView;
	}

}
