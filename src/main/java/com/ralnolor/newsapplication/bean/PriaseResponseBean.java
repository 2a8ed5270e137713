/*
 * Praise response that redeclares the four status fields and overrides BaseBean's accessors for
 * them.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 * 点赞返回的Bean
 */
public class PriaseResponseBean  extends BaseBean{

    /**
     * The overrides below read and write these fields of this class, so a value set through a
     * setter here is the one its getter returns.
     */
    public int response_code;
    public String response_info;
    public String act;
    public String act_2;

    @Override
    public int getResponse_code() {
        return response_code;
    }

    @Override
    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    @Override
    public String getResponse_info() {
        return response_info;
    }

    @Override
    public void setResponse_info(String response_info) {
        this.response_info = response_info;
    }

    @Override
    public String getAct() {
        return act;
    }

    @Override
    public void setAct(String act) {
        this.act = act;
    }

    @Override
    public String getAct_2() {
        return act_2;
    }

    @Override
    public void setAct_2(String act_2) {
        this.act_2 = act_2;
    }
}
