// Stand-in for NoHttp's OkHttp network layer (com.yanzhenjie.nohttp, not served): opens a plain HttpURLConnection.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpNetworkExecutor implements NetworkExecutor {
    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
