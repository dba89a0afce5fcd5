/*
 * Base for full-screen intro dialogs: subclasses supply a layout id and optional view setup, and
 * the base wires that layout's next button to an OnNextListener. The dialog cannot be cancelled,
 * so the next button is the only way forward. Once the activity exists, the navigation bar is
 * hidden, and the immersive flags are applied again whenever the system UI visibility changes.
 * IntroManager registers itself as the listener and uses the layout id as both the dialog tag and
 * the shown-flag key.
 */
package com.quaveren.ata.ui.intro;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;

public abstract class IntroBaseFragment extends DialogFragment {

    protected abstract int getResourceId();

    private OnNextListener nextListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless, translucent, full-screen theme makes the layout cover the whole screen
        // with no dialog chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getResourceId(), container, false);
        // Every subclass layout must contain btn_next, otherwise this lookup returns null and
        // throws.
        root.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.onNext();
                }
            }
        });
        // Back presses and outside touches do not dismiss the dialog; only the next listener can
        // close it.
        this.setCancelable(false);
        // Called after the next button is wired, so subclasses see a fully set-up root.
        initView(root);
        return root;
    }

    protected abstract void initView(View root);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Showing the bars again fires this listener, which hides them again at once.
        getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |               // 1024
                                View.SYSTEM_UI_FLAG_FULLSCREEN |                      // 4
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |                   // 256
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |           // 512
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;                  // 2
                // Sticky immersive mode exists from API 19; older versions get low profile mode
                // instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;     // 4096
                } else {
                    uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;          // 1
                }
                getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    public interface OnNextListener {
        void onNext();
    }

    /**
     * Replaced by IntroManager.showIntro with the manager itself.
     */
    public void setOnNextListener(OnNextListener onNextListener) {

        this.nextListener = onNextListener;
    }
}
