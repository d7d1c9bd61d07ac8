// Stand-in for the bottom-sheet menu library's listener (lib.bottomsheet.menu): callbacks of a
// BottomSheet. The Object argument is the sheet's tag (always null here).
package lib.bottomsheet.menu;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet sheet, Object tag);

    void onSheetItemSelected(BottomSheet sheet, MenuItem item, Object tag);

    /** position: index of the tapped item in the list, or -1 when closed without a pick. */
    void onSheetDismissed(BottomSheet sheet, Object tag, int position);
}
