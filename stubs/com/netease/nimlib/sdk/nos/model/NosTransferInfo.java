// Stand-in for the NetEase NIM SDK (not served): outcome of one upload: local path, answered url (null on failure), size.
package com.netease.nimlib.sdk.nos.model;

public class NosTransferInfo {
    private final String path;
    private final String url;
    private final long size;

    public NosTransferInfo(String path, String url, long size) {
        this.path = path;
        this.url = url;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
