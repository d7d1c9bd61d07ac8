// Stand-in for the CircleProgressView library's view (at.grabner.circleprogress): a rim circle,
// a bar arc for value / max value and the value with its unit in the centre.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private static final String UNIT = "%";

    private float maxValue = 100;
    private float value = 0;
    private int[] barColors = {0xFF009688};
    private int barWidth;
    private int rimColor = 0xAA83D2D4;
    private int rimWidth;
    private int textColor = Color.BLACK;
    private int unitColor = Color.BLACK;
    private ValueAnimator animator;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = Math.round(20 * density);
        rimWidth = barWidth;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = value;
        invalidate();
    }

    /** Moves the shown value from the current one to the target in a short animation. */
    public void setValueAnimated(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(900);
        animator.addUpdateListener(a -> {
            value = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setBarColor(int... colors) {
        if (colors != null && colors.length > 0) {
            barColors = colors.clone();
            invalidate();
        }
    }

    public void setBarWidth(int width) {
        barWidth = width;
        invalidate();
    }

    public void setRimColor(int color) {
        rimColor = color;
        invalidate();
    }

    public void setRimWidth(int width) {
        rimWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setUnitColor(int color) {
        unitColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float radius = (size - Math.max(barWidth, rimWidth)) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawCircle(cx, cy, radius, rimPaint);

        float fraction = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        barPaint.setStrokeWidth(barWidth);
        if (barColors.length == 1) {
            barPaint.setShader(null);
            barPaint.setColor(barColors[0]);
        } else {
            SweepGradient gradient = new SweepGradient(cx, cy, barColors, null);
            Matrix m = new Matrix();
            m.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(m);
            barPaint.setShader(gradient);
        }
        if (fraction > 0) {
            canvas.drawArc(oval, -90, 360 * fraction, false, barPaint);
        }

        // Value and unit in the centre.
        String text = String.valueOf(Math.round(value));
        textPaint.setTextSize(radius * 0.6f);
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        textPaint.setColor(textColor);
        canvas.drawText(text, cx, baseline, textPaint);
        float textSize = textPaint.getTextSize();
        textPaint.setTextSize(textSize / 2);
        textPaint.setColor(unitColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(UNIT, cx + textWidth / 2, baseline, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
}
