/*
 * A list adapter that shows event entries as rows with a name, a time, a description and an image.
 * The caller supplies the backing list with setList, then can prepend or append batches to it.
 * Each change calls notifyDataSetChanged so the list view redraws. Images load through FinalBitmap
 * from the server host plus the entity's relative path, with a placeholder shown while loading and
 * on failure.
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

import com.elrotor.jiulong.entity.ActiviteEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ActivitListItemAdapter extends BaseAdapter {
	/**
	 * Null until setList is called, so getCount, InsertData and AddMoreData must come after it;
	 * GetData returns this same list, not a copy.
	 */
	private List<ActiviteEntity> mList;
	private Context mContext;
	private Activity mActivity;
	private FinalBitmap finalBitmap;
	
	public ActivitListItemAdapter(Activity mActivity, FinalBitmap finalBitmap) {
		this.mContext = mActivity.getApplicationContext();
		this.mActivity = mActivity;
		this.finalBitmap = finalBitmap;
		this.finalBitmap = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ActiviteEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public void setList(List<ActiviteEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}
	public void InsertData(List<ActiviteEntity> list){
		// The new batch goes ahead of the existing items, keeping its own order.
		mList.addAll(0, list);
		notifyDataSetChanged();
	}
	public void AddMoreData(List<ActiviteEntity> list){
		mList.addAll(list);
		notifyDataSetChanged();
	}
	public List<ActiviteEntity> GetData() {
		return mList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// A fresh row is inflated on every call, so no text from another entry carries over. A
		// name or time that is empty leaves the layout's default text.
		convertView = View.inflate(mContext, R.layout.act_list_item, null);
		viewHolder.act_name_tt = (TextView) convertView.findViewById(R.id.act_name_tt);
		viewHolder.act_time_tt = (TextView) convertView.findViewById(R.id.act_time_tt);
		viewHolder.act_des_tt = (TextView) convertView.findViewById(R.id.act_des_tt);
		viewHolder.act_image = (ImageView) convertView.findViewById(R.id.act_image);
		
		ActiviteEntity mEntity = getItem(position);
		if(mEntity!=null){
			Bitmap bm= ImageOperation.readBitMap(mContext, R.drawable.image_placeholder);
			if(StringUtil.isNotEmpty(mEntity.getActImage())){
				finalBitmap.display(viewHolder.act_image, "http://app.example"+mEntity.getActImage(), bm,bm); 
			}else{
				viewHolder.act_image.setImageBitmap(bm);
			}
			if(StringUtil.isNotEmpty(mEntity.getActName())){
				viewHolder.act_name_tt.setText(mEntity.getActName());
			}
			if(StringUtil.isNotEmpty(mEntity.getActTime())){
				viewHolder.act_time_tt.setText(mEntity.getActTime());
			}
			// Unlike name and time, the description is set even when empty.
			viewHolder.act_des_tt.setText(mEntity.getActDes());
		}
		return convertView;
	}
	class ViewHolder{
		TextView act_name_tt; //标题
		TextView act_time_tt; //时间
		TextView act_des_tt;  //描述
		ImageView act_image; //图片
	}
}
