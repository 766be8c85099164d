package app.sonar.ui;

import app.device.ClientManager;

import app.combo.DeviceListFragment;
import app.combo.TypeSelectionListener;

import app.live.LiveMiniFragment;

import app.map.view.OptionDialogFragment;

import app.sonar2.SonarFiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

/* Library residue, kept out of the build:
import androidx.core.widget.NestedScrollView;
*/

import listeners.FloatCallback;

/* Library residue, kept out of the build:
import delegate.ActionBarDelegate;
*/

/* Library residue, kept out of the build:
import menu.MenuBuilder;
*/
/* Library residue, kept out of the build:
import menu.MenuPresenterCallback;
*/

/* Library residue, kept out of the build:
import scrolling.ScrollHandler;
*/

import G2.MenuHelper;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;

import androidx.appcompat.view.menu.MenuPresenter;
/* Library residue, kept out of the build:
import presenter.MenuPresenterHelper;
*/

/* Library residue, kept out of the build:
import timing.Timeouts;
*/

/* Library residue, kept out of the build:
import cache.TimedCache;
*/

import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.view.ui.AddCustomCombActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * What target holds depends on the constructor used. Each callback casts target to the type it
 * expects, so calling a callback on an instance built for another role throws ClassCastException.
 */
public class SonarTypeHandler implements FloatCallback, TypeSelectionListener {
    public static volatile SonarTypeHandler instance;
    public final Object target;

    public SonarTypeHandler(Object obj) {
        this.target = obj;
    }

    /**
     * 1 gives a LinkedHashSet, 2 a MenuPresenterHelper, 9 a TimedCache, and anything else a
     * ConcurrentHashMap.
     */
    public SonarTypeHandler(int i) {
        switch (i) {
            case 1:
                this.target = new LinkedHashSet();
                return;
            /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
            case 2:
                this.target = new MenuPresenterHelper(this);
                return;
            case 9:
                TimedCache timedCache = new TimedCache(Timeouts.DEFAULT);
                this.target = timedCache;
                return;
            */
            default:
                this.target = new ConcurrentHashMap();
                return;
        }
    }

    public SonarTypeHandler(Matcher matcher, CharSequence input) {
        this.target = matcher;
    }

