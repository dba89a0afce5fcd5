/*
 * Shows a four-page swipe intro where each page is a Lottie animation loaded from assets, plus a
 * separate progress animation whose frame follows the swipe. All page views are inflated up front
 * and served from a list by the adapter. A page-change listener interpolates the progress
 * animation while scrolling. When scrolling stops, it plays the new page, rewinds the rest and
 * shows the button only on the last page. The button records that the intro was seen and opens the
 * main screen.
 */
package com.quaveren.ata.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.ATMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class IntroActivity extends AppCompatActivity {

    // 首次打开标记，保存在SharedPreferences中
    public static final String FIRST_OPEN = "app_first_open";
    private Button btn;
    private LottieAnimationView progressAnimation;
    private ArrayList<LottieAnimationView> animationViews;

    /**
     * A missing key defaults to true, so the intro keeps showing until the button stores false in
     * the same "app" preferences file.
     */
    public static boolean shouldDisplay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app", MODE_PRIVATE);
        return sp.getBoolean(FIRST_OPEN, true);
    }

    /**
     * Interpolates between the checkpoint of page position and that of the next page. Example:
     * position 1 with positionOffset 0.5 gives 0.333333 + (0.666666 - 0.333333) * 0.5 ≈ 0.5. With
     * setProgress false the value is computed but not applied.
     */
    private void setAnimationProgress(int position, float positionOffset, boolean setProgress) {
        float before = floats[position];
        float after = floats[position + 1];
        float progress = lerp(before, after, positionOffset);
        if (setProgress) {
            progressAnimation.setProgress(progress);
        }
    }

    private float lerp(float startValue, float endValue, float fraction) {
        return startValue + (endValue - startValue) * fraction;
    }

    /**
     * Progress checkpoint per page. The extra trailing 1f keeps floats[position + 1] in range when
     * position is the last page, index 3.
     */
    private float[] floats = {0, 0.333333f, 0.666666f, 1f, 1f};
    /**
     * Starts at 0 because the first page is played directly in onCreate, so the idle handler only
     * reacts once a different page settles.
     */
    private int lastPosition;
    private ViewPager pager;
    /**
     * Page that was current when the last settle began. onPageScrolled compares its left-hand page
     * with this to tell forward drags from backward ones; it starts at 0.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        List<Pair<String, String>> items = new ArrayList<>();

        items.add(new Pair<String, String>("Leading/1/data.json", "Leading/1/images"));
        items.add(new Pair<String, String>("Leading/2/data.json", "Leading/2/images"));
        items.add(new Pair<String, String>("Leading/3/data.json", "Leading/3/images"));
        items.add(new Pair<String, String>("Leading/4/data.json", "Leading/4/images"));

        progressAnimation = (LottieAnimationView) findViewById(R.id.lottie_progress);
        btn = (Button) findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the flag is false, shouldDisplay skips the intro on later launches; finish
                // keeps Back from returning here.
                getSharedPreferences("app", MODE_PRIVATE).edit().putBoolean(FIRST_OPEN, false).apply();
                startActivity(new Intent(IntroActivity.this, ATMainActivity.class));
                finish();
            }
        });

        animationViews = new ArrayList<>(items.size());

        for (int i = 0; i < items.size(); i++) {
            // Each view lives for the whole activity, so the adapter reuses the same objects and
            // destroyItem only detaches a page; its animation state survives while off screen.
            LottieAnimationView animationView = (LottieAnimationView) LayoutInflater.from(IntroActivity.this).inflate(R.layout.item_lottie, null);
            animationView.setAnimation(items.get(i).first);
            animationView.setImageAssetsFolder(items.get(i).second);

            animationViews.add(animationView);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return animationViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(animationViews.get(position));
                return animationViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(animationViews.get(position));
            }
        });
        animationViews.get(0).playAnimation();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forward drag from the settled page. On the second-to-last page the progress view
                // slides left by the scrolled pixels and its progress is not changed. On the last
                // page there is no next page, so nothing is updated.
                if (position == IntroActivity.this.position) {
                    if (position == animationViews.size() - 2) {
                        progressAnimation.setTranslationX(-positionOffsetPixels);
                        setAnimationProgress(position, positionOffset, false);
                    } else if (position != animationViews.size() - 1) {
                        setAnimationProgress(position, positionOffset, true);
                    }
                } else if (position == IntroActivity.this.position - 1) {
                    if (position != animationViews.size() - 2) {
                        setAnimationProgress(position, positionOffset, true);
                    } else {
                        progressAnimation.setTranslationX(-positionOffsetPixels);
                        setAnimationProgress(position, positionOffset, true);
                    }
                } else if (position != animationViews.size() - 1) {
                    setAnimationProgress(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 显示和隐藏开始体验按钮
                        int currentPosition = pager.getCurrentItem();
                        if (currentPosition == animationViews.size() - 1) {
                            btn.setVisibility(View.VISIBLE);
                        } else {
                            btn.setVisibility(View.GONE);
                        }
                        // Acts only on a real page change. It plays the new page and rewinds every
                        // other page to frame 0, so a revisited page restarts from the beginning.
                        if (lastPosition != currentPosition) {
                            animationViews.get(currentPosition).playAnimation();
                            for (int i = 0; i < animationViews.size(); i++) {
                                if (i != currentPosition) {
                                    animationViews.get(i).setProgress(0);
                                }
                            }
                            lastPosition = pager.getCurrentItem();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        // Records the page at the start of settling for the direction checks in
                        // onPageScrolled.
                        position = pager.getCurrentItem();
                        break;
                }
            }
        });
    }
}
