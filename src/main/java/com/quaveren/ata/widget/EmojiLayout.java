/*
 * Builds a four-page input panel (snippet, sticker, album, brush) and keeps a RadioGroup of tabs
 * and a LazyViewPager in step. Checking a tab moves the pager; selecting a page checks the tab and
 * reports to the InputPanelListener. For the snippet and sticker pages, a row of thumbnail buttons
 * is rebuilt from a map of package name to StickerConfig lists taken from StickerManager, and the
 * chosen config is pushed into the InputPagerAdapter. Pages are inflated in the constructor, but
 * views, listeners and the adapter are only wired in onFinishInflate, so the other methods rely on
 * it having run.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.InputPagerAdapter;
import com.quaveren.ata.listener.InputPanelListener;
import com.quaveren.ata.manager.StickerManager;
import com.quaveren.ata.module.bean.StickerConfig;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情选择布局
 */

public class EmojiLayout extends LinearLayout {
    public final String TAG = getClass().getSimpleName();

    /**
     * Positions of the pages in pagers, which follow the order they are added in init; both the
     * tab listener and the page listener translate through these.
     */
    public static final int INDEX_SNIPPET = 0;
    public static final int INDEX_STICKER = 1;
    public static final int INDEX_ALBUM = 2;
    public static final int INDEX_BRUSH = 3;

    private Button closeLayout;
    private Button hideLayout;

    private RadioGroup rgTab;
    private View parent;
    private LazyViewPager contentPager;

    private LinearLayout llContainer;
    private LinearLayout llNavigation;
    private ImageButton btnSetting;

    private List<View> pagers;
    private InputPagerAdapter adapter;
    /**
     * Keyed by "snippet" and "sticker"; set to null by onDestroy and rebuilt by onActivityResult.
     */
    private Map<String, List<StickerConfig>> stringListMap;
    /**
     * Configs of the package whose thumbnails are showing; each thumbnail button's view id is its
     * index in this list.
     */
    private List<StickerConfig> toolsDatas;

