/*
 * A continuation base that carries a coroutine context and caches its intercepted form.
 * intercepted() looks up the interceptor under InterceptorKey once. It wraps this instance in a
 * DispatchedContinuation when an interceptor exists, and otherwise uses the instance itself.
 * releaseIntercepted later detaches any cancellable continuation held by that wrapper and sets the
 * cache to the CompletedContinuation marker.
 */
package coroutines.internal;

import coroutinecore.CancellableContinuationImpl;
import coroutinecore.CoroutineDispatcher;
import coroutines.ContextElement;
import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;
import coroutines.InterceptorKey;
import dispatch.DispatchSymbols;
import dispatch.DispatchedContinuation;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import jvm.Preconditions;

public abstract class ContinuationImpl extends BaseContinuationImpl {

    /**
     * Null means the value has not been computed yet; transient keeps it out of serialization.
     */
    private transient Continuation intercepted;
    private final CoroutineContext _context;

    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this._context;
        // This fails when the context is null, as it is for an instance built from a null
        // completion.
        Preconditions.checkNotNull(context);
        return context;
    }

    public final Continuation intercepted() {
        Continuation result = this.intercepted;
        if (result == null) {
            ContinuationInterceptor interceptor = (ContinuationInterceptor) getContext().get(InterceptorKey.INSTANCE);
            if (interceptor != null) {
                // Any interceptor found must be a CoroutineDispatcher, or this cast throws.
                CoroutineDispatcher dispatcher = (CoroutineDispatcher) interceptor;
                result = new DispatchedContinuation(dispatcher, this);
            } else {
                result = this;
            }
            // Cached, so later calls return the same object without a context lookup.
            this.intercepted = result;
        }
        return result;
    }

    public ContinuationImpl(Continuation completion) {
        // The context is inherited from the completion; a null completion gives a null context.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Only a wrapped continuation holds dispatcher state that needs releasing.
        if (continuation != null && continuation != this) {
            ContextElement element = getContext().get(InterceptorKey.INSTANCE);
            Preconditions.checkNotNull(element);
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            AtomicReferenceFieldUpdater updater = DispatchedContinuation.reusableContinuationUpdater;
            // 等待其他线程释放占用标记
            do {
            } while (updater.get(dispatched) == DispatchSymbols.CLAIMED);
            // The spin loop above exits once the reusable slot is no longer CLAIMED; this reads
            // its current state.
            Object state = updater.get(dispatched);
            CancellableContinuationImpl cancellable = state instanceof CancellableContinuationImpl ? (CancellableContinuationImpl) state : null;
            if (cancellable != null) {
                cancellable.detach();
            }
        }
        // The marker is set even when nothing was wrapped, so later intercepted() calls return it
        // instead of rebuilding.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
