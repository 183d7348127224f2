/*
 * Attaches owner's observer to owner's supplier or detaches it, chosen by mode.
 */
package unnamed;

public final class TaskRunnable3 implements Runnable {
    public final int mode;
    public final BackendDependencies owner;

    public TaskRunnable3(BackendDependencies owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 removes the stored observer if one exists. Any other mode creates the observer
        // once with argument 2, stores it on owner and adds it, so a later removal targets that
        // same instance.
        switch (this.mode) {
            case 0: {
                BackendDependencies SharedBackendLiveString = this.owner;
                Observer current = (Observer) SharedBackendLiveString.observer;
                if (current != null) {
                    ((Supplier) SharedBackendLiveString.supplier).removeObserver(current);
                }
                return;
            }
            default: {
                BackendDependencies SharedBackendLiveString = this.owner;
                if ((Observer) SharedBackendLiveString.observer == null) {
                    SharedBackendLiveString.observer = new Observer(SharedBackendLiveString, 2);
                }

                ((Supplier) SharedBackendLiveString.supplier).addObserver((Observer) SharedBackendLiveString.observer);
                return;
            }
        }
    }
}
