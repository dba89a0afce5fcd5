// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): a request whose answer is the body as text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class StringRequest extends Request<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    /** The body decoded with the charset of its Content-Type, UTF-8 if none. */
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) return "";
        Charset charset = StandardCharsets.UTF_8;
        String type = responseHeaders == null ? null : responseHeaders.getFirstValue("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return new String(responseBody, charset);
    }
}
