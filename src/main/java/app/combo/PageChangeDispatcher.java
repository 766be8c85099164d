package app.combo;

import com.caltelio.sonar.view.ui.MainActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback;
/* Library residue (FragmentStateAdapter's private lifecycle enforcer), kept out of the build:
import pageradapter.FragmentMaxLifecycleEnforcer;
*/

/**
 * Page change callback whose behaviour depends on {@code kind}: 0 toggles swiping on the main
 * activity's pager, 1 updates the fragment lifecycle enforcer, any other value dispatches to a
 * list of callbacks. Changing that list during a dispatch throws {@link IllegalStateException}.
 */
public final class PageChangeDispatcher extends OnPageChangeCallback {

    public final int kind;
    public final Object target;

    public PageChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The list form used by the kind-2 dispatch. It starts empty, with capacity 3.
     */
    public PageChangeDispatcher() {
        this.kind = 2;
        this.target = new ArrayList<OnPageChangeCallback>(3);
    }

    @Override
    public final void onPageSelected(int position) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Swiping is disabled only while page index 2 is selected.
                mainActivity.viewPager.setUserInputEnabled(position != 2);
                return;
            /* Library residue, kept out of the build (kind 1 is never built):
            case 1:
                ((FragmentMaxLifecycleEnforcer) this.target).updateFragmentMaxLifecycle(false);
                return;
            */
            default:
                try {
                    ArrayList arrayList = (ArrayList) this.target;
                    // The size is read once before iterating, so callbacks run in list order.
                    int size = arrayList.size();
                    int i4 = 0;
                    while (i4 < size) {
                        Object obj = arrayList.get(i4);
                        i4++;
                        ((OnPageChangeCallback) obj).onPageSelected(position);
                    }
                    return;
                } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Unlike onPageSelected, only kind 2 dispatches here; other unknown kinds do nothing.
        switch (this.kind) {
            case 0:
                return;
            /* Library residue, kept out of the build (kind 1 is never built):
            case 1:
                ((FragmentMaxLifecycleEnforcer) this.target).updateFragmentMaxLifecycle(false);
                return;
            */
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.target;
                    int size = arrayList.size();
                    int i4 = 0;
                    while (i4 < size) {
                        Object obj = arrayList.get(i4);
                        i4++;
                        ((OnPageChangeCallback) obj).onPageScrollStateChanged(state);
                    }
                    return;
                } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i3) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.target;
                    int size = arrayList.size();
                    int i4 = 0;
                    while (i4 < size) {
                        Object obj = arrayList.get(i4);
                        i4++;
                        ((OnPageChangeCallback) obj).onPageScrolled(i, f, i3);
                    }
                    return;
                } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }
}
