/*
 * Floats short-lived icons up through this RelativeLayout. Each launch adds an ImageView with a
 * randomly chosen drawable, then starts three things together, all with the same duration: a fade
 * from opaque to transparent, X and Y scale animations between scaleStart and scaleEnd, and a move
 * along a randomly shaped cubic Bezier curve from the bottom toward the top edge. Callers fill the
 * drawable list first, through setDrawables or useDefaultDrawables, and then call addBubble or
 * addBubbles with the width and height of the area to travel through. The move animator's end
 * listener removes each ImageView, so a bubble lives for one animation only.
 */
package com.ralnolor.newsapplication.danmu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnolor.newsapplication.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleView extends RelativeLayout {

    /**
     * Pool that launchBubble picks from uniformly at random; it must hold at least one drawable
     * before any launch, since an empty list makes drawables.get throw.
     */
    private List<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Length in milliseconds shared by the fade, scale and move animators, so all of them finish
     * together and the move animator's end listener can remove the view.
     */
    private int duration = 3000;
    /**
     * In dp; launchBubble converts it and subtracts it from the given height, so at 0 the start
     * height equals the height passed in.
     */
    private int bottomMargin = 0;
    /**
     * In pixels, not dp: launchBubble adds it to the start width, subtracts it from the start
     * width, or subtracts it from the start height, with no conversion.
     */
    private int offset = 20;
    /**
     * With both ends at 1.0 the X and Y scale animators keep the image at its natural size;
     * setting different values makes each bubble grow or shrink over the duration.
     */
    private float scaleEnd = 1.0f;
    private float scaleStart = 1.0f;

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpVal
     * @return
     */
    public int dpToPx(Context context, float dpVal) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest pixel; 4.3 dp at density 2.0 gives 8.6 + 0.5 = 9.1, so 9 px.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5F);
    }

    /**
     * 设置图片
     *
     * @param drawables
     * @return
     */
    public BubbleView setDrawables(List<Drawable> drawables) {
        // Stores the caller's list itself rather than a copy, so later changes to that list change
        // what launches pick from.
        this.drawables = drawables;
        return this;
    }

    /**
     * Builds a thirteen-entry list in which live_ic_good appears three times, so a random pick
     * lands on it with chance 3/13 while each other icon has 1/13.
     */
    public BubbleView useDefaultDrawables() {
        List<Drawable> drawables = new ArrayList<Drawable>();
        Drawable drawable1 = getResources().getDrawable(R.drawable.live_ic_love1);
        Drawable drawable2 = getResources().getDrawable(R.drawable.live_ic_love2);
        Drawable drawable3 = getResources().getDrawable(R.drawable.live_ic_good);
        Drawable drawable4 = getResources().getDrawable(R.drawable.live_ic_love3);
        Drawable drawable5 = getResources().getDrawable(R.drawable.live_ic_love4);
        Drawable drawable6 = getResources().getDrawable(R.drawable.live_ic_love5);
        Drawable drawable7 = getResources().getDrawable(R.drawable.live_ic_sandwich);
        Drawable drawable8 = getResources().getDrawable(R.drawable.live_ic_love6);
        Drawable drawable9 = getResources().getDrawable(R.drawable.live_ic_good);
        Drawable drawable10 = getResources().getDrawable(R.drawable.live_ic_good);
        Drawable drawable11 = getResources().getDrawable(R.drawable.danmu_1);
        Drawable drawable12 = getResources().getDrawable(R.drawable.danmu_2);
        Drawable drawable13 = getResources().getDrawable(R.drawable.danmu_3);
        drawables.add(drawable1);
        drawables.add(drawable2);
        drawables.add(drawable3);
        drawables.add(drawable4);
        drawables.add(drawable5);
        drawables.add(drawable6);
        drawables.add(drawable7);
        drawables.add(drawable8);
        drawables.add(drawable9);
        drawables.add(drawable10);
        drawables.add(drawable11);
        drawables.add(drawable12);
        drawables.add(drawable13);
        setDrawables(drawables);
        return this;
    }

    /**
     * 增加一个爱心
     */
    public void addBubble(int width, int height) {
        launchBubble(width, height);
    }

    /**
     * 增加count个爱心
     *
     * @param count
     */
    public void addBubbles(int width, int height, int count) {
        // A count of zero or less launches nothing; each iteration draws its own random offset,
        // drawable and curve.
        for (int i = 0; i < count; i++) {
            launchBubble(width, height);
        }
    }

    /**
     * The width and height describe the travel area. DanmuController passes this view's own size.
     * Before the curve is built, one random nudge is applied to them: for a width of 300 with
     * offset 20, case 0 gives 280 and case 1 gives 320. The start x is half the width, so it moves
     * by 10 px. Case 2 shortens the height, so the bubble starts 20 px higher.
     */
    private void launchBubble(int parentWidth, int parentHeight) {
        // 随机位置
        int startWidth = parentWidth;
        // height需要减掉底部边距
        int startHeight = parentHeight - dpToPx(getContext(), bottomMargin);

        // 随机进行左、右、上的偏移
        switch ((int) (Math.random() * 3)) {
            // (int) (Math.random() * 3) is 0, 1 or 2 with equal chance, so every launch takes
            // exactly one of the three cases.
            case 0:
                startWidth = startWidth - offset;
                break;
            case 1:
                startWidth = startWidth + offset;
                break;
            case 2:
                startHeight = startHeight - offset;
                break;
        }

        // Math.random() is below 1, so the index stays within 0 to size - 1; with the thirteen
        // default drawables it is 0 to 12.
        int index = (int) (drawables.size() * Math.random());
        // 随机图片
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables.get(index));
        // The view gets default layout parameters, so it sits at the layout's top-left corner and
        // all of its motion comes from the translation set by the move animator.
        addView(imageView);

        // 透明度动画，从1渐变到0
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
        alphaAnim.setDuration(duration);

        // 缩放效果,xy缩放
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", scaleStart, scaleEnd);
        scaleXAnim.setDuration(duration);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", scaleStart, scaleEnd);
        scaleYAnim.setDuration(duration);

        // 移动动画，动用贝塞尔曲线
        ValueAnimator moveAnim = createMoveAnimator(imageView, startWidth, startHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        // play().with() starts all four animators at the same moment; only moveAnim carries the
        // listener that removes the view.
        animatorSet.play(moveAnim).with(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.start();
    }

    /**
     * Turns animation progress into an (x, y) point on a cubic Bezier curve whose two control
     * points are fixed when the evaluator is built; the ValueAnimator supplies the start and end
     * points.
     */
    public class BezierEvaluator implements TypeEvaluator<float[]> {
        private float[] controlPoint1 = new float[2];
        private float[] controlPoint2 = new float[2];

        @Override
        public float[] evaluate(float v, float[] startValue, float[] endValue) {
            return interpolate(v, startValue, endValue);
        }

        public BezierEvaluator(float[] p1, float[] p2) {
            controlPoint1 = p1;
            controlPoint2 = p2;
        }

        /**
         * Applies the weights (1-v)^3, 3v(1-v)^2, 3v^2(1-v) and v^3 to start, control 1, control 2
         * and end, separately for x and y. At v = 0.5 the weights are 0.125, 0.375, 0.375 and
         * 0.125, while v = 0 gives the start and v = 1 the end. Each frame gets a new array.
         */
        public float[] interpolate(float v, float[] startPoint, float[] endPoint) {
            return new float[]{
                    startPoint[0] * (1 - v) * (1 - v) * (1 - v) + 3 * controlPoint1[0] * v * (1 - v) * (1 - v) + 3 * controlPoint2[0] * (1 - v) * (v * v) + endPoint[0] * (v * v * v),
                    startPoint[1] * (1 - v) * (1 - v) * (1 - v) + 3 * controlPoint1[1] * v * (1 - v) * (1 - v) + 3 * controlPoint2[1] * (1 - v) * (v * v) + endPoint[1] * (v * v * v)
            };
        }
    }

    private ValueAnimator createMoveAnimator(final ImageView view, int viewWidth, int viewHeight) {
        // viewWidth / 2 is integer division done before the conversion to float, so a width of 281
        // starts at x 140.
        float[] valueStart = {viewWidth / 2, viewHeight};
        // The first control point has x in [0.1w, 0.9w) and y between half the height and the full
        // height, so the curve first bends within the lower half.
        float[] valueControl1 = {(float) (viewWidth * 0.1) + (float) (Math.random() * viewWidth * 0.8), (float) (viewHeight - Math.random() * viewHeight * 0.5)};
        // The second control point's y lies in [0, height - control1 y); with height 1000 and
        // control1 y 800, it falls in [0, 200), near the top.
        float[] valueControl2 = {(float) (Math.random() * viewWidth), (float) (Math.random() * (viewHeight - valueControl1[1]))};
        // The end point has a random x across the width and y 0, so every bubble finishes at the
        // top edge.
        float[] valueEnd = {(float) (Math.random() * viewWidth), 0};
        ValueAnimator moveAnimator = ValueAnimator.ofObject(new BezierEvaluator(valueControl1, valueControl2),
                valueStart, valueEnd);
        moveAnimator.setDuration(duration);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float[] values = (float[]) valueAnimator.getAnimatedValue();
                // The values are translations from the view's laid-out top-left position, not
                // absolute coordinates.
                view.setTranslationX(values[0]);
                view.setTranslationY(values[1]);
            }
        });
        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the move finishes; with equal durations, the fade has also reached 0
                // by then.
                removeView(view);
                view.setImageDrawable(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return moveAnimator;
    }
}
