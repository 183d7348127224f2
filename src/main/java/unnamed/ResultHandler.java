package unnamed;

/** Screen told of the tracking lookup answer (BackgroundTask2 type 5); "" when nothing was found. */
public interface ResultHandler {

    void handleResult(String result);
}
