/*
 * Base for the app's activities: onCreate fills shared fields that subclasses read after calling
 * super.onCreate, registers each instance with the ActivityManager screen manager, and logs every
 * lifecycle step with the concrete class name. The back key is handed to that manager's
 * exitActivity before the default key handling runs.
 */
package com.elrotor.jiulong.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.LogUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * Activity顶级父类
 *
 */
public class BaseActivity extends FinalActivity{
    /**
     * Extras of the launching intent. After onCreate this is never null, so subclasses can call
     * getString on it and get null for a missing key.
     */
    public Bundle bundle;
    public Activity mActivity;
    public InputMethodManager imm;
    public Context mContext; 
    /**
     * Static, so one instance is shared by all subclasses, and it is replaced each time any of
     * them runs onCreate.
     */
    public static FinalBitmap finalBitmap; 
    public FinalHttp finalHttp = new FinalHttp();
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
         mActivity = this;
         mContext = mActivity.getApplicationContext();
     	 finalBitmap = FinalBitmap.create(mContext, GlobalUtil.IMAGE_PATH);// 初始化FinalBitmap模块
         
        ActivityManager.getScreenManager().addActivity(mActivity);
        bundle = getIntent().getExtras();
        bundle = (bundle == null)?new Bundle():bundle;
        LogUtil.log(mActivity.getClass().getName() + "=onCreate");
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    protected void onResume() {
    	LogUtil.log(mActivity.getClass().getName() + "=onResume");
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	LogUtil.log(mActivity.getClass().getName() + "=onPause");
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	LogUtil.log(mActivity.getClass().getName() + "=onStop");
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	LogUtil.log(mActivity.getClass().getName() + "=onDestroy");
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back still falls through to super.onKeyDown after exitActivity, so the default back
            // handling also runs.
            ActivityManager.getScreenManager().exitActivity(mActivity);
        }
        return super.onKeyDown(keyCode, event);
    }
}
