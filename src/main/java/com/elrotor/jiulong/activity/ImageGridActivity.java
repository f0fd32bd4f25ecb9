/*
 * Lets the user pick photos from the device's image store, shown newest first, up to a quota that
 * counts images already held in Bimp.selectBitmap. onCreate loads every image path into paths and
 * works out left, the number still allowed. onItemClick adds or removes paths in selected, and the
 * adapter reads selected to tint each cell. btnClick ends the pick in one of two ways: it returns
 * the paths to a caller that started this screen for a result, or it decodes each path into an
 * ImageItem and appends it to Bimp.selectBitmap.
 */
package com.elrotor.jiulong.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.ImageItem;
import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulongpo.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 从相册选图：最多 MaxCount 张（含 Bimp.selectBitmap 里已有的），完成后追加到 Bimp.selectBitmap，
 * 调用方在 onRestart 里取用。
 * 为取结果而打开时(MultiImageSelector)，选中的路径以 "select_result" 返回，不动 Bimp。
 */
public class ImageGridActivity extends BaseActivity {

	/**
	 * Opaque ARGB tint for a chosen cell; the 6-pixel padding set in getView lets it show around
	 * the image as a frame.
	 */
	private static final int SELECTED_COLOR = 0xFF2E8BFF;

	@ViewInject(id = R.id.image_grid_gv, itemClick = "onItemClick")
	GridView image_grid_gv;

	@ViewInject(id = R.id.image_grid_ok_btn, click = "btnClick")
	Button image_grid_ok_btn;

	/**
	 * Image file paths from the DATA column, newest first; a grid position is an index into this
	 * list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; the remove/contains checks keep each path in it at most once.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * Picks still allowed. For example, MaxCount 4 with 1 item already in Bimp.selectBitmap gives
	 * 3.
	 */
	private int left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		// Must be set before showCount, which prints it as the denominator of the button label.
		left = bundle.getInt("MaxCount") - Bimp.selectBitmap.size();
		// Reads only the file path column, sorted by DATE_ADDED descending; a null cursor leaves
		// the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		image_grid_gv.setAdapter(new GridAdapter());
		showCount();
	}

	private void showCount() {
		image_grid_ok_btn.setText("完成(" + selected.size() + "/" + left + ")");
	}

	/**
	 * A tap on a chosen cell deselects it. A new pick is refused with an alert once
	 * selected.size() reaches left, so with left 3 the fourth pick alerts. The tapped view is
	 * recoloured directly because the adapter is not notified.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		if (selected.remove(path)) {
			view.setBackgroundColor(Color.TRANSPARENT);
		} else if (selected.size() < left) {
			selected.add(path);
			view.setBackgroundColor(SELECTED_COLOR);
		} else {
			MessageUtil.alertMessage(mContext, "最多选择" + left + "张图片");
		}
		showCount();
	}

	public void btnClick(View v) {
		// A non-null calling activity means the screen was started for a result. The paths go back
		// in a new list, and Bimp is not touched.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(selected)));
			ActivityManager.getScreenManager().exitActivity(mActivity);
			return;
		}
		// A path whose decode throws IOException is skipped, so Bimp.selectBitmap may gain fewer
		// items than were selected.
		for (String path : selected) {
			try {
				ImageItem item = new ImageItem();
				item.setBitmap(Bimp.revitionImageSize(path));
				item.setImagePath(path);
				Bimp.selectBitmap.add(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ActivityManager.getScreenManager().exitActivity(mActivity);
	}

	class GridAdapter extends BaseAdapter {

		public int getCount() {
			return paths.size();
		}

		public String getItem(int position) {
			return paths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled ImageView keeps its size and padding, but background and bitmap are set again
		 * for every position. This stops a reused cell from showing the previous path's state.
		 * Height is a third of the screen width, falling back to 200 pixels if that is not
		 * positive.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				int side = getResources().getDisplayMetrics().widthPixels / 3;
				iv = new ImageView(mContext);
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side > 0 ? side : 200));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setPadding(6, 6, 6, 6);
			}
			String path = paths.get(position);
			iv.setBackgroundColor(selected.contains(path) ? SELECTED_COLOR : Color.TRANSPARENT);
			try {
				// The thumbnail is decoded on the calling thread with the argument 200; an
				// IOException clears the cell.
				iv.setImageBitmap(Bimp.revitionImageSize(path, 200));
			} catch (IOException e) {
				iv.setImageBitmap(null);
			}
			return iv;
		}
	}
}
