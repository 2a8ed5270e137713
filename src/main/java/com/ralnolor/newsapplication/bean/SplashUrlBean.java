/*
 * A reply carrying one image URL, plus the status fields of BaseBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class SplashUrlBean extends BaseBean {
    public String image;

    public String getImage() {
        return image;
    }
}
