package unnamed;

/**
 * Holds a state array that can be reset, read and updated.
 */
public interface StateHolder {

    void reset();

    int[] getState();

    boolean onStateChange(int[] states);

}
