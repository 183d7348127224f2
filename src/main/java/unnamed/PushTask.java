/*
 * Runs one pushed-stream event for a PushConnection, with the mode fixed by the constructor: the
 * request constructor sets 0, the headers constructor 1, the reset constructor 2. Modes 0 and 1
 * write a CANCEL reset for the stream and then remove its id from pushedStreams, while mode 2 only
 * removes the id. Each removal holds the connection's monitor, and the thread name is formatted
 * from objArr.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.internal.http2.ErrorCode;

/** Handles a pushed stream: a push request or push headers cancel and forget it, a push reset only forgets it. */
public final class PushTask extends NamedRunnable {
    public final int mode;
    public final PushConnection connection;
    public final int streamId;

    public PushTask(PushConnection pushConnection, Object[] objArr, int streamId, ArrayList requestHeaders) {
        super("OkHttp %s Push Request[%s]", objArr);
        this.mode = 0;
        this.connection = pushConnection;
        this.streamId = streamId;
    }

    private final void cancelStream() {
        try {
            // If writing the reset throws IOException, the removal is skipped and the id stays in
            // pushedStreams.
            this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL);
            synchronized (this.connection) {
                this.connection.pushedStreams.remove(this.streamId);
            }
        } catch (IOException ignored) {
        }
    }

    private final void cancelStreamOnReset() {
        try {
            this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL);
            synchronized (this.connection) {
                this.connection.pushedStreams.remove(this.streamId);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                cancelStream();
                return;
            case 1:
                cancelStreamOnReset();
                return;
            default:
                synchronized (this.connection) {
                    this.connection.pushedStreams.remove(this.streamId);
                }
                return;
        }
    }

    /**
     * Mode 2 makes run only forget the stream, writing no reset.
     */
    public PushTask(PushConnection pushConnection, Object[] objArr, int streamId, ErrorCode errorCode) {
        super("OkHttp %s Push Reset[%s]", objArr);
        this.mode = 2;
        this.connection = pushConnection;
        this.streamId = streamId;
    }

    /**
     * Mode 1 runs cancelStreamOnReset, which writes a CANCEL reset and forgets the stream like
     * mode 0.
     */
    public PushTask(PushConnection pushConnection, Object[] objArr, int streamId, ArrayList requestHeaders, boolean inFinished) {
        super("OkHttp %s Push Headers[%s]", objArr);
        this.mode = 1;
        this.connection = pushConnection;
        this.streamId = streamId;
    }
}
