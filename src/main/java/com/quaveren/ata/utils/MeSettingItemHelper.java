/*
 * Builds the fixed list of rows on the "me" page, each pairing an icon, a label string and an
 * ItemType. A new list is built on every call, so callers may change it freely.
 */
package com.quaveren.ata.utils;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.MeSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的"页面的设置项
 */
public class MeSettingItemHelper {

    /**
     * Identifies a row by what it is rather than by its position in the list.
     */
    public enum ItemType {
        SCENE, STICKER, WALLET, NOTIFICATION, SETTING, HELP, BLACKLIST, SHARE, CONTACT_US
    }

    /**
     * The rows in the order they are shown.
     */
    public static List<MeSettingItem> getMeSettingItems() {
        // The order of the adds is the order on screen. To add a row, add its ItemType above and
        // place its add here.
        List<MeSettingItem> items = new ArrayList<>();
        items.add(new MeSettingItem(R.drawable.mine_scene_icon, R.string.me_scene, ItemType.SCENE));
        items.add(new MeSettingItem(R.drawable.mine_sticker_icon, R.string.me_sticker, ItemType.STICKER));
        items.add(new MeSettingItem(R.drawable.mine_wallet_icon, R.string.wallet, ItemType.WALLET));
        items.add(new MeSettingItem(R.drawable.mine_notification_icon, R.string.me_notification, ItemType.NOTIFICATION));
        items.add(new MeSettingItem(R.drawable.mine_setting_icon, R.string.setting, ItemType.SETTING));
        items.add(new MeSettingItem(R.drawable.mine_help_icon, R.string.quick_help, ItemType.HELP));
        items.add(new MeSettingItem(R.drawable.mine_blacklist_icon, R.string.me_blacklist, ItemType.BLACKLIST));
        items.add(new MeSettingItem(R.drawable.mine_share_icon, R.string.me_share, ItemType.SHARE));
        items.add(new MeSettingItem(R.drawable.mine_contact_icon, R.string.contact_us, ItemType.CONTACT_US));
        return items;
    }
}
