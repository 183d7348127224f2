package unnamed;

import android.content.Context;

/**
 * DAO of the parcel-code pattern table: one row per accepted code shape (length, regex, presta
 * code), read with queryList.
 */
public final class PatternDatabase extends DbHelperBase {
    /** The row the last lookup stopped on. */
    public LineRecord currentEntry;

    public PatternDatabase(Context context) {
        super(context, 2);
        executor = "etiq_format";
    }
}
