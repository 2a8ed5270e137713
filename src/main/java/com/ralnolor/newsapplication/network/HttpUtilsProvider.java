/*
 * Supplies xUtils HttpUtils clients with a 100-second timeout: one lazily created shared instance,
 * or a fresh one on demand.
 */
package com.ralnolor.newsapplication.network;

import com.lidroid.xutils.HttpUtils;

public class HttpUtilsProvider {

    private static HttpUtils httpUtils = null;
    private static final int TIMEOUT_MS = 100000;

    public static HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(TIMEOUT_MS);
            // Zero cache expiry applies only to the shared instance; clients from newHttpUtils
            // keep the library default.
            httpUtils.configCurrentHttpCacheExpiry(0L);
        }
        return httpUtils;
    }

    public static HttpUtils newHttpUtils() {
        return new HttpUtils(TIMEOUT_MS);
    }
}
