/*
 * Lets the standard ImageView measure pass size the view from the parent's constraints first,
 * because the measured width and height only exist after it, then overrides both sides.
 */
package com.torrarex.fomobility.pestdetection.cameramodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that measures itself as a square, using the smaller of its measured sides.
 */

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The shorter side wins, so a 300 by 200 measurement becomes 200 by 200, and equal sides
        // stay as they are.
        int dimension = width > height ? height : width;
        setMeasuredDimension(dimension, dimension);
    }
}
