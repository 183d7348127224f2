/*
 * Holds a capture session's shared state: request, listener and pending task lists, an
 * insertion-ordered surface set, pending states, a state code starting at 0, settings, callback
 * and input configuration.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class CaptureSessionBase {
    public final ArrayList captureRequests = new ArrayList();
    public final ArrayList listeners = new ArrayList();
    public final LinkedHashSet surfaces = new LinkedHashSet();
    public final RequestList pendingStates = new RequestList();
    public final ArrayList pendingTasks = new ArrayList();
    public int state = 0;
    public SessionSettings sessionConfig;
    public SessionCallback stateCallback;
    public InputConfiguration inputConfig;
}
