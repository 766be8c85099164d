/*
 * Holds a suspended NetworkManager.signal call's Counter, resume result and state label, and calls
 * signal again with itself when resumed.
 */
package app.sonar4;

import coroutines.internal.ContinuationImpl;
import sync.Counter;

public final class RefreshContinuation extends ContinuationImpl {

    public final NetworkManager owner;

    public Counter counter;

    public Object result;

    public int label;

    public RefreshContinuation(final NetworkManager manager, final ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = manager;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        this.result = obj;
        // The sign bit marks the label as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.owner.signal(this);
    }
}
