package unnamed;

/** Screen that sends a parcel weight (ScreenTask type 4); the entry screen. */
public interface ActivityHost {
}
