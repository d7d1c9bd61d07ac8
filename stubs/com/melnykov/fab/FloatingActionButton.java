// Stand-in for the FloatingActionButton library's button (com.melnykov.fab): a round button in
// the normal / pressed colour with a ripple, a "+" when no image is set, hiding while a
// RecyclerView scrolls down and showing again when it scrolls up.
package com.melnykov.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {
    private static final int SIZE_DP = 56;
    private static final int SCROLL_THRESHOLD_DP = 4;

    private int colorNormal = 0xFF2196F3;
    private int colorPressed = 0xFF1976D2;
    private int colorRipple = 0x66FFFFFF;
    private boolean visible = true;
    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        plusPaint.setColor(Color.WHITE);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
        plusPaint.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
        setElevation(6 * getResources().getDisplayMetrics().density);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    /** Shows the button: makes it visible and slides it back in. */
    public void show() {
        setVisibility(View.VISIBLE);
        if (!visible) {
            visible = true;
            animate().translationY(0).setDuration(200).start();
        }
    }

    private void hide() {
        if (visible) {
            visible = false;
            int offset = getHeight() > 0 ? getHeight() : dp(SIZE_DP);
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                offset += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            animate().translationY(offset).setDuration(200).start();
        }
    }

    /** Hides the button while the list scrolls down and shows it when it scrolls up. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        final int threshold = dp(SCROLL_THRESHOLD_DP);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > threshold) {
                    hide();
                } else if (dy < -threshold) {
                    show();
                }
            }
        });
    }

    private void updateBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{colorPressed, colorNormal}));
        setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), circle, null));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the 56dp normal size here; the library also offers a 40dp mini type.
        int size = dp(SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A plus is drawn when no image is set; the library's button draws nothing then.
        if (getDrawable() == null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float half = Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawLine(cx - half, cy, cx + half, cy, plusPaint);
            canvas.drawLine(cx, cy - half, cx, cy + half, plusPaint);
        }
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
