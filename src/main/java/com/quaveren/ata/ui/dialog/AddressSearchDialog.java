/*
 * Lets the user choose a place on a map and hands its longitude, latitude and name to
 * OnChooseAddressListener. On creation it takes a single high-accuracy location fix, which sets
 * the city code, the current coordinates and the info text. Dragging the map reverse-geocodes the
 * new center and shows the first nearby point of interest. Typing in the search box runs a paged
 * point-of-interest search around the current coordinates. Picking a result moves the map there
 * and shows its name. The lat and lon fields are shared by all of these callbacks, so the confirm
 * button always reports the place set most recently. The map view has to receive the fragment's
 * lifecycle calls, which the overrides forward.
 */
package com.quaveren.ata.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.DialogSearchAddressAdapter;
import com.quaveren.ata.utils.ScreenUtils;

/**
 * Dialog fragment with two panes: the map pane holds the map and the selected-place info, and the
 * result pane holds the search box and the result list. Only one of the two is visible at a time.
 */
public class AddressSearchDialog extends DialogFragment implements View.OnClickListener {
    private ImageView dialog_selected_address_title_close_iv, dialog_selected_address_center_iv;
    private RelativeLayout dialog_search_address_map_group_rl;
    private LinearLayout dialog_search_address_result_group_ll,
            dialog_selected_address_search_group_ll;
    private TextView dialog_selected_address_search_tv, dialog_selected_address_info_name_tv,
            dialog_selected_address_info_detail_tv,dialog_selected_address_info_confirm_tv;
    private EditText dialog_search_content_et;
    private RecyclerView dialog_search_result_rv;
    private LinearLayoutManager linearLayoutManager;
    private DialogSearchAddressAdapter dialogSearchAddressAdapter;
    /**
     * Empty until the first successful location fix, so a search typed before that is not limited
     * to a city.
     */
    private String cityCode = "";
    /**
     * Next result page to request; it is reset to 1 on each new search and advanced only after a
     * successful page.
     */
    private int pageNum = 1;

    private MapView dialog_map;
    private AMap aMap;

    private static final String TAG = "AddressSearchDialog";
    private OnChooseAddressListener onChooseAddressListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Coordinates of the place currently chosen, written by the location fix, reverse geocoding
     * and result picks, read by the search and by confirm.
     */
    private double lat = 0;
    private double lon = 0;

    private boolean isCenterIvGray = false;//true灰图，false红图

    /**
     * Set to false when a result is picked so that the next camera stop is not reverse-geocoded
     * and the picked place's text is kept.
     */
    private boolean isReLacated = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches outside must not close it, and the transparent window lets the layout draw its
        // own background.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_address_search, container, false);
        initView(view, savedInstanceState);
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        //标题关闭按钮
        dialog_selected_address_title_close_iv = (ImageView) view.findViewById(R.id.dialog_selected_address_title_close_iv);
        dialog_selected_address_title_close_iv.setOnClickListener(this);

        //地图
        dialog_search_address_map_group_rl = (RelativeLayout) view.findViewById(R.id.dialog_search_address_map_group_rl);
        dialog_search_address_result_group_ll = (LinearLayout) view.findViewById(R.id.dialog_search_address_result_group_ll);

        //近文那条
        dialog_selected_address_search_group_ll = (LinearLayout) view.findViewById(R.id.dialog_selected_address_search_group_ll);
        dialog_selected_address_search_group_ll.setOnClickListener(this);
        dialog_selected_address_search_tv = (TextView) view.findViewById(R.id.dialog_selected_address_search_tv);

        //地图中心点
        dialog_selected_address_center_iv = (ImageView) view.findViewById(R.id.dialog_selected_address_center_iv);

        //近文那条
        dialog_selected_address_info_name_tv = (TextView) view.findViewById(R.id.dialog_selected_address_info_name_tv);
        dialog_selected_address_info_detail_tv = (TextView) view.findViewById(R.id.dialog_selected_address_info_detail_tv);
        dialog_selected_address_info_confirm_tv = (TextView) view.findViewById(R.id.dialog_selected_address_info_confirm_tv);
        dialog_selected_address_info_confirm_tv.setOnClickListener(this);

