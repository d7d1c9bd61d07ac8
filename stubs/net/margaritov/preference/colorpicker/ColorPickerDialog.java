// Stand-in for the ColorPickerPreference library's dialog (net.margaritov.preference.colorpicker):
// a grid of colour swatches, with an optional alpha slider and OK button.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends Dialog {
    private static final int COLUMNS = 6;
    private static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B,
            0xFFFF8A80, 0xFFFF80AB, 0xFFEA80FC, 0xFF82B1FF, 0xFFA7FFEB, 0xFFCCFF90,
            0xFFFFFFFF, 0xFFE0E0E0, 0xFF9E9E9E, 0xFF616161, 0xFF212121, 0xFF000000,
    };

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener listener;
    private final List<View> swatches = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final SeekBar alphaBar;
    private final View alphaRow;
    private final View preview;
    private int selectedRgb;
    private boolean alphaVisible;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        int size = Math.round(40 * density);
        int margin = Math.round(4 * density);

        selectedRgb = initialColor | 0xFF000000;
        for (int c : PALETTE) {
            colors.add(c);
        }
        if (!colors.contains(selectedRgb)) {
            colors.add(0, selectedRgb);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        for (final int color : colors) {
            View swatch = new View(context);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(v -> pick(color));
            swatches.add(swatch);
            grid.addView(swatch, lp);
        }
        root.addView(grid, new LinearLayout.LayoutParams(-2, -2));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, pad, 0, 0);
        TextView label = new TextView(context);
        label.setText("Alpha");
        row.addView(label);
        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setProgress(Color.alpha(initialColor));
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(alphaBar, new LinearLayout.LayoutParams(-1, -2));
        preview = new View(context);
        row.addView(preview, new LinearLayout.LayoutParams(-1, size));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> apply(currentColor()));
        row.addView(ok, new LinearLayout.LayoutParams(-1, -2));
        alphaRow = row;
        alphaRow.setVisibility(View.GONE);
        root.addView(row, new LinearLayout.LayoutParams(-1, -2));

        setContentView(root);
        mark();
        updatePreview();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** With the slider, a swatch only selects and OK applies the colour with the chosen alpha. */
    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int currentColor() {
        return (alphaBar.getProgress() << 24) | (selectedRgb & 0x00FFFFFF);
    }

    private void pick(int color) {
        selectedRgb = color;
        if (alphaVisible) {
            mark();
            updatePreview();
        } else {
            apply(color);
        }
    }

    private void apply(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
        dismiss();
    }

    private void updatePreview() {
        preview.setBackgroundColor(currentColor());
    }

    /** Draws each swatch; the selected one gets a black and a white ring, visible on any colour. */
    private void mark() {
        float density = getContext().getResources().getDisplayMetrics().density;
        int ring = Math.round(3 * density);
        for (int i = 0; i < swatches.size(); i++) {
            int color = colors.get(i);
            GradientDrawable fill = oval();
            fill.setColor(color);
            if (color == selectedRgb) {
                GradientDrawable outer = oval();
                outer.setStroke(ring, Color.BLACK);
                GradientDrawable inner = oval();
                inner.setStroke(ring, Color.WHITE);
                LayerDrawable d = new LayerDrawable(new Drawable[]{fill, outer, inner});
                d.setLayerInset(2, ring, ring, ring, ring);
                swatches.get(i).setBackground(d);
            } else {
                fill.setStroke(Math.round(density), 0x33000000);
                swatches.get(i).setBackground(fill);
            }
        }
    }

    private static GradientDrawable oval() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        return d;
    }
}
