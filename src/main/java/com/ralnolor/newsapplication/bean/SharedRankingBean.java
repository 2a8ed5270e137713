/*
 * Share-ranking response: my_share holds share_count and my_share_ranking as strings, and
 * share_ranking lists ShareRankingBean rows.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class SharedRankingBean extends BaseBean {

    public MyShareBean my_share;
    public List<ShareRankingBean> share_ranking;

    public static class MyShareBean {
        public String share_count;
        public String my_share_ranking;
    }
}
