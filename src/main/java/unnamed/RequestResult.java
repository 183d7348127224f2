/*
 * Holds the output of an image load: a decoded bitmap or an unread source, never both. It also
 * records where the image was loaded from and its EXIF rotation.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso$LoadedFrom;

import java.util.Objects;

/** Holds either a bitmap or a source, and where it was loaded from. */
public final class RequestResult {
  public final Bitmap bitmap;
  public final ImageSource source;
  public final Picasso$LoadedFrom loadedFrom;
  public final int exifRotation;

  public RequestResult(ImageSource source, Picasso$LoadedFrom loadedFrom) {
    // The source-only form keeps the bitmap null and the rotation 0.
    this(null, Objects.requireNonNull(source, "source == null"), loadedFrom, 0);
  }

  public RequestResult(
      Bitmap bitmap,
      ImageSource source,
      Picasso$LoadedFrom loadedFrom,
      int exifRotation) {
    // An AssertionError is thrown when both the bitmap and the source are given, or when neither
    // is.
    if ((bitmap != null) == (source != null)) {
      throw new AssertionError();
    }
    this.bitmap = bitmap;
    this.source = source;
    if (loadedFrom == null) {
      throw new NullPointerException("loadedFrom == null");
    }
    this.loadedFrom = loadedFrom;
    this.exifRotation = exifRotation;
  }
}
