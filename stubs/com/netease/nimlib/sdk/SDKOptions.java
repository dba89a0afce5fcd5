// Stand-in for the NetEase NIM SDK (not served): options handed to NIMClient.init (plain holder).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;

public class SDKOptions {
    /** Root folder of the SDK's files; NOS uploads are copied below it. */
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public MessageNotifierCustomization messageNotifierCustomization;
}