        //地址搜索
        dialog_search_content_et = (EditText) view.findViewById(R.id.dialog_search_content_et);
        dialog_search_content_et.addTextChangedListener(textchageListener);

        //选择地址
        dialog_search_result_rv = (RecyclerView) view.findViewById(R.id.dialog_search_result_rv);
        linearLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        dialog_search_result_rv.setLayoutManager(linearLayoutManager);
        dialogSearchAddressAdapter = new DialogSearchAddressAdapter(getContext());
        dialogSearchAddressAdapter.setSelectAddressListener(selectAddressListener);
        dialog_search_result_rv.setAdapter(dialogSearchAddressAdapter);
        dialog_search_result_rv.addOnScrollListener(scrollListener);

        dialog_map = (MapView) view.findViewById(R.id.dialog_map);
        // The map view must get onCreate before getMap is used in initLocation.
        dialog_map.onCreate(savedInstanceState);
        initLocation();
    }

    private void initLocation() {
        if (aMap == null) {
            aMap = dialog_map.getMap();
        }
        // The camera listener drives the center-icon change and the reverse geocoding after each
        // drag.
        aMap.setOnCameraChangeListener(cameraChangeListener);

        //隐藏定位按钮和缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);//缩放按钮

        //地图放到最大
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));

        //GPS定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix only: the listener runs once, and later position changes come from map moves and
        // result picks.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setNeedAddress(true);//需要获得定位后的地址
        // 设置定位参数
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            // 此方法为每次定位时先将定位场景进行重置，然后再定位
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes are in dp and converted to pixels, so the window is 300 by 450 dp on any screen.
        getDialog().getWindow().setLayout(ScreenUtils.dp2px(getContext(), 300), ScreenUtils.dp2px(getContext(), 450));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_selected_address_title_close_iv: {
                //关闭地址选择弹框
                if (dialog_search_address_map_group_rl.getVisibility() == View.VISIBLE) {
                    dismiss();
                } else {
                    dialog_search_address_map_group_rl.setVisibility(View.VISIBLE);
                    dialog_search_address_result_group_ll.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.dialog_selected_address_search_group_ll: {
                //显示搜索结果列表
                dialog_search_address_map_group_rl.setVisibility(View.GONE);
                dialog_search_address_result_group_ll.setVisibility(View.VISIBLE);

                String content = dialog_selected_address_info_name_tv.getText().toString();

                // Putting the current place name in the box fires afterTextChanged, which runs a
                // fresh search for it.
                dialog_search_content_et.setText(content);
            }
            break;
            case R.id.dialog_selected_address_info_confirm_tv: {
                if (onChooseAddressListener != null) {
                    // Reports the lon and lat fields with the shown name; if nothing has set them
                    // yet, both are 0.
                    onChooseAddressListener.onChooseAddress(lon, lat, dialog_selected_address_info_name_tv.getText().toString());
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        dialog_map.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        dialog_map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        dialog_map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        dialog_map.onSaveInstanceState(outState);
    }

    private TextWatcher textchageListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            //请求地址匹配列表
            getAddressList(editable.toString(), true);
        }
    };

    private void getAddressList(String key, final boolean isRefresh) {
        // Example: typing sets pageNum to 1; a successful reply replaces the list and moves
        // pageNum to 2; scrolling to the end then asks for page 2, whose reply is appended, and
        // pageNum becomes 3.
        if (isRefresh) {
            pageNum = 1;
        }
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityCode);
        query.setPageSize(15);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(getContext(), query);
        // Results are limited to a 500 m radius around the current lat and lon.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 500));
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        poiSearch.searchPOIAsyn();
    }

    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // 1000 is the success code; on any other code the list and pageNum are left as they
            // were, so the same page is asked for again on the next scroll to the end.
            if (i == 1000) {
                // Page 1 replaces the list, and later pages are appended to it.
                if (pageNum == 1) {
                    dialogSearchAddressAdapter.setData(poiResult.getPois());
                } else {
                    dialogSearchAddressAdapter.addData(poiResult.getPois());
                }
                pageNum++;
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //空闲状态
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page only when the scroll has stopped and the last item is in
                // view, using the text now in the search box.
                if (lastPosition == linearLayoutManager.getItemCount() - 1) {
                    //获取数据
                    getAddressList(dialog_search_content_et.getText().toString(), false);
                }
            }
        }
    };

    private DialogSearchAddressAdapter.SelectAddressListener selectAddressListener = new DialogSearchAddressAdapter.SelectAddressListener() {
        @Override
        public void selectAddress(PoiItem poiItem, int position) {
            //显示地图
            dialog_search_address_map_group_rl.setVisibility(View.VISIBLE);
            dialog_search_address_result_group_ll.setVisibility(View.GONE);

            // Marks the picked row in the adapter.
            dialogSearchAddressAdapter.setTag(position);
            lat = poiItem.getLatLonPoint().getLatitude();
            lon = poiItem.getLatLonPoint().getLongitude();
            // The camera move below ends in onCameraChangeFinish, which sees this false flag, sets
            // it back to true and skips reverse geocoding, so the picked name stays shown.
            isReLacated = false;
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude())));
            setInfoText(poiItem.toString(), poiItem.getSnippet());
        }
    };

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 means a good fix; on failure the map stays where it is and only a log
            // line is written.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                cityCode = amapLocation.getCityCode();
                lat = amapLocation.getLatitude();
                lon = amapLocation.getLongitude();
                // This camera move also ends in onCameraChangeFinish and is reverse-geocoded,
                // which can replace the text set on the next line once that reply arrives.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                setInfoText(amapLocation.getPoiName(), amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum());
            } else {
                Log.e(TAG, "onLocationChanged: 定位失败");
            }
        }
    };

    private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The flag makes the icon change only once per move rather than on every camera step.
            if (!isCenterIvGray) {
                isCenterIvGray = true;
                dialog_selected_address_center_iv.setImageResource(R.drawable.yhwztd_icon_nor);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // A finish right after a result pick only re-arms the flag; every other finish
            // restores the icon and looks up the new center.
            if (!isReLacated) {
                isReLacated = true;
            } else {
                isCenterIvGray = false;
                dialog_selected_address_center_iv.setImageResource(R.drawable.yhwztd_icon);
                getAddressInfoByLocation(cameraPosition.target);
            }
        }
    };

    private void setInfoText(String name, String detail) {
        dialog_selected_address_search_tv.setText(name);
        // The search-bar text and the info name always show the same place name.
        dialog_selected_address_info_name_tv.setText(name);
        dialog_selected_address_info_detail_tv.setText(detail);
    }

    //逆地理编码，通过经纬度获取地址信息
    private void getAddressInfoByLocation(LatLng target) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
        geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
        // Looks up addresses within 200 m of the map center, in the map's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);//异步
    }

    //逆转换经纬度以及展示
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            if (i == 1000) {
                // The point comes from the query rather than from a returned place, so lat and lon
                // become the map center even if the text is not updated below.
                lat = regeocodeResult.getRegeocodeQuery().getPoint().getLatitude();
                lon = regeocodeResult.getRegeocodeQuery().getPoint().getLongitude();
                regeocodeResult.getRegeocodeAddress().getFormatAddress();
                //附近没有兴趣点时不更新
                if (regeocodeResult.getRegeocodeAddress().getPois() != null && !regeocodeResult.getRegeocodeAddress().getPois().isEmpty()) {
                    // The text is the first nearby point of interest, and the detail is the
                    // district followed by that point's snippet.
                    setInfoText(regeocodeResult.getRegeocodeAddress().getPois().get(0).toString(), regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getPois().get(0).getSnippet());//族地区 + 地址名
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };

    //移动地图后取第一个兴趣点展示
    private PoiSearch.OnPoiSearchListener poiSearchListenerForMove = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            if (i == 1000) {
                lat = poiResult.getPois().get(0).getLatLonPoint().getLatitude();
                lon = poiResult.getPois().get(0).getLatLonPoint().getLongitude();
                setInfoText(poiResult.getPois().get(0).getTitle(), poiResult.getPois().get(0).getSnippet());
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    public void showDialog(FragmentManager fManager, String tag, OnChooseAddressListener onChooseAddressListener) {
        // The listener is stored before show so it is set before any confirm click.
        this.onChooseAddressListener = onChooseAddressListener;
        show(fManager, tag);
    }

    public interface OnChooseAddressListener {
        /**
         * Longitude comes before latitude in this callback.
         */
        void onChooseAddress(double lon, double lat, String address);
    }

}
