package logging

import java.util.Collections

object Forest {
    @JvmField
    val rootTree: LogTree = LogTree()

    init {
        ThreadLocal<String>()
    }

    @JvmField
    val trees: ArrayList<LogTree> = ArrayList()

    @JvmField
    @Volatile
    var forest: Array<LogTree> = emptyArray()

    @JvmStatic
    fun plant(vararg newTrees: LogTree) {
        // All arguments are checked before any tree is added, so a rejected call leaves trees
        // unchanged.
        for (tree in newTrees) {
            requireNotNull(tree) { "trees contained null" }

            require(tree !== rootTree) { "Cannot plant Timber into itself." }
        }

        // trees is copied under its lock, so readers of the volatile forest see either the old
        // array or the new one, never a partial one.
        synchronized(trees) {
            Collections.addAll(trees, *newTrees)
            forest = trees.toTypedArray()
        }
    }
}
