/*
 * Channel row with id, logo, name, description, an int is_subscribed flag and actor_singer.
 */
package com.ralnolor.newsapplication.bean;

public class SubscribeManagerListBean {

    public String id;
    public String logo;
    public String name;
    public String description;
    public int is_subscribed;
    public String actor_singer;
}
