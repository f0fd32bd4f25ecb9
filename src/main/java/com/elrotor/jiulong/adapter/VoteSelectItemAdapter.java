/*
 * Lists vote options. Each row shows a name and either a radio button for single choice or a
 * checkbox for multiple choice, checked from the entity's vSelect value. The mode is fixed at
 * construction, and setList must supply the list before the view is drawn.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrotor.jiulong.entity.VoteSelectEntity;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

/**
 * 投票选项：voteType "1" 单选（圆钮），其它多选（勾选框）。
 * The row only shows vSelect; the list's onItemClick changes it and calls notifyDataSetChanged.
 */
public class VoteSelectItemAdapter extends BaseAdapter {

	private List<VoteSelectEntity> mList;
	private Context mContext;
	private boolean single;

	public VoteSelectItemAdapter(Activity ctx, String voteType) {
		mContext = ctx.getApplicationContext();
		// Only the exact string "1" gives single choice; any other voteType, including null, gives
		// multiple choice.
		single = "1".equals(voteType);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VoteSelectEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<VoteSelectEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no state carries over from a recycled view.
		convertView = View.inflate(mContext, R.layout.vote_select_item, null);
		TextView name_tv = (TextView) convertView.findViewById(R.id.vote_select_name_tv);
		RadioButton rb = (RadioButton) convertView.findViewById(R.id.vote_select_rb);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.vote_select_cb);

		VoteSelectEntity entity = getItem(position);
		name_tv.setText(entity.getvName());
		// Only the value 1 counts as chosen; any other value leaves both controls unchecked.
		boolean checked = entity.getvSelect() == 1;
		rb.setVisibility(single ? View.VISIBLE : View.GONE);
		cb.setVisibility(single ? View.GONE : View.VISIBLE);
		// Both controls receive the checked state while only one is visible, so the visible one is
		// always correct in either mode.
		rb.setChecked(checked);
		cb.setChecked(checked);
		return convertView;
	}

}
