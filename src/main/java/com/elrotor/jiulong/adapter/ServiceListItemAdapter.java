/*
 * Fills service-hall rows, each with a title and an image loaded from the image host through
 * FinalBitmap, falling back to a placeholder. The owning screen passes data with setList before
 * the list is attached. Later, InsertData and AddMoreData extend that same list in place and
 * trigger a redraw, and GetData returns the live list.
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

import com.elrotor.jiulong.entity.ServiceEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 服务大厅
 */

public class ServiceListItemAdapter extends BaseAdapter {

	private List<ServiceEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity mActivity;

	public ServiceListItemAdapter(Activity ctx, FinalBitmap bitmap) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
		finalBitmap = bitmap;
		// Images in getView are loaded through this instance, created from the application
		// context.
		finalBitmap = FinalBitmap.create(mContext);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ServiceEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<ServiceEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<ServiceEntity> list) {
		// Prepending shifts each existing item's position and id by the number of new items: two
		// inserted turn id 0 into 2.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<ServiceEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<ServiceEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Every call inflates a fresh row, so each field is set from the entity without leftover
		// state.
		convertView = View.inflate(mContext, R.layout.service_item_lay, null);
		holder.item_title = (TextView) convertView.findViewById(R.id.service_title);
		holder.image_iv = (ImageView) convertView.findViewById(R.id.service_image);

		final ServiceEntity entity = getItem(position);
		if (entity != null) {
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext, R.drawable.image_placeholder);

			holder.item_title.setText(entity.getServiceTitle());
			// With an empty path, the placeholder is set directly and no download starts.
			if (StringUtil.isNotEmpty(entity.getServiceImage())) {
				finalBitmap.display(holder.image_iv, "http://img.host.example" + entity.getServiceImage(), emptyDrowable, emptyDrowable);
			} else {
				holder.image_iv.setImageBitmap(emptyDrowable);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView item_title;
		ImageView image_iv;
	}

}
