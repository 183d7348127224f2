package unnamed;

import com.obteza.colix.service.ClassGps;

import java.util.concurrent.CountDownLatch;

/**
 * Posted by ClassGps.requestLocation on its LocationThread (kind 20): asks the providers for
 * updates again, which also reseeds lastLocation from their last known fixes, then releases the
 * caller waiting on the latch.
 */
public final class LocationRunnable implements Runnable {

    public final int kind;
    public final ClassGps service;
    public final CountDownLatch latch;

    public LocationRunnable(int kind, ClassGps service, CountDownLatch latch) {
        this.kind = kind;
        this.service = service;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            service.startLocationUpdates();
        } finally {
            latch.countDown();
        }
    }
}
