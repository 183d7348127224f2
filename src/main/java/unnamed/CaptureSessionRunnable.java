/*
 * Runs one of two session notifications, chosen by mode. Mode 0 removes the session from both of
 * its repository's sets under the repository lock. It then reports the end to the session itself,
 * and to its callback only when the session has an active session. Any other mode hands result to
 * the callback's onFinished.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Objects;

public final class CaptureSessionRunnable implements Runnable {
	public final int mode;
	public final ListenerItem session;
	public final ListenerItem result;

	/**
	 * The first argument becomes session and the second becomes result.
	 */
	public CaptureSessionRunnable (ListenerItem mSessionBase, ListenerItem mConfiguredSession, int mode) {
		this.mode = mode;
		this.session = mSessionBase;
		this.result = mConfiguredSession;
	}

	@Override
	public final void run () {
		switch (mode) {
		case 0:
			ListenerItem sessionBase = session;
			ListenerItem configuredSession = result;
			WeakRefHolder sessionStateMonitor3 = sessionBase.repository;
			// Unregister the session from the repository before notifying.
			synchronized (sessionStateMonitor3.lock) {
				((LinkedHashSet)sessionStateMonitor3.sessions).remove (sessionBase);
				((LinkedHashSet)sessionStateMonitor3.pendingSessions).remove (sessionBase);
			}
			sessionBase.onSessionEnded (configuredSession);
			if (sessionBase.activeSession != null) {
				Objects.requireNonNull (sessionBase.callback);
				sessionBase.callback.onEnded (configuredSession);
			} else {
				LogHelper.debug ("SyncCaptureSessionBase");
			}
			return;
		default:
			Objects.requireNonNull (session.callback);
			session.callback.onFinished (result);
			return;
		}
	}
}
