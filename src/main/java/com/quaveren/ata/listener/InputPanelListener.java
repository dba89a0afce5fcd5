/*
 * Events raised by an input panel (hiding, closing and tab selection) and requests for picture,
 * snippet and colour pickers, for the host to handle.
 */
package com.quaveren.ata.listener;

import com.quaveren.ata.module.bean.InputPanelBean;
import com.quaveren.ata.module.bean.StickerConfig;

public interface InputPanelListener {

    /**
     * 显示摸摸板（输入框切换到摸摸板）
     */
    void onInputPanelHide();

    /**
     * 收起摸摸板（输入框切换到收起摸摸板）
     */
    void onInputPanelClose();

    /**
     * @param pager 选择摸摸板的Tab
     */
    void onPanelTabSelected(int pager);

    /**
     * 图片选择器
     */
    void onPictureSelector(String sceneId, int type);

    //摸摸板选择器
    void onSnippetSelected(int selectedLeftMenu, String cardId, StickerConfig.ItemsBean content);

    /**
     * 颜色选择器
     */
    void onColorSelector(InputPanelBean inputPanelBean);

}
