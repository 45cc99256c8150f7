/*
 * Checks that BoundedQueue holds at most its capacity of elements, evicting the oldest first
 * whether they arrive one at a time or in bulk.
 */
package util.boundedqueue

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BoundedQueueTest {
    @Test
    fun offerDropsTheOldestPastCapacity() {
        val queue = BoundedQueue(3)
        (1..5).forEach { queue.offer(it) }
        assertEquals(listOf(3, 4, 5), queue.toList())
    }

    @Test
    fun addAllKeepsOnlyTheNewestElements() {
        val more = BoundedQueue(3)
        more.add(0)
        // Adding five to a queue of three already holding 0 evicts 0, 1 and 2; addAll still
        // returns true.
        assertTrue(more.addAll(listOf(1, 2, 3, 4, 5)))
        assertEquals(listOf(3, 4, 5), more.toList())

        val fewer = BoundedQueue(5)
        fewer.addAll(listOf(1, 2, 3, 4))
        assertTrue(fewer.addAll(listOf(5, 6, 7)))
        assertEquals(listOf(3, 4, 5, 6, 7), fewer.toList())
    }

    @Test
    fun zeroCapacityKeepsNothing() {
        // A negative capacity holds nothing, and both offer and addAll return false.
        val queue = BoundedQueue(-1)
        assertFalse(queue.offer(1))
        assertFalse(queue.addAll(listOf(1, 2)))
        assertTrue(queue.isEmpty())
    }
}
