package unnamed;

import androidx.camera.core.featuregroup.impl.feature.FeatureTypeInternal;
import androidx.camera.core.featuregroup.impl.feature.VideoStabilizationFeature$StabilizationMode;

/**
 * Class that provides information about the specific feature.
 */
public abstract class FeatureSpec {

    // Instantiates the built-in features once when the class is loaded.
    static {
        // These instances are not kept; only the work done by their constructors matters.
        new PrimaryFeature();
        new SecondaryFeature();
        new StabilizationModeFeature(VideoStabilizationFeature$StabilizationMode.PREVIEW);
        new ExtraFeature();
    }

    /**
     * This runs before any subclass constructor body, so subclass fields are still unset when this
     * is handed on.
     */
    public FeatureSpec() {
        kotlin.a.a(
                new SpecInitializer(this, 3));
    }

    /**
     * Gets the {@link FeatureTypeInternal} for the spec.
     */
    public abstract FeatureTypeInternal getFeatureType();

    /**
     * Finds out if the given {@link Request} is supported by the current spec and
     * {@link CameraSettings}.
     *
     * @param request        The {@link Request} to be evaluated.
     * @param cameraSettings [CameraSettings] that contains configuration information
     * @return {@code true} if the request is supported or {@code false} otherwise.
     */
    public boolean isSupported(Request request,
            CameraSettings cameraSettings) {
        // The default accepts every request under any settings; subclasses override this to narrow
        // it.
        return true;
    }
}
