/*
 * Hands out one TransportBackend per backend name, building it on first request from the factory
 * that BackendFactoryRegistry finds for that name and keeping it in backends. getBackend is
 * synchronized, so concurrent first requests for the same name on one registry build only one
 * backend.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
    public final BackendFactoryRegistry factoryRegistry;
    public final HashMap backends;
    public final BackendDependencies dependencies;

    public BackendRegistry(Context applicationContext, BackendDependencies dependencies) {
        this.factoryRegistry = new BackendFactoryRegistry(applicationContext, 14);
        this.backends = new HashMap();
        this.dependencies = dependencies;
    }

    public final synchronized TransportBackend getBackend(String backendName) {
        if (this.backends.containsKey(backendName)) {
            return (TransportBackend)this.backends.get(backendName);
        } else {
            CctBackendFactory backendFactory = this.factoryRegistry.getFactory(backendName);
            // An unknown name returns null and caches nothing, so every later call for it looks
            // the factory up again.
            if (backendFactory == null) {
                return null;
            } else {
                // Each backend gets the shared context and both clocks from dependencies, plus its
                // own name.
                BackendCreationContext backendCreationContext = new BackendCreationContext((Context)this.dependencies.context, (Clock)this.dependencies.clock, (Clock)this.dependencies.otherClock, backendName);
                final TransportBackend transportContext = backendFactory.create(backendCreationContext);
                this.backends.put(backendName, transportContext);
                return transportContext;
            }
        }
    }
}
