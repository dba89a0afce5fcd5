/*
 * Shows one geographic point on an AMap 2D map. start packs a coordinate array and two labels into
 * the Intent; initView reads them back, fills two text views, adds one custom-icon marker and
 * centers the camera there at maximum zoom. Each lifecycle callback below forwards to mv after
 * super, because the MapView depends on those calls.
 */
package com.quaveren.ata.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;

public class ATLocationActivity extends ATBaseActivity {

    public static final String LOCATION = "location";
    public static final String GEO_NAME = "geo_name";
    public static final String GEO_NAME_ALIAS = "geo_name_alias";
    private MapView mv;
    private double[] locations;
    AMap aMap;

    /**
     * locations is read as longitude at index 0 and latitude at index 1, so {116.4, 39.9} becomes
     * LatLng(39.9, 116.4). It needs at least two entries.
     */
    public static void start(Context context,double[] locations,String geo_name,String geo_name_alias){
        Intent starter = new Intent(context, ATLocationActivity.class);
        starter.putExtra(ATLocationActivity.LOCATION,locations);
        starter.putExtra(ATLocationActivity.GEO_NAME,geo_name);
        starter.putExtra(ATLocationActivity.GEO_NAME_ALIAS,geo_name_alias);
        context.startActivity(starter);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_atlocation;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        mv = (MapView) findViewById(R.id.mv);
        // mv gets onCreate, with any saved state, before getMap is called further down.
        mv.onCreate(onSaveInstanceState);
        locations = getIntent().getDoubleArrayExtra(LOCATION);
        String geo_name_alias = getIntent().getStringExtra(GEO_NAME_ALIAS);
        String geo_name = getIntent().getStringExtra(GEO_NAME);
        TextView tvName = (TextView) findViewById(R.id.location_name);
        tvName.setText(geo_name);
        TextView tvDes = (TextView) findViewById(R.id.location_des);
        tvDes.setText(geo_name_alias);
        // The null check means the marker is added only when this activity instance first obtains
        // its map.
        if (aMap == null){
            aMap = mv.getMap();
            addMarker();
        }
        // There are two separate camera moves: the zoom first, then the center. The second changes
        // only the target and keeps the maximum zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel());
        aMap.moveCamera(cameraUpdate);
        LatLng latLng = new LatLng(locations[1], locations[0]);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        setToolbarTitle(R.string.scene_location);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Uses the same index-swapped coordinates as the camera target, so aMap and locations must
     * already be set.
     */
    private void addMarker() {
        MarkerOptions markerOption = new MarkerOptions();
        LatLng latLng = new LatLng(locations[1], locations[0]);
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.diliweizhi_icon)));

        aMap.addMarker(markerOption);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map stores its own state in the bundle that initView later hands back to
        // mv.onCreate.
        mv.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mv.onDestroy()，销毁地图
        mv.onDestroy();
    }
}
