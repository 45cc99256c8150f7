package util.boundedqueue

import java.util.LinkedList
import java.util.Queue

/**
 * A queue with bounded capacity.  If capacity
 * limit is reached, the first elements added to the queue
 * are discarded.
 *
 * @property capacity The maximum number of elements in the queue.
 */
class BoundedQueue : Queue<Any?> {
    /**
     * Size comes from the backing list; capacity is enforced only by offer and addAll.
     */
    override val size: Int
        get() = this.queue.size

    private val capacity: Int
    private val queue: LinkedList<Any?>

    private constructor(capacity: Int, queue: LinkedList<Any?>) {
        // Negative capacities become 0, and a queue with capacity 0 rejects every add.
        this.capacity = maxOf(0, capacity)
        this.queue = queue
    }

    override fun add(element: Any?): Boolean {
        return offer(element)
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        var result = false

        // A zero-capacity queue keeps nothing, so report no change.
        if (this.capacity == 0) return false

        if (elements.size >= this.capacity) {

            /**
             * if we have more elements to add than this queue's capacity, we clear the queue
             * and only add the elements we can keep.
             * In this scenario, we only add the last elements.
             */

            this.clear()

            var i = 0
            for (e in elements) {
                // Keep only the last capacity elements, e.g. capacity 3 with 5 elements skips the
                // first 2.
                if (i >= elements.size - this.capacity) {
                    queue.add(e)
                }
                i++
            }
            result = true

        } else {

            val remainingCapacity: Int = this.capacity - this.size

            /**
             * If there are more elements to be added than the remaining capacity,
             * we must remove elements to make room.  We remove in order of earliest
             * added and poll all the way back to the earliest fresh element to be added.
             * The first few elements to be added may also have been at the head of the
             * queue, so that number is calculated based on the remaining capacity
             * and the count of elements to be added.
             */

            val toPoll: Int = elements.size - remainingCapacity

            // E.g. capacity 5, size 4, adding 3: remaining capacity is 1, so poll 2 and end at
            // size 5. A negative toPoll leaves the range empty.
            for (i in 0 ..< toPoll) {
                queue.poll()
            }

            result = queue.addAll(elements)
        }

        return result
    }

    override fun clear() {
        this.queue.clear()
    }

    override fun contains(element: Any?): Boolean {
        return this.queue.contains(element)
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return this.queue.containsAll(elements)
    }

    override fun element(): Any? {
        return this.queue.element()
    }

    override fun isEmpty(): Boolean {
        return this.queue.isEmpty()
    }

    override fun iterator(): MutableIterator<Any?> {
        return this.queue.iterator()
    }

    override fun offer(element: Any?): Boolean {
        if (this.capacity == 0) {
            return false
        }

        // Drop the head before offering so size never exceeds capacity.
        if (this.size >= this.capacity) {
            this.queue.poll()
        }

        return this.queue.offer(element)
    }

    override fun peek(): Any? {
        return this.queue.peek()
    }

    override fun poll(): Any? {
        return this.queue.poll()
    }

    override fun remove(): Any? {
        return this.queue.remove()
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        return this.queue.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        return this.queue.retainAll(elements)
    }

    override fun remove(element: Any?): Boolean {
        return this.queue.remove(element)
    }

    /**
     * The default capacity of Int.MAX_VALUE leaves the queue effectively unbounded.
     */
    constructor(capacity: Int = Int.MAX_VALUE) : this(capacity, LinkedList())
}
