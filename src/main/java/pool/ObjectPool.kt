/*
 * A stack-backed pool holds up to items.size objects. release pushes onto the top and acquire pops
 * the most recently released object, or returns null when the pool is empty. A full pool silently
 * drops released objects, and acquire behaves the same in both modes.
 */
package pool

open class ObjectPool {
    val items: Array<Any?>
    var size = 0

    // 0: pool with a caller-given size, 1: pool with 256 slots
    val mode: Int

    constructor(maxSize: Int) {
        this.mode = 0
        // Zero or negative sizes are rejected.
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.items = arrayOfNulls(maxSize)
    }

    constructor() {
        this.mode = 1
        this.items = arrayOfNulls(256)
    }

    open fun acquire(): Any? {
        return when (mode) {
            0 -> {
                if (size > 0) {
                    size--
                    val value = items[size]
                    items[size] = null
                    value
                } else {
                    null
                }
            }
            else -> {
                if (size > 0) {
                    size--
                    val value = items[size]
                    items[size] = null
                    value
                } else {
                    null
                }
            }
        }
    }

    open fun release(instance: Any) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    open fun releaseIfAbsent(instance: Any): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                // The identity check runs over the held items. A duplicate throws, and false is
                // returned only when the pool is full.
                throw IllegalStateException("Already in the pool!")
            }
        }
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            false
        }
    }
}
