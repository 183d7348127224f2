/*
 * Maps each ProtoSyntax ordinal to a switch case number: PROTO3 gets 1 and every other constant 0.
 * Catching NoSuchFieldError lets the class load if that constant is missing at runtime.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.ProtoSyntax;

public abstract class ProtoSyntaxSwitchMap {
	public static final int[] $SwitchMap$androidx$datastore$preferences$protobuf$ProtoSyntax = new int[ProtoSyntax.values().length];

	static {
		try {
			$SwitchMap$androidx$datastore$preferences$protobuf$ProtoSyntax[ProtoSyntax.PROTO3.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
