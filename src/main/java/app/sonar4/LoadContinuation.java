/*
 * Keeps a suspended ReleaseGate.notifyRelease call's Counter, resume result and label, and
 * re-enters that method with itself on resume.
 */
package app.sonar4;

import coroutines.internal.ContinuationImpl;
import sync.Counter;

public final class LoadContinuation extends ContinuationImpl {

    public final ReleaseGate owner;

    public Counter counter;

    public Object result;

    public int label;

    public LoadContinuation(final ReleaseGate gate, final ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = gate;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Flags re-entry in the label's sign bit, as compiled Kotlin coroutines do.
        this.label |= Integer.MIN_VALUE;
        return this.owner.notifyRelease(this);
    }
}
