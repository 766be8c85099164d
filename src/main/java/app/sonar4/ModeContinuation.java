/*
 * Keeps the receive state, payload, mode, resume result and label of a suspended
 * SonarReader.processSideFrame call, and re-enters that method with itself on resume.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;
import coroutines.internal.ContinuationImpl;

public final class ModeContinuation extends ContinuationImpl {

    public final SonarReader owner;

    public ReceiveCoroutine state;

    public PayloadData payload;

    public AioSonarMode mode;

    public Object result;

    public int label;

    public ModeContinuation(final SonarReader reader, final ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = reader;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The three other arguments are passed as null, since on re-entry the saved state sits in
        // this object's fields.
        return this.owner.processSideFrame(null, null, null, this);
    }
}
