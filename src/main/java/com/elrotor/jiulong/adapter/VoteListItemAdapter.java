/*
 * Supplies vote entries to a list view. Each row shows the title, the time, a voted or not-voted
 * label, and an image loaded through FinalBitmap with a placeholder. setList must supply the list
 * before getCount is called. InsertData and AddMoreData then grow that same list at the front or
 * the back and refresh the view.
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

import com.elrotor.jiulong.entity.VoteEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 投票列表
 */
public class VoteListItemAdapter extends BaseAdapter {

	private List<VoteEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;

	/**
	 * Keeps the application context, which inflates rows and loads the placeholder, and creates a
	 * FinalBitmap from it.
	 */
	public VoteListItemAdapter(Activity ctx, FinalBitmap bitmap) {
		mContext = ctx.getApplicationContext();
		finalBitmap = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VoteEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<VoteEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<VoteEntity> list) {
		// addAll at index 0 puts the new entries ahead of the existing ones in their given order.
		// This changes the list object passed to setList.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<VoteEntity> list) {
		// Appends to the end of the same list object given to setList.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused, so the holder is only
		// a local grouping.
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.vote_list_item, null);
		holder.title_tv = (TextView) convertView.findViewById(R.id.vote_title_tv);
		holder.time_tv = (TextView) convertView.findViewById(R.id.vote_time_tv);
		holder.state_tv = (TextView) convertView.findViewById(R.id.vote_state_tv);
		holder.image_iv = (ImageView) convertView.findViewById(R.id.vote_image_iv);

		VoteEntity entity = getItem(position);
		if (entity != null) {
			// The placeholder is used as both the loading image and the failure image, and also
			// when the entry has no image path.
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext, R.drawable.vote_image_placeholder);
			holder.title_tv.setText(entity.getVoteName());
			holder.time_tv.setText(entity.getVoteTime());
			// 与列表的点击一致："0" 未投票，其它为已投票
			if ("0".equals(entity.getVoteEd())) {
				holder.state_tv.setText("未投票");
				holder.state_tv.setTextColor(0xFFE0463C);
			} else {
				holder.state_tv.setText("已投票");
				holder.state_tv.setTextColor(0xFF888888);
			}
			// 图片为相对路径，与投票详情同一主机
			if (StringUtil.isNotEmpty(entity.getVoteImage())) {
				// The entry's image path is relative, so it is appended to a fixed host prefix
				// before loading.
				finalBitmap.display(holder.image_iv, "http://vote-server.example" + entity.getVoteImage(), emptyDrowable, emptyDrowable);
			} else {
				holder.image_iv.setImageBitmap(emptyDrowable);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title_tv;
		TextView time_tv;
		TextView state_tv;
		ImageView image_iv;
	}

}
