package unnamed;

/**
 * Maps a class to its Provider, with a check for whether one exists.
 */
public interface ClassRegistry {
    boolean hasProvider(Class clazz);

    Provider getProvider(Class clazz);
}
