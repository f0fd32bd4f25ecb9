/*
 * A list adapter for saved items, whose rows show a title, an optional description, an image and a
 * selection checkbox. The caller supplies the backing list with setList, then can prepend or
 * append batches to it. Ticking or unticking a row's box sends an app-wide broadcast with the row
 * position and the new state. Whatever receives the broadcast handles the selection, because this
 * adapter never writes the state back to the entity.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.entity.CollectEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CollectListItemAdapter extends BaseAdapter {

	/**
	 * Null until setList is called; getCount and the insert and append methods rely on it being
	 * set first.
	 */
	private List<CollectEntity> mList;
	private Context mContext;
	private Activity mActivity;
	private FinalBitmap finalBitmap;

	public CollectListItemAdapter(Activity mActivity, FinalBitmap finalBitmap) {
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
	public CollectEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<CollectEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<CollectEntity> list) {
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<CollectEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<CollectEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Each call builds a new row, so the checkbox has no listener yet when setChecked runs
		// below, and restoring the saved state does not fire a broadcast.
		convertView = View.inflate(mContext, R.layout.collect_item_lay, null);
		viewHolder.store_name = (TextView) convertView
				.findViewById(R.id.store_name);
		viewHolder.store_des = (TextView) convertView
				.findViewById(R.id.store_des);
		viewHolder.store_image = (ImageView) convertView
				.findViewById(R.id.store_image);
		viewHolder.dazhe = (ImageView) convertView.findViewById(R.id.dazhe);
		viewHolder.select_btn=(CheckBox) convertView.findViewById(R.id.select_btn);

		CollectEntity mEntity = getItem(position);
		if (mEntity != null) {
			// The discount badge is hidden on every row.
			viewHolder.dazhe.setVisibility(View.GONE);
			// Any select value other than 0 shows as checked.
			viewHolder.select_btn.setChecked(mEntity.getSelect()==0?false:true);
			Bitmap bm = ImageOperation.readBitMap(mContext,
					R.drawable.image_placeholder);
			if (StringUtil.isNotEmpty(mEntity.getCollImage())) {
				finalBitmap.display(viewHolder.store_image,
						"http://app.example" + mEntity.getCollImage(), bm,
						bm);
			} else {
				viewHolder.store_image.setImageBitmap(bm);
			}
			if (StringUtil.isNotEmpty(mEntity.getCollTitle())) {
				viewHolder.store_name.setText(mEntity.getCollTitle());
			}
			// An empty description collapses its view instead of leaving a blank line.
			if (StringUtil.isNotEmpty(mEntity.getCollDes())) {
				viewHolder.store_des.setVisibility(View.VISIBLE);
				viewHolder.store_des.setText(mEntity.getCollDes());
			} else {
				viewHolder.store_des.setVisibility(View.GONE);
			}
			// The row position is captured here, so the broadcast refers to the index in mList
			// when the row was drawn.
			viewHolder.select_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int flag= 0;
					if(isChecked){
						flag=1;
						Log.i("flag", ""+flag);
						SendCountBroadcast(position,flag);
					}else{
						flag=0;
						Log.i("flag", ""+flag);
						SendCountBroadcast(position,flag);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Sends the "select.action.broadcast" action with the extras "position" and "flag", where flag
	 * is 1 for checked and 0 for unchecked.
	 */
	public void SendCountBroadcast(int position,int flag){
		Intent intent=new Intent();
		intent.setAction("select.action.broadcast");
		intent.putExtra("position", position);
		intent.putExtra("flag", flag);
		mActivity.sendBroadcast(intent);
	}

	class ViewHolder {
		TextView store_name; // 标题
		TextView store_des; // 描述
		ImageView dazhe; // 打折
		ImageView store_image; // 图片
		CheckBox select_btn; //是否选择
	}
}
