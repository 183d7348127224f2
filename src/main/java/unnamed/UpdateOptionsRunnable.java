/*
 * Applies a new set of camera options. It marks the control as updating and fails any completer
 * left pending by an earlier update with OperationCanceledException. The new completer is then
 * stored as pending. If the control is active, a ControlTask is started on the target and a
 * ControlUpdateCallback is attached to it on the control's executor. Both switch branches do the
 * same steps, so kind does not change behaviour, and this runnable never completes the new
 * completer itself.
 */
package unnamed;

import androidx.camera.core.CameraControl;

import java.util.Objects;

public final class UpdateOptionsRunnable implements Runnable {

    public final CameraOptionsControl control;
    public final androidx.concurrent.futures.b completer;

    public final int kind;

    public UpdateOptionsRunnable(CameraOptionsControl control, androidx.concurrent.futures.b completer, int i) {
        this.kind = i;
        this.control = control;
        this.completer = completer;
    }

    @Override// java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraOptionsControl control = this.control;
                androidx.concurrent.futures.b completer = this.completer;
                control.updating = true;
                CameraControl.OperationCanceledException exception = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                androidx.concurrent.futures.b completer2 = (androidx.concurrent.futures.b) control.pendingCompleter;
                // The earlier caller's future is failed rather than left waiting, and the slot is
                // cleared before reuse, so only the newest request stays pending.
                if (completer2 != null) {
                    completer2.d(exception);
                    control.pendingCompleter = null;
                }
                control.pendingCompleter = completer;
                // When inactive, updating stays true and the completer waits in pendingCompleter.
                if (control.active) {
                    CameraControlCore target = (CameraControlCore) control.target;
                    Objects.requireNonNull(target);
                    // The callback runs on control.executor once the ControlTask's future
                    // finishes.
                    FutureUtils.wrapFuture(FutureAdapter.getFuture(new ControlTask(target, 2))).addListener(new ControlUpdateCallback(control, 3), (androidx.camera.core.impl.utils.executor.b) control.executor);
                    // updating is reset only on this active path, after the task has been started.
                    control.updating = false;
                    return;
                }
                return;
            // Same steps as case 0, used for every other kind.
            default:
                CameraOptionsControl control2 = this.control;
                androidx.concurrent.futures.b completer3 = this.completer;
                control2.updating = true;
                CameraControl.OperationCanceledException exception2 = new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options.");
                androidx.concurrent.futures.b completer4 = (androidx.concurrent.futures.b) control2.pendingCompleter;
                if (completer4 != null) {
                    completer4.d(exception2);
                    control2.pendingCompleter = null;
                }
                control2.pendingCompleter = completer3;
                if (control2.active) {
                    CameraControlCore target2 = (CameraControlCore) control2.target;
                    Objects.requireNonNull(target2);
                    FutureUtils.wrapFuture(FutureAdapter.getFuture(new ControlTask(target2, 2))).addListener(new ControlUpdateCallback(control2, 3), (androidx.camera.core.impl.utils.executor.b) control2.executor);
                    control2.updating = false;
                    return;
                }
                return;
        }
    }
}
