/*
 * Keeps at most one zero-size, transparent system dialog over an activity, flagged to show above
 * the lock screen and to let outside touches pass through. showDialog creates and shows it unless
 * one is already held; dismissDialog closes it and clears the reference so a later showDialog can
 * make a new one. If the constructor throws, nothing is held. If show throws, the unshown dialog
 * stays held and showDialog returns early until dismissDialog runs.
 */
package com.brarador.lovedayspro.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class OverlayDialogHolder {

    private OverlayAlertDialog dialog;

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    public void showDialog(Activity activity) {
        // Prevents a second window while one is held.
        if (dialog != null) return;

        try {
            dialog = new OverlayAlertDialog(activity);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class OverlayAlertDialog extends AlertDialog {
        public OverlayAlertDialog(Activity context) {
            super(context);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            // A system window type; if the window manager refuses it, the exception reaches the
            // catch in showDialog.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
            params.dimAmount = 0F;
            // Zero width and height, with no dimming, leave nothing visible on screen.
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(params);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    0xffffff);

            setOwnerActivity(context);
            // The back key cannot close it; only dismissDialog does.
            setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            // Consumes every touch that reaches this window, so none is handled by its views.
            return true;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setBackgroundColor(Color.TRANSPARENT);

            setContentView(frameLayout);
        }
    }
}
