/*
 * Supplies the rows of a store list. Each row shows an entity's name and description, an image
 * loaded from the image host through FinalBitmap, a dazhe marker and, when built with flag 1, a
 * select checkbox. setList must run before the list asks for a count, because getCount, getItem,
 * InsertData and AddMoreData all read mList directly.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class EnjoyStoreListItemAdapter extends BaseAdapter {
	private List<EnjoyStoreEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity mActivity;
	/**
	 * Set once by the constructor. A value of 1 shows the per-row select checkbox, and any other
	 * value hides it.
	 */
	private int flag = 0;

	public EnjoyStoreListItemAdapter(Activity ctx, FinalBitmap bitmap, int flag) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
		finalBitmap = bitmap;
		// getView draws images through this instance, which is created from the application
		// context, not through the one passed in.
		finalBitmap = FinalBitmap.create(mContext);
		this.flag=flag;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EnjoyStoreEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions. After InsertData puts two items in front, the entity that had id 0
		// reports id 2.
		return position;
	}

	public void setList(List<EnjoyStoreEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<EnjoyStoreEntity> list) {
		// Prepends in order: [A, B] with [X, Y] inserted becomes [X, Y, A, B]. The list given to
		// setList must accept additions.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<EnjoyStoreEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<EnjoyStoreEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Each call inflates a fresh row, so nothing carries over from a recycled view and every
		// field below is set from the entity alone.
		convertView = View.inflate(mContext, R.layout.store_item_lay, null);
		holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
		holder.store_des = (TextView) convertView.findViewById(R.id.store_des);
		holder.store_image = (ImageView) convertView.findViewById(R.id.store_image);
		holder.dazhe = (ImageView) convertView.findViewById(R.id.dazhe);
		holder.select_btn=(CheckBox) convertView.findViewById(R.id.select_btn);
		EnjoyStoreEntity entity = getItem(position);

		if (entity != null) {
			if(flag==1){
				holder.select_btn.setVisibility(View.VISIBLE);
				// A select value of 0 leaves the box unchecked; any other value, such as 2, checks
				// it.
				holder.select_btn.setChecked(entity.getSelect()==0?false:true);
			}else{
				holder.select_btn.setVisibility(View.GONE);
			}
			
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext,
					R.drawable.image_placeholder);

			if (StringUtil.isNotEmpty(entity.getEnjoyStoreImage())) {
				finalBitmap.display(holder.store_image, "http://img.host.example" + entity.getEnjoyStoreImage(), emptyDrowable, emptyDrowable);

			} else {
				holder.store_image.setImageBitmap(emptyDrowable);
			}

			// Calling equals on the literal lets a null discount show the marker instead of
			// failing. Only the exact string 1 hides it.
			if("1".equals(entity.getEnjoyDiscount())){
				holder.dazhe.setVisibility(View.GONE);
			}else{
				holder.dazhe.setVisibility(View.VISIBLE);
			}
			
			// When the name is empty, the row keeps the layout's own text for that field.
			if (StringUtil.isNotEmpty(entity.getEnjoyStoreName())) {
				holder.store_name.setText(entity.getEnjoyStoreName());
			}
			holder.store_des.setText(entity.getEnjoyStoreDes());

		}
		return convertView;
	}

	class ViewHolder {
		TextView store_name;
		TextView store_des;
		ImageView store_image;
		ImageView dazhe;
		CheckBox select_btn;
	}

}
