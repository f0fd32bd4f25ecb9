/*
 * Shows the detail of one interaction activity and lets a logged-in user sign up for it. setView
 * reads an InteractionEntity from the inherited bundle and sets up the WebView. When the entity
 * has an id, getData fetches the detail and fills the HTML body, title, phone, sign-up button
 * state and header image. Tapping the button opens initPopupWindow, whose form posts the name and
 * phone through sendBaoM. picList is shared by the header-image tap and the JavaScript image
 * bridge, and both hand it to BigImageViewInternet. contentId and mobile are filled by setView and
 * getData and read later by the click handlers.
 */
package com.elrotor.jiulong.activity.interaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.InteractionEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.util.ViewUtils;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.imagebig.BigImageViewInternet;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field is looked up by the id in its ViewInject annotation. A click value routes taps to
 * btnClick, which tells the views apart by comparing references against these fields.
 */
public class InterActListDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar_rl)               //标题栏id
	RelativeLayout        title_bar_rl;
	@ViewInject(click = "btnClick", id = R.id.back_ib)//返回id
	ImageView                  back_ib;
	@ViewInject(id = R.id.navigation_title_tv)        //标题id
	TextView                  title_bar;
	/**
	 * Still routed to btnClick, but onCreate hides it and btnClick has no branch for it.
	 */
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView                   operate_ib;
	@ViewInject(id = R.id.inter_act_detail_back_ll)   //整体布局id
	LinearLayout inter_act_detail_back_ll;
	@ViewInject(click = "btnClick", id = R.id.inter_act_detail_pic_iv)
	ImageView inter_act_detail_pic_iv;        //图片id
	@ViewInject(id = R.id.inter_act_detail_telephone_tv)
	TextView inter_act_detail_telephone_tv;   //电话id
	@ViewInject(click = "btnClick", id = R.id.inter_act_detail_call_rl)
	RelativeLayout inter_act_detail_call_rl;  //打电话rl id
	/**
	 * Its enabled state and text carry the sign-up state. It is disabled when the activity is out
	 * of time, when the server reports an existing sign-up, or after a successful sign-up.
	 */
	@ViewInject(click = "btnClick", id = R.id.inter_act_detail_apply_rl)//我要申请id
	TextView inter_act_detail_apply_rl;
	@ViewInject(id = R.id.inter_act_detail_web)       //网页
	WebView webview;

	/**
	 * The overlay is clickable, so tapping it hides it even while a request is still running.
	 */
	@ViewInject(click="btnClick",id=R.id.progress_bar_ll)//获取数据中id
	LinearLayout progress_bar_ll;
	@ViewInject(id=R.id.progressbar_tv)               //获取数据显示 id
	TextView progressbar_tv;
	@ViewInject(id=R.id.act_call_iv)                  //拨打电话图片id
	ImageView act_call_iv;

	/**
	 * Holds image paths without the host prefix: the list-level image, the server's typeImg, or
	 * the image last tapped in the page. It is handed to the big-image screen.
	 */
	private ArrayList<String> picList  = null;        //创建存储 图片Url的list

	/**
	 * Empty until getData succeeds, so the call row does nothing before then.
	 */
	private String         mobile      = "";
	/**
	 * Any non-empty value from the server means this user has already signed up.
	 */
	private String         baoming=""; //报名状态
    /**
     * Set only when the entity carries a non-empty id. The popup's commit refuses to send while it
     * is still empty.
     */
    private String contentId = ""; //服务活动的id
    /**
     * Rebuilt on every tap of the sign-up button. The listeners read this field to dismiss the
     * current window.
     */
    private PopupWindow popupWindow = null;

	/**
	 * 1、启动网络接口请求数据，获取详细数据
	 * 2、根据接口返回的数据初始化各个控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_act_detail_activity);
		// Default title. setView may replace it with the entity title, and getData with the server
		// title.
		title_bar.setText(R.string.interaction_act_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		operate_ib.setVisibility(View.GONE);
		// Must run after setContentView, because it uses the injected webview and bundle contents.
		setView();
	}

	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}else if(v == progress_bar_ll){
			progress_bar_ll.setVisibility(View.GONE);
		}else if(v==inter_act_detail_call_rl){//打电话
			// The phone number comes only from the server response, so an empty number makes this
			// a no-op.
			if(StringUtil.isNotEmpty(mobile)) {
				ViewUtils.callPhone(mActivity, null, mobile);
			}
		}else if(v==inter_act_detail_apply_rl){//我要报名
			//如果未登录，则跳转登录
			if(StringUtil.isEmpty(BaseApplication.getLoginUserId())){
                // After login nothing replays the tap, so the user taps sign-up again on return.
                Intent intent = new Intent(mContext,
                        UserLoginActivity.class);
                startActivity(intent);
			}else{
                initPopupWindow();
            }
		}else if(v==inter_act_detail_pic_iv){//大图图片显示

            // picList is empty when no image path is known, so the tap is ignored.
            if (picList != null && picList.size() > 0) {

                Intent intent = new Intent(this , BigImageViewInternet.class);
				// Writes into the shared inherited bundle, which still holds the entity. Position
				// 0 opens the first entry.
				bundle.putStringArrayList("urls" , picList);
				bundle.putInt("image_position" , 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

    /**
	 * 服务detail 功能：初始化网页设置并读取传入的数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setView(){
		// Fresh list per setView call, so earlier paths do not carry over.
		picList = new ArrayList<String>();
		WebSettings webSettings = webview.getSettings();
		// Needed by the injected click script and the imagelistner bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		// The two stored font-size values pick larger or smaller text. Anything else, including
		// null, falls through to normal, because equals is called on the literal.
		if ("大".equals(BaseApplication.getUserfintsize())) {
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
		} else if ("小".equals(BaseApplication.getUserfintsize())) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		} else {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Shows placeholder text until the request returns. The base URL lets relative paths in
		// the server HTML resolve against the host.
		webview.loadDataWithBaseURL("http://api.service.example/jiulongpo", getString(R.string.no_particular_content), "text/html", "UTF-8", null);
		// Exposed to pages as window.imagelistner, which the script in addImageClickListner calls
		// with a tapped image's src.
		webview.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistner");
		webview.setWebViewClient(new MyWebViewClient());

		// Without an entity nothing is loaded, and the placeholder page and default title stay.
		if(bundle.containsKey("entity")){
			InteractionEntity entity = (InteractionEntity)bundle.getSerializable("entity");
			title_bar.setText(entity.getInterTitle());//标题
			// A value of "1" disables signing up at once. getData later sets the state again from
			// isouttime.
			if("1".equals(entity.getInterOut())){
				inter_act_detail_apply_rl.setEnabled(false);
			}else{
				inter_act_detail_apply_rl.setEnabled(true);
			}
			// With an id the network path runs. Without one, an error is shown and only the
			// list-level image is displayed.
			if(StringUtil.isNotEmpty(entity.getInterId())) {
                contentId = entity.getInterId();
				getData(entity.getInterId());//网络获取图片+详细
			}else{
				MessageUtil.alertMessage(mContext, "信息有误,获取详情失败！");
				inter_act_detail_apply_rl.setEnabled(false);
				// The same bitmap is used as both the loading and the failure image.
				Bitmap loadingBitmap = ImageOperation.readBitMap(mContext, R.drawable.interaction_image_placeholder);
				if(StringUtil.isNotEmpty(entity.getInterImage())){
					picList.add(entity.getInterImage());
					// Stored paths are host-relative, so the host is prepended for display while
					// picList keeps the short form.
					finalBitmap.display(inter_act_detail_pic_iv, "http://api.service.example" + entity.getInterImage(), loadingBitmap,loadingBitmap);
				}
				else {
					inter_act_detail_pic_iv.setImageBitmap(loadingBitmap);
				}
			}
		}
	}

	/**
	 * 服务detail 获取网络数据（图片+详细）
	 */
	private void getData(String contId) {
		// Quick check before sending. On "NONE" no request is made and the overlay never appears.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {// 判断网络可用性
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("contentId", contId);
			// Sent so the server can report this user's baoming state for the activity.
			params.put("userId", BaseApplication.getLoginUserId());

			finalHttp.get("http://api.service.example/jiulongpo/getlistwithuser/listzxdetail.jspx", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressbar_tv.setText(R.string.get_data_ing);//初始化显示获取数据中
					// onStart shows the overlay with the loading text before the response arrives.
					progress_bar_ll.setVisibility(View.VISIBLE);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progress_bar_ll.setVisibility(View.GONE);//获取数据完成，进度条隐藏
					// Checks the network again to choose between the offline message and the
					// generic request error.
					if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					} else {
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
				if(StringUtil.isNotEmpty(t)) {//如果请求数据不为空
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t);
						// Status "0" means success. Any other status shows the server's msg, or a
						// generic error when msg is empty.
						if ("0".equals(jsonObject.optString("status"))) {//数据获取成功
							JSONObject object = jsonObject.getJSONObject("content");//获取详情数据
							// getString throws JSONException when a key is missing. The catch only
							// logs it, so fields set before the missing key stay updated. For
							// example, without "mobile" the page and title change but the button
							// and image do not.
							if(StringUtil.isNotEmpty(object.getString("txt"))) {
								webview.loadDataWithBaseURL("http://api.service.example/jiulongpo", object.getString("txt"), "text/html", "UTF-8", null);
							}else{
								webview.loadDataWithBaseURL("http://api.service.example/jiulongpo", getString(R.string.no_particular_content), "text/html", "UTF-8", null);
							}
							title_bar.setText(object.getString("title"));
                            mobile = object.getString("mobile");
                            if(StringUtil.isNotEmpty(mobile)) {
                                inter_act_detail_telephone_tv.setText(mobile);//电话
                            }
							// A value of "1" disables the button whatever baoming says. baoming is
							// read only when the activity is still open.
							if("1".equals(object.getString("isouttime"))){
								inter_act_detail_apply_rl.setEnabled(false);
							}else{
								inter_act_detail_apply_rl.setEnabled(true);
                                baoming = object.getString("baoming");//已报名则不可再报名
                                if(StringUtil.isNotEmpty(baoming)){
                                    inter_act_detail_apply_rl.setText("已报名");
                                    inter_act_detail_apply_rl.setEnabled(false);
                                }else{
                                    inter_act_detail_apply_rl.setEnabled(true);
                                }
							}
							Bitmap loadingBitmap = ImageOperation.readBitMap(mContext, R.drawable.interaction_image_placeholder);//加载中及失败时显示的图片
							if(StringUtil.isNotEmpty(object.getString("typeImg"))){
								// Appended to picList, so a later header tap opens this image.
								picList.add(object.getString("typeImg"));
								finalBitmap.display(inter_act_detail_pic_iv, "http://api.service.example" + object.getString("typeImg"), loadingBitmap,loadingBitmap);
							}
							else{
								inter_act_detail_pic_iv.setImageBitmap(loadingBitmap);
							}
							progress_bar_ll.setVisibility(View.GONE);//获取数据完成，进度条隐藏
						} else {
							String msgerror = jsonObject.optString("msg");
							if(StringUtil.isNotEmpty(msgerror)) {
								MessageUtil.alertMessage(mContext,msgerror);
							}
							else {
								MessageUtil.alertMessage(mContext, R.string.get_data_error);
							}
						}
						progress_bar_ll.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Also reached after the catch, so a malformed body still clears the overlay.
					progress_bar_ll.setVisibility(View.GONE);
				}else{//说明获取数据失败
					MessageUtil.alertMessage(mContext, R.string.get_data_error3);
					progress_bar_ll.setVisibility(View.GONE);
				}
                progress_bar_ll.setVisibility(View.GONE);
				}
			});
		}
	}

    /**
     * 报名的弹出层
     */
    private void initPopupWindow() {
        final View buildingView = getLayoutInflater().inflate(R.layout.baoming_pop_lay,
                null);
        // Full-screen and focusable, so the EditTexts can receive the keyboard.
        popupWindow = new PopupWindow(buildingView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // A background drawable is set so that outside touches and the back key can dismiss the
        // window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Resizes the popup content when the keyboard opens, so the fields stay visible.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(inter_act_detail_apply_rl, Gravity
                .CENTER, 0, 0);

        TextView commit = (TextView) buildingView.findViewById(R.id.commit);
        TextView cancle = (TextView) buildingView.findViewById(R.id.cancle);
        final EditText userName = (EditText) buildingView.findViewById(R.id.userName);
        final EditText userPhone = (EditText) buildingView.findViewById(R.id.userPhone);
        final TextView title_name = (TextView) buildingView.findViewById(R.id.title_name);

        // Copies whatever the title bar shows now, which may be the entity or server title.
        title_name.setText(title_bar.getText());
        // Prefilled from the stored profile, so a returning user can usually submit directly.
        userName.setText(BaseApplication.getUserRealname());
        userPhone.setText(BaseApplication.getUserPhone());
        ViewUtils.setFocusable(userName);
        LinearLayout baoming_bg = (LinearLayout) buildingView.findViewById(R.id.baoming_bg);
        // Alpha 130 of 255 dims the backdrop to about 51% opacity. Tapping the backdrop closes the
        // form.
        baoming_bg.getBackground().setAlpha(130);
        baoming_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

		//请求网络，报名
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a content id, an error is shown and the popup closes with no request.
                if(StringUtil.isNotEmpty(contentId)) {
                    String name = userName.getText().toString().trim();
                    String phone = userPhone.getText().toString().trim();
                    // Checks run in order: name present, phone present, phone length exactly 11
                    // after trimming. Each failure returns early, leaving the popup open and
                    // focusing the field. A 10-digit entry fails the length check.
                    if (StringUtil.isEmpty(name)) {
                        MessageUtil.alertMessage(mContext, "请输入您的姓名");
                        ViewUtils.setFocusable(userName);
                        return;
                    }
                    if (StringUtil.isEmpty(phone)) {
                        MessageUtil.alertMessage(mContext, "请输入您的手机号码");
                        ViewUtils.setFocusable(userPhone);
                        return;
                    }
                    if (phone.length() != 11) {
                        MessageUtil.alertMessage(mContext, "请输入正确的手机号码");
                        ViewUtils.setFocusable(userPhone);
                        return;
                    }

                    sendBaoM(contentId, name, phone);
                }else{
                    MessageUtil.alertMessage(mContext,"信息有误，暂时不能报名!");
                }
                // Reached after sendBaoM only starts the request, so the result arrives with the
                // popup already closed.
                popupWindow.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

	/**
	 * 服务详情 ： 报名 具体操作
	 */
	private void sendBaoM(String contentId,String name,String phone) {
		// Same offline check as getData. On "NONE" nothing is posted.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")) {// 判断网络可用性
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		} else {
			AjaxParams params = new AjaxParams();
            params.put("contentId", contentId);
            params.put("userId", BaseApplication.getLoginUserId());
			// A fixed vali value is sent with every sign-up, next to the user id.
			params.put("vali", "VALI_KEY_PLACEHOLDER");
			params.put("realname", name);
			params.put("mobile", phone);

			// The result callbacks reuse the shared progress overlay, with the submitting text.
			finalHttp.post("http://api.service.example/jiulongpo/getlistwithuser/activitySignIn.jspx", params,new AjaxCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressbar_tv.setText(R.string.publish_data_string2);//初始化显示提交数据中
                            progress_bar_ll.setVisibility(View.VISIBLE);
                        }

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
                            progress_bar_ll.setVisibility(View.GONE);//请求完成，进度条隐藏
							if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
							} else {
								MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
							}
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("getListData：", t);
                            if(StringUtil.isNotEmpty(t)) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(t);
                                    // On success the button is marked and disabled, matching how
                                    // getData treats a non-empty baoming.
                                    if ("0".equals(jsonObject.optString("status"))) {//报名成功
                                        MessageUtil.alertMessage(mContext, R.string.baoming_ok_tt);
                                        inter_act_detail_apply_rl.setText("已报名");
                                        inter_act_detail_apply_rl.setEnabled(false);
                                        progress_bar_ll.setVisibility(View.GONE);//请求完成，进度条隐藏
                                    } else {
                                        // Server msg first, generic submit error when it is empty.
                                        String msgerror = jsonObject.optString("msg");
                                        if(StringUtil.isNotEmpty(msgerror)) {
                                            MessageUtil.alertMessage(mContext,msgerror);
                                        }
                                        else {
                                            MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
                                        }
                                    }
                                    progress_bar_ll.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Also reached after a JSONException, so the overlay always
                                // clears.
                                progress_bar_ll.setVisibility(View.GONE);
                            }else{//说明报名失败
                                // An empty body counts as a failed sign-up.
                                MessageUtil.alertMessage(mContext, R.string.publish_data_error_tt);
                                progress_bar_ll.setVisibility(View.GONE);
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        }
                    });
		}
	}

	/**
	 * Sets onclick on every img present when the script runs, forwarding its src to the bridge.
	 * Images added to the page later get no handler.
	 */
	private void addImageClickListner() {
		webview.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{"
				+ "    objs[i].onclick=function()  "
				+ "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * Instance passed to addJavascriptInterface. Its method runs when page script calls
	 * window.imagelistner.openImage.
	 */
	public class JavascriptInterface {
		private Context context;

		/**
		 * 获得传入的上下文
		 */
		public JavascriptInterface(Context context) {
			// Stored but not read, since openImage uses the outer mContext.
			this.context = context;
		}


		public void openImage(String img) {
            picList.clear();
			System.out.println(img);
			String path=null;
			// replace removes every occurrence of the host. Sources on other hosts are kept whole.
			if(img.contains("http://api.service.example"))
			{
				path=img.replace("http://api.service.example", "");
			}else
			{
				path=img;
			}
			picList.add(path);
			Intent intent = new Intent();
			intent.setClass(mContext, BigImageViewInternet.class);
			bundle.putStringArrayList("urls" , picList);
			bundle.putInt("image_position" , 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 服务detail 图片显示处理
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning the default lets links load inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//这里如果需要加载url请求的话就返回super.方法，
			return super.shouldOverrideUrlLoading(view, url);
		}
		/**
		 * Each finished page is a new document with no handlers yet, so the image script is
		 * injected again. This covers both the placeholder and the server HTML.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			//添加JS，处理js返回的数据
			addImageClickListner();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// JavaScript is switched on again at page start as well as at finish.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Adds nothing beyond the default error handling.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * The page background is decoded on every resume and released in onStop, so the bitmap is not
	 * held while the screen is hidden.
	 */
	@Override protected void onResume() {
		super.onResume();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		inter_act_detail_back_ll.setBackgroundDrawable(bitmapDrawable);
	}

	@Override protected void onStop() {
		super.onStop();
		// Pairs with onResume and drops the background while the screen is stopped.
		inter_act_detail_back_ll.setBackgroundDrawable(null);
	}
}
