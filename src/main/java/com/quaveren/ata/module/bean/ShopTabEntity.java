/*
 * Supplies a tab's title for a tab bar and reports no icons for either state.
 */
package com.quaveren.ata.module.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab of the sticker shop and "my stickers" tab bars.
 */
public class ShopTabEntity implements CustomTabEntity {
    /**
     * Set once in the constructor; there is no setter.
     */
    private String title;

    public ShopTabEntity(String title) {
        this.title = title;
    }

    /**
     * Returns the constructor's text unchanged, including null if null was passed.
     */
    @Override
    public String getTabTitle() {
        return title;
    }

    /**
     * 0: the tab has no icon.
     */
    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    /**
     * Also 0, so the tab shows no icon in either state.
     */
    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
