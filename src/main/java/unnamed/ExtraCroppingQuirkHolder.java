package unnamed;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

/**
 * Holds the {@link ExtraCroppingQuirk} looked up from the device quirks.
 */
public final class ExtraCroppingQuirkHolder {
    public final ExtraCroppingQuirk quirk;

	public ExtraCroppingQuirkHolder(int i) {
		// Every value of i performs the same lookup, so the argument does not change the stored
		// quirk.
		switch (i) {
		case 1:
			quirk = (ExtraCroppingQuirk) QuirkRegistry.quirks.get(ExtraCroppingQuirk.class);
			return;
		default:
			quirk = (ExtraCroppingQuirk) QuirkRegistry.quirks.get(ExtraCroppingQuirk.class);
			return;
		}
	}
}
