// Stand-in for fresco-helper's Phoenix (com.facebook.fresco.helper): Fresco set-up, cache clearing, and loading a URL into a Bitmap.
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class Phoenix {

    /** Initialises Fresco unless the application already did. */
    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context);
        }
    }

    public static void clearCaches() {
        Fresco.getImagePipeline().clearCaches();
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static Builder with(SimpleDraweeView view) {
        // Only the view's context is kept, so load never shows the image in this view, unlike
        // fresco-helper, which loads it into the view.
        return new Builder(view.getContext());
    }

    public static class Builder {
        private final Context context;
        private String url;
        private int width;
        private int height;
        private IResult<Bitmap> result;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setResult(IResult<Bitmap> result) {
            this.result = result;
            return this;
        }

        /** Fetches and decodes url (resized to width x height when both are set); a copy of the Bitmap goes to the result on the main thread. */
        public void load() {
            ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            if (width > 0 && height > 0) {
                request.setResizeOptions(new ResizeOptions(width, height));
            }
            Fresco.getImagePipeline().fetchDecodedImage(request.build(), context).subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap != null && result != null) {
                        result.onResult(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
}
