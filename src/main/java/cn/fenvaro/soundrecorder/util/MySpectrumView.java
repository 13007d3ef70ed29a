/*
 * Draws a scrolling level graph. Each addBar shifts every bar right by barStep pixels and inserts
 * the new bar at x = 0, so the newest bar is on the left. Each bar is drawn as a barWidth-wide
 * strip centred on the middle line, with half its height above and half below. clear resets the
 * list to one zero-height bar, and the next draw paints no bars.
 */
package cn.fenvaro.soundrecorder.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.support.Bar;

import java.util.ArrayList;
import java.util.List;

public class MySpectrumView extends View{
    /**
     * Set by clear and consumed by the next onDraw, which skips the bars for that one frame.
     */
    private boolean clearPending = false;
    private Paint paint;
    /**
     * A width of 3 with a step of 4 leaves a 1-pixel gap between bars.
     */
    private int barWidth = 3;
    private int barStep = 4;
    private List<Bar> bars = new ArrayList<Bar>();

    public MySpectrumView(Context context) {
        this(context, null);
    }

    /**
     * Creates the paint and the seed bar, for both constructors.
     */
    public MySpectrumView(Context context,AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor("#d6d6d6"));
        paint.setStyle(Paint.Style.FILL);
        bars.add(new Bar(0,0));
    }

    public void clear() {
        clearPending = true;
        bars.clear();
        bars.add(new Bar(0,0));
        this.invalidate();
    }

    public void addBar(int height) {
        for(Bar b:bars )
        {
            b.setX(barStep + b.getX());
        }
        // Drops at most the rightmost bar per call, once its x reaches the view width. With width
        // 400, a bar shifted from 396 to 400 is removed, so the count stops growing.
        if(bars.get(bars.size() - 1).getX() >= getWidth()){
            bars.remove(bars.size() - 1);
        }
        bars.add(0,new Bar(height,0));
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(clearPending){
            Paint clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getRight(), getBottom(), clearPaint);
            clearPending = false;
        }else{
            for(int i =0;i<bars.size(); i++){
                // With view height 200 and bar height 60, the upper rect spans y 70 to 100 and the
                // lower rect spans 100 to 130.
                canvas.drawRect(new Rect(bars.get(i).getX(), this.getHeight()/2 - bars.get(i).getHeight()/2, bars.get(i).getX()+ barWidth, this.getHeight() / 2), paint);
                canvas.drawRect(new Rect(bars.get(i).getX(), this.getHeight()/2, bars.get(i).getX() + barWidth, this.getHeight()/2 + bars.get(i).getHeight()/2), paint);
            }
        }
    }
}