    private InputPanelListener inputPanelListener;

    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The navigation row holding the thumbnails is shown for the snippet and sticker tabs
            // and hidden for album and brush.
            switch (checkedId) {
                case R.id.rb_snippet:
                    contentPager.setCurrentItem(INDEX_SNIPPET);
                    updateNavigation(true);
                    break;
                case R.id.rb_sticker:
                    contentPager.setCurrentItem(INDEX_STICKER);
                    updateNavigation(true);
                    break;
                case R.id.rb_album:
                    contentPager.setCurrentItem(INDEX_ALBUM);
                    updateNavigation(false);
                    break;
                case R.id.rb_brush:
                    contentPager.setCurrentItem(INDEX_BRUSH);
                    updateNavigation(false);
                    break;
                default:
            }
        }

    };

    private void updateNavigation(boolean isShow) {
        llNavigation.setVisibility(isShow?VISIBLE:GONE);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateNavigation(position >= INDEX_STICKER);
            switch (position) {
                case INDEX_SNIPPET:
                    rgTab.check(R.id.rb_snippet);
                    // Each selection rebuilds the thumbnail row and resets the adapter to the
                    // package's first config.
                    addTabThumb("snippet");//载入文本分类
                    if (inputPanelListener != null) {
                        inputPanelListener.onPanelTabSelected(0);
                    }
                    break;
                case INDEX_STICKER:
                    rgTab.check(R.id.rb_sticker);
                    addTabThumb("sticker");
                    // The listener gets its own tab codes rather than page positions: snippet 0,
                    // sticker 2, album 3, brush 1.
                    if (inputPanelListener != null) {
                        inputPanelListener.onPanelTabSelected(2);
                    }
                    break;
                case INDEX_ALBUM:
                    rgTab.check(R.id.rb_album);
                    if (inputPanelListener != null) {
                        inputPanelListener.onPanelTabSelected(3);
                    }
                    break;
                case INDEX_BRUSH:
                    rgTab.check(R.id.rb_brush);

                    if (inputPanelListener != null) {
                        // The brush page first hands the adapter's input panel data to
                        // onColorSelector, then reports its tab code.
                        inputPanelListener.onColorSelector(adapter.getInputPanelData());
                    }

                    if (inputPanelListener != null) {
                        inputPanelListener.onPanelTabSelected(1);
                    }
                    break;
                default:
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shared by the close, hide and settings buttons and by every thumbnail button; thumbnails are
     * recognised by type, and their view id is the index into toolsDatas.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeLayout) {
                if (inputPanelListener != null)
                    inputPanelListener.onInputPanelClose();
            } else if (v == hideLayout) {
                if (inputPanelListener != null)
                    inputPanelListener.onInputPanelHide();
            } else if (v == btnSetting) {
                // The cast requires this view's context to be an ATMainActivity, otherwise a
                // ClassCastException is thrown; the shop is started for a result with
                // CODE_REFRESH.
                Intent intent = new Intent();
                intent.setClass(getContext(), ATStickersShopActivity.class);
                ((ATMainActivity) getContext()).startActivityForResult(intent, CODE_REFRESH);
            } else if (v instanceof CheckedImageButton) {
                onTabClicked(v.getId());
            }
        }
    };

    public static final int CODE_REFRESH = 666;

    public EmojiLayout(Context context) {
        this(context, null);
    }

    public EmojiLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflaterLayout = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root, so parent is this layout and the
        // lookups in onFinishInflate search its own children.
        parent = inflaterLayout.inflate(R.layout.emoji_layout, this, true);
        pagers = new ArrayList<>();
        // The pages are inflated without a parent so the adapter can attach them; snippet and
        // sticker inflate emoji_grid separately, so they are distinct views.
        View emojiSnippet = inflaterLayout.inflate(R.layout.emoji_grid, null);//文本快照
        View emojiSticker = inflaterLayout.inflate(R.layout.emoji_grid, null);//表情
        View emojiPicture = inflaterLayout.inflate(R.layout.emoji_picture, null);//相册
        View emojiBrush = inflaterLayout.inflate(R.layout.emoji_brush_v2, null);//涂鸦

        pagers.add(emojiSnippet);
        pagers.add(emojiSticker);
        pagers.add(emojiPicture);
        pagers.add(emojiBrush);
        // Loaded here, before onFinishInflate, because loadStickers reads the map through
        // addTabThumb.
        stringListMap = StickerManager.getInstance().initData();
    }

    /**
     * Android calls this only when the layout itself is inflated from XML; if it is built with
     * new, the fields below, the listeners and the adapter stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeLayout = (Button) parent.findViewById(R.id.close_layout);
        hideLayout = (Button) parent.findViewById(R.id.hide_layout);
        rgTab = (RadioGroup) parent.findViewById(R.id.rg_tab);
        contentPager = (LazyViewPager) parent.findViewById(R.id.content_pager);
        llContainer = (LinearLayout) parent.findViewById(R.id.ll_container);
        llNavigation = (LinearLayout) parent.findViewById(R.id.ll_navigation);
        btnSetting = (ImageButton) parent.findViewById(R.id.btn_setting);

        rgTab.setOnCheckedChangeListener(listener);
        contentPager.addOnPageChangeListener(pageChangeListener);
        closeLayout.setOnClickListener(onClickListener);
        btnSetting.setOnClickListener(onClickListener);
        hideLayout.setOnClickListener(onClickListener);
        contentPager.setOffscreenPageLimit(0);
        // The adapter must exist before loadStickers and before setInputPanelListener, which
        // forwards the listener to it.
        adapter = new InputPagerAdapter(getContext(), pagers);
        loadStickers();
    }

    public void loadStickers(){
        contentPager.setAdapter(adapter);
        addTabThumb("snippet");
    }

    /**
     * Rebuilds the thumbnail row for one package: one button per config, with id equal to its
     * index and a bitmap decoded from the config's thumb file path, then selects index 0. Example:
     * three configs give buttons 0, 1 and 2, with the first checked and its data in the adapter. A
     * missing or empty list leaves the row empty and sets null data. The map must not be null, so
     * calling this after onDestroy without a reload throws.
     */
    private void addTabThumb(String packageName) {
        llContainer.removeAllViews();
        toolsDatas = stringListMap.get(packageName);
        if (toolsDatas!=null && toolsDatas.size() > 0) {
            for (int i = 0; i < toolsDatas.size(); i++) {
                CheckedImageButton checkedImageButton = addCheckButton(i);
                String thumb = toolsDatas.get(i).getThumb();
                // decodeFile returns null when the file cannot be decoded, so a button can end up
                // with a null image.
                Bitmap bitmap = BitmapFactory.decodeFile(thumb);
                checkedImageButton.setNormalImage(bitmap);
            }
            onTabClicked(0);
            adapter.setData(toolsDatas.get(0));
        }else{
            adapter.setData(null);
        }
    }

    private CheckedImageButton addCheckButton(int index) {
        CheckedImageButton emotBtn = new CheckedImageButton(getContext());
        // The button is added before its layout params are read, because addView gives it default
        // LinearLayout params; without them getLayoutParams would return null and the cast below
        // would fail.
        llContainer.addView(emotBtn);
        emotBtn.setNormalBkResId(R.drawable.nim_sticker_button_background_normal_layer_list);
        emotBtn.setCheckedBkResId(R.drawable.nim_sticker_button_background_pressed_layer_list);
        emotBtn.setId(index);
        emotBtn.setOnClickListener(onClickListener);
        emotBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emotBtn.setPaddingValue(DisplayUtil.dp2px(getContext(),6));
        LayoutParams emojBtnLayoutParams = (LayoutParams) emotBtn.getLayoutParams();
        emojBtnLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        emojBtnLayoutParams.width = DisplayUtil.dp2px(getContext(),44);
        emojBtnLayoutParams.height = DisplayUtil.dp2px(getContext(),44);
        emotBtn.setLayoutParams(emojBtnLayoutParams);
        return emotBtn;
    }

    private void onTabClicked(int index) {//点击
        // The index comes from a thumbnail's view id, or is 0 from addTabThumb, and must be within
        // toolsDatas.
        if (toolsDatas!= null && toolsDatas.size() > 0) {
            updateImageButton(index);
            refreshData(index);
        }
    }

    private void refreshData(int index) {
        adapter.setData(toolsDatas.get(index));
    }

    public int getCurrentItem() {
        return contentPager != null ? contentPager.getCurrentItem() : -1;
    }

    /**
     * Forwards to the adapter, so this may only be called after onFinishInflate has created it.
     */
    public void setInputPanelListener(InputPanelListener inputPanelListener) {
        this.inputPanelListener = inputPanelListener;
        adapter.setInputPanelListener(inputPanelListener);
    }

    /**
     * 选中效果处理
     *
     * @param index
     */
    private void updateImageButton(int index) {
        // Child position i is compared with index, which holds because addTabThumb clears the row
        // and adds buttons in index order; a FrameLayout child is unwrapped to its first child.
        // Only buttons whose checked state differs from the wanted one are toggled.
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View child = llContainer.getChildAt(i);
            if (child != null && child instanceof FrameLayout) {
                child = ((FrameLayout) child).getChildAt(0);
            }

            if (child != null && child instanceof CheckedImageButton) {
                CheckedImageButton tabButton = (CheckedImageButton) child;
                if (tabButton.isChecked() && i != index) {
                    tabButton.setChecked(false);
                } else if (!tabButton.isChecked() && i == index) {
                    tabButton.setChecked(true);
                }
            }
        }

    }

    public void onDestroy() {
        if (stringListMap != null) {
            // After this, addTabThumb would hit the null map until onActivityResult loads it
            // again.
            stringListMap = null;
        }
    }

    /**
     * Reloads the sticker map and rebuilds the thumbnails only if the snippet or sticker page is
     * current. On album or brush, the row is rebuilt when one of those two pages is next selected,
     * since onPageSelected calls addTabThumb.
     */
    public void onActivityResult() {
        stringListMap = StickerManager.getInstance().initData();
        int currentItem = getCurrentItem();
        if(currentItem == 0){
            addTabThumb("snippet");
        }else if(currentItem == 1){
            addTabThumb("sticker");
        }
    }
}
