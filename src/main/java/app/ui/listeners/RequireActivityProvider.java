/*
 * Supplies, by kind, the host activity's ViewModelStore (0), its default creation extras (1) or
 * its default factory (any other kind): the three inputs for view models scoped to the activity
 * rather than to the fragment. requireActivity throws when the fragment is not attached.
 */
package app.ui.listeners;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RequireActivityProvider extends Lambda implements Function0 {
    public final int kind;
    public final SingleBeamContentFragment owner;

    public RequireActivityProvider(SingleBeamContentFragment singleBeamContentFragment, int i) {
        super(0);
        this.kind = i;
        this.owner = singleBeamContentFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.owner.requireActivity().getViewModelStore();
            case 1:
                return this.owner.requireActivity().getDefaultViewModelCreationExtras();
            default:
                return this.owner.requireActivity().getDefaultViewModelProviderFactory();
        }
    }
}
