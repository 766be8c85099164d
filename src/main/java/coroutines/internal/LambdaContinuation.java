package coroutines.internal;

import coroutines.Continuation;

import jvm.FunctionBase;
import jvm.LambdaRenderer;
import jvm.Preconditions;
import jvm.Reflection;

public abstract class LambdaContinuation extends ContinuationImpl implements FunctionBase {

    public final int arity;

    public LambdaContinuation(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // With a completion, this is a running coroutine and uses the base string.
        if (getCompletion() != null) {
            return super.toString();
        }
        // Throws NullPointerException if Reflection.factory is null.
        Reflection.factory.getClass();
        // Without a completion, it is shown as a lambda instead.
        String rendered = LambdaRenderer.renderLambdaToString(this);
        Preconditions.checkNotNullExpressionValue(rendered, "renderLambdaToString(...)");
        return rendered;
    }
}
