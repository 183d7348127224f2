/*
 * Exposes one shared instance whose delegate is read once from DispatcherHolder when the class
 * loads. isDispatchNeeded always answers true, so every block goes through dispatch.
 */
package unnamed;

/**
 * Dispatcher that hands every block to a shared delegate.
 */
public final class ProxyDispatcher extends DispatcherBase {

    public static final ProxyDispatcher instance = new ProxyDispatcher();
    public static final DispatcherImpl delegate;

    @Override
    public final void dispatch(ContextBase context, Runnable block) {
        delegate.dispatch(context, block);
    }

    @Override
    public final boolean isDispatchNeeded(ContextBase context) {
        // Throws NullPointerException when the delegate is null, before answering.
        delegate.getClass();
        return !false;
    }

    static {
        delegate = DispatcherHolder.dispatcher;
    }
}
