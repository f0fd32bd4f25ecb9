// Stand-in for the afinal library's FinalBitmap: loads pictures over HTTP into ImageViews, cached in memory and in a folder.
package net.tsz.afinal;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.core.FileNameGenerator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * The default sizeOf counts entries, so this holds at most 40 pictures whatever their size;
	 * afinal sizes its memory cache in bytes.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(40);
	/** the URL each view shows last, so that an older load does not overwrite it */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	private FinalBitmap(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(new File(ctx.getCacheDir(), "afinalCache"));
	}

	public static FinalBitmap create(Context ctx, String diskCachePath) {
		return new FinalBitmap(new File(diskCachePath));
	}

	public void display(ImageView imageView, String url) {
		load(imageView, url, null, null, 0, null);
	}

	public void display(ImageView imageView, String url, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		load(imageView, url, loadingBitmap, loadfailBitmap, 0, null);
	}

	/** Gives the view the params, then, once loaded, the height that keeps the picture's proportions at that width. */
	public void displayOriginalWH(ImageView imageView, String url, int width, LinearLayout.LayoutParams params) {
		imageView.setLayoutParams(params);
		load(imageView, url, null, null, width, params);
	}

	public Bitmap getBitmapFromMemoryCache(String url) {
		return MEMORY.get(url);
	}

	/** Empties the memory cache and deletes the cached files. */
	public void clearCache() {
		MEMORY.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	public void onDestroy() {
		MEMORY.evictAll();
	}

	private void load(final ImageView view, final String url, Bitmap loading, final Bitmap fail, final int width,
			final LinearLayout.LayoutParams params) {
		WANTED.put(view, url);
		Bitmap cached = MEMORY.get(url);
		if (cached != null) {
			show(view, cached, width, params);
			return;
		}
		if (loading != null)
			view.setImageBitmap(loading);
		POOL.execute(() -> {
			final Bitmap bm = fetch(url);
			handler.post(() -> {
				if (!url.equals(WANTED.get(view)))
					return;
				if (bm != null)
					show(view, bm, width, params);
				else if (fail != null)
					view.setImageBitmap(fail);
			});
		});
	}

	private static void show(ImageView view, Bitmap bm, int width, LinearLayout.LayoutParams params) {
		view.setImageBitmap(bm);
		if (params != null && bm.getWidth() > 0) {
			params.height = width * bm.getHeight() / bm.getWidth();
			view.setLayoutParams(params);
		}
	}

	/** From the cache folder, else downloaded into it; null when it cannot be had. */
	private Bitmap fetch(String url) {
		File file = new File(cacheDir, FileNameGenerator.generator(url) + ".0");
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != 200)
					return null;
				cacheDir.mkdirs();
				try (InputStream in = conn.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			Bitmap bm = BitmapFactory.decodeFile(file.getPath());
			if (bm == null)
				file.delete();
			else
				MEMORY.put(url, bm);
			return bm;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}
}
