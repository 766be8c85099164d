/*
 * Keeps a suspended SonarReader.processViewFrame call's receive state, resume result and label,
 * and re-enters that method with itself on resume.
 */
package app.sonar4;

import coroutines.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public final SonarReader owner;

    public ReceiveCoroutine state;

    public Object result;

    public int label;

    public SuspendContinuation(final SonarReader reader, final ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = reader;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Arguments go as null; the saved state travels in this object.
        return this.owner.processViewFrame(null, null, null, this);
    }
}
