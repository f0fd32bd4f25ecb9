/*
 * A list adapter for comments, whose rows show an avatar, a user name, a shortened time and the
 * comment text. A comment that replies to someone gets an "@name:" prefix drawn in the reply
 * color. The caller supplies the backing list with setList, then can prepend or append batches to
 * it. Each row also holds a reply icon with a click handler that checks the comment before
 * anything else happens. The constructor stores the screen ratios and a mode flag alongside the
 * image loader.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.entity.ComentMsgEntity;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.RoundAngleImageView;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CommentListItemAdapter extends BaseAdapter {
	/**
	 * Null until setList; getView also reads its size to detect the last row.
	 */
	private List<ComentMsgEntity> mList;
	private Context mContext;
	private Activity mActivity;
	private FinalBitmap finalBitmap;
	private float hRatio = 0;
	private float wRatio = 0; 
	/**
	 * Set once from the constructor and read in getView when deciding the reply icon's visibility.
	 */
	private int flag=0;
	
	public CommentListItemAdapter(Activity mActivity,
			FinalBitmap finalBitmap,int flag) {
		this.mContext = mActivity.getApplicationContext();
		this.mActivity = mActivity;
		this.finalBitmap = finalBitmap;
		this.finalBitmap = FinalBitmap.create(mContext);
		hRatio = ScreenUtil.getScreenHeightRatio(mActivity);
		wRatio = ScreenUtil.getScreenWidthRatio(mActivity);
		this.flag=flag;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ComentMsgEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<ComentMsgEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void InsertData(List<ComentMsgEntity> list) {
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<ComentMsgEntity> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<ComentMsgEntity> GetData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// A new row per call means the divider needs no reset for rows that are not last.
		convertView = View.inflate(mContext, R.layout.comment_list_item, null);
		viewHolder.head_img = (RoundAngleImageView) convertView
				.findViewById(R.id.head_img);
		viewHolder.name_rl = (RelativeLayout) convertView
				.findViewById(R.id.name_rl);
		viewHolder.name = (TextView) convertView.findViewById(R.id.name);
		viewHolder.return_img = (ImageView) convertView
				.findViewById(R.id.return_img);
		viewHolder.time = (TextView) convertView.findViewById(R.id.time);
		viewHolder.content = (TextView) convertView.findViewById(R.id.content);
		viewHolder.line = convertView.findViewById(R.id.line);
		
		// The last row hides its divider line.
		if(position==(mList.size()-1)){
			viewHolder.line.setVisibility(View.GONE);
		}
		
		final ComentMsgEntity mEntity = getItem(position);
		
		
		if(flag==0){
			viewHolder.return_img.setVisibility(View.GONE); //默认不显示
		}
		else{
			viewHolder.return_img.setVisibility(View.GONE);
		}
		//自己的不能回复
		if(StringUtil.isNotEmpty(mEntity.getUserId())&&mEntity.getUserId().equals(BaseApplication.getLoginUserId())){
			viewHolder.return_img.setVisibility(View.GONE);
		}
		

		if (mEntity != null) {
			// An avatar path loads from the server host plus that path, with the default head as
			// placeholder and error image; with no path the default head is shown directly.
			if (StringUtil.isNotEmpty(mEntity.getFace())) {
				Bitmap bm = ImageOperation.readBitMap(mContext,
						R.drawable.default_head);
				finalBitmap.display(viewHolder.head_img, "http://app.example"
						+ mEntity.getFace(), bm, bm);
			} else {
				viewHolder.head_img.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.default_head));
			}
			if (StringUtil.isNotEmpty(mEntity.getUserName())) {
				viewHolder.name.setText(mEntity.getUserName());
			}
			if (StringUtil.isNotEmpty(mEntity.getTime())) {
				// The raw time string is shortened by DateUtil.cutDate2 before display.
				viewHolder.time.setText(DateUtil.cutDate2(mEntity.getTime()));
			}
			if (StringUtil.isNotEmpty(mEntity.getContext())) {
				String cText = mEntity.getContext();
				if (StringUtil.isNotEmpty(mEntity.getReplyName())) {
					String reName = mEntity.getReplyName();
					// The text is set first and then read back so the span below has the exact
					// displayed string to work on.
					viewHolder.content.setText("回复@" + reName + ":" + cText);
					String text = viewHolder.content.getText().toString().trim();
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					int blue_c = mContext.getResources().getColor(
							R.color.comment_reply_name);
					// "回复@" is three characters, so index 2 is the "@", and end reName.length()+4
					// stops just after the colon. For reName "Li" the text is "回复@Li:..." and
					// characters 2 to 5, "@Li:", are colored.
					style.setSpan(new ForegroundColorSpan(blue_c), 2,
							reName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.content.setText(style);
				} else {
					viewHolder.content.setText(cText);
				}
			}
		}
		
		// A click on the user's own comment shows an error. A click on a comment with no post id
		// shows a data error. For any other comment the handler does nothing further.
		viewHolder.return_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 1 先判断是否点击是自己的 2 在判断是否存在
				//1
				String userId = mEntity.getUserId();
				if (StringUtil.isNotEmpty(userId) && userId.equals(BaseApplication.getLoginUserId())) {
					MessageUtil.alertMessage(mContext,R.string.comment_self_error);
				} 
				else { //2
					String contentId = mEntity.getPostId();
					if (!StringUtil.isNotEmpty(contentId)) {
						MessageUtil.alertMessage(mContext,R.string.get_data_error2);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundAngleImageView head_img; // 头像
		RelativeLayout name_rl; // 名字，回复布局
		TextView name; // 名字
		ImageView return_img; // 回复
		TextView time; // 时间
		TextView content; // 评论
		View line; // 下划线
	}
}
