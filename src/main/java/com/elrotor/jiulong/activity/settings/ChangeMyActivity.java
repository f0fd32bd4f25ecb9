/*
 * Lets the logged-in user edit their phone number, email and avatar, posts the changes to the
 * server, and copies the server's reply into BaseApplication statics and preferences. On submit,
 * btnClick goes to sendFace when a new picture is pending; sendFace uploads the file first and, on
 * status 0, passes the returned attachment path to sendData. Otherwise sendData is called directly
 * with an empty faceImg. A picture reaches picFile either through onActivityResult for request
 * code 1 or when onRestart drains Bimp.selectBitmap. The avatar shown on open comes from a cached
 * file named by the hash code of the head URL, or is downloaded into that same path.
 */
package com.elrotor.jiulong.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.entity.ImageItem;
import com.elrotor.jiulong.util.AddPicture;
import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulong.util.FileUtils;
import com.elrotor.jiulong.util.ImageUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.PictureUtil;
import com.elrotor.jiulong.util.PreferenceUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.util.ViewUtils;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.RoundAngleImageView;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**更改个人中心信息
 */
public class ChangeMyActivity extends BaseActivity{

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	
	@ViewInject(id = R.id.change_icon_iv)
	RoundAngleImageView change_icon_iv;// 头像
	@ViewInject(click = "btnClick", id = R.id.change_icon_ll)
	LinearLayout change_icon_ll;	
	@ViewInject(id = R.id.change_password_tv)
	TextView change_password_tv;	//更新密码
	@ViewInject(click = "btnClick", id = R.id.change_password_rl)
	RelativeLayout change_password_rl;	
	@ViewInject(id = R.id.change_telephone_et)
	EditText change_telephone_et;	//电话号码
	@ViewInject(id = R.id.change_email_et)
	EditText change_email_et;	//电子邮箱地址
	@ViewInject(id = R.id.change_bg_ll)
	LinearLayout change_bg_ll;	//背景
	@ViewInject(click = "btnClick", id = R.id.change_post_tv)
	TextView change_post_tv;	//提交上传
	
