/*
 * Response type for a password change that adds no fields to BaseBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class ChanagePassResponseBean extends BaseBean {
}
