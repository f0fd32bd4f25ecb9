/*
 * Shows local image files, passed as a path list, in a swipeable pager that opens at a 1-based
 * selectN and scales each bitmap to the screen size. Building the pages is delayed 500 ms after
 * each onStart. After that, selecting a page decodes only the shown image and clears the bitmap of
 * the page left. Unless isSubmit is "true", a delete button broadcasts the current index and
 * closes the screen.
 */
package com.elrotor.jiulong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.util.ImageUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.ImageZoomView;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageBigActivity2 extends BaseActivity {
	@ViewInject(id = R.id.back, click = "onClick")
	LinearLayout back_layout;
	@ViewInject(id = R.id.delete, click = "onClick")
	TextView delete_Buttn;
	@ViewInject(id = R.id.loding_tt)
	TextView loding_tt;
	// android-support-v4中的滑动组件
	private ViewPager viewPager;
	// 滑动的图片集合
	private List<View> views;                                                                                               

	private String imgUrl;
	private TextView count_tv;
	private int oldPosition;
	private int currentItem = 0;
	private LayoutInflater mInflater;
	private ArrayList<String> picList;
	/**
	 * Read from the extras in onCreate. Only the exact string "true" hides the delete button; a
	 * missing value leaves it shown.
	 */
	private String isSubmit = "false";
	private int w;
	private int h;
	private MyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_big2);
		adapter = new MyAdapter();
		
		isSubmit = bundle.getString("isSubmit");
		if ("true".equals(isSubmit)) {
			delete_Buttn.setVisibility(View.GONE);
		}
		// Screen width and height are captured once and used as the target size for every decoded
		// bitmap.
		w = ScreenUtil.getScreenWidth(mActivity);
		h = ScreenUtil.getScreenHeight(mActivity);
	

	}
	@Override
	protected void onStart() {
		super.onStart();
		 // Runs on each onStart, so returning to the screen rebuilds the page views and moves the
		 // pager back to selectN.
		 new Handler().postDelayed(new Runnable() {  
			  
	            public void run() {  
	            	initComponent();
	            }  
	        }, 500);  
	}
	private void initComponent() {
		
		mInflater = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		count_tv = (TextView) findViewById(R.id.image_count);
		picList = bundle.getStringArrayList("picList");
		if(picList==null){
			picList=new ArrayList<String>();
		}
		imgUrl = bundle.getString("imageUrl");

		// selectN is 1-based and must lie between 1 and the list size, since currentItem = selectN
		// - 1 goes straight to picList.get. getInt yields 0 when the key is absent. Example:
		// selectN 3 with five paths opens the third page and shows "3/5".
		int selectN = bundle.getInt("selectN");
		views = new ArrayList<View>();
		Log.i("selectN---imgUrl", selectN+"----" + imgUrl);

	
		for (int i = 0; i < picList.size(); i++) {
			View view = mInflater.inflate(R.layout.image_big_item, null);
			views.add(view);
		}
		currentItem = selectN - 1;
		// Set equal to currentItem, so the first imageDisplay call has no previous page to clear.
		oldPosition=currentItem;
		count_tv.setText(new StringBuilder().append(currentItem + 1).append("/").append(picList.size()));
		imageDisplay(currentItem, picList.get(currentItem));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);//设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setCurrentItem(currentItem);//当前显示的项的下标
	}


	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当新的页面被选中时调用
		public void onPageSelected(int position) {
			oldPosition = currentItem;
			currentItem = position;
				
				Log.i("position", "" + currentItem);
				Log.i("oldPosition", "" + oldPosition);
				count_tv.setText(new StringBuilder().append(currentItem + 1).append("/").append(picList.size()));
				imageDisplay(position, picList.get(position));

			}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/**
	 * Called with the index and path of the page to draw. It first clears the page left, then
	 * decodes the file only if that index is still the current page.
	 */
	private void imageDisplay(int downloadItem, String imgUrl) {
		Log.i("images url", "down load success" + imgUrl);
		if (oldPosition != currentItem) {
			View view_old = views.get(oldPosition);
			ImageZoomView imgView_old = (ImageZoomView) view_old.findViewById(R.id.image_zoom);
			imgView_old.setImage(null);
		}
		if (downloadItem == currentItem) {
			View view = views.get(currentItem);
			ImageZoomView imgView = (ImageZoomView) view.findViewById(R.id.image_zoom);
			imgView.setImage(null);
			try {
				Bitmap bitmap = ImageOperation.getLoacalBitmap(imgUrl);
				// The bitmap goes through zoomBitmap2 with the screen size taken in onCreate
				// before it is shown.
				imgView.setImage(ImageUtil.zoomBitmap2(bitmap, w, h));
			} catch (OutOfMemoryError e) {
				Log.e("OutOfMemoryError", "OutOfMemoryError");
				MessageUtil.alertMessage(mContext, getString(R.string.picture_too_large)+": OutOfMemoryError " );
				System.gc();
			}
			((ImageZoomView) view.findViewById(R.id.image_zoom)).setVisibility(View.VISIBLE);
			((ProgressBar) view.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
		}
	}
	// 当点击事件发生时调用
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.back:
			ActivityManager.getScreenManager().exitActivity(mActivity);
			break;
		case R.id.delete:
			deleteData(currentItem);
			break;
		default:
			break;
		}
	}
	/**
	 * The broadcast goes out first, while current still indexes the page. Then the lists are
	 * emptied and the page's bitmap is released before the screen exits.
	 */
	private void deleteData(int current) {
		SendBroadcast(current);
		Log.e("deleteData--currentItem", ""+current);
		
		picList.clear();
		ImageZoomView imgView_old = (ImageZoomView) views.get(current).findViewById(R.id.image_zoom);
		imgView_old.setImage(null);
		views.clear();
		ActivityManager.getScreenManager().exitActivity(mActivity);
		
	}
	
	
	 
	/**
	 * Receivers must register for the "deleteImage.action.broadcast" action and read the 0-based
	 * index from the extra key "pasition", spelled as here.
	 */
	public void SendBroadcast(int position){  
	    Intent intent =new Intent();  
	    intent.setAction("deleteImage.action.broadcast");  
	    intent.putExtra("pasition", position); 
	   
	    mActivity.sendBroadcast(intent);
	 
	}
	// 适配器
	private class MyAdapter extends PagerAdapter {

		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * The loading text is shown while the pager adds or removes pages, and finishUpdate hides
		 * it again.
		 */
		@Override
		public void startUpdate(View arg0) {
			loding_tt.setVisibility(View.VISIBLE);

		}

		@Override
		public void finishUpdate(View arg0) {
			loding_tt.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}
		// Back is taken here; other keys, volume included, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	
}
