/*
 * Address-book entry holding a name, a number and an invited flag, with the name handed out as the
 * getTarget text and a pin flag that switches off pinyin and suspension.
 */
package com.quaveren.ata.module.bean;

public class AddressBookBean extends ATIndexToPinyin {

    private boolean isTop;
    private String number;
    private String name;
    private boolean invited;

    public String getNumber() {
        return number;
    }

    /**
     * isTop is left false here, so a new entry reports both pinyin and suspension as needed until
     * setTop(true) is called.
     */
    public AddressBookBean(String name, String number, boolean invited) {
        this.name = name;
        this.invited = invited;
        this.number = number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInvited() {
        return invited;
    }

    //置顶
    public AddressBookBean setTop(boolean top) {
        isTop = top;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    public String getTarget() {
        return name;
    }

    /**
     * 是否需要转换拼音，true  需要（一般汉语） false 不需要 （已经拼音格式或者不需要拼音）
     */
    @Override
    public boolean isNeedToPinYin() {
        // Both overrides read the same isTop flag, so pinning an entry turns off its pinyin need
        // and its suspension label together.
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

}
