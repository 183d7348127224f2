package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class RegistrationTask2 implements Callable {
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;
    public final FirebaseMessaging messaging;
    public final TopicStore topicStore;
    public final InstallationId installer;
    public RegistrationTask2 (Context context,ScheduledThreadPoolExecutor executor,FirebaseMessaging messaging,TopicStore topicStore,InstallationId installer) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.topicStore = topicStore;
        this.installer = installer;
    }
    @Override
    public final Object call() {
        Context context = this.context;
        ScheduledThreadPoolExecutor executor = this.executor;
        FirebaseMessaging messaging = this.messaging;
        TopicStore topicStore = this.topicStore;
        InstallationId installer = this.installer;
        AppIdStore store;
        // Locking on the class lets only one thread create the store; the weak reference lets an
        // unused store be collected and rebuilt on a later call.
        synchronized (AppIdStore.class) {
            final Reference ref = AppIdStore.reference;
            if (ref != null) {
                store=(AppIdStore) ref.get();
            } else {
                store = null;
            }
            // create and cache the shared store when none is alive
            if (store == null) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                store = new AppIdStore(sharedPreferences, executor);
                // The store is initialized before it is published, so other callers never get an
                // uninitialized one.
                store.initialize();
                AppIdStore.reference = new WeakReference<AppIdStore>(store);
            }
        }
        return new RegistrationResult(messaging, topicStore, store, installer, context, executor);
    }
}
