package unnamed;

import com.google.common.collect.ImmutableMultimap;

/**
 * Reflective handles to the map and size fields of ImmutableMultimap.
 */
public abstract class MultimapFields
{
    /**
     * Both handles are looked up once, when the class loads, by field name only.
     */
    public static final FieldHandle mapField = FieldHandles.forField(ImmutableMultimap.class, "map");
    public static final FieldHandle sizeField = FieldHandles.forField(ImmutableMultimap.class, "size");
}
