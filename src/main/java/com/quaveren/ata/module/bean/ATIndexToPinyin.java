/*
 * Extends the letter holder with a stored converted pinyin string and an abstract getTarget
 * through which each subclass supplies its source text; isNeedToPinYin answers true unless
 * overridden.
 */
package com.quaveren.ata.module.bean;

public abstract class ATIndexToPinyin extends ATIndexBase {
    private String convertPinYin;

    public ATIndexToPinyin setConvertPinYin(String convertPinYin) {
        this.convertPinYin = convertPinYin;
        return this;
    }

    public String getConvertPinYin() {
        return this.convertPinYin;
    }

    public boolean isNeedToPinYin() {
        return true;
    }

    public abstract String getTarget();


}
