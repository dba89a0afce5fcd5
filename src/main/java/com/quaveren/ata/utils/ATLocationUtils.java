package com.quaveren.ata.utils;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 高德定位. init once (SplashActivity); getCurrentLocation keeps its listener for every later fix,
 * while onResume/onPause start and stop the updates with the main screen.
 */
public class ATLocationUtils {

    public interface LocationResult {
        /**
         * @param isRefresh for the continuous listeners: the first fix, or one far enough from the
         *                  last refresh that nearby content should be loaded again; for
         *                  getLocationInfo: whether the fix succeeded
         */
        void locationResult(AMapLocation aMapLocation, boolean isRefresh);
    }

    /** 定位间隔 */
    private static final long INTERVAL = 10 * 1000L;
    /** 移动超过该距离(米)时刷新 */
    private static final float REFRESH_DISTANCE = 500f;

    private static Context sContext;
    private static AMapLocationClient sClient;
    private static AMapLocation sLastLocation;
    /** Where nearby content was last refreshed. */
    private static AMapLocation sRefreshLocation;
    private static final List<LocationResult> sListeners = new CopyOnWriteArrayList<>();

    private static final AMapLocationListener sLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null || location.getErrorCode() != 0) {
                return;
            }
            sLastLocation = location;
            boolean refresh = sRefreshLocation == null || distance(sRefreshLocation, location) > REFRESH_DISTANCE;
            if (refresh) {
                sRefreshLocation = location;
            }
            for (LocationResult listener : sListeners) {
                listener.locationResult(location, refresh);
            }
        }
    };

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if (sClient == null) {
            sClient = new AMapLocationClient(sContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setInterval(INTERVAL);
            sClient.setLocationOption(option);
            sClient.setLocationListener(sLocationListener);
        }
    }

    /**
     * 持续定位: the listener hears every successful fix from now on.
     */
    public static void getCurrentLocation(LocationResult result) {
        if (!sListeners.contains(result)) {
            sListeners.add(result);
        }
        if (sClient != null && !sClient.isStarted()) {
            sClient.startLocation();
        }
    }

    /**
     * 当前位置: the last fix at once when there is one, else a single new fix, successful or not.
     */
    public static void getLocationInfo(final LocationResult result) {
        if (sLastLocation != null) {
            result.locationResult(sLastLocation, true);
            return;
        }
        locateOnce(result, true);
    }

    /**
     * 单次定位: one new successful fix.
     */
    public static void getCurrentLocationOnce(final LocationResult result) {
        locateOnce(result, false);
    }

    private static void locateOnce(final LocationResult result, final boolean reportFailure) {
        if (sContext == null) {
            return;
        }
        final AMapLocationClient client = new AMapLocationClient(sContext);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.onDestroy();
                if (location == null) {
                    return;
                }
                boolean success = location.getErrorCode() == 0;
                if (success) {
                    sLastLocation = location;
                }
                if (success || reportFailure) {
                    result.locationResult(location, success);
                }
            }
        });
        client.startLocation();
    }

    public static void onResume() {
        if (sClient != null && !sListeners.isEmpty() && !sClient.isStarted()) {
            sClient.startLocation();
        }
    }

    public static void onPause() {
        if (sClient != null) {
            sClient.stopLocation();
        }
    }

    /**
     * Drops the listeners and stops the updates; the client stays for the next screen.
     */
    public static void onDestroy() {
        sListeners.clear();
        if (sClient != null) {
            sClient.stopLocation();
        }
        sRefreshLocation = null;
    }

    private static float distance(AMapLocation a, AMapLocation b) {
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }
}
