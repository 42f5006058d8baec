/*
 * A linked coroutine context in which each node holds one element and a left context, so a chain
 * of nodes keeps its elements in insertion order with the newest at the right. Lookup, removal,
 * counting and equality walk the left links in a loop, while fold recurses so that the leftmost
 * element is applied first.
 */
package f.c

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import sdk.SdkLoadIndicator_529
import sdk.SdkMark
import java.io.Serializable

@SdkMark(code = 529)
class b_2(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    companion object {
        init {
            SdkLoadIndicator_529.trigger()
        }
    }
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // Checks this node's element before moving left, so an element nearer the right wins over
        // an older one with the same key.
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is b_2) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Folds the left side first, so for the chain ((A, B), C) the operation sees A, then B, then
     * C.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // If this node holds the key, removing it leaves exactly the left context.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left means the key was absent, so the same instance comes back; if the
            // left became empty, the lone element is returned without a wrapping node.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> b_2(newLeft, element)
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 for this node's element plus the element at the end of the chain; for ((A,
        // B), C) the count is 2 at the outer node and 3 at the inner one, and A ends the walk.
        var size = 2
        while (true) {
            cur = cur.left as? b_2 ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

    private fun containsAll(context: b_2): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is b_2) {
                cur = next
            } else {
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is b_2 && other.size() == size() && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
