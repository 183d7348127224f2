/*
 * Shared instance whose getVersion returns whatever int AppVersion.get supplies.
 */
package unnamed;

public final class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();

    public final int getVersion() {
        return AppVersion.get();
    }
}
