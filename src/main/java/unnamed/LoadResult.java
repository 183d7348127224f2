package unnamed;

import java.util.ArrayList;

/** What the dashboard statistics task hands to its result step: the alert text and the 15 statistics. */
public final class LoadResult {

    public final String message;
    public final ArrayList<Integer> values;

    public LoadResult(String message, ArrayList<Integer> values) {
        this.message = message;
        this.values = values;
    }
}
