/*
 * Contact entry whose content is its getTarget text, with an avatar given either as a resource id
 * or as a URL depending on the constructor, and an isTop flag that drives pinyin and suspension.
 */
package com.quaveren.ata.module.bean;

public class ContactsBean extends ATIndexToPinyin {

    private int cid;
    private int avatarResId;
    private String avatarResUrl;
    private String content;
    private boolean isTop;

    private String telNum;

    /**
     * This overload and the next differ only in the second parameter, int versus String; a literal
     * null there can only match the String one.
     */
    public ContactsBean(int cid, int avatarResId, String content) {
        this.cid = cid;
        this.avatarResId = avatarResId;
        this.content = content;
    }

    /**
     * The name argument is stored in content, so it becomes the getTarget text.
     */
    public ContactsBean(int cid, String avatarResUrl, String name) {
        this.cid = cid;
        this.avatarResUrl = avatarResUrl;
        this.content = name;
    }

    public ContactsBean() {

    }

    public String getAvatarResUrl() {
        return avatarResUrl;
    }

    public void setAvatarResUrl(String avatarResUrl) {
        this.avatarResUrl = avatarResUrl;
    }

    /**
     * Leaves cid and avatarResId at 0 and avatarResUrl null; only content and telNum are set.
     */
    public ContactsBean(String content, String telNum) {
        this.content = content;
        this.telNum = telNum;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return cid;
    }

    public void setAvatarResId(int avatarResId) {
        this.avatarResId = avatarResId;
    }

    public void setTelNum(String telNum){
        this.telNum = telNum;
    }

    public String getTelNum() {
        return telNum;
    }

    public int getAvatarResId() {
        return avatarResId;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    //置顶
    public ContactsBean setTop(boolean top) {
        isTop = top;
        return this;
    }

    public boolean getTop() {
        return isTop;
    }

    @Override
    public String getTarget() {
        return content;
    }

    /**
     * 是否需要转换拼音，true  需要（一般汉语） false 不需要 （已经拼音格式或者不需要拼音）
     */
    @Override
    public boolean isNeedToPinYin() {
        // Reads the same isTop flag as isShowSuspension below, so setTop(true) turns both off at
        // once.
        return !isTop;
    }

    /**
     * 是否显示悬浮标签，置顶项不显示
     */
    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }
}
