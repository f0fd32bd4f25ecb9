/*
 * Lets a logged-in user write a text post, attach pictures and send both to a server with the
 * device's latest location. Pictures sit in the static list Bimp.selectBitmap, which the grid
 * adapter shows with an add tile after them. Each resume uploads the items not yet uploaded and
 * stores the server path on each one, and sendData refuses to post until every item has that path.
 * A location client refreshes latitude and longitude while the screen is resumed. The draft text
 * is kept in the "data" preferences until a post succeeds, and a broadcast from the image viewer
 * removes a picture from the list.
 */
package com.elrotor.jiulong.activity.interaction;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.entity.ImageItem;
import com.elrotor.jiulong.util.AddPicture;
import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.FileUtils;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.util.ViewUtils;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulong.view.imagebig.BigImageViewLocal;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPaiActivity extends BaseActivity {
	@ViewInject(id = R.id.progress_bar_ll ,click ="btnClick")
	LinearLayout progress_bar_ll; 
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;
	
	@ViewInject(id=R.id.navigation_title_tv)
	TextView title_bar;
	@ViewInject(id=R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	@ViewInject(id = R.id.operate_ib,click = "btnClick")
	ImageView operate_ib;
	@ViewInject(id = R.id.back_ib,click = "btnClick")
	ImageView back_ib;
	
	@ViewInject(id = R.id.publish_et)
	EditText publish_et;
	@ViewInject(id = R.id.publish_fl)
	LinearLayout publish_fl;
	
	@ViewInject(id=R.id.pic_gridview)
	private GridView noScrollgridview;
	private GridAdapter picAdapter;
	private MyBroadcastReciver receiver;
	
	public SharedPreferences sp;
	public PopupWindow popupWindow = null;
	/**
	 * Upper bound for the trimmed post length, checked with a lower bound of 10 in btnClick: 9
	 * characters are rejected, 10 to 140 are accepted and 141 are rejected.
	 */
	private int MAXlENTH = 140;
	private AddPicture addPicture = null;
	/**
	 * Chosen when the add tile is tapped and read back in onActivityResult, so it must still hold
	 * the same path when the camera returns.
	 */
	private String imagePath;
	private String latitude;
	private String longitude;
	LocationClient mLocClient;
	boolean isFirstLoc = true;
	
	/**
	 * Taken from the "flag" extra and stays 0 without it; only the value 1 makes a successful post
	 * send the refresh broadcast.
	 */
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_pai_activity);
		title_bar.setText(R.string.interaction_take_photo_title);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		operate_ib.setVisibility(View.VISIBLE);
		
		initView();
	}

	private void initView() {
		// Registered before the grid exists, so a delete broadcast from the viewer is handled
		// whenever this activity is alive.
		registerBoradcastReceiver();
		BMapLocation();
		// sp is set only here, and btnClick and onKeyDown both write to it, so initView must run
		// before any input reaches them.
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		 // Restores the draft saved on the last back or key press, or leaves the field empty when
		 // none was saved.
		 publish_et.setText(sp.getString("content", ""));
		 Log.i("log",sp.getString("content", ""));
		ViewUtils.setFocusable(publish_et);
		addPicture = new AddPicture(this);
		publish_et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new GridAdapter(this);
		// Starts the background count in loading, which ends with at least one grid refresh.
		picAdapter.update();
		noScrollgridview.setAdapter(picAdapter);

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell at index size() is the add tile. With 2 pictures, cells 0 and 1 open
				// the viewer and cell 2 adds a picture. When the list is full, getCount leaves
				// that cell out, so this branch cannot be reached.
				if (position == Bimp.selectBitmap.size()) {
					// Uses a timestamp-named file under IMAGE_PATH, so each new camera picture
					// gets its own path.
					imagePath = GlobalUtil.IMAGE_PATH + "/" + System.currentTimeMillis() + ".jpg";
					addPicture.add(imagePath,GlobalUtil.PICTURECOUNT);
				} else {
					showPicture(position);
				}
			}
		});
		if(bundle.containsKey("flag")){
			flag=bundle.getInt("flag");
		}
	}

	public void btnClick(View v) {
		// The draft is saved right after the exit request, so unsent text comes back on the next
		// open.
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
			sp.edit().putString("content", publish_et.getText().toString()).commit();
		} else if(v == this.progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		}else if (v == operate_ib) {
			// Without a logged-in user id, nothing is validated or sent, and the login screen
			// opens instead.
			if (StringUtil.isNotEmpty(BaseApplication.getLoginUserId())) {
				String content = publish_et.getText().toString().trim();
				// The length check counts the trimmed text, so leading and trailing spaces don't
				// help reach the minimum of 10.
				if (StringUtil.isEmpty(content) || content.length() < 10
						|| content.length() > MAXlENTH) {
					MessageUtil.alertMessage(mContext,
							R.string.publis_content__error_tt);
				} else {
					sendData(content);
				}
			} else {
				//未登录
				Intent intent = new Intent(mContext,UserLoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 发表信息
	 */
	private void sendData(String content) {
		// checkNetWork returns "NONE" when there is no connection. In that case nothing is built
		// or sent.
		if(!LocationUtil.checkNetWork(mContext).equals("NONE")){
			AjaxParams params=new AjaxParams();
			params.put("attr_photographytime", DateUtil.getDate7(DateUtil.getcurrentDay()));//获取时间
			params.put("title", BaseApplication.getUserName());
			params.put("description", content);
			// attr_imagepy carries the latitude and attr_imagepx the longitude. Both stay null
			// until the first location fix arrives.
			params.put("attr_imagepy",latitude);
			params.put("attr_imagepx",longitude);
			params.put("vali", "2014112916");	
			params.put("userId", BaseApplication.getLoginUserId());
			Log.e("publish", latitude+"---"+longitude+"---"+content);//经纬度			
			StringBuffer stringTemp=new StringBuffer();
			// Picture paths go in the URL query, not in params. Two pictures give
			// "picPaths=a&picDescs=&picPaths=b&picDescs=&". A picture's post path is set only
			// after its upload succeeds; while one has none, nothing is posted (onResume sends the
			// pictures not yet uploaded again).
			for (ImageItem temp : Bimp.selectBitmap) { //向后台传输图片路径参数
				if (!temp.isUpload()) {
					MessageUtil.alertMessage(mContext, getString(R.string.picture_upload_failed));
					return;
				}
				stringTemp.append("picPaths="+temp.getImagePostPath()+"&picDescs=&");
			}
			// onStart shows the progress overlay. Both callbacks hide it again, whatever the
			// result.
			finalHttp.post("http://publish.example/portal/app/appAddContent/saveContent.jspx?" +stringTemp.toString(), params, new AjaxCallBack<String>() {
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
					// The network is checked again on failure, so a dropped connection gets its
					// own message and any other error gets the generic one.
					if("NONE".equals(LocationUtil.checkNetWork(mContext))){
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
					}else{
						MessageUtil.alertMessage(mContext, mActivity.getString(R.string.request_data_error));
					}
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("sendPostData：", t);
					if (StringUtil.isNotEmpty(t)){
						try {
							JSONObject jsonObject=new JSONObject(t);
							// optString turns a numeric status into text, so both 0 and "0" count
							// as success.
							if("0".equals(jsonObject.optString("status"))){
								progress_bar_ll.setVisibility(View.GONE);
								if(flag==1){
									SendBroadcast();
								}
								// The saved draft is removed only after the server accepts the
								// post, so a failed post keeps the text for the next open.
								sp.edit().remove("content").commit();
								MessageUtil.alertMessage(mContext, R.string.publis_ok_tt);
								ActivityManager.getScreenManager().exitActivity(mActivity);//发布成功后返回
							}else{
								String msgerror=jsonObject.optString("msg");
								if(StringUtil.isNotEmpty(msgerror)){
									MessageUtil.alertMessage(mContext, msgerror);
								}else{
									MessageUtil.alertMessage(mContext, R.string.publis_error_tt);
								}
							}
							progress_bar_ll.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progress_bar_ll.setVisibility(View.GONE);
					}else {
						MessageUtil.alertMessage(mContext, R.string.publis_error_tt);
						progress_bar_ll.setVisibility(View.GONE);
					}
					progress_bar_ll.setVisibility(View.GONE);
				}
			});						
		}else{
			MessageUtil.alertMessage(mContext, R.string.network_unavailable);
		}
	}

	private void BMapLocation(){
		mLocClient = new LocationClient(this);
		MyLocationListenner myListener=new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates are what the listener writes into latitude and longitude and what
		// sendData sends.
		option.setCoorType("bd09ll");  
		// A 3000 ms scan span gives a fix every 3 seconds, and each fix overwrites latitude and
		// longitude. The client is started here and again in onResume, and onPause stops it.
		option.setScanSpan(3000);  
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, so the last good coordinates are kept.
			if (location != null) { //获取经纬度 发布的时候用
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
					Log.e("location", latitude+"-----"+longitude);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;
		
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public void update() {
			loading();
		}
		@Override
		public int getCount() {
			// With n pictures below the limit, the grid has n+1 cells, the last being the add
			// tile. When n reaches PICTURECOUNT, the tile cell is dropped.
			if (Bimp.selectBitmap.size() == GlobalUtil.PICTURECOUNT) {
				return GlobalUtil.PICTURECOUNT;
			}
			return (Bimp.selectBitmap.size() + 1);
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their ViewHolder in the tag, so only new cells are inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.selectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.publish_add_picture));
				// At the limit getCount leaves out the tile cell, so this branch applies only if
				// the list size and position both equal PICTURECOUNT.
				if (position == GlobalUtil.PICTURECOUNT) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.selectBitmap.get(position).getBitmap());
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
		
		/**
		 * The handler is created while the activity builds the adapter in initView, so
		 * notifyDataSetChanged runs on the main thread, not on the loading thread.
		 */
		Handler handler = new Handler() { //处理数据更新
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					picAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
		/**
		 * A background thread raises Bimp.max one step at a time until it equals the list size,
		 * posting a refresh for each step and one more at the end. With max 1 and 3 pictures, it
		 * posts three refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (Bimp.max != Bimp.selectBitmap.size()) {
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	private void uploadPictures() {
		// Refreshes the grid first, so a picture added by onActivityResult shows up before its
		// upload finishes.
		picAdapter.update();
		// Every picture whose isUpload is still false is posted again on each resume (after
		// onActivityResult, so a camera picture is included). The flag
		// turns true only when an upload succeeds, so a failed or pending upload is retried here.
		for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
			if (Bimp.selectBitmap.get(i).isUpload() == false) {//上传尚未上传的图片
				AjaxParams picParams = new AjaxParams();
				File picFile = new File(Bimp.selectBitmap.get(i).getImagePath());
				try {
					picParams.put("attachmentFile", picFile);
					// attachmentNum is the list index sent as text. The callback takes the item at
					// that index now, so a picture deleted meanwhile does not shift it.
					picParams.put("attachmentNum", i + "");
					// Each picture goes in its own request. Their callbacks may finish in any
					// order and change only their own item.
					finalHttp.post("http://publish.example/portal/upload_attachment_json.jspx", picParams,
							uploadPicCallBack(i));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is treated as a camera result. The picture is added only when the result
		// is OK and the list is still below PICTURECOUNT.
		case 1: //takePhoto返回图片
			if (resultCode == RESULT_OK
					&& Bimp.selectBitmap.size() < GlobalUtil.PICTURECOUNT) {
				try {
					Bitmap bm = Bimp.revitionImageSize(imagePath);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					takePhoto.setImagePath(imagePath);
					takePhoto.setCamera(true);
					Bimp.selectBitmap.add(takePhoto);
					// The file at imagePath is replaced with the reduced bitmap, so the later
					// upload of getImagePath sends the resized picture, not the full capture.
					FileUtils.deleteFileWithPath(imagePath);
					FileUtils.saveBitmap(bm, imagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * On status 0 this marks the item that was at position when sent as uploaded and stores the
	 * server's attachmentPath, which sendData then puts in the query.
	 */
	private AjaxCallBack<String> uploadPicCallBack(final int position) {
		final ImageItem item = Bimp.selectBitmap.get(position);
		return new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("flearmar_publishActivity", "uploadPicCallBack     json = " + t);
				if (StringUtil.isNotEmpty(t)) {
					JSONObject obj;
					try {
						obj = new JSONObject(t);//上传图片后参数处理
						// getInt throws when status is missing or not a number. The catch then
						// only logs, and the item stays not uploaded.
						if (obj.getInt("status") == 0) {
							item.setUpload(true);
							String path = obj.getJSONObject("attrs").getString("attachmentPath");
							item.setImagePostPath(path);
						} else {
							// A non-zero status shows the server's message. The item keeps
							// isUpload false, so the next resume sends it again.
							MessageUtil.alertMessage(mContext, obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MessageUtil.alertMessage(mContext, getString(R.string.picture_upload_failed));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				MessageUtil.alertMessage(mContext, getString(R.string.picture_upload_failed));
			}
		};
	}

	private void showPicture(int position) {
		// Only the list index is passed, so the viewer and this grid must read the same shared
		// list.
		Intent intent = new Intent(mContext, BigImageViewLocal.class);
		intent.putExtra("image_position", position);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Called only after a successful post when flag is 1. The action string is the only link to
	 * whatever receives it.
	 */
	private void SendBroadcast() { 
			Intent intent = new Intent();
			intent.setAction("publishRefreshData.action.broadcast");
			mActivity.sendBroadcast(intent);
	}
	
	public void registerBoradcastReceiver() { //通过广播刷出删除的图片
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("deleteImage.action.broadcast");
		// Registered on mContext and unregistered in onDestroy, so it stays active while the
		// activity is paused or stopped.
		mContext.registerReceiver(receiver, intentFilter);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("deleteImage.action.broadcast")) {
				// If the extra is missing, the index is 0, which removes the first picture
				// whenever the list isn't empty.
				int postion = intent.getIntExtra("pasition", 0);
				if (postion >= 0 && postion < Bimp.selectBitmap.size()) {
					// The grid isn't refreshed here. The next onResume calls update, which redraws
					// it from the changed list.
					Bimp.delete(postion);
				}
			}
		}
	}
	
	private void unregisterBoradcast() {
		Log.i("unregisterBoradcast", "-----unregisterBoradcast");
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before the activity is torn down, so no more fixes
		// arrive.
		if(mLocClient != null && mLocClient.isStarted()){
            mLocClient.stop();
        }
		super.onDestroy();
		// Bimp.selectBitmap is static, so the pictures outlive this activity. deleteAll is called
		// when it is destroyed.
		Bimp.deleteAll(); //取消图片选择路径
		unregisterBoradcast();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key press, not only back, and saves the current text before the default
		// handling.
		sp.edit().putString("content", publish_et.getText().toString()).commit();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the stop in onPause, so location updates arrive only while the screen is in
		// front.
		mLocClient.start();
		uploadPictures();
		// The background bitmap is set on each resume and cleared in onStop, so it isn't held
		// while the screen is hidden.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageOperation.readBitMap(mContext,
						R.drawable.page_bg));
		publish_fl.setBackgroundDrawable(bitmapDrawable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		publish_fl.setBackgroundDrawable(null);
	}

	@Override
	protected void onPause() {
		if(mLocClient != null && mLocClient.isStarted()){
            mLocClient.stop();
        }
		super.onPause();
	}

}
