/*
 * Describes a CameraX feature-group entry whose type is always IMAGE_FORMAT and whose capture
 * output format the only constructor fixes to JPEG_R. getFeatureType returns that type, and
 * toString names the format, so an instance prints
 * "ImageFormatFeature(imageCaptureOutputFormat=JPEG_R)".
 */
package unnamed;

import androidx.camera.core.featuregroup.impl.feature.FeatureTypeInternal;

public final class ImageFormatFeature extends FeatureSpec {
    public static final int IMAGE_CAPTURE_OUTPUT_FORMAT_JPEG = 0;
    public static final int IMAGE_CAPTURE_OUTPUT_FORMAT_JPEG_R = 1;
    /**
     * toString names only 0 as JPEG and 1 as JPEG_R.
     */
    public final int mImageCaptureOutputFormat;
    public final FeatureTypeInternal mFeatureType = FeatureTypeInternal.IMAGE_FORMAT;

    public ImageFormatFeature() {
        mImageCaptureOutputFormat = IMAGE_CAPTURE_OUTPUT_FORMAT_JPEG_R;
    }

    @Override
    public final FeatureTypeInternal getFeatureType() {
        return mFeatureType;
    }

    @Override
    public final String toString() {
        String imageCaptureOutputFormatString;
        switch (mImageCaptureOutputFormat) {
            case IMAGE_CAPTURE_OUTPUT_FORMAT_JPEG:
                imageCaptureOutputFormatString = "JPEG";
                break;
            case IMAGE_CAPTURE_OUTPUT_FORMAT_JPEG_R:
                imageCaptureOutputFormatString = "JPEG_R";
                break;
            default:
                // Any other value prints its number, so 5 gives "UNDEFINED(5)".
                imageCaptureOutputFormatString = "UNDEFINED(" + mImageCaptureOutputFormat + ")";
        }
        return "ImageFormatFeature" + "(imageCaptureOutputFormat="
                + imageCaptureOutputFormatString
                + ')';
    }
}
