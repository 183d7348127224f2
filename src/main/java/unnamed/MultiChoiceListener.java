/*
 * Keeps a multi-choice dialog's set of selected entry values in step with its clicks, and records
 * whether the selection changed.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.HashSet;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final MultiChoiceState state;

    public MultiChoiceListener(MultiChoiceState state) {
        this.state = state;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        MultiChoiceState state = this.state;
        HashSet hashSet = state.selectedValues;
        if (z) {
            boolean z2 = state.changed;
            // The OR keeps changed true once set, and it turns true only when add or remove
            // actually alters the set, so checking an already selected value changes nothing.
            state.changed = hashSet.add(state.entryValues[i].toString()) | z2;
            return;
        }
        boolean z3 = state.changed;
        state.changed = hashSet.remove(state.entryValues[i].toString()) | z3;
    }
}
