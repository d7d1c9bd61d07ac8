/*
 * Receives theme index, on/off toggle, refresh and settings-change notifications.
 */
package com.brarador.lovedayspro;

public interface LockScreenCallback {
    void onThemeChanged(int index);

    void onToggle(boolean on);

    void onCalendarRefresh();

    void onDayRefresh();

    void onSettingsChanged();
}
