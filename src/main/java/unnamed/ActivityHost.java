package unnamed;

/** Screen that sends a parcel weight (BackgroundTask2 type 4); the entry screen. */
public interface ActivityHost {
}
