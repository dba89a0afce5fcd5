/*
 * Shows each ProfileBean from the fragment arguments as a map marker and keeps a translucent
 * circle over the device's current location. The list goes from newInstance into the "list"
 * argument, is read into profileBeans in onCreate, and initData turns it into markers on aMap.
 * Each marker icon is a label view with the bean's title and its avatar, which Glide loads. The
 * MapView comes from the inflated layout and is passed the fragment's lifecycle calls. Tapping a
 * marker sends its stored id to the hosting ATMainActivity, and the button returns to the main
 * screen, so both need that host activity.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scenes as markers on a map.
 * Use the {@link SceneMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SceneMapFragment extends ATBaseFragment implements AMap.OnMyLocationChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private OnFragmentInteractionListener mListener;
    /**
     * Beans read from the arguments; stays null when no arguments were set, and then initData adds
     * no markers.
     */
    private ArrayList<ProfileBean> profileBeans;
    private MapView mapView;
    private AMap aMap;
    private ImageButton btn_refresh;

    public SceneMapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SceneMapFragment.
     */
    public static SceneMapFragment newInstance(ArrayList<ProfileBean> sceneListBeanData) {
        SceneMapFragment fragment = new SceneMapFragment();
        Bundle args = new Bundle();
        // The "list" key must match the one read in onCreate; a null list leaves the fragment with
        // no markers.
        args.putParcelableArrayList("list", sceneListBeanData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileBeans = getArguments().getParcelableArrayList("list");
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_scene_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.map_view);
        // MapView must get onCreate with the saved state before it is used, and the resume, pause,
        // destroy and save calls below forward the rest of the lifecycle to it.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The SDK's own accuracy circle is made fully transparent here because addCircle draws a
        // fixed-size circle of its own at each location update.
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);
        // Starts at the map's maximum zoom level, so the area around the user fills the view.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));

        // Location updates drive addCircle, and marker taps lead to onMarkerClick.
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);

        btn_refresh = (ImageButton) view.findViewById(R.id.btn_refresh);
        // Must run after btn_refresh is assigned, because startBtnAnimation reads its drawable.
        startBtnAnimation(R.drawable.anim_btn_switch_map);
        // Runs the activity's back handling first, then fromMapBackToMain; both casts fail if the
        // host is not ATMainActivity.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ATMainActivity) getActivity()).onBackPressed();
                ((ATMainActivity) getActivity()).fromMapBackToMain();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        ((ATMainActivity) getActivity()).fromMapBackToMain();
        // Tells the host to leave the map first, then returns the base class's result.
        return super.onBackPressed();
    }

    @Override
    public void initView(View view) {
        // initData adds the markers, so the map is taken here, before onViewCreated
        mapView = (MapView) view.findViewById(R.id.map_view);
        aMap = mapView.getMap();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (profileBeans != null) {
            for (ProfileBean profileBean : profileBeans) {
                // Each bean gets its own inflated label view, which the Glide callback below later
                // renders into that marker's icon.
                final View view = getLayoutInflater().inflate(R.layout.view_scene_label, null);
                ((TextView) view.findViewById(R.id.tv_scene_name)).setText(profileBean.getTitle());
                final ImageView iv = ((ImageView) view.findViewById(R.id.iv_scene_avatar));
                final List<Double> location = profileBean.getGeo_coordinate();
                // The coordinate list holds longitude first, then latitude, and must have at least
                // two entries: [10.0, 20.0] gives LatLng(20.0, 10.0). The anchor fractions centre
                // the icon horizontally over that point.
                MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.7183099f).position(new LatLng(location.get(1), location.get(0)));
                final Marker marker = aMap.addMarker(markerOptions);
                // The bean id is stored as a string on the marker so onMarkerClick can recover it.
                marker.setObject(String.valueOf(profileBean.getId()));

                // The marker keeps its default icon until the avatar arrives; only on a successful
                // load is the label view, now holding the image, converted to a bitmap and set as
                // the icon.
                Glide.with(getContext()).load(profileBean.getIcon_url()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        iv.setImageDrawable(resource);
                        marker.setIcon(BitmapDescriptorFactory.fromView(view));
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless onAttach found the context implementing OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mapView having been set when the view was created.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and callbacks are
        // then skipped.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The single location circle; it is created on the first location fix and moved on later
     * fixes.
     */
    Circle circle;

    @Override
    public void onMyLocationChange(Location location) {

        addCircle(location);
    }

    private void addCircle(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // The first fix creates the circle; later fixes only move its centre, so the map never
        // holds more than one circle.
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            // An alpha of 102 out of 255 makes the fill about 40% opaque.
            circleOptions.fillColor(Color.argb(102, 0, 153, 204));
            circleOptions.strokeColor(Color.TRANSPARENT);
            circleOptions.strokeWidth(0);
            circleOptions.radius(100);
            circle = aMap.addCircle(circleOptions);
        } else {
            circle.setCenter(latLng);
        }
    }

    @Override
    public void onMapLoaded() {
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Wraps the stored id as {Id:<id>}; for id 42 the string is {Id:42}.
        String json = "{Id:" + marker.getObject() + "}";
        ((ATMainActivity) getActivity()).showScene(json);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    /**
     * Optional callback for interaction events, used when the hosting
     * activity implements it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    public void startBtnAnimation(@DrawableRes int res) {
        btn_refresh.setImageResource(res);
        // The resource must be an AnimationDrawable or this cast throws.
        AnimationDrawable btnRefreshAnim = (AnimationDrawable) btn_refresh.getDrawable();
        // The check keeps a running animation from being restarted.
        if (!btnRefreshAnim.isRunning())
            btnRefreshAnim.start();
    }
}
