package unnamed;

/** Screen told of the card-scan answer (BackgroundTask2 type 3): the answer fields and the scanned tag data. */
public interface TagListener {

    void onTagResult(String[] response, String[] extra);
}
