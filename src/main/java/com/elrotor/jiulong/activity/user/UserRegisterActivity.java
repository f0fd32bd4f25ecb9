/*
 * Registration screen: the user fills in an ID, password, name, phone and e-mail and may pick a
 * head picture, and the activity then registers the account with the portal. Clicks on the
 * injected views all go to btnClick. A submit click goes to verificationInfor, then either
 * straight to sendData or first through sendFace, which uploads the picture and passes the
 * returned path on to sendData. A picture arrives through onActivityResult for request code 1, or
 * through the static Bimp.selectBitmap list read in onRestart; both set picFile, the field that
 * decides whether sendFace runs. On success the user data is stored in BaseApplication and in
 * preferences, and the screen exits.
 */
package com.elrotor.jiulong.activity.user;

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
import com.elrotor.jiulong.util.AppUtil;
import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulong.util.FileUtils;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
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

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.register_icon_ll)
	LinearLayout register_icon_ll;
	@ViewInject(id = R.id.register_icon_iv)
	RoundAngleImageView register_icon_iv;
	@ViewInject(id = R.id.register_id_et)
	EditText register_id_et;
	@ViewInject(id = R.id.register_password_et)
	EditText register_password_et;
	@ViewInject(id = R.id.register_passwordagain_et)
	EditText register_passwordagain_et;
	@ViewInject(id = R.id.register_name_et)
	EditText register_name_et;
	@ViewInject(id = R.id.register_tel_et)
	EditText register_tel_et;
	@ViewInject(id = R.id.register_email_et)
	EditText register_email_et;
	@ViewInject(click = "btnClick", id = R.id.register_post_tv)
	TextView register_post_tv;
	@ViewInject(id = R.id.register_bg_ll)
	LinearLayout register_bg_ll;
	/**
	 * Overlay shown during both uploads; it is also clickable, and a tap hides it, which matters
	 * when a JSON error leaves it showing after an upload.
	 */
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	
	/**
	 * Tapping this area starts picture capture with request code 1, the code onActivityResult
	 * handles.
	 */
	@ViewInject(click="btnClick", id=R.id.head_rl)
	RelativeLayout head_rl;
	
	
	/**
	 * Target file of the current capture, set before capture starts and read back in
	 * onActivityResult, so it must survive until the result arrives.
	 */
	private String imagePath;
	/**
	 * Picture to upload; when null, registration is sent without uploading anything.
	 */
	private File picFile;

	/**
	 * Server path of the uploaded picture; stays null unless sendFace succeeds, so a registration
	 * without a picture sends null as faceImg.
	 */
	private String faceImg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		title_bar.setText(R.string.register_title);
		title_bar_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_title_bar_bg));
		operate_ib.setVisibility(View.GONE);
		
		// Created here, so it exists before any click can reach the head_rl branch of btnClick.
		addPicture = new AddPicture(mActivity);

		Bitmap iconBitmap = ImageOperation.readBitMap(mContext, R.drawable.common_default_person_head);
		register_icon_iv.setImageBitmap(iconBitmap);
	}

	/**
	 * 按钮事件
	 * 
	 * @param v
	 */
	
	private AddPicture addPicture = null;
	/**
	 * Chooses the branch by comparing identity against the injected views, since the annotation
	 * sends every registered click to this one method.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			// Hides the soft keyboard before exiting, using the window of the currently focused
			// view.
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} 
		else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		}
		else if(v == head_rl){
			// A millisecond timestamp gives each capture its own file name, e.g. IMAGE_PATH +
			// "/1700000000000.jpg".
			imagePath = GlobalUtil.IMAGE_PATH + "/" + System.currentTimeMillis() + ".jpg";
			addPicture.add(imagePath, 1);
		} 
		else if (v == register_post_tv) {
			// Every value is trimmed first, so input that is only spaces counts as empty and stray
			// spaces never reach the server.
			String myId = register_id_et.getText().toString().trim();
			String pass = register_password_et.getText().toString().trim();
			String passAgin = register_passwordagain_et.getText().toString().trim();
			String realName = register_name_et.getText().toString().trim();
			String telephone = register_tel_et.getText().toString().trim();
			String eMail = register_email_et.getText().toString().trim();
			verificationInfor(myId, pass, passAgin, realName, telephone, eMail);
		}
	}

	/**
	 * 判断输入信息
	 * 
	 * @param myId
	 * @param pass
	 * @param passAgin
	 * @param realName
	 * @param telephone
	 * @param eMail
	 */
	private void verificationInfor(String myId, String pass, String passAgin, String realName, String telephone,
			String eMail) {
		// Checks run in order and only the first failure is reported, with focus moved to its
		// field. For example, ID "a" (length 1) fails the 2..12 length check, and the password is
		// not examined.
		if (StringUtil.isEmpty(myId)) {
			MessageUtil.alertMessage(getApplicationContext(), "请输入用户名");
			ViewUtils.setFocusable(register_id_et);
		} else if (myId.length() > 12 || myId.length() < 2) {
			MessageUtil.alertMessage(getApplicationContext(), "用户名需大于等于2位小于等于12位");
			ViewUtils.setFocusable(register_id_et);
		} else if (StringUtil.isEmpty(pass)) {
			MessageUtil.alertMessage(getApplicationContext(), "请输入密码");
			ViewUtils.setFocusable(register_password_et);
		} else if (pass.length() > 16 || pass.length() < 6) {
			MessageUtil.alertMessage(getApplicationContext(), "密码需大于6位小于16位");
			ViewUtils.setFocusable(register_password_et);
		} else if (StringUtil.isEmpty(passAgin)) {
			MessageUtil.alertMessage(getApplicationContext(), "请再次输入密码");
			ViewUtils.setFocusable(register_passwordagain_et);
		} else if (!passAgin.equals(pass)) {
			MessageUtil.alertMessage(getApplicationContext(), "两次密码不一致");
			ViewUtils.setFocusable(register_passwordagain_et);
		} else if (StringUtil.isEmpty(realName)) {
			MessageUtil.alertMessage(getApplicationContext(), "请输入您的真实姓名");
			ViewUtils.setFocusable(register_name_et);
		} else if (StringUtil.isEmpty(telephone)) {
			MessageUtil.alertMessage(getApplicationContext(), "请输入电话");
			ViewUtils.setFocusable(register_tel_et);
		} else if (StringUtil.isEmpty(eMail)) {
			MessageUtil.alertMessage(getApplicationContext(), "请输入邮箱");
			ViewUtils.setFocusable(register_email_et);
		} else {
			// No picture means register now; otherwise upload it first. The second password is
			// passed on, and it equals the first once the checks above have passed.
			if (picFile == null) {
				sendData(faceImg, myId, pass, realName, telephone, eMail);
			} else {
				sendFace(myId, passAgin, realName, telephone, eMail);
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param myId
	 * @param pass
	 * @param realName
	 * @param telephone
	 * @param eMail
	 */
	private void sendFace(final String myId, final String pass, final String realName, final String telephone,
			final String eMail) {
		// Sent as a multipart upload. If picFile no longer exists, put throws
		// FileNotFoundException, only a stack trace is printed, and no registration request goes
		// out.
		AjaxParams picParams = new AjaxParams();
		try {
			picParams.put("attachmentFile", picFile);
			picParams.put("attachmentNum", "0");
			finalHttp.post("http://portal.example/jiulongpo/upload_attachment_json.jspx", picParams, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.publish_data_string2);
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(Object json) {
					super.onSuccess(json);
					Log.i("flearmar_publishActivity", "uploadPicCallBack     json = "+json);
					if (StringUtil.isNotEmpty(json.toString())) {
						try {
							JSONObject jsonObject = new JSONObject(json.toString());
							// Upload counts as successful only when "status" is present and equals
							// integer 0. Its attrs.attachmentPath is then kept in faceImg and
							// registration continues from inside this callback.
							if (jsonObject.has("status") && jsonObject.getInt("status") == 0) {
								faceImg = jsonObject.getJSONObject("attrs").getString("attachmentPath");
								Log.i("flearmar_publishActivity", "uploadPicCallBack   attachmentPath1"+faceImg);
								sendData(faceImg , myId, pass, realName, telephone, eMail);
							} else {
								MessageUtil.alertMessage(mContext, jsonObject.getString("msg"));
								progress_bar_ll.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// On a parse error the overlay stays visible until the user taps it.
							e.printStackTrace();
						}
					} else {
						MessageUtil.alertMessage(mContext, getString(R.string.picture_upload_failed));
						progress_bar_ll.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					MessageUtil.alertMessage(mContext, getString(R.string.picture_upload_failed));
					progress_bar_ll.setVisibility(View.GONE);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * 
	 * @param faceImg
	 * @param myId
	 * @param pass
	 * @param realName
	 * @param telephone
	 * @param eMail
	 */
	private void sendData(String faceImg, final String myId, final String pass, final String realName, final String telephone, final String eMail) {
		// Network state is checked before building the request, so with no connection only a
		// message is shown and nothing is posted.
		if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
			MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("faceImg", faceImg);
			params.put("username", myId);
			params.put("password", pass);
			params.put("realname", realName);
			params.put("mobile", telephone);
			params.put("email", eMail);
			// Constant fields sent with every registration, together with the app version code and
			// the device ID from LocationUtil.
			params.put("code", "jlp.cd");
			params.put("version", String.valueOf(AppUtil.getAppVersionCode(mContext)));
			params.put("number", LocationUtil.getDeviceId(mContext));
			params.put("type", "1");
			Log.e("faceImg---myId--pass---realName---telephone---eMail", "faceImg="+faceImg+"，myId="+myId+"，realName="+realName+"，telephone="+telephone+"，eMail="+eMail);
			
			finalHttp.post("http://portal.example/jiulongpo/app/appUserRegister/regMess.jspx", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.publish_data_string2);
					progress_bar_ll.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("RegisterValidateNum：", t);
					if (StringUtil.isNotEmpty(t)) {
						// 请求成功
						try {
							JSONObject jsonObject = new JSONObject(t);
							String status = jsonObject.getString("status");
							// Status is read as a string. Because getString also converts numbers,
							// both 0 and "0" match here.
							if ("0".equals(status)) {
								JSONObject attrs = jsonObject.getJSONObject("attrs");
								
								// Each attrs key read with getString is required. A missing one
								// throws JSONException before the screen exits, so part of the
								// user data may already be stored in BaseApplication by then.
								String userId = attrs.getString("userId");
								String userName = attrs.getString("username");
								BaseApplication.setUserId(userId);
								BaseApplication.setHeadUrl(attrs.getString("userImg"));
								BaseApplication.setUserName(userName);
								// 将登录信息保存到偏好设置中
								PreferenceUtil.getInstance(mContext).saveString("userId", userId);
								// The password saved is the one typed locally, since the response
								// fields read here do not include one.
								PreferenceUtil.getInstance(mContext).saveString("passWord", pass);
								PreferenceUtil.getInstance(mContext).saveString("userName", userName);
								PreferenceUtil.getInstance(mContext).saveString("headUrl", attrs.getString("userImg"));
								PreferenceUtil.getInstance(mContext).saveString("realName", attrs.getString("realname"));
								PreferenceUtil.getInstance(mContext).saveString("mobile", attrs.getString("mobile"));
								PreferenceUtil.getInstance(mContext).saveString("email", attrs.getString("email"));
								BaseApplication.setUserRealname(attrs.getString("realname"));
								BaseApplication.setUserEmail(attrs.getString("email"));
								BaseApplication.setUserPhone(attrs.getString("mobile"));

								MessageUtil.alertMessage(mContext, jsonObject.optString("msg"));
								// Leaves the screen only on a successful registration; on failure
								// the form stays filled so the user can correct it.
								ActivityManager.getScreenManager().exitActivity(mActivity);
							} else {
								String result = jsonObject.optString("msg");
								if (StringUtil.isNotEmpty(result)) {
									MessageUtil.alertMessage(mContext, result);
								} else {
									MessageUtil.alertMessage(mContext, R.string.register_error);
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Also hides the overlay when the body is empty or parsing failed, paths that
					// skip the hide above.
					progress_bar_ll.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("failure", t.toString()+"----"+strMsg);
					progress_bar_ll.setVisibility(View.GONE);
					// 网络未开启
					if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					}
					// 网络请求数据失败
					else {
						MessageUtil.alertMessage(mActivity, R.string.request_data_error);
					}
				}
			});
		}
	}
	
	
	@Override
	protected void onRestart() {
		// When several pictures are listed, the last one wins, both for the preview and for
		// picFile.
		for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
			register_icon_iv.setImageBitmap(Bimp.selectBitmap.get(i).getBitmap());
			picFile = null;
			picFile = new File(Bimp.selectBitmap.get(i).getImagePath());
		}
		if (Bimp.selectBitmap != null) {
			// Clearing the shared list means the same selection is not applied again on a later
			// restart.
			Bimp.selectBitmap.clear();
		}
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The photo is taken only while the shared list has fewer than
				// GlobalUtil.PICTURECOUNT items; otherwise the capture is ignored and picFile is
				// left unchanged.
				if (Bimp.selectBitmap.size() < GlobalUtil.PICTURECOUNT) {
					try {
						Bitmap bm = Bimp.revitionImageSize(imagePath, 1000);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bm);
						takePhoto.setImagePath(imagePath);
						takePhoto.setCamera(true);
						Bimp.selectBitmap.add(takePhoto);
						// The captured file is replaced by the resized bitmap at the same path, so
						// the upload sends the processed image, not the raw capture.
						FileUtils.deleteFileWithPath(imagePath);
						FileUtils.saveBitmap(bm, imagePath);
						picFile = new File(imagePath);
						register_icon_iv.setImageBitmap(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			} else if (resultCode == RESULT_CANCELED) {
				picFile = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.deleteAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is decoded again on each resume, and onStop detaches it, so it is held
		// only while the screen is in the foreground.
		BitmapDrawable bgBitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
				R.drawable.register_page_bg));
		register_bg_ll.setBackgroundDrawable(bgBitmapDrawable);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		register_bg_ll.setBackgroundDrawable(null);
	}

}
