/*
 * Switch preference that uses a custom row layout, whose switch slot holds a CheckBox kept in step
 * with the stored checked state. The box is looked up again on every bind, then refreshed both at
 * bind time and whenever setChecked changes the value.
 */
package com.brarador.lovedayspro.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceViewHolder;

import com.brarador.lovedays.pro.R;

public class CheckBoxPreference extends SwitchPreferenceCompat {

    /**
     * The view from the most recent bind; it is null until the first bind, so refreshCheckBox does
     * nothing before then.
     */
    private CheckBox checkBox;

    public CheckBoxPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.list_item_preferences);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.list_item_preferences);
    }

    @TargetApi(21)
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.list_item_preferences);
    }

    public void refreshCheckBox() {
        if(checkBox != null) {
            checkBox.setChecked(isChecked());
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must have a CheckBox with id switchWidget: any other view type makes this
        // cast throw, and a missing id leaves the field null.
        checkBox = (CheckBox) holder.findViewById(R.id.switchWidget);
        refreshCheckBox();
    }

    /**
     * Runs after the superclass stores the new value, so isChecked() already returns it.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        refreshCheckBox();
    }
}
