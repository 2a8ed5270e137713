/*
 * Pages through a list of image URLs, building one SimpleDraweeView for each page the pager asks
 * for, scaled to fit inside the page, and removing it when the pager lets it go. A tap on any page
 * is passed on to the single ImageClickListener.
 */
package com.ralnolor.newsapplication.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Function : 图集适配器, 每页一张全屏图片
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    /**
     * Must be set before the user can tap a page, because the click handler calls it with no null
     * check.
     */
    private ImageClickListener imageClickListener;

    public interface ImageClickListener {
        void onImageClick(View view);
    }

    /**
     * The list is kept by reference: the caller appends to it and then notifies.
     */
    public ImagePagerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setImageURI(imageUrls.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClickListener.onImageClick(v);
            }
        });
        // MATCH_PARENT in both directions lets FIT_CENTER letterbox the picture within the whole
        // page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
