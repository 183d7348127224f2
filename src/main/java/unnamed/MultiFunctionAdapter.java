/*
 * Acts as both a Task failure listener and a Firebase registrar processor. onFailure only reads
 * the exception's message, and each registrar's components are returned as the registrar gives
 * them.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.List;

public final class MultiFunctionAdapter implements OnFailureListener, ComponentRegistrarProcessor {

    public final int kind;

    public MultiFunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        exc.getMessage();
    }

    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // The list is passed straight through, with no filtering or reordering.
        return componentRegistrar.getComponents();
    }
}
