// Stand-in for FrescoUtils' FrescoHelper (com.shuyu.frescoutil): loads a URL into a FrescoImageView through Fresco, with a placeholder, optionally as a circle.
package com.shuyu.frescoutil;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;

import lib.lhh.fiv.library.FrescoImageView;

public class FrescoHelper {

    public static void loadFrescoImageCircle(FrescoImageView view, String url, int placeholder, boolean autoPlayAnimations) {
        RoundingParams params = view.getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setRoundAsCircle(true);
        view.getHierarchy().setRoundingParams(params);
        loadFrescoImage(view, url, placeholder, autoPlayAnimations);
    }

    /** An empty url shows the placeholder; a failed load shows it too. */
    public static void loadFrescoImage(FrescoImageView view, String url, int placeholder, boolean autoPlayAnimations) {
        view.getHierarchy().setPlaceholderImage(placeholder);
        view.getHierarchy().setFailureImage(placeholder);
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(TextUtils.isEmpty(url) ? null : Uri.parse(url))
                .setAutoPlayAnimations(autoPlayAnimations)
                .setOldController(view.getController())
                .build());
    }
}
