/*
 * Holds one static CameraHolder, created once with argument 16.
 */
package unnamed;

public abstract class ResourcePool {

  public static final CameraHolder sharedPool = new CameraHolder(16);
}
