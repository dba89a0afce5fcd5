/*
 * One settings row pairing an icon id and a text id with a MeSettingItemHelper.ItemType, all set
 * by the constructor.
 */
package com.quaveren.ata.module.bean;

import com.quaveren.ata.utils.MeSettingItemHelper;

public class MeSettingItem {
    public int iconId;
    public int textId;
    public MeSettingItemHelper.ItemType type;

    public MeSettingItem(int iconId, int textId, MeSettingItemHelper.ItemType type) {
        this.iconId = iconId;
        this.textId = textId;
        this.type = type;
    }
}
