/*
 * Lets a caller shrink or grow a page's drawn contents without changing its layout.
 */
package com.garlavio.v2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root of a carousel page: draws its children scaled about its centre. */
public class CarouselLinearLayout extends LinearLayout {
    private float scale = 1f;

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With scale 0.8 on a 200 px wide view the pivot is x 100, so a child at x 0 is drawn at
        // 100 - 100 * 0.8 = 20.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
    }
}
