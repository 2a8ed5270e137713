/*
 * Praise ranking response: the current user's count and rank in my_praise, plus the ranking rows.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class PraisedRankingBean extends BaseBean {

    public MyPraiseBean my_praise;
    public List<PraiseRankingBean> praise_ranking;

    public static class MyPraiseBean {

        public String praise_count;
        public String my_praise_ranking;
    }
}
