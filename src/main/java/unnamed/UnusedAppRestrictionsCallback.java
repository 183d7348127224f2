package unnamed;

import android.os.IInterface;

/** Binder callback interface for the unused app restrictions backport. */
public interface UnusedAppRestrictionsCallback extends IInterface {
    // The descriptor is written with '$' and turned into a dotted name at runtime.
    String CALLBACK_DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback"
            .replace('$', '.');
}
