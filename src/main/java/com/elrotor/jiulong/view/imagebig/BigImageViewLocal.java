/*
 * Full-screen pager over the bitmaps held in Bimp.selectBitmap, opened at the position from the
 * Intent, with a delete button where the network viewer has save. Pages are pre-inflated, one per
 * selected bitmap. Deleting removes the page from views and the entry from Bimp at the same index,
 * so the two lists stay aligned. getItemPosition then makes the pager rebuild every page so the
 * remaining pages show their shifted bitmaps. Deleting the only image clears Bimp and closes the
 * screen.
 */
package com.elrotor.jiulong.view.imagebig;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;

public class BigImageViewLocal extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ElrotorBigImageViewViewPager viewPager;
	private TextView pageText;
	/**
	 * Index i of views displays Bimp.selectBitmap index i, so both must always shrink together.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ImageView imageviewOprea, imageviewReturn;
	ViewPagerAdapter adapter;
	int imagePosition;// 当前图片位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		imagePosition = getIntent().getIntExtra("image_position", 0);// 第一次显示的位置
		pageText = (TextView) findViewById(R.id.page_text);
		imageviewReturn = (ImageView) findViewById(R.id.imageviewReturn);
		imageviewOprea = (ImageView) findViewById(R.id.imageviewOprea);
		imageviewOprea
				.setImageResource(R.drawable.picture_delete_btn);
		viewPager = (ElrotorBigImageViewViewPager) findViewById(R.id.view_pager);
		// 得到图片集合
		for (int count = 0; count < Bimp.selectBitmap.size(); count++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.zoom_image_layout, null);
			views.add(view);
		}
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);// 禁止手势滑动
		pageText.setText(String.valueOf(imagePosition + 1) + "/" + views.size());
		imageviewReturn.setOnClickListener(this);
		imageviewOprea.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int currentPage) {
		imagePosition = currentPage;
		pageText.setText(String.valueOf(imagePosition + 1) + "/" + views.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageviewReturn:
			finish();
			break;
		case R.id.imageviewOprea:
			// With a single image left, deleting it clears Bimp and closes the screen instead of
			// leaving an empty pager.
			if ((views.size()) == 1) {
				Bimp.deleteAll();
				finish();
			} else {
				// views is shrunk before notifyDataSetChanged, so getCount sees the new size.
				// Example: deleting page 0 of 3 shows "1/2", and the former page 1 becomes page 0.
				views.remove(imagePosition);
				Bimp.delete(imagePosition);
				pageText.setText(String.valueOf(imagePosition + 1) + "/"
						+ views.size());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// ViewPager适配器
	class ViewPagerAdapter extends PagerAdapter {
		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 返回要滑动的VIew的个数
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces the pager to destroy and re-instantiate all
			// pages, so each one rebinds to its bitmap at the new index after a delete.
			return POSITION_NONE;
		}

		// 初始化postion位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView zoomImageView = (ZoomImageView) views.get(position)
					.findViewById(R.id.zoom_image_view);
			// The bitmap is read by the same index as the view, which relies on views and
			// Bimp.selectBitmap staying aligned.
			zoomImageView.setImageBitmap(Bimp.selectBitmap.get(position)
					.getBitmap());
			container.addView(views.get(position));
			return views.get(position);
		}
	}

}
