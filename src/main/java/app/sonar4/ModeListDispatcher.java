/*
 * Coroutine block that takes a list of sonar data for one mode and hands it to the fragment's
 * renderer for that mode. invoke creates a fresh copy bound to the list and runs its body at once,
 * and the body never suspends, so each call returns Unit. Empty lists and renderers not yet set
 * are skipped.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;

import app.sonar.SonarRenderer;
import app.ui.listeners.AioCombFragment;
import base.Unit;
import base.UnknownModeException;
import checks.Preconditions;
import coroutines.Continuation;
import coroutines.internal.LambdaContinuation;
import coroutines.intrinsics.CoroutineSingletons;
import functions.ListFunction;
import util.AccessibilityUtils;

import java.util.List;

public final class ModeListDispatcher extends LambdaContinuation implements ListFunction {

    public final AioSonarMode mode;

    public final AioCombFragment store;

    public Object list;

    public ModeListDispatcher(final AioSonarMode mode, final AioCombFragment store, final Continuation continuation) {
        // Arity 2: the list and the continuation.
        super(2, continuation);
        this.mode = mode;
        this.store = store;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        final ModeListDispatcher dispatcher = new ModeListDispatcher(this.mode, this.store, continuation);
        dispatcher.list = obj;
        return dispatcher;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        final List list = (List) obj;
        final Continuation continuation = (Continuation) obj2;
        final ModeListDispatcher dispatcher = (ModeListDispatcher) this.create(list, continuation);
        final Unit unit = Unit.INSTANCE;
        dispatcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        final List list = (List) this.list;
        final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AccessibilityUtils.throwOnFailure(obj);
        if (this.mode == AioSonarMode.TRADITIONAL_VIEW) {
            list.size();
        }
        // An empty list reaches no renderer.
        if (!list.isEmpty()) {
            final AioCombFragment aioCombFragment = this.store;
            final AioSonarMode aioSonarMode = this.mode;
            aioCombFragment.getClass();
            Preconditions.checkNotNullParameter(aioSonarMode, "mode");
            // Selects the renderer for the mode; any mode other than the three throws
            // UnknownModeException.
            final SonarRenderer renderer = switch (aioSonarMode) {
                case SIDE_VIEW -> aioCombFragment.sideRenderer;
                case AIO_DOWN_VIEW -> aioCombFragment.downRenderer;
                case TRADITIONAL_VIEW -> aioCombFragment.traditionalRenderer;
                default -> throw new UnknownModeException();
            };
            // Example: AIO_DOWN_VIEW with a null downRenderer means the list is dropped and Unit
            // returned.
            if (renderer != null) {
                renderer.onDataReceived(list);
            }
        }
        return Unit.INSTANCE;
    }
}
