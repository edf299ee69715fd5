// Stand-in for OkGo (not served by any registry): a small replacement on okhttp, written for this project.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        List<String> list = new ArrayList<>();
        // This stub sends a null value as an empty string, where OkGo drops it.
        list.add(value == null ? "" : value);
        urlParamsMap.put(key, list);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(HttpParams other) {
        if (other == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : other.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }
}
