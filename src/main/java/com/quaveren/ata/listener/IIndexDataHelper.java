/*
 * Steps for building a pinyin-indexed list: convert, first letter, then sort; each returns the
 * helper for chaining.
 */
package com.quaveren.ata.listener;

import com.quaveren.ata.module.bean.ATIndexToPinyin;

import java.util.List;

public interface IIndexDataHelper {

    IIndexDataHelper convert(List<? extends ATIndexToPinyin> datas);

    IIndexDataHelper getFirstLetter(List<? extends ATIndexToPinyin> datas);

    IIndexDataHelper sortSourceData(List<? extends ATIndexToPinyin> datas);
}
