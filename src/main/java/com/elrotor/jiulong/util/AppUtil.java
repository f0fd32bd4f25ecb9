/*
 * Reads this app's version name and code from the package manager, and launches other installed
 * apps. Both launch helpers check that the target package is present; when it is missing, they
 * build a MyAlertDialog whose confirm button opens downUrl in a viewing activity. One helper finds
 * the target's launcher activity through a package-manager query. The other starts a named
 * activity directly.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.elrotor.jiulong.diag.MyAlertDialog;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

public class AppUtil {

	/**
	 * Returns "" when versionName is null or empty, and also when the lookup throws.
	 */
	public static String getAppVersion(Context context){
		String version ="";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			if(version != null && version.length() > 0){
				return version;
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns 0 if the lookup throws.
	 */
	public static int getAppVersionCode(Context context){
		int versionCode =0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * A missing package ends in the dialog branch and returns early; an installed package with no
	 * launcher activity returns quietly, with no message.
	 */
	public static void doStartApplicationWithPackageName(final Activity mActivity,final String packagename,final String downUrl) {

	    // 通过包名获取此APP的信息
	    PackageInfo packageinfo = null;
	    try {
	        packageinfo = mActivity.getPackageManager().getPackageInfo(packagename, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        // In this helper, confirming with an empty downUrl shows no_app_down_msg instead of
	        // opening a link.
	        final MyAlertDialog ad = new MyAlertDialog(mActivity);
			ad.setTitle(R.string.dialog_title);
			ad.setContentMsg(R.string.other_app_msg);
			ad.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			ad.setCommitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtil.isNotEmpty(downUrl)){
						Uri uri = Uri.parse(downUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mActivity.startActivity(it);
					}else{
						MessageUtil.alertMessage(mActivity.getApplicationContext(), R.string.no_app_down_msg );
					}
					ad.dismiss();
				}
			});
	        return;
	    }
	    
	    if (packageinfo == null) {
	        return;
	    }

	    // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
	    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
	    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    resolveIntent.setPackage(packageinfo.packageName);

	    // 通过getPackageManager()的queryIntentActivities方法遍历
	    List<ResolveInfo> resolveinfoList = mActivity.getPackageManager().queryIntentActivities(resolveIntent, 0);

	    ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
	    if (resolveinfo != null) {
	        // packagename = 参数packname
	        String packageName = resolveinfo.activityInfo.packageName;
	        // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
	        String className = resolveinfo.activityInfo.name;
	        // Built as an explicit intent from the resolved package and class, so exactly that
	        // activity starts.
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        ComponentName cn = new ComponentName(packageName, className);
	        intent.setComponent(cn);
	        mActivity.startActivity(intent);
	    }
	}
	
	
	/**
	 * startActivity must be a fully qualified class name inside pkg for ComponentName. Failures
	 * while starting it are only printed, and an empty downUrl just closes the dialog.
	 */
	public static void doStartApplicationWithPkgAndActivity(final Activity mActivity,final String startActivity,final String downUrl,final String pkg) {
		if(hasInstalled(mActivity, pkg)){
			ComponentName cn =  new ComponentName(pkg,startActivity);
			// Any exception from launching, for example a class that does not exist, is caught so
			// the caller continues.
			try {
				Intent intent =new Intent();
				intent.setComponent(cn);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			final MyAlertDialog ad = new MyAlertDialog(mActivity);
			ad.setTitle(R.string.dialog_title);
			ad.setContentMsg(R.string.other_app_msg);
			ad.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			ad.setCommitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtil.isNotEmpty(downUrl)){
						Uri uri = Uri.parse(downUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mActivity.startActivity(it);
					}
					ad.dismiss();
				}
			});
		}
	}

	/**
	 * Returns true only when a package record is found; a missing package throws
	 * NameNotFoundException, which is caught and leaves the result false.
	 */
	public static boolean hasInstalled(Context context,String packageName){
		boolean result = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			if(info!=null){
				result = true;
			}else{
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
