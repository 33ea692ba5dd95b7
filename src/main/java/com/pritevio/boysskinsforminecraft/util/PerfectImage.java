/*
 * ImageView that is always square, its height set to whatever width it measures.
 */
package com.pritevio.boysskinsforminecraft.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PerfectImage extends ImageView {


    public PerfectImage(Context context) {
        super(context);

    }

    public PerfectImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerfectImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height from heightMeasureSpec is discarded: a view measured 300 pixels wide ends up
        // 300 by 300.
        setMeasuredDimension(width, width);


    }

}
