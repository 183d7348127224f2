/*
 * Dispatcher that hands each runnable to its TaskScheduler, passing 2 for yield dispatches and 6
 * for normal ones; scheduler must be set before either is called.
 */
package unnamed;

public abstract class ScheduledDispatcher extends TaskDispatcher
{
    public TaskScheduler scheduler;

    @Override
    public final void dispatchYield(DispatchContext context, Runnable thisLogic)
    {
        TaskScheduler.submit(this.scheduler, thisLogic, 2);
    }

    @Override
    public final void dispatch(DispatchContext context, Runnable thisLogic)
    {
        TaskScheduler.submit(this.scheduler, thisLogic, 6);
    }
}
