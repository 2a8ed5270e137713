/*
 * One recommended video entry in VedioDetailBean, all String fields; images is one string, not a
 * list.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class VedioRcmdBean extends BaseBean {

    public String channel_id;
    public String title;
    public String public_time;
    public String images;
    public String name;
    public String logo;
    public String id;

}
