package com.ralnolor.newsapplication.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of one API call: module and action go under "act" and "act_2".
 */
public class RequestParams2 {

    private Map<String, Object> params = new LinkedHashMap<String, Object>();
    private Map<String, File> files;

    public void setModuleAction(String module, String action) {
        params.put("act", module);
        params.put("act_2", action);
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void addFile(String key, File file) {
        if (files == null) {
            files = new LinkedHashMap<String, File>();
        }
        files.put(key, file);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    //请求数据编码: 0 Base64, 1 明文JSON, 4 AES
    public int getRequestType() {
        return 1;
    }

    //返回数据编码, 同上
    public int getResponseType() {
        return 1;
    }
}
