/*
 * Lets the user pick a nearby place on an AMap map, or type an address, and returns the choice to
 * the caller. The map shows the user's location on an interval, and each location fix is
 * reverse-geocoded. Until the user picks a place, the points of interest from each result replace
 * the markers and the list below the search field. A list row click and a marker click both
 * highlight the marker, select the row and record the matching PoiItemBean, with list rows and
 * markers linked by index. Done returns either the typed text as "address" or the picked item as
 * "poiItem", with RESULT_OK.
 */
package com.quaveren.ata.ui.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ChoiceLocationAdapter;
import com.quaveren.ata.module.bean.PoiItemBean;
import com.quaveren.ata.ui.base.ATBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends ATBaseActivity implements AMap.OnMapLoadedListener
		,AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener
		, AMap.OnMarkerClickListener {

	private MapView mapView;
	private ListView locationList;

	/**
	 * pois, mMarkerList and poisBean are parallel: index i in each refers to the same point, and a
	 * list row's position minus the header count gives that index.
	 */
	private List<PoiItem> pois;
	private ChoiceLocationAdapter mAdapter;

	private List<Marker> mMarkerList;
	/**
	 * This is the highlighted marker; its icon is set back to the normal one when another marker
	 * is chosen.
	 */
	private Marker lastMarker;

	/**
	 * The item Done returns when a place is picked. It defaults to the first point of the latest
	 * result and then follows each pick.
	 */
	private PoiItemBean lastPoiItemBean;
	private List<PoiItemBean> poisBean;
	private EditText etLocation;

	private AppBarLayout appBar;
	private CoordinatorLayout.LayoutParams lp;
	private int height;

	private AMap aMap;
	private MyLocationStyle myLocationStyle;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_map;
	}

	@Override
	protected void initView(Bundle onSaveInstanceState) {
		mapView = ((MapView) findViewById(R.id.mMapView));
		locationList = ((ListView) findViewById(R.id.location_list));
		// MapView needs onCreate with the saved state before use; onPause, onResume,
		// onSaveInstanceState and onDestroy are forwarded to it below in the same way.
		mapView.onCreate(onSaveInstanceState);
		TextView title = ((TextView) findViewById(R.id.tb_title));
		title.setText(R.string.choice_location);
		LinearLayout headView = ((LinearLayout) getLayoutInflater().inflate(R.layout.header_location_list, locationList, false));
		// The header puts the search field in front of the rows, so every row position is shifted
		// by getHeaderViewsCount.
		locationList.addHeaderView(headView);
		etLocation = ((EditText) headView.findViewById(R.id.et_hint_location));
		TextView tvLocation = ((TextView) findViewById(R.id.tv_location));
		String address = getIntent().getStringExtra("address");
		// An address passed in by the caller is shown as the current location text.
		if (address != null){
			tvLocation.setText(address);
		}
	}

	@Override
	protected void initListener() {
		locationList.setOnItemClickListener(this);
		mapView.getLayoutParams();
		// 点击框获取焦点
		etLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on the text field clears the list selection to -1, which Done reads as a
				// request to use the typed address.
				if (hasFocus){
					mAdapter.setSelectItem(-1);
					etLocation.setTextColor(getResources().getColor(R.color.purple_start));
					etLocation.setHintTextColor(getResources().getColor(R.color.purple_start));
				}
			}
		});
		findViewById(R.id.tv_done).setOnClickListener(this);
	}

	@Override
	protected void initData() {

		// The map is set up only once: location layer style, my-location button, no zoom controls,
		// and the location listener.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			myLocationStyle = new MyLocationStyle();   //连续定位，间隔两秒
			myLocationStyle.interval(2000);
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.yhwzicon)));
			myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

			UiSettings settings = aMap.getUiSettings();
			settings.setMyLocationButtonEnabled(true);
			settings.setZoomControlsEnabled(false);
			aMap.setOnMyLocationChangeListener(this);

		}
		// The map starts at its maximum zoom level.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));
		aMap.setOnMarkerClickListener(this);
		// poisBean is still null here; the adapter gets real rows through setData once the first
		// reverse-geocode result arrives.
		mAdapter = new ChoiceLocationAdapter(poisBean,MapActivity.this);
		locationList.setAdapter(mAdapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * 定位信息
	 */
	@Override
	public void onMyLocationChange(Location location) {
		// Each location fix builds a new search and asks for the address and nearby points within
		// 1000 metres, using AMap coordinates.
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);//创建逆向解析对象
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地址逆解析
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
		// Once a place is picked, later location updates leave the list, its markers and the pick
		// as they are.
		if (i != AMapException.CODE_AMAP_SUCCESS || lastMarker != null) {
			return;
		}
		// Each result replaces the markers and list, and the old markers are removed from the
		// map.
		if (mMarkerList != null) {
			for (Marker old : mMarkerList) {
				old.remove();
			}
		}
		pois = regeocodeResult.getRegeocodeAddress().getPois();
		mMarkerList = new ArrayList<>();
		poisBean = new ArrayList<>();

		// Bean j and marker j are both built from POI j, which keeps the three lists aligned.
		for (int j = 0; j < pois.size(); j++){

			PoiItem item = pois.get(j);
			//添加新的bean
			poisBean.add(new PoiItemBean(item.getTitle(),item.getSnippet(),item.getLatLonPoint(),false));
			//创建marker
			Marker marker = addMarker(item);
			mMarkerList.add(marker);
		}
		// The first point becomes the default pick, so Done returns a place even if the user never
		// taps one.
		if (!poisBean.isEmpty()) {
			lastPoiItemBean = poisBean.get(0);
		}
		//List 换数据
		mAdapter.setData(poisBean);
	}

	/**
	 * 地址解析成经纬度
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	private Marker addMarker(PoiItem poi) {
		MarkerOptions markerOption = new MarkerOptions().position(new LatLng(poi.getLatLonPoint()
				.getLatitude(), poi.getLatLonPoint().getLongitude())).title(poi.getTitle());
		Marker marker = aMap.addMarker(markerOption);
		marker.hideInfoWindow();
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.fjwzicon)));
		return marker;
	}

	/**
	 * ListView 的item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row holds the search field, not a POI, so clicks on it are ignored.
		if (position < locationList.getHeaderViewsCount()) {
			return;
		}

		//非标题   点击后改变item选中状态，与之相对应的marker状态；
		Marker clickmarker = mMarkerList.get(position - locationList.getHeaderViewsCount());

		clickmarker.hideInfoWindow();
		if (lastMarker != null){
			//把上一个marker的状态恢复
			lastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.fjwzicon)));
		}
		clickmarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.diliweizhi_icon)));
		//设置 item选中状态
		mAdapter.setSelectItem(position - locationList.getHeaderViewsCount());
		lastMarker = clickmarker;
		// The camera centres on the picked marker at zoom 18, with no tilt and no rotation.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(clickmarker.getPosition(), 18, 0, 0)));

		lastPoiItemBean = poisBean.get(position - locationList.getHeaderViewsCount());
		etLocation.setTextColor(getResources().getColor(R.color.text_hint));
		etLocation.setHintTextColor(getResources().getColor(R.color.text_hint));
	}

	/**
	 * 点击marker的监听
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false at the end leaves the map's own marker-click handling in place.
		marker.hideInfoWindow();
		if (lastMarker != null){
			//把上一个marker的状态恢复
			lastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.fjwzicon)));
		}
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.diliweizhi_icon)));

		lastMarker = marker;
		//marker点击，设置List item 选中状态
		if (mMarkerList != null){
			// getPoiIndex links the tapped marker to its row and bean by position in mMarkerList.
			mAdapter.setSelectItem(getPoiIndex(marker));
			locationList.smoothScrollToPosition(getPoiIndex(marker));
		}
		lastPoiItemBean = poisBean.get(getPoiIndex(marker));

		etLocation.setTextColor(getResources().getColor(R.color.text_hint));
		etLocation.setHintTextColor(getResources().getColor(R.color.text_hint));
		return false;
	}

	/**
	 * 判断所点击的marker 的下标
	 */
	public int getPoiIndex(Marker item) {
		// Markers are matched by a linear equals search; -1 means the marker is not in the current
		// list.
		for (int i = 0; i < mMarkerList.size(); i++) {
			if (mMarkerList.get(i).equals(item)) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onInnerClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_done:
				Intent intent = new Intent();
				// A selection of -1, set when the text field gains focus, means the typed text is
				// returned instead of a picked place.
				if (mAdapter.getSelectItem() == -1){
					// 输入地址
					String address = etLocation.getText().toString();
					intent.putExtra("address",address);
				}else {
					// 选择地址
					intent.putExtra("poiItem",lastPoiItemBean);
				}
				setResult(RESULT_OK,intent);
				finish();
				break;
		}
	}
}
