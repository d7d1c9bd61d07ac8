// Stand-in for the bottom-sheet menu library's BottomSheet (lib.bottomsheet.menu): a dialog
// fragment listing a menu resource's visible items at the bottom of the screen.
package lib.bottomsheet.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BottomSheet extends DialogFragment {
    private static final String ARG_MENU = "lib.bottomsheet.menu.MENU";

    private int menuRes;
    private BottomSheetListener listener;
    private int position = -1;
    private boolean shownReported;
    private boolean dismissReported;

    public BottomSheet() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        if (menuRes == 0 && getArguments() != null) {
            menuRes = getArguments().getInt(ARG_MENU);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildList(context));
        return dialog;
    }

    private View buildList(Context context) {
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        int iconSize = Math.round(24 * density);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, pad / 2, 0, pad / 2);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            final int index = list.getChildCount();
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(0xDE000000);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(Math.round(48 * density));
            row.setPadding(pad, 0, pad, 0);
            row.setEnabled(item.isEnabled());
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setBounds(0, 0, iconSize, iconSize);
                row.setCompoundDrawables(icon, null, null, null);
                row.setCompoundDrawablePadding(2 * pad);
            }
            Drawable background = a.getDrawable(0);
            if (background != null) {
                row.setBackground(background);
            }
            row.setOnClickListener(v -> onItemClick(item, index));
            list.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        a.recycle();

        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    private void onItemClick(MenuItem item, int index) {
        position = index;
        if (listener != null) {
            listener.onSheetItemSelected(this, item, null);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!shownReported) {
            shownReported = true;
            if (listener != null) {
                listener.onSheetShown(this, null);
            }
        }
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!dismissReported) {
            dismissReported = true;
            if (listener != null) {
                listener.onSheetDismissed(this, null, position);
            }
        }
    }

    public static class Builder {
        private int menuRes;
        private BottomSheetListener listener;

        /** The sheet builds its views with its host's context. */
        public Builder(Context context) {
        }

        public Builder setSheet(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /** Adds a new sheet to the manager (a fragment transaction) and returns it. */
        public BottomSheet show(FragmentManager manager) {
            BottomSheet sheet = new BottomSheet();
            Bundle args = new Bundle();
            args.putInt(ARG_MENU, menuRes);
            sheet.setArguments(args);
            sheet.menuRes = menuRes;
            sheet.listener = listener;
            sheet.show(manager, "lib.bottomsheet.menu.BottomSheet");
            return sheet;
        }
    }
}
