package com.brarador.lovedayspro.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Scales the bitmap down by the sampling factor, then blurs it with a box blur of the given
 * radius. The result keeps the reduced size, e.g. 250x250 with sampling 2 gives 125x125.
 */
public class BlurTransform implements Transformation {

    private final int radius;
    private final int sampling;

    /**
     * A sampling of 0 or 1 keeps the size; a radius below 1 leaves the pixels unblurred.
     */
    public BlurTransform(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Zero or negative sampling counts as 1, which also keeps the divisions below off 0.
        int factor = sampling > 1 ? sampling : 1;
        // At least 1 px per side, as createBitmap refuses 0; a 3 px wide source with sampling 4
        // stays 1 px wide.
        int width = Math.max(1, source.getWidth() / factor);
        int height = Math.max(1, source.getHeight() / factor);

        // Drawn into a new mutable bitmap, so the pixels can be written back after the blur.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps the source onto the smaller bitmap, e.g. 0.5 each way for 250 to 125.
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        if (radius >= 1) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            boxBlur(pixels, width, height, radius);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        // Holds both parameters so Picasso caches different blurs apart.
        return "BlurTransform(radius=" + radius + ", sampling=" + sampling + ")";
    }

    /**
     * Box blur: a horizontal then a vertical pass, each averaging the 2 * radius + 1 pixels around
     * a pixel (clamped at the edges) with a running sum per channel. Alpha is kept.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius) {
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line);
        }
    }

    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] line) {
        for (int i = 0; i < length; i++) {
            line[i] = pixels[start + i * step];
        }
        // The divisor stays 2 * radius + 1 at the edges, where clamped reads repeat the end pixel:
        // radius 2 at i = 0 reads line[0] three times.
        int count = 2 * radius + 1;
        int r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = line[Math.min(Math.max(i, 0), length - 1)];
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < length; i++) {
            // Written back in place; reads come from the line copy, so blurred pixels never feed
            // the sum.
            pixels[start + i * step] = (line[i] & 0xff000000) | (r / count) << 16 | (g / count) << 8 | b / count;
            // Slides the window: the pixel leaving on the left goes out, the one entering on the
            // right comes in, both clamped, so a radius longer than the line still works.
            int out = line[Math.max(i - radius, 0)];
            int in = line[Math.min(i + radius + 1, length - 1)];
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
