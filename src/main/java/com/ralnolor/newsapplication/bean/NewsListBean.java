/*
 * One news list row whose getItemType selects its layout from type and is_atlas.
 */
package com.ralnolor.newsapplication.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralnolor.newsapplication.base.BaseBean;

import java.util.List;

public class NewsListBean extends BaseBean implements MultiItemEntity {

    public String id;
    public String title;
    public String logo;
    public int image_width;
    public int image_height;
    public String comment_count;
    public String create_time;
    public String source;
    public String type;
    public String is_atlas;
    public int is_read;
    public String name;
    public String actor_singer;//时间
    public String brief;//赞
    public String video_length;//视频时长
    public List<String> images;



    public int image_count;//组图张数








    @Override
    public int getItemType() {
        // Gallery variants (is_atlas "1") of types 4, 5 and 6 map to 8, 9 and 10. Any other row
        // returns type parsed as an int, e.g. type "2" gives 2. type must be non-null and numeric,
        // and is_atlas is read only for types 4 to 6.
        if(type.equals("4") && is_atlas.equals("1")){
            return 8;
        }else if(type.equals("5") && is_atlas.equals("1")){
            return 9;
        }else if(type.equals("6") && is_atlas.equals("1")){
            return 10;
        }else {
            return Integer.parseInt(type);
        }
    }
}
