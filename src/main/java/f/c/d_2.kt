package f.c

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.Continuation
import sdk.SdkLoadIndicator_529
import sdk.SdkMark

@SdkMark(code = 529)
interface d_2 : CoroutineContext.Element {

    @SdkMark(code = 529)
    companion object b_2 : CoroutineContext.Key<d_2> {
        init {
            SdkLoadIndicator_529.trigger()
        }
    }

    /**
     * Returns this element if the specified [key] is this element's key, or `null` otherwise.
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (key === b_2) {
            @Suppress("UNCHECKED_CAST")
            this as E
        } else null

    /**
     * Returns the empty context if the specified [key] is this element's key, or this element otherwise.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (key === b_2) EmptyCoroutineContext else this

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * The default implementation is no-op.
     */
    fun releaseInterceptedContinuation(continuation: Continuation<*>) {
    }
}
