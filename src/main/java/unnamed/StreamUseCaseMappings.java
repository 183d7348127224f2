/*
 * Decides which camera stream use cases, keyed by long ids, fit which capture types, and builds
 * the config change that records a chosen use case. Two static tables, filled only on API 33 and
 * above, hold the allowed capture-type sets: one for single capture types and one for
 * stream-sharing combinations. isStreamUseCaseSupported picks the table by whether the capture
 * type is STREAM_SHARING, and isStreamSharingCompatible checks an options holder on its own.
 */
package unnamed;

import android.os.Build;

import androidx.camera.core.impl.UseCaseConfigFactory$CaptureType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.builders.MapBuilder;

public abstract class StreamUseCaseMappings {
    public static final ConfigOption STREAM_USE_CASE;
    public static final Map<Long, Set<UseCaseConfigFactory$CaptureType>> STREAM_SHARING_TYPES;
    public static final Map<Long, Set<UseCaseConfigFactory$CaptureType>> SUPPORTED_CAPTURE_TYPES;

    /**
     * Returns null when the holder already stores an equal value, so callers can skip a no-op
     * update; otherwise the holder's options are copied into a builder with the new value set.
     */
    public static ConfigUpdate getStreamUseCaseConfig(OptionsHolder optionsHolder, Long streamUseCase) {
        ConfigOption configOption = STREAM_USE_CASE;
        if (!optionsHolder.contains(configOption) || !NullChecks.nullSafeEquals(optionsHolder.get(configOption), streamUseCase)) {
            OptionsBuilder builder = OptionsBuilder.from(optionsHolder);
            builder.set(configOption, streamUseCase);
            return new ConfigUpdate(builder, 18);
        }
        return null;
    }

    public static boolean isStreamUseCaseSupported(UseCaseConfigFactory$CaptureType captureType, long streamUseCase, List<UseCaseConfigFactory$CaptureType> captureTypes) {
        // Below API 33 both tables are empty, so the answer would be false anyway.
        if (Build.VERSION.SDK_INT < 33) {
            return false;
        }
        if (captureType == UseCaseConfigFactory$CaptureType.STREAM_SHARING) {
            Map<Long, Set<UseCaseConfigFactory$CaptureType>> sharingTypes = STREAM_SHARING_TYPES;
            if (!sharingTypes.containsKey(streamUseCase)) {
                return false;
            }
            Set<UseCaseConfigFactory$CaptureType> expectedTypes = sharingTypes.get(streamUseCase);
            NullChecks.requireNonNull(expectedTypes);
            // The list must be as long as the use case's set and each entry must be a member; a
            // repeated entry is not rejected, since only size and membership are compared.
            if (captureTypes.size() != expectedTypes.size()) {
                return false;
            }
            Iterator<UseCaseConfigFactory$CaptureType> iterator = captureTypes.iterator();
            while (iterator.hasNext()) {
                UseCaseConfigFactory$CaptureType sharedType = iterator.next();
                if (expectedTypes.contains(sharedType)) continue;
                return false;
            }
            return true;
        }
        Map<Long, Set<UseCaseConfigFactory$CaptureType>> supportedTypes = SUPPORTED_CAPTURE_TYPES;
        // Other capture types only need to be in the set for the use case; an unknown use case is
        // unsupported.
        if (!supportedTypes.containsKey(streamUseCase)) {
            return false;
        }
        Set<UseCaseConfigFactory$CaptureType> types = supportedTypes.get(streamUseCase);
        NullChecks.requireNonNull(types);
        if (!types.contains(captureType)) {
            return false;
        }
        return true;
    }

    public static boolean isStreamSharingCompatible(OptionsHolder optionsHolder, UseCaseConfigFactory$CaptureType captureType) {
        // An absent OPTION_DISABLED counts as false; a true flag or a missing OPTION_KEY yields
        // false.
        Object disabled = optionsHolder.getOrDefault(UseCaseOptionKeys.OPTION_DISABLED, Boolean.FALSE);
        NullChecks.requireNonNull(disabled);
        if (!(Boolean) disabled) {
            ConfigOption option = OptionKeys.OPTION_KEY;
            if (optionsHolder.contains(option)) {
                Object value = optionsHolder.get(option);
                NullChecks.requireNonNull(value);
                // OPTION_KEY's value is read as an int and passed with the capture type to
                // typeCode; only a result of 5 qualifies.
                if (CaptureTypeUtils.typeCode(captureType, ((Number) value).intValue()) == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    static {
        // The option's value type is the primitive long class, not the boxed Long.
        Class<Long> clazz = Long.TYPE;
        NullChecks.requireNonNull(clazz);
        STREAM_USE_CASE = new ConfigOption("camera2.streamSpec.streamUseCase", clazz, null);
        int sdk = Build.VERSION.SDK_INT;
        MapBuilder supported = new MapBuilder<>();
        // Use cases 4 and 1 are given the same three capture types.
        if (sdk >= 33) {
            UseCaseConfigFactory$CaptureType preview = UseCaseConfigFactory$CaptureType.PREVIEW;
            UseCaseConfigFactory$CaptureType meteringRepeating = UseCaseConfigFactory$CaptureType.METERING_REPEATING;
            UseCaseConfigFactory$CaptureType imageAnalysis = UseCaseConfigFactory$CaptureType.IMAGE_ANALYSIS;
            supported.put(4L, a9.l0(new UseCaseConfigFactory$CaptureType[]{preview, meteringRepeating, imageAnalysis}));
            supported.put(1L, a9.l0(new UseCaseConfigFactory$CaptureType[]{preview, meteringRepeating, imageAnalysis}));
            supported.put(2L, qa0.A(UseCaseConfigFactory$CaptureType.IMAGE_CAPTURE));
            supported.put(3L, qa0.A(UseCaseConfigFactory$CaptureType.VIDEO_CAPTURE));
        }
        SUPPORTED_CAPTURE_TYPES = supported.build();
        MapBuilder sharing = new MapBuilder<>();
        // Stream-sharing entries exist only for use cases 4 and 3; any other id fails the sharing
        // check.
        if (sdk >= 33) {
            UseCaseConfigFactory$CaptureType preview = UseCaseConfigFactory$CaptureType.PREVIEW;
            UseCaseConfigFactory$CaptureType videoCapture = UseCaseConfigFactory$CaptureType.VIDEO_CAPTURE;
            sharing.put(4L, a9.l0(new UseCaseConfigFactory$CaptureType[]{preview, UseCaseConfigFactory$CaptureType.IMAGE_CAPTURE, videoCapture}));
            sharing.put(3L, a9.l0(new UseCaseConfigFactory$CaptureType[]{preview, videoCapture}));
        }
        STREAM_SHARING_TYPES = sharing.build();
    }
}
