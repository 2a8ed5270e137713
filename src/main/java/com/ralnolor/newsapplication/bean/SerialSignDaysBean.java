/*
 * Response carrying one int, serial_sign_days, on top of BaseBean's fields.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class SerialSignDaysBean extends BaseBean {
    public int serial_sign_days;
}
