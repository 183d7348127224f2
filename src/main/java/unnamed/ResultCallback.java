package unnamed;

/**
 * Receives the result of a screen started through a ResultLauncher, as an ActivityResultData.
 */
public interface ResultCallback {
    void onResult(Object obj);
}
