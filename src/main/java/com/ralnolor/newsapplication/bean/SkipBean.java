package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class SkipBean extends BaseBean {
    public String image;
}
