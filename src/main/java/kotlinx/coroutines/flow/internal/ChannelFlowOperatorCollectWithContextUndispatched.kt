package kotlinx.coroutines.flow.internal

import unnamed.UpstreamOperator
import unnamed.ValueCollector

// Collects the operator's upstream flow into the given collector
internal suspend fun ChannelFlowOperator<*, *>.collectWithContextUndispatched(
    collector: ValueCollector
) {
    (this as UpstreamOperator).upstream.collect(collector)
}
