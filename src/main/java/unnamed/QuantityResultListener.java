package unnamed;

/**
 * Receives the GetQteRestante answer of a RemainingQuantityTask: noneLeft when the server reports 0
 * parcels left, the answer split on ';' (null when the request failed) and the signAfter flag the
 * task was started with.
 */
public interface QuantityResultListener {
    void onQuantityResult(boolean noneLeft, String[] answer, boolean signAfter);
}
