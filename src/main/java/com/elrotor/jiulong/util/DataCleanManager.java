/*
 * Reports app cache sizes and clears cache directories, and answers the caller through a Handler.
 * Size results arrive as what=1 with a PackageStats under the caller's key, and a full clean ends
 * with what=2. The size query asks the system first. It falls back to summing the internal and
 * external cache directories when the call throws or reports failure.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 缓存大小查询和清除
 */
public class DataCleanManager {

	/**
	 * 通过隐藏的PackageManager.getPackageSizeInfo取得PackageStats，以what=1发给handler(数据键为key)；
	 * 系统不给时按缓存目录计算
	 */
	public static void queryPacakgeSize(final Activity activity, final String key, final Handler handler) {
		final Context context = activity.getApplicationContext();
		IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
			@Override
			public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
				// Called back on a binder thread; posting through the handler moves the result to
				// the handler's thread. A failed or null result is replaced by the directory
				// count.
				sendStats(handler, key, succeeded && pStats != null ? pStats : countStats(context));
			}
		};
		try {
			context.getPackageManager().getPackageSizeInfo(context.getPackageName(), observer);
		} catch (Exception e) {
			// The hidden method may be missing or refused. In that case the directory count is
			// sent instead.
			sendStats(handler, key, countStats(context));
		}
	}

	private static void sendStats(Handler handler, String key, PackageStats stats) {
		Message msg = handler.obtainMessage(1);
		Bundle data = new Bundle();
		// PackageStats is Parcelable, so it can travel in the Bundle under the caller's key.
		data.putParcelable(key, stats);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private static PackageStats countStats(Context context) {
		PackageStats stats = new PackageStats(context.getPackageName());
		stats.cacheSize = getFolderSize(context.getCacheDir());
		// The external cache dir can be null when storage is unavailable; getFolderSize counts
		// that as 0.
		stats.externalCacheSize = getFolderSize(context.getExternalCacheDir());
		return stats;
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// Recurses into subdirectories and adds up file lengths.
		for (File f : file.listFiles()) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static void deleteChildren(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				deleteChildren(f);
				// Children are deleted first so each directory is empty when its own delete runs.
				// The top cache directory itself is kept.
				f.delete();
			}
		}
	}

	/** 清除 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	/** 清除 SD卡/Android/data/包名/cache */
	public static void cleanExternalCache(Context context) {
		deleteChildren(context.getExternalCacheDir());
	}

	/**
	 * 清除全部缓存后以what=2通知handler
	 */
	public static void CleanAllCache(Activity activity, Handler handler) {
		cleanInternalCache(activity);
		cleanExternalCache(activity);
		// Sent after both deletes have returned, because they run on the calling thread.
		handler.sendEmptyMessage(2);
	}
}
