/*
 * Sentinel list node: getNode returns the node itself, and isSentinel always returns true.
 */
package unnamed;

public final class SentinelNode extends kotlinx.coroutines.internal.a implements NodeState {
	@Override
	public final SentinelNode getNode() {
		return this;
	}

	@Override
	public final boolean i() {
		return false;
	}

	@Override
	public final boolean isSentinel() {
		return true;
	}
}
