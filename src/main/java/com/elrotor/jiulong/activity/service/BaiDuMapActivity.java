/*
 * Shows a Baidu map with the device's own location and, depending on the integer "type" in the
 * inherited bundle, does one of three things: loads a list of entries from a server and drops a
 * marker for each, turns on the traffic layer with a normal/satellite switch, or marks a single
 * given point. onCreate runs initView and then initMap. initMap starts a LocationClient whose
 * listener feeds the location layer and centres the map once. For type 0, initMap calls getData,
 * whose callback fills mList and draws it through initOverlay or resetOverlay. Tapping a marker
 * builds an info window from the Bundle stored on that marker, and the lifecycle methods pass
 * pause, resume and destroy on to the MapView.
 */
package com.elrotor.jiulong.activity.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.ServiceCarEntity;
import com.elrotor.jiulong.util.LocationUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuMapActivity extends BaseActivity {

    @ViewInject(id = R.id.bmapView)
    MapView mMapView;
    /**
     * Taken from mMapView in initMap; every method that adds markers, changes the map type or
     * feeds the location layer goes through it, so none of them may run before initMap.
     */
    private BaiduMap mBaiduMap;
    // UI相关
    @ViewInject(id = R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    @ViewInject(id = R.id.navigation_title_tv)
    TextView title_bar;
    @ViewInject(id = R.id.progressbar_tv)
    TextView progressbar_tv;

    /**
     * The click attribute sends taps on these views to btnClick, which tells them apart by
     * comparing the view reference.
     */
    @ViewInject(id = R.id.progress_bar_ll, click = "btnClick")
    LinearLayout progress_bar_ll;
    @ViewInject(id = R.id.operate_ib, click = "btnClick")
    ImageView operate_ib;
    @ViewInject(id = R.id.back_ib, click = "btnClick")
    ImageView back_ib;
    @ViewInject(id = R.id.search_btn, click = "btnClick")
    ImageView search_btn;
    @ViewInject(id = R.id.refresh, click = "btnClick")
    TextView refresh;
    /**
     * Location fixes arrive repeatedly; this flag is cleared on the first one so that only that
     * fix recentres the map.
     */
    boolean isFirstLoc = true;// 是否首次定位

    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in initMap; it receives every fix and stops working once mMapView
     * is set to null in onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    private InfoWindow mInfoWindow;
    /**
     * Created only for type 0 in initMap and stays null otherwise; getData appends each response
     * to it, and initOverlay draws from it.
     */
    private List<ServiceCarEntity> mList = null;
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
    /**
     * Zero until the first successful list load, then 1; it decides whether the map is cleared
     * before the list is drawn again.
     */
    private int markersDrawn = 0;
    /**
     * Read from the bundle in initMap: 0 loads server markers, 1 shows traffic with a map-type
     * switch, 2 marks the point given by loX/loY. Other values only get the location layer.
     */
    private int type = 0;
    /**
     * Tracks the map type shown for type 1; the refresh label always names the other mode, the one
     * the next tap will switch to.
     */
    private boolean isNormal = true;// 普通图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView and initMap, because both use views from it.
        setContentView(R.layout.baidu_map_activity);
        initView();
        initMap();
    }

    /**
     * 监听
     * 
     * @param v
     */
    public void btnClick(View v) {
        // Leaves the screen through the app's ActivityManager instead of a plain finish.
        if (v == back_ib) {
            ActivityManager.getScreenManager().exitActivity(mActivity);
        } else if (v == progress_bar_ll) {
            // A tap on the progress bar hides it, even while a request is still running.
            progress_bar_ll.setVisibility(View.GONE);
        } else if (v == refresh) {
            // For type 0, refresh fetches the same link again; mList is emptied first so that the
            // redraw after the response shows only the new entries, not old and new together.
            if (type == 0) {
                if (bundle.containsKey("link")) {
                    String url = bundle.getString("link");
                    mList.clear();
                    getData(url);
                } else {
                    MessageUtil.alertMessage(mActivity, R.string.get_data_error);
                }
            } else if (type == 1) {
                // Switches the map type and swaps the label, so the label keeps naming the mode
                // not shown at the moment.
                if (!isNormal) {
                    refresh.setText("卫星图");
                    isNormal = true;
                    setMapMode(isNormal);
                } else {
                    refresh.setText("普通图");
                    isNormal = false;
                    setMapMode(isNormal);
                }
            }

        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        title_bar.setText(R.string.service_title);
        title_bar_rl.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.title_bar_bg_service));
        // A title from the caller, if given, replaces the default service title set just above.
        if (bundle.containsKey("title")) {
            title_bar.setText(bundle.getString("title"));
        }
    }

    /**
     * 是否显示路况
     * 
     * @param flag
     */
    public void setTraffic(boolean flag) {
        // Turns the traffic layer on or off; type 1 turns it on in initMap and never turns it off.
        mBaiduMap.setTrafficEnabled(flag);
    }

    /**
     * 普通模式{@link BaiduMap#MAP_TYPE_NORMAL} 卫星图模式{@link BaiduMap#MAP_TYPE_SATELLITE}
     * 
     * @param isNormals
     */
    public void setMapMode(boolean isNormals) {
        // true selects the normal map and false the satellite map; btnClick passes isNormal after
        // flipping it.
        if (isNormals) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // 地图初始化
        mBaiduMap = mMapView.getMap();

        // 设置缩放的比例
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        // Sets the starting zoom level to 14 before any location arrives, so the first recentring
        // keeps this zoom.
        mBaiduMap.setMapStatus(msu);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 创建 LocationClient客户端
        mLocClient = new LocationClient(this);
        // 注册监听
        mLocClient.registerLocationListener(myListener);
        // 定位参数条件等设置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll asks for coordinates in Baidu's own latitude/longitude system, the one the map's
        // LatLng uses, so fixes can be shown without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a new fix every 5000 ms, which is why the listener runs many times and needs
        // isFirstLoc.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        // Starts location updates; fixes are delivered to myListener until onDestroy stops the
        // client.
        mLocClient.start();
        // Without a "type" key, only the location layer is shown and the refresh button is hidden.
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
            if (type == 0) {
                // mList is created only here, so refresh and getData can only use it on type 0
                // screens.
                mList = new ArrayList<ServiceCarEntity>();
                refresh.setVisibility(View.VISIBLE);
                if (bundle.containsKey("link")) {
                    String link = bundle.getString("link");
                    getData(link);
                } else {
                    MessageUtil.alertMessage(mActivity, R.string.get_data_error);
                }
            } else if (type == 1) {
                // The label names satellite because the map starts in normal mode, which matches
                // isNormal being true.
                refresh.setText("卫星图");
                refresh.setVisibility(View.VISIBLE);
                setTraffic(true);
            } else if (type == 2) {
                refresh.setVisibility(View.GONE);
                title_bar_rl.setBackgroundDrawable(this.getResources().getDrawable(
                        R.drawable.title_bar_bg_interaction));
                // Both keys are required. loY is used as latitude and loX as longitude, so
                // loX=106.5 and loY=29.5 place the marker at latitude 29.5, longitude 106.5.
                if (bundle.containsKey("loX") && bundle.containsKey("loY")) {
                    moveToPosition(bundle.getDouble("loY"), bundle.getDouble("loX"));
                }
            }
        } else {
            refresh.setVisibility(View.GONE);
        }

    }

    /**
     * 移动到指定位置
     * 
     * @param lat
     * @param lng
     */
    private void moveToPosition(double lat, double lng) {
        // Adds one draggable marker with the shared icon and then pans the map to it without
        // changing the zoom.
        LatLng ll = new LatLng(lat, lng);
        OverlayOptions markerOptions = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9).draggable(true);
        Marker marker = (Marker) (mBaiduMap.addOverlay(markerOptions));

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * 获取数据
     * 
     * @param link
     */
    private void getData(String link) {
        // The network state is checked before the request; "NONE" means no connection, and then no
        // request is sent.
        if (LocationUtil.checkNetWork(mContext).equals("NONE")) {
            MessageUtil.alertMessage(mContext, R.string.network_unavailable);
        } else {
            // The link from the bundle is appended to the fixed base address. The request runs
            // asynchronously and reports back through the callbacks below.
            finalHttp.get("http://api.example/jiulongpo" + link, null, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Shows the progress bar with a loading text while the request is running.
                    progressbar_tv.setText(R.string.get_data_ing);
                    progress_bar_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progress_bar_ll.setVisibility(View.GONE);
                    // The network is checked again so that a lost connection gets its own message
                    // instead of the general request error.
                    if ("NONE".equals(LocationUtil.checkNetWork(mContext))) {
                        MessageUtil.alertMessage(mContext, mActivity.getString(R.string.network_unavailable));
                    } else {
                        MessageUtil.alertMessage(mContext,
                                mActivity.getString(R.string.request_data_error));
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Logs the raw response body under an error-level tag.
                    Log.e("getListData：", t);
                    if (StringUtil.isNotEmpty(t)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(t);
                            // Here a status of "0" counts as success; any other value shows the
                            // server's "msg" text or a general error.
                            if ("0".equals((jsonObject.optString("status")))) {

                                // getJSONArray throws JSONException if "data" is missing or not an
                                // array; the catch below only prints it.
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        ServiceCarEntity entity = new ServiceCarEntity();
                                        // Each getString throws if its key is missing, which ends
                                        // the loop. Entries read before that stay in mList, but
                                        // then nothing is drawn.
                                        entity.setCarId(o.getString("id"));
                                        entity.setCarAddress(o.getString("address"));
                                        entity.setCarTotal(o.getString("total"));
                                        entity.setCarLeftNum(o.getString("left"));
                                        entity.setCarName(o.getString("name"));
                                        entity.setCarStatus(o.getString("status"));
                                        entity.setCarTime(o.getString("time"));
                                        entity.setCarGps(o.getString("gps"));
                                        mList.add(entity);
                                    }
                                    // First load: draw directly and set markersDrawn. Later loads: clear
                                    // every overlay and redraw the whole list.
                                    if (markersDrawn == 1) {
                                        if (mList != null && mList.size() > 0) {
                                            resetOverlay(null);
                                        } else {
                                            markersDrawn = 1;
                                            initOverlay(mList);
                                        }
                                    } else {
                                        markersDrawn = 1;
                                        initOverlay(mList);
                                    }
                                } else {
                                    // An empty data array draws nothing and reports that there is
                                    // no more data.
                                    MessageUtil.alertMessage(mActivity,
                                            R.string.no_more_data_to_load);
                                }
                                progress_bar_ll.setVisibility(View.GONE);
                            } else {
                                // The server's own message is shown when it is present, otherwise
                                // a generic error string.
                                String msgerror = jsonObject.optString("msg");
                                if (StringUtil.isNotEmpty(msgerror)) {
                                    MessageUtil.alertMessage(mActivity, msgerror);
                                } else {
                                    MessageUtil.alertMessage(mActivity,
                                            R.string.get_data_error);
                                }
                            }
                            progress_bar_ll.setVisibility(View.GONE);
                        } catch (JSONException e1) {
                            // A parse error is only printed; the progress bar is still hidden by
                            // the lines that follow.
                            e1.printStackTrace();
                        }
                        progress_bar_ll.setVisibility(View.GONE);

                    } else {
                        MessageUtil.alertMessage(mActivity, R.string.no_more_data_to_load);
                        progress_bar_ll.setVisibility(View.GONE);
                    }
                    // Every path through onSuccess ends with the progress bar hidden.
                    progress_bar_ll.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * 初始化标识
     */
    public void initOverlay(List<ServiceCarEntity> list) {

        // A null or empty list draws nothing and leaves existing overlays as they are.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ServiceCarEntity carEntity = list.get(i);
                // Entries with an empty gps value are skipped and get no marker.
                if (StringUtil.isNotEmpty(carEntity.getCarGps())) {
                    Log.e("gps", carEntity.getCarGps());
                    String[] pos = StringUtil.split(carEntity.getCarGps(), ",");
                    // Only a value with exactly two parts is used. The first part is longitude and
                    // the second latitude, so "106.5,29.5" becomes latitude 29.5, longitude 106.5.
                    if (pos.length == 2) {// 是否截取到了经纬度
                        Log.e("gps", pos[1] + "--------" + pos[0]);
                        LatLng ll = new LatLng(Double.valueOf(pos[1]), Double.valueOf(pos[0]));
                        // 构建Marker图标
                        OverlayOptions markerOptions = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9).draggable(true);
                        // 在地图上添加Marker，并显示
                        Marker mMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));
                        // These keys are the ones setAddView reads back when the marker is tapped;
                        // the two methods must use the same names.
                        Bundle markerInfo = new Bundle();
                        markerInfo.putString("name", carEntity.getCarName());
                        markerInfo.putString("adds", carEntity.getCarAddress());
                        markerInfo.putString("total", carEntity.getCarTotal());
                        markerInfo.putString("num", carEntity.getCarLeftNum());
                        markerInfo.putString("time", carEntity.getCarTime());
                        mMarker.setExtraInfo(markerInfo);
                        // The map holds a single marker-click listener, so each pass through the
                        // loop replaces the previous one. Since all of them do the same thing,
                        // every marker is served by the one that remains.
                        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                setAddView(marker);
                                return true;
                            }
                        });
                        // Like the click listener, this is replaced on each pass; only the end of
                        // a drag does anything, showing the marker's new latitude and longitude.
                        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                            public void onMarkerDrag(Marker marker) {
                                // 拖拽中
                            }

                            public void onMarkerDragEnd(Marker marker) {
                                MessageUtil.alertMessage(mContext,
                                        "拖拽结束，新位置：" + marker.getPosition().latitude + ", "
                                                + marker.getPosition().longitude);
                            }

                            public void onMarkerDragStart(Marker marker) {
                                // 拖拽开始
                            }
                        });
                    }
                }
            }
        }
    }

    private void setAddView(Marker marker) {
        // Reads the text that initOverlay stored on this marker.
        Bundle bundle = marker.getExtraInfo();
        String name = bundle.getString("name");
        String address = bundle.getString("adds");
        String total = bundle.getString("total");
        String num = bundle.getString("num");
        String time = bundle.getString("time");
        Log.e("infor", name + "----" + address + "---" + total + "---" + num + "---" + time);
        // Builds the info window content in code: name, address, space counts and time, stacked
        // vertically.
        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView nameTV = new TextView(mContext);
        nameTV.setText(name);
        nameTV.setTextColor(this.getResources().getColor(R.color.map_info_text));
        nameTV.setGravity(Gravity.CENTER);
        nameTV.setTextSize(18);
        nameTV.setMaxLines(2);
        
        TextView addressTv = new TextView(mContext);
        addressTv.setText(address);
        addressTv.setTextColor(this.getResources().getColor(R.color.map_info_text));
        addressTv.setTextSize(16);
        addressTv.setEllipsize(TextUtils.TruncateAt.END);
        addressTv.setPadding(5, 5, 5, 5);
        addressTv.setGravity(Gravity.CENTER);
        // The address line is two thirds of the screen width, e.g. 720 px on a 1080 px screen, and
        // long text is cut off with an ellipsis at the end.
        int w = ScreenUtil.getScreenWidth(mActivity);
        addressTv.setLayoutParams(new LinearLayout.LayoutParams((int) (w / 1.5),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView numTV = new TextView(mContext);
        // Shows the total and remaining counts from the marker's "total" and "num" values.
        numTV.setText("共:" + total + "车位,余:" + num + "车位");
        numTV.setTextColor(this.getResources().getColor(R.color.map_info_text));
        numTV.setGravity(Gravity.CENTER);
        numTV.setTextSize(18);
        
        TextView timeTV = new TextView(mContext);
        timeTV.setText("时间：" + time);
        timeTV.setTextColor(this.getResources().getColor(R.color.map_info_text));
        timeTV.setGravity(Gravity.CENTER);
        timeTV.setPadding(5, 5, 5, 5);
        
        linearLayout.setBackgroundResource(R.drawable.map_info_window_bg);
        linearLayout.addView(nameTV);
        linearLayout.addView(addressTv);
        linearLayout.addView(numTV);
        linearLayout.addView(timeTV);

        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.GONE);
                mBaiduMap.hideInfoWindow();
            }
        });
        // Tapping the shown info window hides it again.
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        };
        LatLng ll = marker.getPosition();
        // The layout is turned into a bitmap with fromView and anchored at the tapped marker's
        // position.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(linearLayout), ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 清除所有Overlay
     * 
     * @param view
     */
    public void clearOverlay(View view) {
        // Removes every overlay from the map, including markers and any info window; the view
        // argument is not used.
        mBaiduMap.clear();
    }

    /**
     * 重新添加Overlay
     * 
     * @param view
     */
    public void resetOverlay(View view) {
        // Redraws all of mList on an empty map, so markers are not doubled after a reload; the
        // view argument is not used, which is why getData passes null.
        clearOverlay(null);
        initOverlay(mList);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Accuracy and position come from the fix, but the direction is always set to 100.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            // Updates the device's own position on the location layer, which initMap turned on.
            mBaiduMap.setMyLocationData(locData);
            Log.e("ppppp", location.getLatitude() + "---" + location.getLongitude());
            // Only the first fix is centred on. After it, type 2 goes back to its target point,
            // which initMap has already marked; later fixes leave the map where the user put it.
            if (isFirstLoc) {
                // The flag is cleared before the camera moves, so later fixes in the 5000 ms cycle
                // only update the location dot.
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                if (type == 2 && bundle.containsKey("loX") && bundle.containsKey("loY")) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bundle.getDouble("loY"), bundle.getDouble("loX"))));
                }
            }
        }

        /**
         * Point-of-interest results are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onPause() {
        // mMapView is set to null in onDestroy, so this check keeps a late pause call from
        // failing.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before the map view is destroyed, so no new fix arrives for
        // a map that no longer exists.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        if (mMapView != null) {
            mMapView.onDestroy();
            // Setting the reference to null makes the location listener ignore any fix that still
            // arrives.
            mMapView = null;
        }
        super.onDestroy();
        // The shared marker icon is recycled only after the map view is destroyed, because every
        // marker drawn by this screen uses it.
        markerIcon.recycle();
    }

}
