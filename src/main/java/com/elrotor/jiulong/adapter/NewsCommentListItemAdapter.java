/*
 * Renders comment rows, each with an avatar, commenter name, formatted time and comment text.
 * Avatars come from the image host through FinalBitmap, with a default head image as fallback. The
 * time string is reformatted by DateUtil.getDate5 only when present. setList must be called before
 * use, and InsertData and AddMoreData grow that same list in place before the view redraws.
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

import com.elrotor.jiulong.entity.NewsCommentEntity;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewsCommentListItemAdapter extends BaseAdapter {

	private List<NewsCommentEntity> mList;
	private Context mContext;
	private FinalBitmap finalBitmap;
	private Activity mActivity;

	public NewsCommentListItemAdapter(Activity ctx, FinalBitmap bitmap) {
		mContext = ctx.getApplicationContext();
		mActivity = ctx;
		finalBitmap = bitmap;
		// Avatars in getView are loaded through this instance, made from the application context.
		finalBitmap = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsCommentEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<NewsCommentEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<NewsCommentEntity> list) {
		mList.addAll(0, list);
		// New comments go in front: [C1] with [C2, C3] inserted becomes [C2, C3, C1].
		notifyDataSetChanged();
	}

	public void AddMoreData(List<NewsCommentEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<NewsCommentEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.news_comment_item_lay, null);
		holder.time_tt = (TextView) convertView.findViewById(R.id.time_tt);
		holder.user_name_tt = (TextView) convertView.findViewById(R.id.user_name_tt);
		holder.content_tt = (TextView) convertView.findViewById(R.id.content_tt);
		holder.line=convertView.findViewById(R.id.line);
		holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
		
		NewsCommentEntity entity = getItem(position);
		if (entity != null) {
			// The default head bitmap stands in for the avatar both while loading and when the
			// image path is empty.
			Bitmap emptyDrowable = ImageOperation.readBitMap(mContext,R.drawable.default_head);

			if (StringUtil.isNotEmpty(entity.getComUserImage())) {
				finalBitmap.display(holder.user_image, "http://img.host.example" + entity.getComUserImage(), emptyDrowable,
						emptyDrowable);
			} else {
				holder.user_image.setImageBitmap(emptyDrowable);
			}

			// Only a non-empty time is passed to DateUtil.getDate5. Otherwise the raw value,
			// whether empty or null, is set unchanged.
			if (StringUtil.isNotEmpty(entity.getComTime())) {
				holder.time_tt.setText(DateUtil.getDate5(entity.getComTime()));
			} else {
				holder.time_tt.setText(entity.getComTime());
			}
			// An empty user name keeps the layout's text for that field.
			if (StringUtil.isNotEmpty(entity.getComUserName())) {
				holder.user_name_tt.setText(entity.getComUserName());
			}
			// The content is set without a check, and TextView shows a null value as empty text.
			holder.content_tt.setText(entity.getComContent());

		}
		return convertView;
	}

	class ViewHolder {
		TextView time_tt;
		TextView user_name_tt;
		TextView content_tt;
		ImageView user_image;
		View line;
	}

}
