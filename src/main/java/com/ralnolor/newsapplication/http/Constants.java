package com.ralnolor.newsapplication.http;

public class Constants {

    //is_allow_subscribe 的"是"
    public static final String ALLOW_SUBSCRIBE_FLAG = "1";
    public static final String YES = ALLOW_SUBSCRIBE_FLAG;
    public static final String FLAG_YES = ALLOW_SUBSCRIBE_FLAG;
}
