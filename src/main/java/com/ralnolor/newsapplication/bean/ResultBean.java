/*
 * Response type that adds no fields of its own to BaseBean.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

public class ResultBean extends BaseBean {
}
