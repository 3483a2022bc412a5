/*
 * Passes on each upstream value unless it equals, by ==, the last value emitted, so runs of
 * consecutive duplicates collapse to one.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Marks that no key has been seen yet.
private val UNSET = Any()

class DistinctFlow<T>(private val upstream: Flow<T>) : Flow<T> {

    private val keySelector: (T) -> Any? = { it }
    private val keyComparator: (Any?, Any?) -> Boolean = { old, new -> old == new }

    override suspend fun collect(collector: FlowCollector<T>) {
        var lastKey: Any? = UNSET
        upstream.collect {value ->
            val key = keySelector(value)
            // The UNSET sentinel lets the first value through even when it is null.
            if (lastKey === UNSET || !keyComparator(lastKey, key)) {
                lastKey = key
                collector.emit(value)
            }
        }
    }
}
