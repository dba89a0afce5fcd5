// Stand-in for the NetEase NIM SDK (not served): a file carried by a message: local path, uploaded url, size, shown name.
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;
    private long size;
    private String displayName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
