/*
 * Shows a swipeable gallery of remote pictures whose paths arrive as one "|"-separated string,
 * starting at the page whose path equals imageUrl. Every path is downloaded through FinalHttp at
 * startup, and again when its page is selected, to a cache file named by the path's hashCode. A
 * download listener paints the image only if its page is the current one when the file arrives.
 * The save button copies the current page's cached file into the DCIM folder under a timestamped
 * name and asks the media scanner to index it.
 */
package com.elrotor.jiulong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.ImageZoomView;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ImageBigActivity extends BaseActivity {
	@ViewInject(id = R.id.back, click = "onClick")
	LinearLayout back_layout;
	@ViewInject(id = R.id.save, click = "onClick")
	TextView save_Buttn;
	/**
	 * Path of the picture to open first. It is compared with each entry by equals, so it must
	 * match an entry exactly.
	 */
	private String imgUrl;
	private ViewPager viewPager;// android-support-v4中的滑动组件
	private List<View> views;// 滑动的图片集合

	private TextView count_tv;
	private int oldPosition;
	private String pics;
	private String[] picsList;
	private int currentItem = 0;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_big);
		initComponent();

	}

	private void initComponent() {
		mInflater = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		count_tv = (TextView) findViewById(R.id.image_count);

		imgUrl = bundle.getString("imageUrl");
		pics = bundle.getString("pics");

		// The bar is escaped because split takes a regular expression, and a bare "|" would match
		// the empty string. Example: "a.jpg|b.jpg" splits into two entries.
		Log.i("pics length", "" + pics.split("\\|").length);
		picsList = new String[pics.split("\\|").length];
		picsList = pics.split("\\|");

		views = new ArrayList<View>();

		for (int i = 0; i < picsList.length; i++) {
			View view = mInflater.inflate(R.layout.image_big_item, null);
			views.add(view);
			// Example: pics "a.jpg|b.jpg|c.jpg" with imageUrl "b.jpg" gives currentItem 1 and the
			// counter "2/3". If no entry matches, page 0 opens and the counter keeps its layout
			// text.
			if (picsList[i].equals(imgUrl)) {
				currentItem = i;
				count_tv.setText(new StringBuilder().append(currentItem + 1).append("/").append(picsList.length));
				Log.i("images url", "current:" + picsList[i]);
			} else {
				Log.i("images url", "i:" + picsList[i]);
			}
			// The cache name is the path's String.hashCode, so the same path always maps to the
			// same file, and saveFile and the listener find it by recomputing the hash. The value
			// may be negative, giving a name such as "-42".
			finalHttp.download("http://pictures.example" + picsList[i], GlobalUtil.IMAGE_PATH + "/" + picsList[i].hashCode(),
					new downloadListener(i, picsList[i]));
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setCurrentItem(currentItem);
	}

	// 当点击事件发生时调用
	public void onClick(View v) {
		if (v == back_layout) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == save_Buttn) {
			saveFile(currentItem);

		}
	}

	/**
	 * The saved name is the app name, a 14-digit timestamp and the source extension. The copy
	 * result picks the success or failure message, and only a successful copy leads to the gallery
	 * insert and the scan broadcast.
	 */
	private void saveFile(int currentItem) {
		// The last segment becomes the saved file's extension, so the path is expected to contain
		// a dot. Example: "x.jpg" gives "jpg".
		String[] strings = StringUtil.split(picsList[currentItem], "\\.");
		Log.i("picslist_item", picsList[currentItem]);
		Boolean copied = ImageOperation.copy(GlobalUtil.IMAGE_PATH + "/" + picsList[currentItem].hashCode(), GlobalUtil.DCIM,
				getResources().getString(R.string.app_name) + getSystemAppTime() + "." + strings[strings.length - 1]);
		if (copied) {
			MessageUtil.alertMessage(mContext, R.string.picture_saved);
			try {
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(), GlobalUtil.DCIM,
						getResources().getString(R.string.app_name) + getSystemAppTime() + "." + strings[strings.length - 1], null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so that
			// gallery apps list it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(GlobalUtil.DCIM + "/"
					+ getResources().getString(R.string.app_name) + getSystemAppTime() + "." + strings[strings.length - 1]))));
		} else {
			MessageUtil.alertMessage(mContext, R.string.picture_save_failed);
		}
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

		/**
		 * instantiateItem returns the page view itself, so an identity comparison is enough to
		 * match a key to its view.
		 */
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

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	// 页面改变监听器
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当新的页面被选中时调用
		public void onPageSelected(int position) {
			// oldPosition keeps the page just left, so the next finished download can clear that
			// page's bitmap.
			oldPosition = currentItem;
			currentItem = position;

			Log.i("position", "" + currentItem);
			Log.i("oldPosition", "" + oldPosition);
			count_tv.setText(new StringBuilder().append(currentItem + 1).append("/").append(picsList.length));

			// Selecting a page downloads its file again to the same cache path, and its listener
			// refreshes the page when the download is done.
			finalHttp.download("http://pictures.example" + picsList[position], GlobalUtil.IMAGE_PATH + "/" + picsList[position].hashCode(),
					new downloadListener(position, picsList[position]));
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Remembers which page and path a download belongs to. Downloads finish asynchronously, so the
	 * index is checked against currentItem when the download completes, not when it is requested.
	 */
	private class downloadListener extends AjaxCallBack<File> {
		String imgUrl;
		int downloadItem;

		public downloadListener(int downloadItem, String imgUrl) {
			this.downloadItem = downloadItem;
			this.imgUrl = imgUrl;
		}

		public void onSuccess(File t) {
			super.onSuccess(t);
			Log.i("images url", "down load success" + imgUrl);
			// Clears the bitmap of the page last left (oldPosition) whenever that index differs from
			// the shown page.
			if (oldPosition != currentItem) {
				View view_old = views.get(oldPosition);
				ImageZoomView imgView_old = (ImageZoomView) view_old.findViewById(R.id.image_zoom);
				imgView_old.setImage(null);
			}
			// A download for a page the user has already left is ignored, so only the visible page
			// gets a bitmap decoded.
			if (downloadItem == currentItem) {
				View view = views.get(currentItem);
				ImageZoomView imgView = (ImageZoomView) view.findViewById(R.id.image_zoom);
				try {
					Bitmap bitmap = ImageOperation.getLoacalBitmap(GlobalUtil.IMAGE_PATH + "/" + imgUrl.hashCode());
					imgView.setImage(bitmap);
				} catch (OutOfMemoryError e) {
					MessageUtil.alertMessage(mContext, R.string.picture_too_large);
					System.gc();
				}
				((ImageZoomView) view.findViewById(R.id.image_zoom)).setVisibility(View.VISIBLE);
				((ProgressBar) view.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getScreenManager().exitActivity(this);
		}
		// Back is taken here; other keys, volume included, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SimpleDateFormat")
	public String getSystemAppTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}
}
