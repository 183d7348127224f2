/*
 * Receives an int position through its single method, onIndexChanged.
 */
package unnamed;

public interface IndexCallback {
    void onIndexChanged(int position);
}
