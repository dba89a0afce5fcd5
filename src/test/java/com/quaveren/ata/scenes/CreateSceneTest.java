/*
 * Tests the create-scene dialog on the main screen: choosing a feature, naming the scene, picking
 * a place through MapActivity, and the refusals shown as toasts. A created scene must be stored on
 * the backend with its place and become the current scene. setUp signs in, opens the main screen,
 * fakes a location, refreshes, waits for a new nearby-list request and then opens the dialog that
 * the tests share. chooseFeature lays out the feature list and confirms a feature through
 * SelectSceneFeatureDialog.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ATCreateSceneDialog;
import com.quaveren.ata.ui.dialog.SelectSceneFeatureDialog;
import com.quaveren.ata.ui.login.MapActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreateSceneTest {

    private BackendServer server;
    private Accounts.User me;
    private ATCreateSceneDialog dialog;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.backend();
        me = signedIn("Anna");
        main = Scenes.main();
        // The hit count is taken before the refresh, so the wait ends only after a new list
        // request made with the faked location.
        int lists = server.hits("/api/scene/list");
        Scenes.locate(120.15, 30.25, "浙江省杭州市西湖区");
        main.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> server.hits("/api/scene/list") > lists);
        dialog = openDialog();
    }

    private ATCreateSceneDialog openDialog() {
        main.findViewById(R.id.btn_create_scene).performClick();
        ATCreateSceneDialog shown = (ATCreateSceneDialog) ShadowDialog.getLatestDialog();
        RecyclerView features = shown.findViewById(R.id.list_scene_feature);
        // The dialog is returned only once its feature list holds more than one item.
        waitFor(() -> features.getAdapter().getItemCount() > 1);
        return shown;
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    private void chooseFeature(int position) {
        RecyclerView features = dialog.findViewById(R.id.list_scene_feature);
        // A zero measure spec is UNSPECIFIED; laying out to 1000x200 then creates the view holders
        // the click needs.
        features.measure(0, 0);
        features.layout(0, 0, 1000, 200);
        features.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Tapping a feature opens a selection dialog, and btn_select confirms the choice back in
        // the create dialog.
        SelectSceneFeatureDialog select = (SelectSceneFeatureDialog) ShadowDialog.getLatestDialog();
        select.findViewById(R.id.btn_select).performClick();
    }

    @Test
    public void createsTheSceneAndEntersIt() {
        int scenes = server.scenes.all().size();
        int entered = server.hits("/api/scene/enter");
        chooseFeature(0);
        // Position 0 is the 聊天 feature, which the backend stores below as feature_id "1".
        assertEquals("聊天", ((TextView) dialog.findViewById(R.id.tv_scene_feature_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("西湖边");
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(() -> server.hits("/api/scene/enter") > entered);
        // The new scene is the last in all(), at the old size as index, and the current scene must
        // be that one.
        waitFor(() -> server.scenes.all().size() == scenes + 1 && ATMainActivity.currentScene != null
                && ATMainActivity.currentScene.getId() == server.scenes.all().get(scenes).id);

        assertEquals(scenes + 1, server.scenes.all().size());
        backend.Scenes.Scene scene = server.scenes.all().get(scenes);
        assertEquals("西湖边", scene.profile.optString("title"));
        assertEquals("1", scene.profile.optString("feature_id"));
        // The geo name and the first coordinate, 120.15, come from the location faked in setUp,
        // whose first argument is the longitude.
        assertEquals("浙江省杭州市西湖区", scene.profile.optString("geo_name"));
        assertEquals(120.15, scene.profile.optJSONArray("geo_coordinate").optDouble(0), 1e-9);
        assertTrue(scene.present.contains(me.id));
        // Creating the scene closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSceneCreatedBeforeTheFirstNearbyListIsEntered() {
        dialog.dismiss();
        // A fresh main screen with no refresh means no nearby list has loaded before the scene is
        // created.
        main = Scenes.main();
        dialog = openDialog();
        int scenes = server.scenes.all().size();
        chooseFeature(0);
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("湖心亭");
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(() -> server.scenes.all().size() == scenes + 1 && ATMainActivity.currentScene != null
                && ATMainActivity.currentScene.getId() == server.scenes.all().get(scenes).id);
    }

    @Test
    public void aPlaceTypedOnTheMapNamesTheScene() {
        dialog.findViewById(R.id.tv_location).performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        // The map screen opens with the located address so it can be kept alongside a typed place.
        assertEquals("浙江省杭州市西湖区", open.getStringExtra("address"));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        android.widget.EditText typed = map.findViewById(R.id.et_hint_location);
        typed.requestFocus();
        typed.setText("断桥残雪");
        map.findViewById(R.id.tv_done).performClick();
        // Done finishes the map screen, and its result is fed back to the main screen by hand.
        assertTrue(map.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("断桥残雪", ((TextView) dialog.findViewById(R.id.tv_location)).getText().toString());

        int scenes = server.scenes.all().size();
        chooseFeature(0);
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("断桥边");
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(() -> server.scenes.all().size() == scenes + 1);
        backend.Scenes.Scene scene = server.scenes.all().get(scenes);
        // The typed place becomes geo_name, while the located address is kept in geo_name_alias.
        assertEquals("断桥残雪", scene.profile.optString("geo_name"));
        assertEquals("浙江省杭州市西湖区", scene.profile.optString("geo_name_alias"));
    }

    @Test
    public void aPlacePickedOnTheMapStaysPickedThroughLaterLocationUpdates() {
        dialog.findViewById(R.id.tv_location).performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        // the search service answering each location update with the places around
        map.onRegeocodeSearched(placesAround(), AMapException.CODE_AMAP_SUCCESS);
        ListView places = map.findViewById(R.id.location_list);
        // Item positions count header views first, so headers plus 1 selects the second place, 断桥.
        places.performItemClick(null, places.getHeaderViewsCount() + 1, 0);
        // A second update arriving after the pick must not reset the selection.
        map.onRegeocodeSearched(placesAround(), AMapException.CODE_AMAP_SUCCESS);
        map.findViewById(R.id.tv_done).performClick();
        shadowOf(main).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("断桥", ((TextView) dialog.findViewById(R.id.tv_location)).getText().toString());
    }

    /**
     * Two places near the faked location; LatLonPoint takes latitude first.
     */
    private static RegeocodeResult placesAround() {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setPois(Arrays.asList(new PoiItem("1", new LatLonPoint(30.25, 120.15), "西湖", "杭州"),
                new PoiItem("2", new LatLonPoint(30.26, 120.15), "断桥", "杭州")));
        return new RegeocodeResult(null, address);
    }

    @Test
    public void aShortBriefIsRefused() {
        chooseFeature(0);
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("西湖边");
        ((TextView) dialog.findViewById(R.id.et_scene_profile)).setText("太短");
        int scenes = server.scenes.all().size();
        dialog.findViewById(R.id.btn_create).performClick();
        // The looper is idled so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The brief 太短 has two characters, under the five-character minimum, so no scene is
        // created.
        assertEquals("简介不能小于5个字", ShadowToast.getTextOfLatestToast());
        assertEquals(scenes, server.scenes.all().size());
    }

    @Test
    public void aOneLetterNameIsRefused() {
        chooseFeature(0);
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("湖");
        dialog.findViewById(R.id.btn_create).performClick();
        assertEquals("场景名称长度为2-20个字符", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFeatureMustBeChosen() {
        ((TextView) dialog.findViewById(R.id.et_scene_name)).setText("西湖边");
        // No feature was chosen in this test, so creation is refused.
        dialog.findViewById(R.id.btn_create).performClick();
        assertEquals("请选择一个场景功能来创建场景！", ShadowToast.getTextOfLatestToast());
    }
}
