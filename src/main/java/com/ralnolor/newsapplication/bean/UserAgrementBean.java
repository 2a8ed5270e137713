/*
 * Response carrying a single url string in addition to BaseBean's fields.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class UserAgrementBean extends BaseBean {
    public String url;
}
