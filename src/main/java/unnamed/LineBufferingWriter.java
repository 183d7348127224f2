/*
 * Accumulates written characters and drops each finished line; a newline, flush or close empties
 * the buffer, and newlines are never stored.
 */
package unnamed;

import java.io.Writer;

/**
 * A Writer that buffers characters until a newline, then discards the completed line.
 */
public final class LineBufferingWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);

    @Override
    public final void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }

    @Override
    public final void flush() {
        flushBuffer();
    }

    @Override
    public final void close() {
        flushBuffer();
    }

    public final void flushBuffer() {
        // An empty buffer is left alone, so blank lines and repeated flushes do nothing; the built
        // string is not kept.
        if (buffer.length() > 0) {
            buffer.toString();
            buffer.delete(0, buffer.length());
        }
    }
}
