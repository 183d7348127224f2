package unnamed;

import android.net.Uri;

/**
 * Supplies a Uri2, either the default one or one chosen for a given Uri.
 */
public abstract class UriSource {
  public abstract Uri2 getDefault();

  public abstract Uri2 getForUri(Uri currentUri);
}
