/*
 * Picasso transformation that discards the loaded image and returns a new 250x250 bitmap showing a
 * ring. The ring is a faint full circle with a white arc whose sweep follows the days-met count
 * within the current hundred. The count comes from the AppSettings singleton at transform time, so
 * the result depends on today's date and not on the source.
 */
package com.brarador.lovedayspro.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

import com.brarador.lovedays.pro.R;

public class ProgressRingTransform implements Transformation {
    Context context;

    public ProgressRingTransform(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Picasso expects the input to be recycled when a different bitmap is returned; the source
        // is not read after this.
        source.recycle();
        int daysMet = AppSettings.getInstance(context).getDaysMet();
        // 237 days gives 37, then 3.6 × 37 = 133.2, which truncates to a 133-degree arc. Any
        // multiple of 100 gives an empty arc.
        daysMet = daysMet % 100;
        int progress = (int)(3.6f * daysMet);
        // getDaysMet can be negative, and Java's remainder keeps the sign, so the sweep is clamped
        // at 0.
        if (progress < 0) {
            progress = 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setStrokeWidth(15);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // text
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int textSize = (int) (context.getResources().getDimension(R.dimen.widget_text_large_value) / scale);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextAlign(Paint.Align.CENTER);
        RectF mArcRect = new RectF();
        int _x = 12;
        int xMark = 250 - _x;
        // A 12-pixel inset on each side keeps the 15-pixel stroke, which extends 7.5 pixels either
        // side of the path, inside the bitmap.
        mArcRect.set(_x, _x, xMark, xMark);
        Bitmap targetBitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        // canvas
        Canvas canvas = new Canvas(targetBitmap);

        //draw total circle
        mPaint.setColor(Color.argb(75, 255, 255, 255));
        // Starting at -90 puts the arc's origin at twelve o'clock, and a positive sweep runs
        // clockwise.
        canvas.drawArc(mArcRect, -90, 360, false, mPaint);
        // draw progress
        mPaint.setColor(Color.WHITE);
        canvas.drawArc(mArcRect, -90, progress, false, mPaint);
        return targetBitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
