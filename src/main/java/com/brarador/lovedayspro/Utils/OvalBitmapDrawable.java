/*
 * Drawable that paints the bitmap given to its constructor through a clamped shader inside an oval
 * that fills its current bounds, so square bounds give a circle. The constructor makes a square
 * thumbnail whose side sets the intrinsic size. A null bitmap gives an empty drawable: its size is
 * 0 and draw and the setters do nothing. onBoundsChange copies each new bounds into the rectangle
 * that draw fills.
 */
package com.brarador.lovedayspro.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

@SuppressWarnings({"UnusedDeclaration"})
public class OvalBitmapDrawable extends Drawable {
    
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    
    private final Bitmap bitmap;
    private final Paint paint;
    
    // Empty until onBoundsChange sets it, so nothing shows before bounds are assigned.
    private final RectF bounds;
    
    public OvalBitmapDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.getHeight();
            int single = bitmap.getWidth();
            // Scales and centre-crops to width by width: a 400x300 bitmap gives a 400x400
            // thumbnail, and therefore an intrinsic size of 400x400.
            this.bitmap = ThumbnailUtils.extractThumbnail(bitmap, single, single);
            bounds = new RectF();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            // No local matrix is set, so the shader is anchored at the canvas origin, not at the
            // bounds. CLAMP repeats edge pixels wherever the oval reaches past the bitmap.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            intrinsicWidth = this.bitmap.getWidth();
            intrinsicHeight = this.bitmap.getHeight();
        } else {
            this.bitmap = null;
            paint = null;
            bounds = null;
            intrinsicWidth = 0;
            intrinsicHeight = 0;
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        if (bounds != null && paint != null) {
            canvas.drawOval(bounds, paint);
        }
    }
    
    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
    
    @Override
    public int getOpacity() {
        // Reported as translucent because everything outside the oval is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (this.bounds != null) {
            this.bounds.set(bounds);
        }
    }
    
    @Override
    public void setAlpha(int alpha) {
        // Redraws only when the alpha actually changes.
        if (paint != null && paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint != null) {
            paint.setColorFilter(cf);
        }
    }
    
    @Override
    public void setDither(boolean dither) {
        if (paint != null) {
            paint.setDither(dither);
            invalidateSelf();
        }
    }
    
    @Override
    public void setFilterBitmap(boolean filter) {
        if (paint != null) {
            paint.setFilterBitmap(filter);
            invalidateSelf();
        }
    }
}
