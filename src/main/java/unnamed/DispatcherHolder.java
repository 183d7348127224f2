/*
 * Interface joining context element and key roles, exposing a shared default dispatcher constant.
 */
package unnamed;

public interface DispatcherHolder extends ContextElement, ElementKey
{
    DispatcherDefaults defaultDispatcher = DispatcherDefaults.INSTANCE;
}
