/*
 * One hot recommendation, with id, logo, name and count kept in private fields.
 */
package com.ralnolor.newsapplication.bean;

public class HotRcmdListBean {

    private String id;
    private String logo;
    private String name;
    private String count;
}
