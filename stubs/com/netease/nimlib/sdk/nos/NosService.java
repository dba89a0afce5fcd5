// Stand-in for the NetEase NIM SDK (not served): file upload; the in-memory service copies the file to a local folder and answers its file: URL.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

public interface NosService {
    AbortableFuture<String> upload(File file, String mimeType);
}
