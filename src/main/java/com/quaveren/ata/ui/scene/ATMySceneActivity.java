/*
 * Hosts a tabbed ViewPager of one user's scene lists: favorites, joined and created for the user's
 * own profile, or only joined and created otherwise. The start overloads put the user id,
 * invitation flag, ownership flag and display name into Intent extras. initData reads them to
 * build the fragments in the same order as the tab titles. In invitation mode, the joined-list
 * fragment calls invitedFriendEnterScene to send the chosen scene back as this activity's result
 * and close it.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ScenarioPagerAdapter;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.widget.ATTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的场景
 */

public class ATMySceneActivity extends ATBaseActivity {
    /**
     * List kinds passed to ATMyBuilderSceneFragment to choose which list it loads, and to the
     * search screen.
     */
    @IntDef({SceneListType.CREATE, SceneListType.JOIN, SceneListType.FAVORITE})
    public @interface SceneListType {
        int CREATE = 1;//用户创建
        int JOIN = 2;//用户参与
        int FAVORITE = 3;//用户收藏
    }

    private Toolbar toolbar;
    private TextView tbTitle;
    private ATTabLayout sceneTab;
    private ViewPager viewPager;
    /**
     * Tab titles, in the same order as the fragments added in initData; initData replaces them
     * with a two-entry array when the profile is not the user's own.
     */
    private String[] titles = {"\u6536\u85cf", "\u53c2\u4e0e", "\u521b\u5efa"};

    public static final String USER_NAME = "user_name";
    public static final String USER_ID = "user_id";
    public static final String IS_MINE = "is_mine";
    public static final String IS_INVITED = "is_invited";

    /**
     * IS_MINE is left out here, so initData treats the list as the user's own and shows three
     * tabs.
     */
    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, ATMySceneActivity.class);
        starter.putExtra(USER_ID, userId);
        context.startActivity(starter);
    }

    public static void start(Context context, String userId, boolean isInvited) {
        Intent starter = new Intent(context, ATMySceneActivity.class);
        starter.putExtra(USER_ID, userId);
        starter.putExtra(IS_INVITED, isInvited);
        context.startActivity(starter);
    }

    public static void start(Context context, String userId, boolean isMySelf, String userName) {
        Intent starter = new Intent(context, ATMySceneActivity.class);
        starter.putExtra(USER_ID, userId);
        starter.putExtra(IS_MINE, isMySelf);
        starter.putExtra(USER_NAME, userName);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atmy_scene;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        sceneTab = (ATTabLayout) findViewById(R.id.friends_tab);
        viewPager = (ViewPager) findViewById(R.id.swipe_target);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        setToolbarTitle(R.string.scenario);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Defaults to true, so callers that pass no flag get the favorites tab as well.
        boolean is_mine= getIntent().getBooleanExtra(IS_MINE, true);
        if (!is_mine) {
            titles=new String[]{"\u53c2\u4e0e", "\u521b\u5efa"};
        }
        List<ATBaseFragment> fragments = new ArrayList<>();
        String userId = getIntent().getStringExtra(USER_ID);
        boolean isInvited = getIntent().getBooleanExtra(IS_INVITED, false);
        // Without a user id no adapter is set and the pager stays empty.
        if (userId != null) {
            fragments.clear();
            if (is_mine)
                fragments.add(ATMyBuilderSceneFragment.getInstance(userId, SceneListType.FAVORITE, isInvited));
            fragments.add(ATMyJoinedFragment.getInstance(userId, isInvited));
            fragments.add(ATMyBuilderSceneFragment.getInstance(userId, SceneListType.CREATE, isInvited));
            viewPager.setAdapter(new ScenarioPagerAdapter(
                    getSupportFragmentManager(), titles, fragments));
            // With at most three pages, keeping two pages on each side alive holds every tab in
            // memory, so no tab is rebuilt and reloaded when the user switches tabs.
            viewPager.setOffscreenPageLimit(2);
            sceneTab.setupWithViewPager(viewPager);
        }
        String userName = getIntent().getStringExtra(USER_NAME);
        if (userName != null) {
            // A passed name replaces the default title text; otherwise the generic scenario title
            // is shown.
            tbTitle.setText(userName);
        } else {
            tbTitle.setText(R.string.scenario);
        }
    }

    public void invitedFriendEnterScene(ProfileBean profileBean) {
        Log.e("scene_log", "invitedFriendEnterScene: " );
        Intent resuleIntent = new Intent();
        // The chosen scene goes back under the key "profileBean" with RESULT_OK, and finish ends
        // this screen.
        resuleIntent.putExtra("profileBean", profileBean);
        setResult(Activity.RESULT_OK, resuleIntent);
        finish();
    }
}
