package unnamed;

import java.lang.ref.ReferenceQueue;

/** A weak entry linked to the next entry of its chain. */
public final class WeakEntry extends com.google.common.collect.f1 {
	/**
	 * This is the next link in the chain, fixed at construction.
	 */
	public final com.google.common.collect.f1 next;

	public WeakEntry(ReferenceQueue queue, Object referent, int hash, com.google.common.collect.f1 next) {
		super(queue, referent, hash);
		this.next = next;
	}

	@Override
	public final ChainEntry getNext() {
		return next;
	}
}
