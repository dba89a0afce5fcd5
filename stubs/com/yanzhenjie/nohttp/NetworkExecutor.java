// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): what opens the connection for a request.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface NetworkExecutor {
    HttpURLConnection open(URL url) throws IOException;
}
