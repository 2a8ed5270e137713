/*
 * Sign-ranking response: my_sign holds my_sign_ranking and sign_count as strings, and sign_ranking
 * lists SignRankingBean rows.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class SignedRankingBean extends BaseBean {

    public MySignBean my_sign;
    public List<SignRankingBean> sign_ranking;

    public static class MySignBean {
        public String my_sign_ranking;
        public String sign_count;
    }
}
