package com.brarador.lovedayspro;

/**
 * Implementers must handle all five events; none has a default body.
 */
public interface LockScreenCallback {
    void onSelected(int cameraFacing);

    void onToggle(boolean on);

    void onReset();

    void onRefresh();

    void onDismiss();
}
