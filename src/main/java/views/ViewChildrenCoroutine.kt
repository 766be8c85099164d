package views

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// Yields the view itself, then, for a group, every view its iterator walks
fun viewChildrenCoroutine(view: View): suspend SequenceScope<View>.() -> Unit = {
    yield(view)
    if (view is ViewGroup) {
        // Index 0 starts the walk at the first child.
        yieldAll(view.descendants)
    }
}
