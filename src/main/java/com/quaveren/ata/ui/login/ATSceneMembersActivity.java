/*
 * Builds a two-tab pager of members for one scene, whose ID arrives as the intent extra "sceneId".
 * initView creates an online-members fragment and an all-members fragment for that ID, hands them
 * with the matching tab titles to a pager adapter, and then binds the tab layout to the pager. The
 * listener, data and click hooks of the base activity are left empty.
 */
package com.quaveren.ata.ui.login;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ScenarioPagerAdapter;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.fragment.ATAllFriendsFragment;
import com.quaveren.ata.ui.fragment.ATOnLineFragment;
import com.quaveren.ata.widget.ATTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景成员
 */
public class ATSceneMembersActivity extends ATBaseActivity {

    public static final String SCENE_ID = "sceneId";

    /**
     * Tab titles are matched to fragments by position: index 0 goes with the online fragment and
     * index 1 with the full member list.
     */
    private String titles[] = {"在线", "全部"};

    private List<ATBaseFragment> fragments;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atscenario_members;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        String scene_id = getIntent().getStringExtra(SCENE_ID);
        TextView tvTitle = (TextView) findViewById(R.id.tb_title);
        tvTitle.setText(getString(R.string.scene_member));
        ATTabLayout tabLayout = (ATTabLayout) findViewById(R.id.friends_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.swipe_target);

        fragments = new ArrayList<>();
        // Without a scene ID no fragments or adapter are set up, so the pager and its tabs stay
        // empty.
        if (scene_id != null) {
            fragments.clear();
            fragments.add(ATOnLineFragment.getInstance(scene_id));
            fragments.add(ATAllFriendsFragment.getInstance(scene_id));
            viewPager.setAdapter(new ScenarioPagerAdapter(getSupportFragmentManager(), titles, fragments));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onInnerClick(View v) {

    }
}
