/*
 * Wraps a suspending producer block as a channel-backed flow and fails collection if the block
 * returns while the channel is still open. ChannelFlow drives collection through collectTo and
 * builds fused copies through create.
 */
package app.flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Flow that runs [block] in a [ProducerScope] and requires the block to have closed the channel,
 * typically through awaitClose, by the time it returns.
 */
@OptIn(InternalCoroutinesApi::class)
private class CallbackFlow<T>(
        private val block: suspend (ProducerScope<T>) -> Unit,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = Channel.BUFFERED,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * After the block returns, the channel must be closed for send, which awaitClose ensures;
     * otherwise check throws IllegalStateException.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) = block(scope)
            .also { check(scope.isClosedForSend) {
        "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                "See callbackFlow API documentation for the details."
    } }

    /**
     * The copy keeps the same block with the new context, capacity and overflow policy.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow) =
            CallbackFlow(block, context, capacity, onBufferOverflow)

}
