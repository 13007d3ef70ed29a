/*
 * Custom view that draws a play/pause icon as two filled four-point paths. They are defined in a
 * space from -1 to 1 on each axis, which CoordinateMapper maps to pixels. Three ValueAnimators
 * hold the shape: heightAnimator sets the inner edge half-height, offsetAnimator sets where the
 * inner edges sit, and widthAnimator sets the half-height of the right outer edge. onDraw reads
 * their current values each frame, so toggle morphs the shape while each update invalidates.
 * played is saved with the instance state, and on restore the animators are rebuilt as fixed
 * values that match it.
 */
package cn.fenvaro.soundrecorder.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseButton extends View {

    private final CoordinateMapper mapper = new CoordinateMapper();

    /**
     * Half of SQRT3 (about 0.866) is the icon's outer x edge. -0.2*SQRT3 (about -0.346) is the
     * pause bars' inner edge.
     */
    private static final double SQRT3 = Math.sqrt(3.0);

    private Paint paint;
    private Path leftPath;

    private Path rightPath;
    /**
     * Opaque grey in ARGB. setColor replaces it.
     */
    private int color = 0xffaaa6a7;

    private boolean played;
    private OnControlStatusChangeListener statusListener;

    static class CoordinateMapper {

        public CoordinateMapper() {
        }

        private int height;
        private int width;

        public float toX(double x) {
            return toX((float) x);
        }

        public float toX(float x) {
            // -1 maps to 0 and 1 maps to the width. width / 2 is integer division, so for width
            // 101, toX(1) gives 100.
            return width / 2 * (1 + x);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public float toY(float y) {
            return height / 2 * (1 + y);
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    private ValueAnimator heightAnimator;
    private ValueAnimator offsetAnimator;
    private ValueAnimator widthAnimator;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initPaint();
        initPaths();
        initAnimators();
    }

    /**
     * Builds animators whose start and end values are equal, so getAnimatedValue returns a fixed
     * shape. false gives the play triangle (height 0.5, offset 0, width 0). true gives the pause
     * bars (height 1, offset -0.346, width 1). These animators have no update listener.
     */
    private void initAnimators() {
        if (!played) {
            heightAnimator = ValueAnimator.ofFloat(0.5f, 0.5f);
            offsetAnimator = ValueAnimator.ofFloat(0.0f, 0.0f);
            widthAnimator = ValueAnimator.ofFloat(0.0f, 0.0f);
        } else {
            heightAnimator = ValueAnimator.ofFloat(1.0f, 1.0f);
            offsetAnimator = ValueAnimator.ofFloat((float) (-0.2 * SQRT3), (float) (-0.2 * SQRT3));
            widthAnimator = ValueAnimator.ofFloat(1.0f, 1.0f);
        }
        heightAnimator.start();
        offsetAnimator.start();
        widthAnimator.start();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initPaths() {
        leftPath = new Path();
        rightPath = new Path();
    }

    /**
     * toggle reads played but does not change it. When played is false it runs forward from pause
     * bars to the play triangle. When true it reverses to the pause bars. Either way the animation
     * ends on the shape that matches the current played value.
     */
    public void toggle() {
        heightAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        heightAnimator.setDuration(100);
        heightAnimator.addUpdateListener(updateListener);

        offsetAnimator = ValueAnimator.ofFloat((float) (-0.2 * SQRT3), 0.0f);
        offsetAnimator.setDuration(100);
        offsetAnimator.addUpdateListener(updateListener);

        widthAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        widthAnimator.setDuration(150);
        widthAnimator.addUpdateListener(updateListener);

        if (!played) {
            heightAnimator.start();
            offsetAnimator.start();
            widthAnimator.start();
        } else {
            heightAnimator.reverse();
            offsetAnimator.reverse();
            widthAnimator.reverse();
        }
    }

    public boolean isPlayed() {
        return played;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mapper.setHeight(canvas.getHeight());
        mapper.setWidth(canvas.getWidth());
        leftPath.reset();
        rightPath.reset();
        // The left path runs from the outer edge at y ±1 to the inner edge at the offset. In the
        // play state this is a trapezoid from x -0.866 to 0, narrowing to y ±0.5.
        leftPath.moveTo(mapper.toX(-0.5 * SQRT3), mapper.toY(1.0f));
        leftPath.lineTo(
                mapper.toX((float) offsetAnimator.getAnimatedValue()) + 0.7f,
                mapper.toY((float) heightAnimator.getAnimatedValue()));
        leftPath.lineTo(
                mapper.toX((float) offsetAnimator.getAnimatedValue()) + 0.7f,
                mapper.toY(-1.0f * (float) heightAnimator.getAnimatedValue()));
        leftPath.lineTo(mapper.toX(-0.5 * SQRT3), mapper.toY(-1.0f));

        // The right path mirrors the offset. At width 0 its outer edge shrinks to a point, which
        // turns the pair into one right-pointing triangle. At width 1 it becomes the second pause
        // bar.
        rightPath.moveTo(
                mapper.toX(-1.0f * (float) offsetAnimator.getAnimatedValue()),
                mapper.toY((float) heightAnimator.getAnimatedValue()));
        rightPath.lineTo(
                mapper.toX(0.5 * SQRT3),
                mapper.toY((float) widthAnimator.getAnimatedValue()));
        rightPath.lineTo(
                mapper.toX(0.5 * SQRT3),
                mapper.toY(-1.0f * (float) widthAnimator.getAnimatedValue()));
        rightPath.lineTo(
                mapper.toX(-1.0f * (float) offsetAnimator.getAnimatedValue()),
                mapper.toY(-1.0f * (float) heightAnimator.getAnimatedValue()));

        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // setPlayed must come before initAnimators so the rebuilt fixed shape matches the restored
        // state rather than the constructor's default of false.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setPlayed(savedState.played);
        initAnimators();
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.played = isPlayed();
        return savedState;
    }

    /**
     * Writes the base state first and then played as a boxed value. The Parcel constructor reads
     * back in the same order.
     */
    static class SavedState extends View.BaseSavedState {

        boolean played;

        private SavedState(Parcel in) {
            super(in);
            played = (boolean) in.readValue(null);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(this.played);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void setBackground(Drawable background) {
        //Do nothing
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    public void setOnControlStatusChangeListener(OnControlStatusChangeListener listener) {
        this.statusListener = listener;
    }

    /**
     * Redraws only when the value changes. The animators are not touched, so the drawn shape
     * changes only through toggle or a restore.
     */
    public void setPlayed(boolean played) {
        if (this.played != played) {
            this.played = played;
            invalidate();
        }
    }

    public interface OnControlStatusChangeListener {
    }

}
