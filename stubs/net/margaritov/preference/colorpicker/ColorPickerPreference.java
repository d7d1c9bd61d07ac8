// Stand-in for the colour picker library's preference (net.margaritov.preference.colorpicker),
// here an androidx Preference: a tap opens the ColorPickerDialog, and a picked colour goes to the
// change listener as an Integer and is stored as an int.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class ColorPickerPreference extends Preference {
    private int value;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }

    @Override
    protected void onClick() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
        dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (callChangeListener(color)) {
                    value = color;
                    persistInt(color);
                    notifyChanged();
                }
            }
        });
        dialog.show();
    }
}
