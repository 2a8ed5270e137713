/*
 * Paged subscription-feed response whose list holds one ListBean per channel. Each ListBean pairs
 * channel fields (name, logo, description, new_news_count) with news_* fields for one news entry.
 * ListBean, not the outer class, is the MultiItemEntity, so its getItemType picks the row layout
 * for each entry.
 */
package com.ralnolor.newsapplication.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SubscribeItemBean {

    public PageBean page;
    public int response_code;
    public String response_info;
    public String act;
    public String act_2;
    public List<ListBean> list;

    public static class PageBean {

        /**
         * total is typed Object, so it accepts whatever JSON type the server sends for it, number
         * or string.
         */
        public Object total;
        public int page_size;
        public int page;
        public int page_total;
    }

    public static class ListBean implements MultiItemEntity {

        public int is_read;
        public String id;
        public String name;
        public String logo;
        public String new_news_count;
        public String description;
        public String news_id;
        public String news_title;
        public String news_type;
        public String news_create_time;
        public String news_comment_count;
        public String is_atlas;
        public List<String> news_images;
        public String source;
        public String video_length;
        public int news_image_width;
        public int news_image_height;
        public int image_count;

        /**
         * TextUtils.isEmpty catches both null and "" before any parse, so those values never reach
         * parseInt. The atlas mapping needs is_atlas exactly "1": news_type "4" with is_atlas null
         * parses to 4. A non-numeric news_type such as "x" throws NumberFormatException.
         */
        @Override
        public int getItemType() {
            // 无类型返回 15，图集类的 4/5/6 分别映射为 8/9/10
            return TextUtils.isEmpty(news_type) ? 15 :
                    "4".equals(news_type) && "1".equals(is_atlas) ? 8 :
                            "5".equals(news_type) && "1".equals(is_atlas) ? 9 :
                                    "6".equals(news_type) && "1".equals(is_atlas) ? 10 :
                                            Integer.parseInt(news_type);
        }

        /**
         * Prints only news_type, e.g. ListBean{news_type='4'}, or news_type='null' when it is
         * unset.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "news_type='" + news_type + '\'' +
                    '}';
        }
    }
}
