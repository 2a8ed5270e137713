/*
 * Shows collected items in the read-history rows. The constructor maps item types 1 to 10 to their
 * layouts, and convert hands each item to a private ReadHistoryAdapter, which serves only as the
 * binder, so both lists render alike.
 */
package com.ralnolor.newsapplication.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolor.newsapplication.R;
import com.ralnolor.newsapplication.bean.MyCollectListBean;
import com.ralnolor.newsapplication.bean.ReadHistoryListBean;
import com.ralnolor.newsapplication.util.JsonUtils;

import java.util.List;

/**
 * Collected items in the read-history rows: the same ten item types and layouts, each item bound
 * by ReadHistoryAdapter.bindItem (MyCollectListBean has ReadHistoryListBean's fields).
 */
public class CollectionAdapter extends BaseMultiItemQuickAdapter<MyCollectListBean, BaseViewHolder> {
    private ReadHistoryAdapter rows;

    public CollectionAdapter(List<MyCollectListBean> list, Activity activity) {
        super(list);
        // Built with null data and never attached to a list; it is kept only for its bindItem.
        rows = new ReadHistoryAdapter(null, activity);
        // Types 2 and 5 share one layout, as do types 3 and 6.
        addItemType(1, R.layout.item_weibo_noimages);
        addItemType(2, R.layout.item_left_text_right_img);
        addItemType(3, R.layout.item_three_imgs);
        addItemType(4, R.layout.item_big_img);
        addItemType(5, R.layout.item_left_text_right_img);
        addItemType(6, R.layout.item_three_imgs);
        addItemType(7, R.layout.item_video);
        addItemType(8, R.layout.images_item);
        addItemType(9, R.layout.item_left_text_right_imgs);
        addItemType(10, R.layout.item__three_imgs);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyCollectListBean myCollectListBean) {
        // Serialising and parsing again copies the collected item into a new ReadHistoryListBean,
        // the type bindItem takes.
        rows.bindItem(baseViewHolder, JsonUtils.fromJson(JsonUtils.toJson(myCollectListBean), ReadHistoryListBean.class));
    }
}
