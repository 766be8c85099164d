/*
 * Keeps a registry of Timber trees. plant checks each tree first, then under a lock appends the
 * trees and publishes a fresh volatile array copy, so readers can iterate forest without locking.
 */
package logging

import java.util.Collections
import timber.log.Timber

object Forest {
    @JvmField
    val rootTree: Timber.Tree = Timber.DebugTree()

    init {
        ThreadLocal<String>()
    }

    @JvmField
    val trees: ArrayList<Timber.Tree> = ArrayList()

    @JvmField
    @Volatile
    var forest: Array<Timber.Tree> = emptyArray()

    @JvmStatic
    fun plant(vararg newTrees: Timber.Tree) {
        for (tree in newTrees) {
            requireNotNull(tree) { "trees contained null" }

            require(tree !== rootTree) { "Cannot plant Timber into itself." }
        }

        synchronized(trees) {
            Collections.addAll(trees, *newTrees)
            // Because a new array is assigned each time, readers see either the old snapshot or
            // the new one, never a half-updated list.
            forest = trees.toTypedArray()
        }
    }
}