    /**
     * Double-checked locking on the volatile field. The shared instance holds a ConcurrentHashMap,
     * which getFpgaSensor requires.
     */
    public static SonarTypeHandler getInstance() {
        if (instance == null) {
            synchronized (SonarTypeHandler.class) {
                if (instance == null) {
                    instance = new SonarTypeHandler(0);
                }
            }
        }
        return instance;
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public void dismissMenu(MenuBuilder menuBuilder, boolean z) {
        ((ActionBarDelegate) this.target).closeMenu(menuBuilder);
    }
    */

    public MenuPresenter getSubMenuPresenter(int i) {
        return null;
    }

    @Override
    public void onTypeSelected(TypeBean splitTypeInfo) {
        DeviceListFragment deviceListFragment = (DeviceListFragment) this.target;
        SplitObj primaryMode = splitTypeInfo.getSplitObj1();
        // The add-combination entry opens the editor instead of entering a mode.
        if ("KEY_CUSTOM_COMB_ADD".equals(primaryMode.getViewType())) {
            deviceListFragment.startActivity(new Intent(deviceListFragment.getActivity(), AddCustomCombActivity.class));
            return;
        }
        // In the simulator, custom combos check every split except map views for cached data. If
        // none is missing, navigation proceeds. One missing shows a confirmation. With two
        // missing, the second is kept in pendingSimData and the first is confirmed. With three
        // missing, the method returns without action.
        if (deviceListFragment.config.getSimulator()) {
            if (splitTypeInfo.isCusteomCombo()) {
                SplitObj mode1 = primaryMode;
                SplitObj mode2 = splitTypeInfo.getSplitObj2();
                SplitObj mode3 = splitTypeInfo.getSplitObj3();
                ArrayList<SplitObj> modesToCheck = new ArrayList<>();
                if (!"KEY_CUSTOM_COMB_MAP".equals(mode1.getViewType())) {
                    modesToCheck.add(mode1);
                }
                if (mode2 != null && !"KEY_CUSTOM_COMB_MAP".equals(mode2.getViewType())) {
                    modesToCheck.add(mode2);
                }
                if (mode3 != null && !"KEY_CUSTOM_COMB_MAP".equals(mode3.getViewType())) {
                    modesToCheck.add(mode3);
                }
                ArrayList<String> missingModes = new ArrayList<>();
                for (SplitObj modeObj : modesToCheck) {
                    if (!SonarFiles.hasCachedData(modeObj.getViewType())) {
                        missingModes.add(modeObj.getViewType());
                    }
                }
                if (missingModes.isEmpty()) {
                    DeviceListFragment.navigateToCombo(splitTypeInfo);
                    return;
                }
                if (missingModes.size() == 1) {
                    deviceListFragment.showConfirmDialog(missingModes.get(0));
                    return;
                } else if (missingModes.size() == 2) {
                    deviceListFragment.simConfirmPending = true;
                    deviceListFragment.pendingSimData = missingModes.get(1);
                    deviceListFragment.showConfirmDialog(missingModes.get(0));
                    return;
                } else {
                    return;
                }
            }
            if (SonarFiles.hasCachedData(primaryMode.getViewType())) {
                DeviceListFragment.navigateToCombo(splitTypeInfo);
                return;
            } else {
                deviceListFragment.showConfirmDialog(primaryMode.getViewType());
                return;
            }
        }
        // Slave terminals and custom combos skip the host lookup and the firmware check.
        if (MultiTerminalMode.SLAVE.getValue().equals(deviceListFragment.config.getMultiTerminalMode())) {
            DeviceListFragment.navigateToCombo(splitTypeInfo);
            return;
        }
        if (splitTypeInfo.isCusteomCombo()) {
            DeviceListFragment.navigateToCombo(splitTypeInfo);
            return;
        }
        String host = UnitUtils.findHostForMode(0, primaryMode.getViewType());
        // If no connected device serves the mode, the list is refreshed instead of navigating.
        if (host == null) {
            deviceListFragment.refreshView();
            return;
        }
        if (MenuHelper.needsFirmwareUpdate(ClientManager.getInstance().getClient(host))) {
            // While needsRefresh is set, a toast is shown instead of the update dialog.
            if (deviceListFragment.needsRefresh) {
                Toast.makeText(deviceListFragment.getContext(), 2131820660, Toast.LENGTH_LONG).show();
                return;
            }
            OptionDialogFragment optionDialogFragment = OptionDialogFragment.newInstance(2131820668, deviceListFragment.getString(2131820669, ModeConfigs.getModeTitle(primaryMode.getHardMode())), 2131820665, false, false);
            optionDialogFragment.show(deviceListFragment.getActivity().getSupportFragmentManager(), "dialog");
            optionDialogFragment.callback = new ViewBinder(deviceListFragment);
            return;
        }
        DeviceListFragment.navigateToCombo(splitTypeInfo);
    }

    public MenuPresenter getCallbackPresenter(int i) {
        return null;
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public boolean openMenu(MenuBuilder menuBuilder) {
        ActionBarDelegate delegate = (ActionBarDelegate) this.target;
        Window.Callback callback = delegate.window.getCallback();
        // Returns true even when the window has no callback.
        if (callback == null) {
            return true;
        }
        callback.onMenuOpened(108, menuBuilder);
        return true;
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public boolean onFling(float velocityY) {
        // Zero velocity is ignored. Any running scroll is aborted before the fling starts; the
        // velocity is truncated to int.
        if (velocityY == 0.0f) {
            return false;
        }
        stopScroll();
        NestedScrollView nestedScrollView = (NestedScrollView) this.target;
        nestedScrollView.fling((int) velocityY);
        return true;
    }
    */

    public FpgaSensorBean getFpgaSensor(String str) {
        // ConcurrentHashMap.computeIfAbsent creates at most one bean per key; later calls return
        // that same bean.
        return (FpgaSensorBean) ((ConcurrentHashMap) this.target).computeIfAbsent(str, new SensorBeanFactory(str, 0));
    }

    public boolean performAction(int i, int i2, Bundle bundle) {
        return false;
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public float getVerticalOffset() {
        return -((NestedScrollView) this.target).getVerticalScrollFactorCompat();
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override
    public void stopScroll() {
        ((NestedScrollView) this.target).mScroller.abortAnimation();
    }
    */

    @Override
    public void onValue(float f) {
        // hscale is saved before the events are posted. 4004 is sticky, so subscribers that
        // register later also receive it.
        LiveMiniFragment liveMiniFragment = (LiveMiniFragment) this.target;
        liveMiniFragment.downConfig.setHscale(f);
        ConfigCache.getInstance().saveConfig(liveMiniFragment.downConfig);
        EventBus.getDefault().post(new MessageEvent(7006, "KEY_LIVEMINI_DOWN"));
        EventBus.getDefault().post(new MessageEvent(7005, "KEY_LIVEMINI_DOWN"));
        EventBus.getDefault().postSticky(new MessageEvent(4004, "KEY_LIVEMINI_DOWN"));
    }
}
