package unnamed;

import java.io.IOException;

/**
 * After the first IOException every later write, flush and close is skipped, and handleFailure
 * runs once per failure.
 */
public final class GuardedSink extends DelegatingSink {
  public boolean failed;
  public final int kind;
  public final Object owner;
  public GuardedSink (Object owner, ByteSink sink, int kind) {
    super(sink);
    this.kind = kind;
    this.owner = owner;
  }
  @Override
  public final void write (DataBuffer source, long byteCount) {
    // The bytes are still consumed from source so the caller's buffer advances as if written.
    if (failed) {
      source.skip(byteCount);
      return;
    }
    try {
      delegate.write(source, byteCount);
    } catch (IOException ignored) {
      failed = true;
      handleFailure();
    }
  }
  @Override
  public final void close () {
    if (failed)
      return;
    try {
      super.close();
    } catch (IOException ignored) {
      failed = true;
      handleFailure();
    }
  }
  /**
   * Kind 0 flags journal errors on the owner; any other kind detaches the editor while holding its
   * cache's lock.
   */
  public final void handleFailure () {
    switch(kind){
      case 0:
        ((JournalCache)owner).journalErrors = true;
        break;
      default:
        synchronized ((JournalCache)((CacheEditor)owner).cache) {
          ((CacheEditor)owner).detach();
        }
    }
  }
  @Override
  public final void flush () {
    if (failed)
      return;
    try {
      super.flush();
    } catch (IOException ignored) {
      failed = true;
      handleFailure();
    }
  }
}
