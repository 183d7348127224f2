/*
 * Extends the BaseProvider contract with access to a CursorResult.
 */
package unnamed;

public interface CursorProvider extends BaseProvider {
    CursorResult getCursor();
}
