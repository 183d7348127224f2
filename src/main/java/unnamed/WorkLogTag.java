package unnamed;

public abstract class WorkLogTag {
    /**
     * NONE is a compile-time constant, so reading it never triggers the static tag registration.
     */
    public static final int NONE = 0;

    static {
        // Creates the logger tag for "Data" when the class loads.
        WorkLogger.createTag("Data");
    }
}
