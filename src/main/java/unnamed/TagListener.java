package unnamed;

/** Screen told of the card-scan answer (ScreenTask type 3): the answer fields and the scanned tag data. */
public interface TagListener {

    void onTagResult(String[] response, String[] extra);
}
