/*
 * Wraps a lifecycle owner for display and, when constructed, fetches the LoaderStore view model
 * from the given store through ViewModelProvider with LoaderStore.FACTORY. toString shows this
 * object's identity hash, then the owner's short class name and identity hash, e.g.
 * LoaderManager{1a2b in MainActivity{3c4d}}.
 */
package app.loader;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.c0_2;
import androidx.lifecycle.y_2;

import g2.ClassReferences;

public final class LoaderManagerImpl extends LoaderManager {
    public final Object owner;

    public LoaderManagerImpl(y_2 lifecycleOwner, c0_2 store) {
        this.owner = lifecycleOwner;
        LoaderStore loaderStore = (LoaderStore) new ViewModelProvider(store, LoaderStore.FACTORY).get(ClassReferences.getKotlinClass(LoaderStore.class));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("LoaderManager{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" in ");
        Object owner = this.owner;
        String simpleName = owner.getClass().getSimpleName();
        // An anonymous class has an empty simple name, so the text after the last '.' (char 46) of
        // the full name is used instead, e.g. app.Main$1 gives Main$1.
        if (simpleName.length() <= 0) {
            simpleName = owner.getClass().getName();
            int lastIndexOf = simpleName.lastIndexOf(46);
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1);
            }
        }
        sb.append(simpleName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(owner)));
        sb.append("}}");
        return sb.toString();
    }
}
