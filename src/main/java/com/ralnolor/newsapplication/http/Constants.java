/*
 * Holds the flag value that marks a channel as open to subscription.
 */
package com.ralnolor.newsapplication.http;

public class Constants {

    //is_allow_subscribe 的"是"
    public static final String ALLOW_SUBSCRIBE_FLAG = "1";
}
