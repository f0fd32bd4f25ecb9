/*
 * Lists news entries as a title plus a thumbnail loaded from the image host through FinalBitmap.
 * When the adapter is built with flag 1, each row also shows a checkbox reflecting the entity's
 * select value. setList must come before any count or lookup. InsertData prepends to and
 * AddMoreData appends to that same list, each followed by a redraw.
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

import com.elrotor.jiulong.entity.NewsEntity;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * 新闻列表
 * 
 */

public class NewsListItemAdapter extends BaseAdapter {

	private List<NewsEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity mActivity;
	/**
	 * 1 shows the select checkbox on every row; any other value hides it.
	 */
	private int flag=0;

	public NewsListItemAdapter(Activity ctx, FinalBitmap bitmap,int flag) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
		finalBitmap = bitmap;
		// Thumbnails are drawn through this instance from the application context.
		finalBitmap = FinalBitmap.create(mContext);
		this.flag=flag;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<NewsEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<NewsEntity> list) {
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<NewsEntity> list) {
		// Appends after the last item, so existing positions and ids stay the same, unlike
		// InsertData.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<NewsEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, so visibility and checked state are always set here
		// from the entity.
		convertView = View.inflate(mContext, R.layout.news_item_lay, null);
		holder.item_title = (TextView) convertView.findViewById(R.id.news_title);
		holder.image_iv = (ImageView) convertView.findViewById(R.id.news_image);
		holder.select_btn=(CheckBox) convertView.findViewById(R.id.select_btn);
		NewsEntity entity = getItem(position);
		if (entity != null) {
			if(flag==1){
				holder.select_btn.setVisibility(View.VISIBLE);
				// select 0 means unchecked; any other value, such as 1 or 5, means checked.
				holder.select_btn.setChecked(entity.getSelect()==0?false:true);
			}else{
				holder.select_btn.setVisibility(View.GONE);
			}
			
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext, R.drawable.image_placeholder);
			holder.item_title.setText(entity.getNewsTitle());
			// An empty image path uses the placeholder directly; otherwise the placeholder shows
			// until the download finishes or fails.
			if (StringUtil.isNotEmpty(entity.getNewsImage())) {
				finalBitmap.display(holder.image_iv, "http://img.host.example" + entity.getNewsImage(), emptyDrowable, emptyDrowable);
			} else {
				holder.image_iv.setImageBitmap(emptyDrowable);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_title;
		ImageView image_iv;
		CheckBox select_btn;
	}

}
