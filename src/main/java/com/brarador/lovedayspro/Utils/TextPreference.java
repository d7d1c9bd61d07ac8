/*
 * Preference that uses the text_preferences layout in every constructor and calls the onBindExtra
 * hook after each bind, so subclasses can update extra state once the standard row is bound.
 */
package com.brarador.lovedayspro.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.brarador.lovedays.pro.R;

public class TextPreference extends Preference {

    public TextPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.text_preferences);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.text_preferences);
    }

    @TargetApi(21)
    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.text_preferences);
    }

    /**
     * Does nothing by default; it runs after the superclass has bound the title and summary.
     */
    public void onBindExtra() {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        onBindExtra();
    }
}
