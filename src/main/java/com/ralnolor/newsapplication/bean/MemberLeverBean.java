/*
 * User-center level response: total points as a string, plus the level, level name, points needed
 * for the next level and a point multiplier.
 */
package com.ralnolor.newsapplication.bean;

import com.ralnolor.newsapplication.base.BaseBean;

/**
 *  用户中心获取等级
 */
public class MemberLeverBean extends BaseBean {
    public UserInfoBean user_info;

    public static class UserInfoBean {

        public String point;//总积分
        public int level;
        public String name;  //用户等级名
        public int need_point_next_level;  //下一等级还需积分
        public int ratio; //积分倍数
    }
}
