/*
 * Hosts the login and registration flow. On a fresh start it puts the login fragment into fl_base,
 * tints the status bar, and makes the bottom text an agreement prompt whose link opens
 * ATAnnounceActivity. Results of request 233 reach the fragments through this activity.
 */
package com.quaveren.ata.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.fragment.ATLoginFragment;
import com.quaveren.ata.ui.fragment.ATSetPersonalInfoFragment;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.SpannableStringUtils;
import com.quaveren.ata.utils.SystemBarTintManager;

public class ATLoginAndRegisterActivity extends ATBaseActivity {
    private TextView userProtocol;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atlogin_and_register;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        // After recreation the FragmentManager restores its own fragments, so loading only without
        // saved state avoids stacking a second login fragment.
        if (onSaveInstanceState == null) {
            ATLoginFragment fragment = ATLoginFragment.newInstance();
            loadFragment(fragment, R.id.fl_base);
        }
        setFillStatusBar(false);
        SystemBarTintManager manager = new SystemBarTintManager(this);
        manager.setStatusBarTintEnabled(true);
        manager.setStatusBarTintColor(getResources().getColor(R.color.windows_bg));
        userProtocol = (TextView) findViewById(R.id.tv_protocol);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
        userProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        userProtocol.setText(new SpannableStringUtils.Builder()
                .append(getString(R.string.user_protocol))
                .append(getString(R.string.protocol))
                .setClickSpan(clickableSpan)
                .create());
        // A transparent highlight stops a tap on the span from painting a colored background.
        userProtocol.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Created at construction, so it already exists when initData attaches it.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(ATLoginAndRegisterActivity.this, ATAnnounceActivity.class);
            // The agreement title and URL travel under the keys web_title and web_url.
            intent.putExtra("web_title", getString(R.string.protocol));
            intent.putExtra("web_url", SplashActivity.agreement);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in purple_start without the default underline.
            ds.setColor(getResources().getColor(R.color.purple_start));
            ds.setUnderlineText(false);
        }
    };

    /**
     * Despite the name, true shows the text and false hides it with GONE. Call only after initView
     * has set userProtocol.
     */
    public void hideUserProtocol(boolean isShow) {
        if (isShow) {
            userProtocol.setVisibility(View.VISIBLE);
        } else {
            userProtocol.setVisibility(View.GONE);
        }
    }

    /***
     * Forwards the result of request 233 to the fragment currently shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both lookups use the fragment's simple class name as tag. A fragment not added under
        // that tag gives null and fails the instanceof check.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(ATSetPersonalInfoFragment.class.getSimpleName());
        Fragment loginFragment = fragmentManager.findFragmentByTag(ATLoginFragment.class.getSimpleName());

        // Only successful results are forwarded. The personal-info fragment wins over the login
        // fragment, and nothing is forwarded when neither is found.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            if (fragmentByTag instanceof ATSetPersonalInfoFragment) {
                fragmentByTag.onActivityResult(requestCode, resultCode, data);
            } else if (loginFragment instanceof ATLoginFragment) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