	/**
	 * Avatar file waiting to be uploaded; when it is non-null, submitting uploads it before the
	 * profile is saved, and cancelling the camera clears it.
	 */
	private File picFile;
	private AddPicture addPicture = null;
	/**
	 * Attachment path returned by a successful upload, later sent as faceImg.
	 */
	private String faceImg = null;
	/**
	 * Target path chosen on each tap of the icon row; onActivityResult reads it later, so it must
	 * keep its value between the tap and the result.
	 */
	private String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_my_activity);
		title_bar.setText(R.string.change_my);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar_bg_settings));
		operate_ib.setVisibility(View.GONE);
		// Must be created here, before any click can reach the icon branch of btnClick, which uses
		// it.
		addPicture = new AddPicture(mActivity);
		setHeadImag();
		//设置手机号码、邮箱
		setInitImfor();
	}
	
	/**
	 * getCurrentFocus returns null when no view has focus, so the keyboard is only hidden when
	 * there is a focused window token.
	 */
	private void hidesoftinput(){
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = mActivity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void btnClick(View v) {
		if (v == back_ib) {
			hidesoftinput();
			ActivityManager.getScreenManager().exitActivity(mActivity);
			
        } else if(v == change_post_tv){	//点击提交保存
        	String phone = change_telephone_et.getText().toString().trim();
        	String email = change_email_et.getText().toString().trim();
        	// Upload first only when a new picture was chosen; otherwise the profile is saved with
        	// an empty avatar path.
        	if(picFile != null){
        		sendFace(phone,email);
        	}else {
				sendData(phone,email,"");
			}
        	
        } else if(v == change_icon_ll){//点击选择头像上传
        	// The file name is the current time in milliseconds, e.g. IMAGE_PATH/<millis>.jpg, so
        	// each tap gets a fresh path; onActivityResult later reads this same imagePath.
        	imagePath = GlobalUtil.IMAGE_PATH + "/" +System.currentTimeMillis()+".jpg";
			addPicture.add(imagePath,1);
        } else if(v == change_password_rl){	//更改密码
        	Intent intent = new Intent(mContext, ChangeInfoActivity.class);
        	startActivity(intent);
        }
		
	}
	
	/**
	 * Prefills the fields from the BaseApplication statics; a field stays blank when its stored
	 * value is empty.
	 */
	private void setInitImfor(){
		//手机号码
		if(StringUtil.isNotEmpty(BaseApplication.getUserPhone())){
			change_telephone_et.setText(BaseApplication.getUserPhone());
			ViewUtils.setFocusable(change_telephone_et);
		} 
		//邮箱
		if(StringUtil.isNotEmpty(BaseApplication.getUserEmail())){
			change_email_et.setText(BaseApplication.getUserEmail());
			
		}
	}
	
	/**
	 * Sends picFile as "attachmentFile" with attachmentNum "1". On status 0 the path in
	 * attrs.attachmentPath is saved to the "headUrl" preference and to BaseApplication before
	 * sendData runs, so the new avatar is recorded locally even if the profile update then fails.
	 * A FileNotFoundException from put is only logged, and no request is sent.
	 */
	private void sendFace(final String phone,final String email) {
		AjaxParams picParams = new AjaxParams();
		try {
			picParams.put("attachmentFile", picFile);
			picParams.put("attachmentNum", "1");
			finalHttp.post("http://app.example/portal/upload_attachment_json.jspx", picParams,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							progressbar_tv.setText(R.string.publish_data_string2);
							progress_bar_ll.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							MessageUtil.alertMessage(mContext,
									getString(R.string.picture_upload_failed));
							progress_bar_ll.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(final Object t) {
							super.onSuccess(t);
							Log.i("flearmar_publishActivity",
									"uploadPicCallBack     json = " + t);
							// An empty body counts as a failed upload, the same as a network
							// failure.
							if (StringUtil.isNotEmpty(t.toString())) {
								try {
									JSONObject jsonObject = new JSONObject(t
											.toString());
									// Status must be present and numerically 0; for any other
									// value the server's "msg" is shown and the profile is not
									// sent.
									if (jsonObject.has("status")
											&& 0 == jsonObject.getInt("status")) {
										faceImg = jsonObject.getJSONObject("attrs")
										.getString("attachmentPath");
										Log.i("flearmar_publishActivity",
												"uploadPicCallBack   attachmentPath1"
														+ faceImg);
										// 用户路径传给后台
										PreferenceUtil.getInstance(mContext).saveString("headUrl", faceImg);
										//存入全局静态变量
										BaseApplication.setHeadUrl(faceImg);
										sendData(phone,email,faceImg);
									} else {
										MessageUtil.alertMessage(mContext, jsonObject.getString("msg"));
										progress_bar_ll.setVisibility(View.GONE);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								MessageUtil.alertMessage(mContext,
										getString(R.string.picture_upload_failed));
								progress_bar_ll.setVisibility(View.GONE);
							}
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing but show a message when the network check returns "NONE". Otherwise it posts
	 * mobile, userId, email and faceImg; an empty faceImg is sent when no new picture was
	 * uploaded.
	 */
	private void sendData(String phone,String email,String faceImg){
		if (LocationUtil.checkNetWork(mContext).equals("NONE")) {
			MessageUtil.alertMessage(mContext,R.string.network_unavailable);	
			
		} else {			
			AjaxParams params = new AjaxParams();
			params.put("mobile", phone);		//手机号
			params.put("userId", BaseApplication.getLoginUserId());		//用户id
			params.put("email", email);		//邮箱
			params.put("faceImg", faceImg);	//用户头像路径
			
			finalHttp.post("http://app.example/portal/app/appUserRegister/updateMess.jspx", params,
					new AjaxCallBack<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.publish_data_string2);
					progress_bar_ll.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progress_bar_ll.setVisibility(View.GONE);
					// The network is checked again at failure time to choose between the "network
					// unavailable" message and the generic request error.
					if("NONE".equals(LocationUtil.checkNetWork(mContext))){
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
						
					}else{
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
						
					}
				}
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("sendRegisterData：", t);
					if (StringUtil.isNotEmpty(t)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							//返回值 当0时  成功 
							if ("0".equals(jsonObject.optString("status"))) {
								progress_bar_ll.setVisibility(View.GONE);
                            	MessageUtil.alertMessage(mContext,"信息修改成功！");
								//存入全局静态变量
								JSONObject attrs = jsonObject.getJSONObject("attrs");
								String userImg = attrs.getString("userImg");
								BaseApplication.setHeadUrl(userImg);
								String mobile = attrs.getString("mobile");
								String email = attrs.getString("email");
								//存入全局静态变量
								BaseApplication.setUserId(attrs.getString("userId"));
								BaseApplication.setUserPhone(mobile);
								BaseApplication.setUserEmail(email);
								
								//保存数据到本地
								PreferenceUtil.getInstance(mContext).saveString("mobile", mobile);
								PreferenceUtil.getInstance(mContext).saveString("email", email);
								
								
 								// The activity closes only after every returned value has been
 								// stored.
 								ActivityManager.getScreenManager().exitActivity(mActivity);
							} else {
								progress_bar_ll.setVisibility(View.GONE);
								String msgerror = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(msgerror)) {
									MessageUtil.alertMessage(mContext, msgerror);
								} else {
									MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
								}
							}
							
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						progress_bar_ll.setVisibility(View.GONE);
					} else {
						MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
						progress_bar_ll.setVisibility(View.GONE);
					}
					// The overlay is hidden again here so that every path through onSuccess ends
					// with it gone.
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}

	
	/**
	 * Does nothing when the head URL is empty. The cache file name is String.hashCode of the URL,
	 * which can be negative, so the name may begin with a minus sign. A cached file that fails to
	 * decode falls back to the default head; one that decodes is passed through compressImage with
	 * 50, then ImageCrop.
	 */
	private void setHeadImag() {
		//设置头像
		if(StringUtil.isNotEmpty(BaseApplication.getHeadUrl())){
			//SD卡读取头像BMP
			File headFile = new File(GlobalUtil.IMAGE_PATH
					+ "/" + BaseApplication.getHeadUrl().hashCode());
			if (headFile.exists()) {
				Bitmap bitmap = ImageOperation.readBitMapSDCardImg(GlobalUtil.IMAGE_PATH
						+ "/" + BaseApplication.getHeadUrl().hashCode());
				if(bitmap==null){	//默认图
					Log.i("bitmap", "头像更改===null" +"SD-PATH----"+ BaseApplication.getHeadUrl());
					bitmap  = ImageOperation.readBitMap(mActivity,R.drawable.default_head);
					change_icon_iv.setImageBitmap(bitmap);
				}else{	//长宽等比压缩
					Bitmap bmp =  ImageUtil.compressImage(bitmap, 50);
					bitmap = ImageOperation.ImageCrop(bmp);
					change_icon_iv.setImageBitmap(bitmap);
				}
			}else{
				downLoadImg();
			}
		}
	}
	
	/**
	 * Downloads the head URL, appended to the server host, into the same hash-named path that
	 * setHeadImag checks, so the next open reads it from the cache. On failure the default head
	 * drawable is shown.
	 */
	private void downLoadImg() {

		finalHttp.download("http://app.example" +BaseApplication.getHeadUrl(),
				GlobalUtil.IMAGE_PATH + "/"+BaseApplication.getHeadUrl().hashCode(), true,// 是否断点续传
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File t) {
						Log.i("downLoadImg", ""+t);
						Bitmap bitmap = PictureUtil.getSmallBitmap(t
								.getAbsolutePath());
						change_icon_iv.setImageBitmap(bitmap);
						super.onSuccess(t);
					};
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Bitmap bitmap  = ImageOperation.readBitMap(mActivity,R.drawable.default_head);
						Log.i("downLoadImg", "failure---");
						change_icon_iv.setImageBitmap(bitmap);
					}
				});
	}

	/**
	 * Each entry overwrites the image and picFile, so the last selected item wins. The list is
	 * then cleared so the same selection is not applied again on the next restart.
	 */
	@Override
	protected void onRestart() {
		for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
			change_icon_iv.setImageBitmap(Bimp.selectBitmap.get(i).getBitmap());
			picFile = null;
			picFile = new File(Bimp.selectBitmap.get(i).getImagePath());
		}
		if (Bimp.selectBitmap != null) {
			Bimp.selectBitmap.clear();
		}
		super.onRestart();
	}
	/**
	 * Only request code 1 is handled. The picture at imagePath is resized with revitionImageSize
	 * using 1000, added to Bimp.selectBitmap, and written back over imagePath, so the file that
	 * gets uploaded is the resized one. A cancel clears picFile and drops any picture chosen
	 * earlier.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bm = Bimp.revitionImageSize(imagePath,1000);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					takePhoto.setImagePath(imagePath);
					takePhoto.setCamera(true);
					Bimp.selectBitmap.add(takePhoto);
					
					// 先删除本地的文件
					FileUtils.deleteFileWithPath(imagePath);
					FileUtils.saveBitmap(bm, imagePath);// 保存新选的文件

					picFile = new File(imagePath);
					change_icon_iv.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				picFile = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The background bitmap is decoded again on every resume and removed in onStop, so it is only
	 * held while the screen is visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//背景背暗
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		change_bg_ll.setBackgroundDrawable(bitmapDrawable);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//背景背暗清除
		change_bg_ll.setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.deleteAll();
	}
}
