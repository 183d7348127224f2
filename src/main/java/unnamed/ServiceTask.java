package unnamed;

/**
 * Task whose background part is one BackgroundTask kind run on this task. The kind reads its input
 * from owner, leaves the ';'-split server answer in response and sets success when the answer is OK.
 */
public abstract class ServiceTask extends DbHelperBase {
    /** The object the BackgroundTask kind reads its parameters from. */
    public Object owner;
    public String[] response;
    public boolean success = false;
}
