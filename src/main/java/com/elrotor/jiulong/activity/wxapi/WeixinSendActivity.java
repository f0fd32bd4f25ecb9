/*
 * Shares a web page to WeChat: the page URL, title, description and optional thumbnail come from
 * the activity's bundle, and the message goes to the moments timeline or to a chat. The thumbnail
 * comes from a cached file, the bundled app icon, or a download, and it is cut to a square JPEG
 * before sending. On the download path, building the message pauses and sending happens in the
 * download callback, so each path calls send exactly once. After sending, the activity closes
 * itself without waiting for WeChat's reply.
 */
package com.elrotor.jiulong.activity.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.ImageUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

public class WeixinSendActivity extends BaseActivity{
	
	/**
	 * Any value other than 1 or 2 leaves the request's scene unset in send.
	 */
	private int shareWhere=1;//1为朋友圈，2为好友会话
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
		
		// When the caller passes no choice, sharing defaults to the timeline.
		if (bundle.containsKey("shareWhere")) {
			shareWhere = bundle.getInt("shareWhere");
		}else {
			shareWhere = 1;
		}
		Log.e("shareWhere", "shareWhere="+shareWhere);
		
		initView();
	}
	
	private void initView() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = bundle.getString("url");
		WXMediaMessage  msg = new WXMediaMessage(webpage);
		msg.title =  bundle.getString("title");
		msg.description = bundle.getString("description");
		if (bundle.containsKey("shareImageUrl")) {
			final String picUrl = bundle.getString("shareImageUrl");
			Log.i("mPicPath", picUrl);
			// The cache file name is the URL's hashCode under IMAGE_PATH, the same path the
			// download below writes to, so an image fetched once is reused next time.
			if(ImageOperation.hasFileExits(GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode())){
				Log.i("exits", "sdcard");
				Bitmap  btm = BitmapFactory.decodeFile(GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode());
				// A file that exists but cannot be decoded falls back to the app icon, so the
				// thumbnail is never null.
				if (btm == null) btm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				Bitmap  temBitmap=ImageUtil.zoomBitmap4(btm, 100, 150);
				msg.thumbData = bmpToSquareByteArray(temBitmap, true);
			}else{ 
				// This address gets the bundled icon instead of a download.
				if ("http://app.example/jiulongpo".equals(picUrl)) {
					Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
					Log.i("exits", "app");
					Bitmap  temBitmap=ImageUtil.zoomBitmap4(bmap, 100, 150);
					msg.thumbData = bmpToSquareByteArray(temBitmap, true);
				}else if (picUrl.startsWith("http")) {
					Log.i("exits", "http");
					// The return after this call stops the trailing send(msg); the success and
					// failure callbacks each send the message themselves.
					finalHttp.download(picUrl, GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode(), true, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// The file is decoded 500 ms after the download reports success, on a
							// new Handler.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Bitmap  btm=  BitmapFactory.decodeFile(GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode());
									if (btm == null) btm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
									Bitmap  temBitmap=ImageUtil.zoomBitmap4(btm, 100, 150);
									msg.thumbData = bmpToSquareByteArray(temBitmap, true);
									send(msg);
								}
							}, 500);
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// After a failed download a file at the cache path is still used if
							// present; otherwise the icon is sent unscaled.
							if (ImageOperation.hasFileExits(GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode())) {
								Bitmap  btm=  BitmapFactory.decodeFile(GlobalUtil.IMAGE_PATH+"/"+picUrl.hashCode());
								if (btm == null) btm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
								Bitmap  temBitmap=ImageUtil.zoomBitmap4(btm, 100, 150);
								msg.thumbData = bmpToSquareByteArray(temBitmap, true);
							}else {
								Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
								msg.thumbData = bmpToSquareByteArray(bmap, true);
							}
							send(msg);
						}
					});
					// 缩略图下载完再发送
					return;
				}else {
					Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
					Log.i("exits", "app");
					Bitmap  temBitmap=ImageUtil.zoomBitmap4(bmap, 100, 150);
					msg.thumbData = bmpToSquareByteArray(temBitmap, true);
				}
			}
		}
		// Reached by every branch except the download; with no shareImageUrl the message goes out
		// without a thumbnail.
		send(msg);
	}

	private void send(WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current time in milliseconds, so
		// back-to-back shares get distinct ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		Log.e("shareWhere", "shareWhere="+shareWhere);
		if (shareWhere==1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else if (shareWhere==2) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		
		api.sendReq(req);
		
        ActivityManager.getScreenManager().exitActivity(mActivity);
	}
	
	/**
	 * Encodes the bitmap as full-quality PNG; with needRecycle the caller must not touch bmp
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,  boolean needRecycle) {   
        ByteArrayOutputStream output  = new ByteArrayOutputStream();   
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);   
        if (needRecycle) {  
            bmp.recycle();   
        } 
        byte[] result  = output.toByteArray();   
        try {   
            output.close();   
        } catch (Exception e) {   
            e.printStackTrace();   
        }  
        Log.i("exits", "2thumbData="+result.length);
        return result;   
    } 
	/**
	 * Crops the top-left square whose side is the smaller dimension, without scaling: a 100x150
	 * bitmap gives a 100x100 JPEG of its upper part. RGB_565 drops any transparency. The input
	 * (when needRecycle) and the square are both recycled before returning.
	 */
	public static byte[] bmpToSquareByteArray(final Bitmap bmp,  boolean needRecycle) {
		
        int width; 
        int height; 
        if (bmp.getHeight() > bmp.getWidth()){
            width = bmp.getWidth(); 
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight(); 
            height = bmp.getHeight();
        } 
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas(square); 
        while (true) {
            canvas.drawBitmap(bmp,new Rect(0, 0, width, height),new Rect(0, 0, width, height), null);
            if (needRecycle) 
                bmp.recycle();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 100, output);
            square.recycle();
            byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            }catch (Exception e){
                width = bmp.getHeight();
                height = bmp.getHeight();
            }
        } 
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}
	
	
	/**
	 * A null type yields just the millisecond timestamp.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
