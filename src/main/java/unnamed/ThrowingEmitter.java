/*
 * Fails every emit call by throwing the throwable given at construction, passing checked
 * throwables through unchanged and never returning a value.
 */
package unnamed;

public final class ThrowingEmitter implements sd0 {
    public final Throwable error;

    public ThrowingEmitter(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object emit(Object obj, Continuation2 continuation2) {
        try {
            throw this.error;
        } catch (Throwable thrown) {
            // The helper's return type only lets this line be written as a throw; the call itself
            // never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
