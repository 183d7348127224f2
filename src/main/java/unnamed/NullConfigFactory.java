/*
 * Supplies no configuration: getConfig returns null for every capture type and mode.
 */
package unnamed;

import androidx.camera.core.impl.UseCaseConfigFactory$CaptureType;

public final class NullConfigFactory implements CaptureConfigFactory {
    @Override
    public final OptionsHolder getConfig(UseCaseConfigFactory$CaptureType captureType, int captureMode) {
        return null;
    }
}
