package unnamed;

/** Screen told of the tracking lookup answer (ScreenTask type 5); "" when nothing was found. */
public interface ResultHandler {

    void handleResult(String result);
}
