/*
 * Helpers shared by the scene tests. main() and mainController() build the main screen and block
 * until the signed-in user's info has arrived. locate() pushes one location fix into the app's
 * location listener. post() and create() call the backend over plain HTTP with the user's token
 * and uin, as the app does, and create() returns the new scene's id.
 */
package com.quaveren.ata.scenes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATLocationUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Accounts;
import backend.BackendServer;

/** What the scene tests share: the main screen of a signed-in user, a location fix, a scene made through the API. */
final class Scenes {

    private Scenes() {
    }

    /** The main screen of a signed-in user, after its user info has arrived. */
    static ATMainActivity main() {
        return mainController().get();
    }

    static ActivityController<ATMainActivity> mainController() {
        // setup() takes the activity through create, start and resume before the wait below.
        ActivityController<ATMainActivity> main = Robolectric.buildActivity(ATMainActivity.class, new Intent()).setup();
        // The test waits for user info and for the static sUserId to equal the "userId" stored in
        // the "userInfo" preferences. That match tells it the state belongs to the account signed
        // in now. A missing preference parses as 0.
        AppTestSupport.waitFor(() -> ATMainActivity.userInfoBean != null
                && ATMainActivity.sUserId == Integer.parseInt(RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", 0).getString("userId", "0")));
        return main;
    }

    /** Plays the location service: one fix at the given place. */
    static void locate(double lon, double lat, String address) throws Exception {
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAddress(address);
        // Error code 0 is what AMap uses for a successful fix.
        location.setErrorCode(0);
        // The listener is read from the private static field of ATLocationUtils. It must already
        // be set by a location request, or the call on the next line throws a
        // NullPointerException.
        Field field = ATLocationUtils.class.getDeclaredField("sLocationListener");
        field.setAccessible(true);
        ((AMapLocationListener) field.get(null)).onLocationChanged(location);
        // The main looper is idled so any work the listener posted runs before locate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to the backend as the app makes it for the user; the answer's JSON. */
    static JSONObject post(Accounts.User user, String path, JSONObject body) throws Exception {
        // token and uin are added to the caller's own JSONObject, so the body passed in is
        // changed.
        body.put("token", user.token).put("uin", String.valueOf(user.id));
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.backend().url() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST. For an HTTP error status,
        // getInputStream throws an IOException instead of returning a body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A scene made by the user through the backend's create API, as the app posts it. */
    static int create(Accounts.User owner, String title) throws Exception {
        BackendServer server = AppTestSupport.backend();
        // Every scene created here gets the same place name, alias and coordinate "120.15,30.25".
        // The brief and icon_url are empty.
        String body = new JSONObject().put("token", owner.token).put("uin", String.valueOf(owner.id)).put("title", title)
                .put("brief", "").put("geo_name", "西湖").put("geo_name_alias", "杭州西湖")
                .put("geo_coordinate", "120.15,30.25").put("bind_geo", "0").put("icon_url", "").put("type", "1")
                .put("feature_id", "1").toString();
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/scene/create").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        // The new id is read from data.profile under the capitalised key "Id".
        return answer.getJSONObject("data").getJSONObject("profile").getInt("Id");
    }
}
