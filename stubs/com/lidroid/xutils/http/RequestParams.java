// Stand-in for xUtils 2 (com.lidroid.xutils): query string parameters and a multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    final Map<String, String> queryParams = new LinkedHashMap<String, String>();
    // String or File values
    final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }
}
