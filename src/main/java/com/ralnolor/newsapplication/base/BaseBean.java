/*
 * Holds the status fields shared by server replies; subclasses such as SplashUrlBean and
 * VideoItemBean add their payload on top.
 */
package com.ralnolor.newsapplication.base;

/**
 * The fields every reply carries.
 */
public class BaseBean {

    //0 成功
    private int response_code;
    private String response_info;
    /**
     * act and act_2 use the same keys that RequestParams2.setModuleAction writes for the module
     * and the action.
     */
    private String act;
    private String act_2;

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponse_info() {
        return response_info;
    }

    public void setResponse_info(String response_info) {
        this.response_info = response_info;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getAct_2() {
        return act_2;
    }

    public void setAct_2(String act_2) {
        this.act_2 = act_2;
    }
}
