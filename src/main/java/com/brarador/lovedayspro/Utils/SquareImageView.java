/*
 * ImageView that always ends up square, with each side equal to the width its normal measurement
 * produced.
 */
package com.brarador.lovedayspro.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A measured 300x120 becomes 300x300. The height spec is not consulted, so the view may
        // exceed the height its parent offered.
        setMeasuredDimension(width, width);
    }
}
