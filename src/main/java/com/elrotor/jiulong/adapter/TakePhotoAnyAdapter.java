/*
 * Binds a list of photo posts to list rows: author, formatted time, text, comment count, first
 * picture and avatar, plus share, favorite and map buttons. The owner fills the list with setList,
 * then grows it with InsertData at the front or AddMoreData at the end, and each call makes the
 * list redraw. A favorite tap goes through sendCollect, which posts to the server with FinalHttp
 * and, on success, updates the tapped entity's favorite id and icon so the next tap does the
 * opposite action. A share tap opens a popup from initSearchPopupWindow whose options start a
 * share activity, an email or an SMS, and the popupWindow field holds that popup so any option can
 * close it.
 */
package com.elrotor.jiulong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseApplication;
import com.elrotor.jiulong.activity.service.BaiDuMapActivity;
import com.elrotor.jiulong.activity.user.UserLoginActivity;
import com.elrotor.jiulong.activity.wxapi.WeixinSendActivity;
import com.elrotor.jiulong.entity.TakePhotoAnyEntity;
import com.elrotor.jiulong.share.SendSinaWeiboActivity;
import com.elrotor.jiulong.share.ShareQQzoneActivity;
import com.elrotor.jiulong.util.DateUtil;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoAnyAdapter extends BaseAdapter{
	/**
	 * Application context, used for toasts, inflating rows and building intents; activities are
	 * started through mActivity instead, since starting one from an application context needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	private FinalBitmap finalBitmap;
	private List<TakePhotoAnyEntity> mList;
	private LinearLayout.LayoutParams params;
	/**
	 * Fixed offset in unscaled units, multiplied by wR before it is taken from the screen width.
	 */
	private int x=68;
	private int w;
	private float wR;
	/**
	 * Shared by every row, so opening a share popup replaces whatever popup was held before; each
	 * option in the popup dismisses it and sets this back to null.
	 */
	private PopupWindow popupWindow=null;
	private Activity mActivity;
	private FinalHttp finalHttp;
	public TakePhotoAnyAdapter(FinalBitmap finalBitmap,Activity activity,FinalHttp finalHttp){
		this.mContext = activity.getApplicationContext();
		this.mActivity=activity;
		this.finalBitmap = finalBitmap;
		// The FinalBitmap passed in is replaced here, so rows load images through one created from
		// the application context.
		this.finalBitmap = FinalBitmap.create(mContext);
		w=ScreenUtil.getScreenWidth(activity);
		wR=ScreenUtil.getScreenWidthRatio(activity);
		// Square size equals the screen width minus the scaled offset, e.g. w=720 and wR=1.5 give
		// 720-102=618 pixels on each side.
		params=new LinearLayout.LayoutParams((int)((w-x*wR)),(int)((w-x*wR)));
		params.leftMargin=10;
		params.rightMargin=10;
		params.topMargin=20;
		this.finalHttp=finalHttp;
	}

	/**
	 * Reads mList directly, so setList must run before the adapter is attached; until then mList
	 * is null.
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so the caller's later edits show up on
	 * the next redraw.
	 */
	public void setList(List<TakePhotoAnyEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Puts the new items at index 0, ahead of the rows already shown; like AddMoreData it needs
	 * setList to have run first.
	 */
	public void InsertData(List<TakePhotoAnyEntity> list){
		this.mList.addAll(0, list);
		notifyDataSetChanged();
	}
	public void AddMoreData(List<TakePhotoAnyEntity> list){
		this.mList.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list; changing it directly does not redraw rows unless notifyDataSetChanged
	 * is then called.
	 */
	public List<TakePhotoAnyEntity> GetData(){
		return mList;
	}
	/**
	 * Inflates a new row on each call instead of reusing convertView, so each row's listeners
	 * capture only its own entity and holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is not stored as a view tag; it only groups the row's views so the click
		// listeners below can reach them through the final variable.
		final ViewHolder holder= new ViewHolder();
		View view=View.inflate(mContext, R.layout.take_photo_any_item, null);
		holder.icon=(ImageView)view.findViewById(R.id.takephoto_icon_iv);
		holder.name=(TextView)view.findViewById(R.id.takephoto_name_tv);
		holder.time=(TextView)view.findViewById(R.id.takephoto_time_tv);
		holder.content=(TextView)view.findViewById(R.id.takephoto_content_tv);
		holder.pic=(ImageView)view.findViewById(R.id.takephoto_picture_iv);
		holder.commentnum=(TextView)view.findViewById(R.id.takephoto_commentnum_tv);
		holder.takephoto_share=(ImageView)view.findViewById(R.id.takephoto_share);
		holder.takephoto_collect=(ImageView)view.findViewById(R.id.takephoto_collect);
		holder.takephoto_location=(ImageView)view.findViewById(R.id.takephoto_location);
		holder.takephoto_comment=(ImageView)view.findViewById(R.id.takephoto_comment);
		
		final TakePhotoAnyEntity entity=(TakePhotoAnyEntity) getItem(position);
		// When the item is null the row is returned with the layout's default texts and no
		// listeners.
		if(entity!=null){
			Bitmap loadingBitmap=ImageOperation.readBitMap(mContext, R.drawable.interaction_image_placeholder);
			if(StringUtil.isNotEmpty(entity.getTakphoeName())){
				holder.name.setText(entity.getTakphoeName());
			}
			if(StringUtil.isNotEmpty(entity.getTakphoeTime())){
				holder.time.setText(DateUtil.getDate5(entity.getTakphoeTime()));
			}
			if(StringUtil.isNotEmpty(entity.getTakphoeContent())){
				holder.content.setText(entity.getTakphoeContent());
			}
			if(StringUtil.isNotEmpty(entity.getTakphoeCommentNum())){
				holder.commentnum.setText(entity.getTakphoeCommentNum());
			}
			// Three cases: no image list hides the picture; an empty first path shows the
			// placeholder; otherwise the first path is appended to the server host and loaded,
			// with the placeholder shown while loading and on failure.
			if(entity.getTakphoeImage()!=null&&entity.getTakphoeImage().size()>0){
				if(StringUtil.isNotEmpty(entity.getTakphoeImage().get(0))){
					finalBitmap.display(holder.pic,"http://server.example"+entity.getTakphoeImage().get(0), loadingBitmap, loadingBitmap);
				}else {
					holder.pic.setImageBitmap(loadingBitmap);
				}
				
			}else {
				holder.pic.setVisibility(View.GONE);
				
			}

			
			// With no avatar path the layout's own icon stays; the default head bitmap is used
			// only while loading or on failure.
			if(StringUtil.isNotEmpty(entity.getTakphoeIcon())){
				Bitmap headB=ImageOperation.readBitMap(mContext, R.drawable.take_photo_default_head);
				finalBitmap.display(holder.icon,"http://server.example"+entity.getTakphoeIcon(), headB, headB);
			}
		
		
			// A non-empty favorite id means the post is already in the user's favorites.
			if(StringUtil.isNotEmpty(entity.getTaFavoriteId())){
				holder.takephoto_collect.setImageResource(R.drawable.collect_btn_on);
			}else {
				holder.takephoto_collect.setImageResource(R.drawable.collect_btn_off);
			}
			
			//分享
			holder.takephoto_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a share URL no popup opens, since every share option builds its link
					// from that URL.
					if(StringUtil.isNotEmpty(entity.getTeShareUrl())){
						initSearchPopupWindow(holder.takephoto_share,entity);
					}else {
						MessageUtil.alertMessage(mContext, "信息获取有误,暂时不能分享!");
					}
				}
			});
			//收藏
			holder.takephoto_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged-out users are sent to the login screen instead of sending a request.
					if(StringUtil.isNotEmpty(BaseApplication.getLoginUserId())){
						// An existing favorite id sends type "2", which onSuccess treats as
						// removal; no id sends type "1", an add. The icon is set before the
						// request, and onSuccess sets it again from the server's reply.
						if(StringUtil.isNotEmpty(entity.getTaFavoriteId())){
							holder.takephoto_collect.setImageResource(R.drawable.collect_btn_on);
							sendCollect(entity.getTakphoeId(), "2",entity.getTaFavoriteId(),entity,holder.takephoto_collect);
						}else {
							holder.takephoto_collect.setImageResource(R.drawable.collect_btn_off);
							 sendCollect(entity.getTakphoeId(), "1",entity.getTaFavoriteId(),entity,holder.takephoto_collect);
						}
					
					}else {
						Intent intent =new Intent(mContext,UserLoginActivity.class);
						mActivity.startActivity(intent);
					}
				}
			});
			//位置
				if(entity.getPosX()!=0.0&&entity.getPosY()!=0.0){
					// The map button shows only when both coordinates are nonzero, so posX 29.5
					// with posY 0.0 hides it.
					holder.takephoto_location.setVisibility(View.VISIBLE);
				}else {
					holder.takephoto_location.setVisibility(View.GONE);
				}
			holder.takephoto_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the post's coordinates under loX and loY with type 2 to the map
					// screen.
					Intent intent =new Intent(mContext, BaiDuMapActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("title", "随手拍");
					Log.e("POSTION", entity.getPosX()+"---"+entity.getPosY());
					bundle.putDouble("loX", entity.getPosX());
					bundle.putDouble("loY", entity.getPosY());
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Plain field group; takephoto_comment is looked up but gets no listener in this adapter.
	 */
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView time;
		TextView content;
		ImageView pic;
		TextView commentnum;
		ImageView takephoto_share;
		ImageView takephoto_collect;
		ImageView takephoto_location;
		ImageView takephoto_comment;
	}
	
	/**
	 * Adds or removes one favorite: contentType "1" adds, any other value removes using favId. The
	 * entity and icon passed in are updated from the reply, which keeps the row's state in step
	 * with the server.
	 */
	private void sendCollect(final String contentId,final String contentType,String favId,final TakePhotoAnyEntity entity,final ImageView v){
		// With no network the request is skipped and only a notice is shown.
		if (LocationUtil.checkNetWork(mActivity).equals("NONE")){
			MessageUtil.alertMessage(mActivity, R.string.network_unavailable);
		}else{
			AjaxParams params= new AjaxParams();
			params.put("contentId", contentId);
			params.put("userId", BaseApplication.getLoginUserId());
			params.put("contentType", contentType);
			params.put("favoriteId", favId);
			params.put("favoriteType", "2");
			// Fixed value sent with every favorite request.
			params.put("vali", "2014112916");
			finalHttp.post("http://server.example/jiulongpo/content_favorite_Json.jspx",params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Checks the network again after a failure to tell a lost connection apart
					// from a server error.
					if ("NONE".equals(LocationUtil.checkNetWork(mContext)))
						MessageUtil.alertMessage(mContext,mActivity.getString(R.string.network_unavailable));
					else
						MessageUtil.alertMessage(mContext,mActivity.getString(R.string.request_data_error));
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("getListData：", t);
					if(StringUtil.isNotEmpty(t)){
                         try {
							JSONObject jsonObject=new JSONObject(t);
							// Status "0" means success; any other status, or a missing one, goes
							// to the error branch.
							if("0".equals(jsonObject.optString("status"))){
								if("1".equals(contentType)){
									//收藏成功
	                        		MessageUtil.alertMessage(mContext, R.string.collect_ok_tt);
	                        		v.setImageResource(R.drawable.collect_btn_on);
	                        		
	                        		// Saves the new favoriteId from attrs so the next tap on this
	                        		// row sends a removal with that id.
	                        		JSONObject object=jsonObject.getJSONObject("attrs");
	                        		entity.setTaFavoriteId(object.getString("favoriteId"));
	                        		
	                                }else {
	                                	 //取消收藏
	                            		MessageUtil.alertMessage(mContext, R.string.no_collect_ok_tt);
	                            		v.setImageResource(R.drawable.collect_btn_off);
	                            		 // Clearing the id to empty makes the next tap on this row
	                            		 // send an add.
	                            		 entity.setTaFavoriteId("");
									}
							}else {
								// The server's msg is shown when present; otherwise a generic
								// error matching the action is shown.
								String msgerror=jsonObject.optString("msg");
								if(StringUtil.isNotEmpty(msgerror)){
									MessageUtil.alertMessage(mContext, msgerror);
								}else {
									if("1".equals(contentType)){
										MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
										}else {
										MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
										}
								}
								
							}
							
						} catch (JSONException e) {
							// A reply that is not valid JSON or lacks attrs or favoriteId only
							// prints the stack trace, so the icon and id stay as set before the
							// request.
							e.printStackTrace();
						}
						
					}else {
						if("1".equals(contentType)){
							MessageUtil.alertMessage(mContext, R.string.collect_error_tt);
							}else {
							MessageUtil.alertMessage(mContext, R.string.no_collect_error_tt);
							}
					}

				}
			});
		
		}
		
	}
	//点击分享弹出的页面

		private void initSearchPopupWindow(View v,final TakePhotoAnyEntity entity) {
			// Builds a new focusable popup, centred over the screen, each time the share button is
			// tapped.
			View buildingView = mActivity.getLayoutInflater().inflate(R.layout.share_select_pop_lay, null);
			popupWindow = new PopupWindow(buildingView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			TextView qq=(TextView)buildingView.findViewById(R.id.qq_zneo);
			TextView weixin_you=(TextView)buildingView.findViewById(R.id.weixin_you);
			TextView weixin_quan=(TextView)buildingView.findViewById(R.id.weixin_quan);
			TextView sina_weibo=(TextView)buildingView.findViewById(R.id.sina_weibo);
			TextView youjian=(TextView )buildingView.findViewById(R.id.youjian);
			TextView duanxin=(TextView)buildingView.findViewById(R.id.duanxin);
			ImageView cancle=(ImageView)buildingView.findViewById(R.id.cancle);
			
			// A background drawable lets taps outside the popup and the back key dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应外部的窗口事件
			popupWindow.setOutsideTouchable(true);// 能够响应其它窗口的点击事件及默认返回事件
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popup_anim);
			popupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
			LinearLayout pop_bg=(LinearLayout)buildingView.findViewById(R.id.pop_bg);
			// Alpha 120 of 255 makes the backdrop about half transparent.
			pop_bg.getBackground().setAlpha(120);//0~255透明度值
			// Tapping the backdrop closes the popup like cancel does.
			pop_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 if (popupWindow != null){
				    		popupWindow.dismiss();
				            popupWindow = null;
				        }
					
				}
			});
			// Each share option passes the server path plus the share URL as the link, the post
			// text as the title, and, when the image list is not null, its first entry as the
			// share image.
			qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Log.i("wanny", "表示的是qq分享");
					Intent intent=new Intent(mContext, ShareQQzoneActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("url", "http://server.example/jiulongpo"+entity.getTeShareUrl());
					
					bundle.putString("title", entity.getTakphoeContent());
					bundle.putString("share_content", entity.getTakphoeContent()+","+"http://server.example/jiulongpo"+entity.getTeShareUrl());
					if(entity.getTakphoeImage()!=null){
						bundle.putString("shareImageUrl", "http://server.example/jiulongpo"+entity.getTakphoeImage().get(0));
					}
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					 if (popupWindow != null){
				    		popupWindow.dismiss();
				            popupWindow = null;
				        }
				}
			});
			// The two WeChat options start the same activity and differ only in shareWhere: 2
			// here, 1 for the next option.
			weixin_you.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, WeixinSendActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("shareWhere", 2);
				
					bundle.putString("title",entity.getTakphoeContent() );
					Log.e("shareUrl", "http://server.example/jiulongpo"+entity.getTeShareUrl());
					bundle.putString("url", "http://server.example/jiulongpo"+entity.getTeShareUrl());
					bundle.putString("description",entity.getTakphoeContent());
					if(entity.getTakphoeImage()!=null){
						bundle.putString("shareImageUrl", "http://server.example/jiulongpo"+entity.getTakphoeImage().get(0));
					}
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
			         if (popupWindow != null){
			    		popupWindow.dismiss();
			            popupWindow = null;
				        }
				}
			});
			weixin_quan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, WeixinSendActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("shareWhere", 1);
				
					bundle.putString("title",entity.getTakphoeContent() );
					Log.e("shareUrl","http://server.example/jiulongpo"+entity.getTeShareUrl());
					bundle.putString("url", "http://server.example/jiulongpo"+entity.getTeShareUrl());
					bundle.putString("description",entity.getTakphoeContent());
					if(entity.getTakphoeImage()!=null){
						bundle.putString("shareImageUrl", "http://server.example/jiulongpo"+entity.getTakphoeImage().get(0));
					}
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
			         if (popupWindow != null){
			    		popupWindow.dismiss();
			            popupWindow = null;
				        }
				}
			});
			// Weibo gets one title string with the link appended right after the post text.
			sina_weibo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, SendSinaWeiboActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("type", 3);
					Log.e("shareUrl", "http://server.example/jiulongpo"+entity.getTeShareUrl());
					bundle.putString("title",entity.getTakphoeContent()+"http://server.example/jiulongpo"+entity.getTeShareUrl() );
					if(entity.getTakphoeImage()!=null){
						bundle.putString("shareImageUrl", "http://server.example/jiulongpo"+entity.getTakphoeImage().get(0));
					}
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					if (popupWindow != null){
			    		popupWindow.dismiss();
			            popupWindow = null;
				        }
					}
			});
			// Email and SMS send the same text: a fixed prefix, the post text, a comma and the
			// link.
			youjian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg="看九龙坡-随手拍分享:"+entity.getTakphoeContent()+",http://server.example/jiulongpo"+entity.getTeShareUrl();
					StringUtil.sendEmail(mActivity,"看九龙坡-随手拍分享", msg);
					if (popupWindow != null){
			    		popupWindow.dismiss();
			            popupWindow = null;
				        }
				}
			});
			duanxin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String msg="看九龙坡-随手拍分享:"+entity.getTakphoeContent()+",http://server.example/jiulongpo"+entity.getTeShareUrl();
					StringUtil.sendMSG(mActivity, msg);
					if (popupWindow != null){
			    		popupWindow.dismiss();
			            popupWindow = null;
				        }
				}
			});
			
			// Closes the popup without sharing anything.
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 if (popupWindow != null){
				    		popupWindow.dismiss();
				            popupWindow = null;
				        }
				}
			});
		
	}
		
		
}
