/*
 * Wraps the send-danmu response, with the returned comment details held in the info field.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 请求发送弹幕接口返回的内容
 */
public class DanmuSendResponseBean extends BaseBean {

    public DanmuSendItemResponseBean info;

    public DanmuSendItemResponseBean getInfo() {
        return info;
    }

    public void setInfo(DanmuSendItemResponseBean info) {
        this.info = info;
    }

}
