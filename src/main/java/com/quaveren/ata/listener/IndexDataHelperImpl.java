/*
 * Prepares ATIndexToPinyin lists for an alphabetical index. convert fills in uppercase pinyin,
 * getFirstLetter derives each item's group from it, and sortSourceData runs both before sorting
 * the list in place. Items not flagged as needing pinyin are skipped by the first two steps and
 * compare equal to every item. The Context only supplies the label for the "@" group. Each method
 * returns this and does nothing on a null or empty list.
 */
package com.quaveren.ata.listener;

import android.content.Context;

import com.github.promeg.pinyinhelper.Pinyin;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ATIndexToPinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexDataHelperImpl implements  IIndexDataHelper{


    private Context context;

    public IndexDataHelperImpl(Context context) {
        this.context = context;
    }
    @Override
    public IIndexDataHelper convert(List<? extends ATIndexToPinyin> datas) {
        if (null == datas || datas.isEmpty()) {
            return this;
        }
        for (int i = 0; i < datas.size(); i++) {

            //文字转成拼音
            ATIndexToPinyin cityBean = datas.get(i);
            StringBuilder pySb = new StringBuilder();
            if (cityBean.isNeedToPinYin()){
                String target = cityBean.getTarget();
                // Each character is converted on its own and the uppercase results are
                // concatenated with no separator.
                for (int j = 0; j < target.length(); j++) {
                    pySb.append(Pinyin.toPinyin(target.charAt(j)).toUpperCase());
                }
                cityBean.setConvertPinYin(pySb.toString());
            }else{
                pySb.append(cityBean.getConvertPinYin());
            }

        }
        return this;

    }

    @Override
    public IIndexDataHelper getFirstLetter(List<? extends ATIndexToPinyin> datas) {
        if (null == datas || datas.isEmpty()) {
            return this;
        }

        for (int i = 0; i < datas.size(); i++) {
            ATIndexToPinyin cityBean = datas.get(i);
            //如果拼音首字为英文字母，直接作为首字母
            if (cityBean.isNeedToPinYin()) {
                // Requires a non-empty converted pinyin, so convert must have run first;
                // substring(0, 1) throws on an empty string.
                String substring = cityBean.getConvertPinYin().substring(0, 1);
                if (substring.matches("[A-Z]")) {
                    cityBean.setFirstLetter(substring);
                } else if (substring.equals("@")) {
                    // An "@" first character is labelled with the R.string.creator text rather
                    // than "@" itself.
                    cityBean.setFirstLetter(context.getString(R.string.creator));
                } else {
                    //其余字符归为 # 组
                    cityBean.setFirstLetter("#");
                }
            }
        }

        return this;

    }

    @Override
    public IIndexDataHelper sortSourceData(List<? extends ATIndexToPinyin> datas) {
        if (null == datas || datas.isEmpty()) {
            return this;
        }
        convert(datas);
        getFirstLetter(datas);
        // Orders pinyin items by rank, then by converted pinyin. For example, a "B" item sorts
        // before a "#" item because rank 0 is less than 1. Collections.sort is stable, so items
        // that compare equal keep their original order.
        Collections.sort(datas, new Comparator<ATIndexToPinyin>() {
            @Override
            public int compare(ATIndexToPinyin o1, ATIndexToPinyin o2) {
                if (o1.isNeedToPinYin() && o2.isNeedToPinYin()) {
                    int diff = rank(o1) - rank(o2);
                    if (diff != 0) {
                        return diff;
                    }
                    return o1.getConvertPinYin().compareTo(o2.getConvertPinYin());
                }
                return 0;
            }

            // Letters rank 0, "#" ranks 1 and "@" ranks 2, so letter groups come first.
            private int rank(ATIndexToPinyin o) {
                if (o.getFirstLetter().equals("@")) {
                    return 2;
                }
                return o.getFirstLetter().equals("#") ? 1 : 0;
            }
        });

        return this;

    }
}
