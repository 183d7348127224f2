/*
 * Stateless static helpers in three groups. The first are pass-throughs to a ConfigHolder's
 * underlying config for lookups, defaults, priorities, listing and callbacks. The second are typed
 * readers of CameraOptionKeys options that fall back to 0, false or a fresh object when unset. The
 * third are builders that put an int into a property object and attach it to a Firebase encoders
 * FieldDescriptor. A few list and string helpers assemble SurfaceConfigList combinations.
 */
package unnamed;

import android.os.Parcel;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.measurement.zzbk;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.internal.measurement.zzlm;
import com.google.android.gms.internal.mlkit_common.zzay;
import com.google.android.gms.internal.mlkit_vision_barcode.zzfa;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdn;
import com.google.android.gms.internal.mlkit_vision_common.zzae;
import com.google.firebase.encoders.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class ConfigUtils {
    /**
     * Calling getClass on element i throws NullPointerException if that element is null and
     * IndexOutOfBoundsException if i is out of range. Otherwise the ClassCastException is returned
     * for the caller to throw.
     */
    public static ClassCastException classCastFailure(int i, ArrayList arrayList) {
        arrayList.get(i).getClass();
        return new ClassCastException();
    }

    public static FieldDescriptor buildEncodedField(int value, FieldDescriptor.Builder builder) {
        zzae property = new zzae();
        property.zza(value);
        return builder.withProperty(property.zzb()).build();
    }

    /**
     * zzh.zza receives the type's name, value and the whole list before element i2 is read, so it
     * runs even when i2 is out of range.
     */
    public static Object getFromList(zzbk type, int value, List list, int i2) {
        zzh.zza(type.name(), value, list);
        return list.get(i2);
    }

    public static boolean hasOptionValue(ConfigHolder configToCheck, ConfigOption optionToCheck) {
        return configToCheck.getConfig().containsOption(optionToCheck);
    }

    /**
     * The int comes first but is appended last: (5, "id") gives "id5".
     */
    public static String appendIntToString(int v, String str) {
        return str + v;
    }

    public static Set anotherInt(ConfigHolder configToCheck) {
        return configToCheck.getConfig().listOptions();
    }

    public static Object opt02(ConfigHolder c, ConfigOption o) {
        return c.getConfig().retrieveOption(o);
    }

    public static Object optThirdt(ConfigHolder c, ConfigOption o, Object alternate) {
        return c.getConfig().retrieveOptionOrDefault(o, alternate);
    }

    /**
     * The builder is appended to rather than reset, so earlier contents stay at the front of the
     * result.
     */
    public static String join(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static void addEncodedProperty(int value, FieldDescriptor.Builder builder) {
        zzay property = new zzay();
        property.zza(value);
        builder.withProperty(property.zzb()).build();
    }

    /**
     * first is added before second, so the resulting list keeps that order.
     */
    public static void addTwoConfigs(SurfaceConfig.ConfigType first, SurfaceConfig.ConfigSize firstSize, SurfaceConfigList outSurface, SurfaceConfig.ConfigType second, SurfaceConfig.ConfigSize secondSize) {
        outSurface.add(SurfaceSpec.of(first, firstSize));
        outSurface.add(SurfaceSpec.of(second, secondSize));
    }

    public static void processConfigOptions(ConfigHolder configToCheck, OptionCallback callback) {
        configToCheck.getConfig().processOptions(callback);
    }

    public static Object optOptionG(ConfigHolder configToCheck, ConfigOption optionToCheck, Config.OptionPriority priorty) {
        return configToCheck.getConfig().retrieveOptionWithPriority(optionToCheck, priorty);
    }

    /**
     * Differs from computeSizeWithTag only in using zzlm.zzz rather than zzdn.zzA to size i1.
     */
    public static int computeVarintSize(int i1, int i2, int i3) {
        return i2 + i3 + zzlm.zzz(i1);
    }

    /**
     * Attaches the int property to the current builder, then returns a new builder for name so
     * fields can be chained one after another. The descriptor built from the old builder is not
     * returned.
     */
    public static FieldDescriptor.Builder nextTaggedField(int i, FieldDescriptor.Builder builder, String name) {
        zzfa property = new zzfa();
        property.zza(i);
        builder.withProperty(property.zzb()).build();
        return FieldDescriptor.builder(name);
    }

    public static FieldDescriptor buildTagged(int value, FieldDescriptor.Builder builder) {
        zzay property = new zzay();
        property.zza(value);
        return builder.withProperty(property.zzb()).build();
    }

    /**
     * Arithmetic is int and wraps silently on overflow. Seed 3, multiplier 31 and source "a" (hash
     * 97) give (97 + 3) * 31 = 3100.
     */
    public static int getHugeIntMix(int seed, int multiplier, String source) {
        return (Integer.valueOf(source.hashCode()).intValue() + seed) * multiplier;
    }

    public static int computeSizeWithTag(int i1, int i2, int i3) {
        return i2 + i3 + zzdn.zzA(i1);
    }

    /**
     * Adds the spec to targetSurface and appends resultSurface to arrayList, which may be the same
     * list. A fresh empty list is returned to start the next combination.
     */
    public static SurfaceConfigList addConfigAndNew(SurfaceConfig.ConfigType type, SurfaceConfig.ConfigSize configSize, SurfaceConfigList targetSurface, ArrayList arrayList, SurfaceConfigList resultSurface) {
        targetSurface.add(SurfaceSpec.of(type, configSize));
        arrayList.add(resultSurface);
        return new SurfaceConfigList();
    }

    /**
     * The caller should replace its reference with the returned empty list, because newInsance now
     * lives in arrayList.
     */
    public static SurfaceConfigList addAndReturnNew(ArrayList arrayList, SurfaceConfigList newInsance) {
        arrayList.add(newInsance);
        return new SurfaceConfigList();
    }

    public static void addTaggedProperty(int i, FieldDescriptor.Builder builder) {
        zzfa property = new zzfa();
        property.zza(i);
        builder.withProperty(property.zzb()).build();
    }

    public static Set getOptionKeys(ConfigHolder configToCheck, ConfigOption keyToCheck) {
        return configToCheck.getConfig().getPriorities(keyToCheck);
    }

    public static FieldDescriptor buildFieldProperty(int value, FieldDescriptor.Builder builder) {
        zzfa property = new zzfa();
        property.zza(value);
        return builder.withProperty(property.zzb()).build();
    }

    public static UseCaseConfigFactory.CaptureType getCaptureType(CameraOptionKeys camOpt) {
        return (UseCaseConfigFactory.CaptureType) camOpt.retrieveOption(CameraOptionKeys.CAPTURE_TYPE);
    }

    /**
     * The parcel is recycled right after the binder is read, so the caller must not touch p again.
     */
    public static IObjectWrapper readBinderWrapper(Parcel p) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(p.readStrongBinder());
        p.recycle();
        return wrapper;
    }

    /**
     * The INT_OPTION_* and BOOLEAN_OPTION_* readers default to 0 or false when unset. A stored
     * value of another type fails the cast with ClassCastException.
     */
    public static int readIntOptionP(CameraOptionKeys camOpt) {
        return ((Integer) camOpt.retrieveOptionOrDefault(CameraOptionKeys.INT_OPTION_P, 0)).intValue();
    }

    public static String getTargetName(CameraOptionKeys camOpt) {
        return (String) camOpt.retrieveOption(TargetOptionKeys.TARGET_NAME);
    }

    public static boolean getBooleanOptionM(CameraOptionKeys camOpt) {
        return ((Boolean) camOpt.retrieveOptionOrDefault(CameraOptionKeys.BOOLEAN_OPTION_M, Boolean.FALSE)).booleanValue();
    }

    public static int readIntOptionO(CameraOptionKeys camOpt) {
        return ((Integer) camOpt.retrieveOptionOrDefault(CameraOptionKeys.INT_OPTION_O, 0)).intValue();
    }

    public static Config.OptionPriority getOptionPriority(ConfigHolder configToCheck, ConfigOption optionToCheck) {
        return configToCheck.getConfig().getOptionPriority(optionToCheck);
    }

    public static StreamUseCase getStreamUseCase(CameraOptionKeys camOpt) {
        // requireNonNull throws if null was stored under STREAM_USE_CASE, because the default only
        // applies when the option is absent.
        return Objects.requireNonNull((StreamUseCase) camOpt.retrieveOptionOrDefault(CameraOptionKeys.STREAM_USE_CASE, StreamUseCase.DEFAULT));
    }

    public static boolean getBooleanOptionK(CameraOptionKeys camOpt) {
        return Objects.requireNonNull((Boolean) camOpt.retrieveOptionOrDefault(CameraOptionKeys.BOOLEAN_OPTION_K, Boolean.FALSE)).booleanValue();
    }

    public static int readIntOptionH(CameraOptionKeys camOpt) {
        return ((Integer) camOpt.retrieveOptionOrDefault(CameraOptionKeys.INT_OPTION_H, 0)).intValue();
    }

    public static boolean getBooleanOptionL(CameraOptionKeys camOpt) {
        return ((Boolean) camOpt.retrieveOptionOrDefault(CameraOptionKeys.BOOLEAN_OPTION_L, Boolean.FALSE)).booleanValue();
    }

    public static int readIntOptionI(CameraOptionKeys camOpt) {
        return ((Integer) camOpt.retrieveOptionOrDefault(CameraOptionKeys.INT_OPTION_I, 0)).intValue();
    }

    public static String getTargetNameOr(CameraOptionKeys camOpt, String def) {
        return (String) camOpt.retrieveOptionOrDefault(TargetOptionKeys.TARGET_NAME, def);
    }

    /**
     * The TemplateConfig default is constructed on every call, even when the option is present,
     * because Java evaluates arguments eagerly.
     */
    public static TemplateConfig getTemplateConfig(CameraOptionKeys camOpt) {
        return Objects.requireNonNull((TemplateConfig) camOpt.retrieveOptionOrDefault(CameraOptionKeys.TEMPLATE_CONFIG, new TemplateConfig()));
    }

    /**
     * Same as nextTaggedField but uses a zzay property instead of zzfa.
     */
    public static FieldDescriptor.Builder nextEncodedField(int i, FieldDescriptor.Builder builder, String name) {
        zzay property = new zzay();
        property.zza(i);
        builder.withProperty(property.zzb()).build();
        return FieldDescriptor.builder(name);
    }
}
