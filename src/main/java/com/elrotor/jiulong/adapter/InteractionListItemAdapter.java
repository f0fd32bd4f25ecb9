/*
 * Builds rows for an interaction list: a title, an optional time line, and a picture fetched from
 * the image host through FinalBitmap with a local placeholder. The caller supplies data through
 * setList before the list is attached. InsertData adds at the front and AddMoreData at the end of
 * that same list, each followed by a redraw, and GetData returns the live list object.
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

import com.elrotor.jiulong.entity.InteractionEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class InteractionListItemAdapter extends BaseAdapter {

	private List<InteractionEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity mActivity;

	public InteractionListItemAdapter(Activity ctx, FinalBitmap bitmap) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
		finalBitmap = bitmap;
		// Image requests in getView go through this instance, which is built from the application
		// context.
		finalBitmap = FinalBitmap.create(mContext);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public InteractionEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<InteractionEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<InteractionEntity> list) {
		// Example: [A, B] plus [X] becomes [X, A, B], so A's position and id move from 0 to 1.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<InteractionEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<InteractionEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.interaction_item_layout, null);
		holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
		holder.time_tt = (TextView) convertView.findViewById(R.id.time_tt);
		holder.image_iv = (ImageView) convertView.findViewById(R.id.image_iv);

		InteractionEntity entity = getItem(position);
		if (entity != null) {
			// The placeholder is read for each bound row and passed twice to display, which in
			// afinal takes a loading image and a failure image.
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext, R.drawable.interaction_image_placeholder);

			holder.item_title.setText(entity.getInterTitle());
			// An empty time hides the line with GONE, so it takes no space instead of leaving a
			// blank gap.
			if (StringUtil.isNotEmpty(entity.getInterTime())) {
				holder.time_tt.setVisibility(View.VISIBLE);
				holder.time_tt.setText(entity.getInterTime());
			} else {
				holder.time_tt.setVisibility(View.GONE);
			}
			if (StringUtil.isNotEmpty(entity.getInterImage())) {
				// The stored path is appended straight to a fixed host prefix with no separator
				// added, so the path must begin with its own slash.
				finalBitmap.display(holder.image_iv, "http://img.host.example" + entity.getInterImage(), emptyDrowable, emptyDrowable);
			} else {
				holder.image_iv.setImageBitmap(emptyDrowable);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_title;
		ImageView image_iv;
		TextView time_tt;
	}

}
