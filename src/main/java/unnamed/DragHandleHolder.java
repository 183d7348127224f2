/*
 * Wraps one bottom-sheet drag handle view in a final field that the constructor assigns once.
 */
package unnamed;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class DragHandleHolder {
    public final BottomSheetDragHandleView dragHandle;

    public DragHandleHolder(BottomSheetDragHandleView bottomSheetDragHandleView) {
        this.dragHandle = bottomSheetDragHandleView;
    }
}
