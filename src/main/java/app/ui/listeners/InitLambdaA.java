/*
 * Supplies deferred values as a Kotlin Function0 whose single invoke branches on the kind fixed at
 * construction, casting the shared target to whatever that branch needs. Kind 0 picks mock image
 * parameters for a single-beam fragment, kind 1 hands the target to another helper, and every
 * other kind attaches an observer to a state owner's lifecycle.
 */
package app.ui.listeners;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.d0_2;

import com.caltelio.aio.model.MockMode;
import com.caltelio.aio.model.parameter.AioDefaultParameters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import state.OwnerObserver;
import state.StateOwner;

public final class InitLambdaA implements Function0 {
    /**
     * Only 0 and 1 have their own branches; any other value takes the default branch, so target
     * must match that branch's cast or invoke throws ClassCastException.
     */
    public final int kind;

    public final Object target;

    public InitLambdaA(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SingleBeamContentFragment liveSonarController = (SingleBeamContentFragment) this.target;
                AioDefaultParameters instance = AioDefaultParameters.INSTANCE;
                String type = liveSonarController.type;
                if (type != null) {
                    // Only the exact traditional single-beam key selects MOCK_TRADITIONAL_VIEW;
                    // any other non-null type falls to MOCK_DOWN_VIEW.
                    return instance.getMockImageParameters(Intrinsics.areEqual(type, "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM") ? MockMode.MOCK_TRADITIONAL_VIEW : MockMode.MOCK_DOWN_VIEW);
                }
                // An unset type throws here, so the throw null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("type");
                throw null;
            }
            case 1:
                return androidx.lifecycle.S_2.f((d0_2) this.target);
            default: {
                LifecycleOwner owner = (StateOwner) this.target;
                // Registers the observer on the owner's lifecycle and returns Unit.INSTANCE.
                owner.getLifecycle().a(new OwnerObserver(owner, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
