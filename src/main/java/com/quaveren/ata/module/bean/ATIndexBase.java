/*
 * Holds one index letter that doubles as the suspension label: getSuspension returns firstLetter,
 * isShowSuspension answers true until a subclass overrides it, and the setter returns this so
 * calls chain.
 */
package com.quaveren.ata.module.bean;

import com.quaveren.ata.listener.ISuspensionInterface;

public abstract class ATIndexBase implements ISuspensionInterface {
    private String firstLetter;

    public String getFirstLetter() {
        return firstLetter;
    }

    public ATIndexBase setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
        return this;
    }


    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspension() {
        return this.firstLetter;
    }
}
