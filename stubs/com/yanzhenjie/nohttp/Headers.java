// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): HTTP headers, names compared without case.
package com.yanzhenjie.nohttp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Headers {
    private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

    public Headers() {
    }

    /** Copies the header fields of a connection (the status line, under a null name, is left out). */
    public Headers(Map<String, List<String>> fields) {
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                for (String v : e.getValue()) add(e.getKey(), v);
            }
        }
    }

    public void add(String name, String value) {
        List<String> values = mHeaders.get(name.toLowerCase(Locale.ROOT));
        if (values == null) {
            values = new ArrayList<>();
            mHeaders.put(name.toLowerCase(Locale.ROOT), values);
        }
        values.add(value);
    }

    public void set(String name, String value) {
        mHeaders.remove(name.toLowerCase(Locale.ROOT));
        add(name, value);
    }

    public String getFirstValue(String name) {
        List<String> values = mHeaders.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> getValues(String name) {
        List<String> values = mHeaders.get(name.toLowerCase(Locale.ROOT));
        return values == null ? new ArrayList<String>() : values;
    }

    public Map<String, List<String>> toMap() {
        return mHeaders;
    }

    @Override
    public String toString() {
        return mHeaders.toString();
    }
}
