/*
 * Full-screen pager for a list of image addresses passed in through the Intent, with one page per
 * address, opened at a given position. Each page's image is read from a cache file under
 * GlobalUtil.IMAGE_PATH named after the address's hashCode. When that file is missing, FinalHttp
 * downloads it there, and the Download callback decodes it into the page and toggles a shared
 * loading panel. The page counter follows the selected page. The save button copies the current
 * page's cached file into GlobalUtil.DCIM under a timestamped name and has the media scanner index
 * it.
 */
package com.elrotor.jiulong.view.imagebig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.FileUtils;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class BigImageViewInternet extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ElrotorBigImageViewViewPager viewPager;
	private TextView pageText;
	/**
	 * Holds one pre-inflated page per address, so index i in views always pairs with index i in
	 * urls.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<String> urls = new ArrayList<String>();
	private ImageView imageviewOprea, imageviewReturn;
	/**
	 * Loading panel, made visible whenever a download starts; progressBar and textView are the
	 * parts Download changes when loading fails.
	 */
	private LinearLayout linearLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private Context mContext;
	ViewPagerAdapter adapter;
	int imagePosition;// 当前图片位置
	/**
	 * A single FinalHttp instance is shared by every page's download.
	 */
	private FinalHttp finalHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		mContext = getApplicationContext();
		finalHttp = new FinalHttp();
		// A missing "urls" extra leaves this null, and the loop below then throws on urls.size().
		urls = getIntent().getStringArrayListExtra("urls");// 图片地址集合
		imagePosition = getIntent().getIntExtra("image_position", 0);// 第一次显示的位置
		pageText = (TextView) findViewById(R.id.page_text);
		imageviewReturn = (ImageView) findViewById(R.id.imageviewReturn);
		imageviewOprea = (ImageView) findViewById(R.id.imageviewOprea);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textView = (TextView) findViewById(R.id.textView);
		imageviewOprea
				.setImageResource(R.drawable.picture_save_btn);
		viewPager = (ElrotorBigImageViewViewPager) findViewById(R.id.view_pager);
		// 得到图片集合
		for (int count = 0; count < urls.size(); count++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.zoom_image_layout, null);
			views.add(view);
		}
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		// The listener is not registered yet, so this jump fires no onPageSelected, and the
		// counter is set by hand below. Example: position 0 with 3 addresses shows "1/3".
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
			// finish() only schedules teardown, so destorys() runs right after it to clear the
			// lists and the adapter.
			destorys();
			break;
		case R.id.imageviewOprea:
			// imagePosition is kept current by onPageSelected, so this saves the page on screen.
			saveFile(imagePosition);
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

		// 初始化postion位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is reused from views, and its bitmap is cleared first so an older
			// image is not shown while this one loads.
			ZoomImageView zoomImageView = (ZoomImageView) views.get(position)
					.findViewById(R.id.zoom_image_view);
			zoomImageView.setImageBitmap(null);
			// An address starting with "http" is fetched as given. Any other address is appended
			// to a fixed host prefix. In both cases the cache name comes from the address as
			// stored in urls, so later lookups match.
			if (urls.get(position).startsWith("http")) {
				// Example: an address whose hashCode is 12345 is cached at IMAGE_PATH/12345. A
				// negative hashCode gives a name with a leading minus sign.
				if (FileUtils.checkFilePathExists(GlobalUtil.IMAGE_PATH + "/"
						+ urls.get(position).hashCode())) {
					FileInputStream fis;
					try {
						fis = new FileInputStream(GlobalUtil.IMAGE_PATH + "/"
								+ urls.get(position).hashCode());
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						zoomImageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
					}
				} else {
					// The download is written straight to the cache path, so a later
					// instantiateItem for this address reads the file instead of fetching it
					// again.
					finalHttp.download(urls.get(position), GlobalUtil.IMAGE_PATH
							+ "/" + urls.get(position).hashCode(), new Download(
							position, GlobalUtil.IMAGE_PATH + "/"
									+ urls.get(position).hashCode(),
							zoomImageView));
				}
			} else {
				if (FileUtils.checkFilePathExists(GlobalUtil.IMAGE_PATH + "/"
						+ urls.get(position).hashCode())) {
					FileInputStream fis;
					try {
						fis = new FileInputStream(GlobalUtil.IMAGE_PATH + "/"
								+ urls.get(position).hashCode());
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						zoomImageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
					}
				} else {
					finalHttp.download("http://images.example"
							+ urls.get(position), GlobalUtil.IMAGE_PATH + "/"
							+ urls.get(position).hashCode(), new Download(
							position, GlobalUtil.IMAGE_PATH + "/"
									+ urls.get(position).hashCode(),
							zoomImageView));
				}
			}
			// The same view object is added and returned, because isViewFromObject matches pages
			// by identity.
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * Each callback is bound to one page's ImageView and cache path. It also updates the
	 * activity-wide loading panel.
	 */
	class Download extends AjaxCallBack<File> {
		private String localPath;
		private ZoomImageView imageview;

		public Download(int position, String localPath,
				ZoomImageView imageview) {
			this.localPath = localPath;
			this.imageview = imageview;
		}

		@Override
		public void onStart() {
			super.onStart();
			linearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			FileInputStream fis;
			try {
				// The file is decoded from localPath, where FinalHttp was told to write it. If
				// that file cannot be opened, the failure text is shown instead.
				fis = new FileInputStream(localPath);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				imageview.setImageBitmap(bitmap);
				linearLayout.setVisibility(View.GONE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Only the spinner is hidden, so the panel stays visible and shows the retry
				// message.
				progressBar.setVisibility(View.GONE);
				textView.setText("加载失败,请重试");
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			progressBar.setVisibility(View.GONE);
			textView.setText("加载失败,请重试");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			destorys();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 销毁此活动指定对象
	 */
	public void destorys() {
		// After this, the adapter callbacks and saveFile dereference null fields, so it only runs
		// once the activity is finishing.
		views = null;
		urls = null;
		adapter = null;
	}

	/**
	 * 保存文件
	 * 
	 */
	private void saveFile(int position) {
		// The extension is the last dot-separated segment, so "pic.jpg" gives "jpg".
		String[] split = StringUtil.split(urls.get(position), "\\.");
		// Despite its name, filename holds only the extension. The saved name is built as app name
		// + 14-digit timestamp + "." + extension.
		String filename = split[split.length - 1];
		// The source is the page's cache file, which exists only once that page has been loaded or
		// downloaded. The boolean result decides which message is shown.
		Boolean copied = ImageOperation.copy(GlobalUtil.IMAGE_PATH + "/"
				+ urls.get(position).hashCode(), GlobalUtil.DCIM,
				getResources().getString(R.string.app_name)
						+ getSystemAppTime() + "." + filename);
		if (copied) {
			MessageUtil.alertMessage(mContext, R.string.picture_saved);
			try {
				// The image is also registered with MediaStore. A FileNotFoundException here is
				// only logged, and the success message has already been shown.
				MediaStore.Images.Media.insertImage(mContext
						.getContentResolver(), GlobalUtil.DCIM, getResources()
						.getString(R.string.app_name)
						+ getSystemAppTime() + "." + filename, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// This asks the media scanner to index the new file so gallery apps list it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(new File(GlobalUtil.DCIM
							+ "/"
							+ getResources().getString(
									R.string.app_name)
							+ getSystemAppTime() + "." + filename))));
		} else {
			MessageUtil.alertMessage(mContext,
					R.string.picture_save_failed);
		}
	}

	/**
	 * 获取当前系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getSystemAppTime() {
		// The pattern gives 14 digits at one-second resolution.
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// 取得时间
		return simpleDateFormat.format(date);
	}
}
