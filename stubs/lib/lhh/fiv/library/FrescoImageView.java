// Stand-in for FrescoImageView (lib.lhh.fiv.library): a Fresco SimpleDraweeView that can carry a border.
package lib.lhh.fiv.library;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoImageView extends SimpleDraweeView {

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorder(int color, int width) {
        RoundingParams params = getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setBorder(color, width);
        getHierarchy().setRoundingParams(params);
    }
}
