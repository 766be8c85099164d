package app.sonar.ui;

/* Library residue, kept out of the build:
import P.O_2;
*/

/* Library residue, kept out of the build:
import Q.p_2;
*/

import listeners.FloatCallback;
import listeners.IntCallback;

import base.HostActivity;

import G2.MenuHelper;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;

import app.combo.DeviceListFragment;

import app.live.LiveMiniFragment;

import app.map.view.ActionCallbackSource;
import app.map.view.SonarConfigPopup;

import app.sonar2.SonarFiles;

import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.common.model.TabBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.FirmwareActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;

/* Library residue, kept out of the build:
import i.A_2;
import i.B_2;
*/

/* Library residue, kept out of the build:
import k0.J_2;
import k0.K;
import k0.j0_2;
*/

/* Library residue, kept out of the build:
import m.m_2;
import m.w_2;
*/

import android.content.Intent;
import android.view.View;
import android.view.Window;

import settings.OptionListAdapter;
import settings.OptionsAdapter;
import settings.SettingsAdapter;
import settings.SonarFileAdapter;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One class backs several callback interfaces. Each method casts target to the type it needs, so a
 * binder must only be called through the callback that matches what it was built with. Any other
 * pairing throws ClassCastException.
 */
public final class ViewBinder implements IntCallback, FloatCallback, ActionCallbackSource {
    public static volatile ViewBinder instance;
    // The object this binder works on; its type depends on which callback is in use.
    public final Object target;

    public ViewBinder(Object target) {
        this.target = target;
    }

    /**
     * Kind 9 gives the key/value list used by addPair, removePair and toStringArray. Any other
     * kind gives the map used by the bean getters and putBean.
     */
    public ViewBinder(int kind) {
        switch (kind) {
            case 9:
                this.target = new ArrayList(20);
                break;
            default:
                this.target = new ConcurrentHashMap();
                break;
        }
    }

    /**
     * Lazy creation with a double check. Because instance is volatile, no thread sees a half-built
     * object. The shared binder uses kind 0, so it holds the map.
     */
    public static ViewBinder getInstance() {
        if (instance == null) {
            synchronized (ViewBinder.class) {
                if (instance == null) {
                    instance = new ViewBinder(0);
                }
            }
        }
        return instance;
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // m.w_2
    public void a(m_2 menuBuilder, boolean allMenusAreClosing) {
        A_2 found;
        B_2 actionBarDelegate = (B_2) this.target;
        // A submenu's root differs from the submenu itself. The panel search always uses the root
        // menu.
        m_2 rootMenu = menuBuilder.k();
        boolean isSubMenu = rootMenu != menuBuilder;
        m_2 menuBuilder2 = isSubMenu ? rootMenu : menuBuilder;
        A_2[] panelStateArr = actionBarDelegate.Q;
        int length = panelStateArr != null ? panelStateArr.length : 0;
        int index = 0;
        // Linear search for the panel whose h is the root menu. A null array counts as empty, and
        // no match does nothing.
        while (true) {
            if (index < length) {
                A_2 panelState = panelStateArr[index];
                if (panelState != null && panelState.h == menuBuilder2) {
                    found = panelState;
                    break;
                }
                index++;
            } else {
                found = null;
                break;
            }
        }
        if (found != null) {
            if (!isSubMenu) {
                actionBarDelegate.u(found, allMenusAreClosing);
            } else {
                actionBarDelegate.s(found.a, found, rootMenu);
                actionBarDelegate.u(found, true);
            }
        }
    }
    */

    /**
     * Each call adds two adjacent entries, so keys sit at even indexes. removePair and
     * toStringArray rely on this.
     */
    public void addPair(String key, String value) {
        ((ArrayList) this.target).add(key);
        ((ArrayList) this.target).add(kotlin.text.StringsKt.trim(value).toString());
    }

    @Override // app.map.view.ActionCallbackSource
    public void onAction() {
        DeviceListFragment deviceListFragment = (DeviceListFragment) this.target;
        Intent intent = new Intent(deviceListFragment.getContext(), (Class<?>) FirmwareActivity.class);
        intent.putExtra("KEY", new OptionBean("KEY_FIRMWAREUPDATE", R.string.tab_fireware, ""));
        deviceListFragment.startActivity(intent);
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // Q.p_2
    public boolean c(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        // When r rejects the view, it is left unmoved and unfaded.
        if (!swipeDismissBehavior.r(view)) {
            return false;
        }
        WeakHashMap weakHashMap = O_2.a;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        boolean isRtl = view.getLayoutDirection() == 1;
        int direction = swipeDismissBehavior.d;
        boolean towardsStart = true;
        // The view slides left by its full width only for direction 0 in RTL or direction 1 in
        // LTR. Every other case slides it right.
        if ((direction != 0 || !isRtl) && (direction != 1 || isRtl)) {
            towardsStart = false;
        }
        view.offsetLeftAndRight(towardsStart ? -view.getWidth() : view.getWidth());
        view.setAlpha(0.0f);
        return true;
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // k0.j0_2
    public int d(View view) {
        K layoutParams = (K) view.getLayoutParams();
        // Requires the view's layout params to be K. The edge includes the b.left inset and the
        // left margin.
        return view.getLeft() - ((K) view.getLayoutParams()).b.left - layoutParams.leftMargin;
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // m.w_2
    public boolean e(m_2 menuBuilder) {
        B_2 actionBarDelegate = (B_2) this.target;
        // Only the root menu forwards onMenuOpened, and only when K is set and V is not. The
        // method always returns true.
        if (menuBuilder == menuBuilder.k() && actionBarDelegate.K) {
            Window.Callback callback = actionBarDelegate.q_2.getCallback();
            if (callback != null && !actionBarDelegate.V) {
                callback.onMenuOpened(108, menuBuilder);
            }
        }
        return true;
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // k0.j0_2
    public int f() {
        return ((J_2) this.target).D();
    }
    */

    /**
     * rowIndex indexes pages and, in editable mode, configs as well, so both lists must be at
     * least that long.
     */
    @Override // listeners.IntCallback
    public void onValue(int rowIndex) {
        SonarConfigPopup sonarConfigPopup = (SonarConfigPopup) this.target;
        boolean isEditable = sonarConfigPopup.isEditable;
        List configs = sonarConfigPopup.configs;
        boolean hasSwitcher = sonarConfigPopup.hasSwitcher;
        HostActivity hostActivity = sonarConfigPopup.activity;
        TabBean tabBean = (TabBean) sonarConfigPopup.pages.get(rowIndex);
        String tag = tabBean.getTag();
        // A null tag throws here, before the switch.
        tag.getClass();
        switch (tag) {
            case "MENU_ENGINNER":
                sonarConfigPopup.pageList = ModuleService.getLiveDataService().getEnginnerData(sonarConfigPopup.config.getType());
                String title = sonarConfigPopup.currentTitle;
                ConfigBean engineerConfig = sonarConfigPopup.config;
                SettingsAdapter settingsAdapter = new SettingsAdapter(0);
                settingsAdapter.items = sonarConfigPopup.pageList;
                settingsAdapter.host = hostActivity;
                settingsAdapter.config = engineerConfig;
                settingsAdapter.location = title;
                sonarConfigPopup.configList.setAdapter(settingsAdapter);
                // Only the engineer page shows progressLayout (0 is VISIBLE). The other pages set
                // it to 8, GONE.
                sonarConfigPopup.progressLayout.setVisibility(0);
                return;
            case "MENU_OPTION":
                if (isEditable) {
                    sonarConfigPopup.titleBar.setVisibility(0);
                    // In editable mode the row also picks the config. Otherwise the current config
                    // stays.
                    sonarConfigPopup.config = (ConfigBean) configs.get(rowIndex);
                    sonarConfigPopup.titleView.setText(UnitUtils.getModeIconRes(sonarConfigPopup.config.getType()));
                } else if (hasSwitcher) {
                    sonarConfigPopup.titleBar.setVisibility(0);
                    sonarConfigPopup.titleView.setText(UnitUtils.getModeIconRes(sonarConfigPopup.config.getType()));
                }
                ArrayList settingsOptions = MenuHelper.buildSettingsOptions(sonarConfigPopup.config, isEditable);
                sonarConfigPopup.configAdapter = new OptionListAdapter(sonarConfigPopup.currentTitle, sonarConfigPopup.config, settingsOptions, hostActivity);
                sonarConfigPopup.configList.setAdapter(sonarConfigPopup.configAdapter);
                sonarConfigPopup.progressLayout.setVisibility(8);
                return;
            case "MENU_OPTIONSETTING":
                ArrayList installOptions = MenuHelper.buildInstallOptions(sonarConfigPopup.config);
                OptionsAdapter optionsAdapter = new OptionsAdapter(0);
                optionsAdapter.config = sonarConfigPopup.config;
                optionsAdapter.items = installOptions;
                optionsAdapter.context = hostActivity;
                sonarConfigPopup.configList.setAdapter(optionsAdapter);
                sonarConfigPopup.progressLayout.setVisibility(8);
                sonarConfigPopup.titleBar.setVisibility(8);
                return;
            case "MENU_RECORD":
                if (hasSwitcher) {
                    // Attach to each record the closest-in-time record (at most 20 apart) of every other config.
                    String type = sonarConfigPopup.config.getType();
                    ArrayList loadFileList = SonarFiles.loadFileList(type);
                    for (ConfigBean configBean : (List<ConfigBean>) configs) {
                        String otherType = configBean.getType();
                        if (!otherType.equals(type)) {
                            ArrayList cachedList = SonarFiles.getCachedList(otherType);
                            HashSet hashSet = new HashSet();
                            Iterator it = loadFileList.iterator();
                            while (it.hasNext()) {
                                SonarFileBean sonarFileBean = (SonarFileBean) it.next();
                                // Records with date 0 never get a partner.
                                if (sonarFileBean.getDate() != 0) {
                                    long minDiff = Long.MAX_VALUE;
                                    SonarFileBean closest = null;
                                    Iterator it2 = cachedList.iterator();
                                    while (it2.hasNext()) {
                                        SonarFileBean candidate = (SonarFileBean) it2.next();
                                        // hashSet is rebuilt for each other config, so a candidate
                                        // attaches to at most one record per config. Records claim
                                        // candidates greedily in loadFileList order.
                                        if (!hashSet.contains(candidate)) {
                                            long abs = Math.abs(sonarFileBean.getDate() - candidate.getDate());
                                            // Example: a record at 100 with candidates at 90, 115
                                            // and 125 gives diffs of 10, 15 and 25. The 90
                                            // candidate wins, and 125 is out of range. On equal
                                            // diffs the earlier candidate stays.
                                            if (abs <= 20 && abs < minDiff) {
                                                closest = candidate;
                                                minDiff = abs;
                                            }
                                        }
                                    }
                                    if (closest != null) {
                                        List<SonarFileBean> syncList = sonarFileBean.getSyncList();
                                        // The list is created on the first match and appended to
                                        // afterwards.
                                        if (syncList == null) {
                                            syncList = new ArrayList<>();
                                            sonarFileBean.setSyncList(syncList);
                                        }
                                        syncList.add(closest);
                                        hashSet.add(closest);
                                    }
                                }
                            }
                        }
                    }
                    sonarConfigPopup.sonarFiles = loadFileList;
                    String recordTitle = sonarConfigPopup.currentTitle;
                    ArrayList sonarFiles = sonarConfigPopup.sonarFiles;
                    sonarConfigPopup.fileAdapter = new SonarFileAdapter(recordTitle, sonarFiles, hostActivity);
                } else if (sonarConfigPopup.fileAdapter == null) {
                    sonarConfigPopup.sonarFiles = SonarFiles.loadFileList(sonarConfigPopup.filePath);
                    sonarConfigPopup.fileAdapter = new SonarFileAdapter(sonarConfigPopup.currentTitle, sonarConfigPopup.sonarFiles, hostActivity);
                }
                sonarConfigPopup.configList.setAdapter(sonarConfigPopup.fileAdapter);
                sonarConfigPopup.progressLayout.setVisibility(8);
                sonarConfigPopup.titleBar.setVisibility(8);
                return;
            default:
                return;
        }
    }

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // k0.j0_2
    public int h() {
        J_2 layoutManager = (J_2) this.target;
        return layoutManager.n - layoutManager.E();
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // k0.j0_2
    public View i(int rowIndex) {
        return ((J_2) this.target).u(rowIndex);
    }
    */

    /* Library residue: this role uses internals the served library keeps private, so it stays out of the build (lines kept as written).
    @Override // k0.j0_2
    public int j(View view) {
        K layoutParams = (K) view.getLayoutParams();
        return view.getRight() + ((K) view.getLayoutParams()).b.right + layoutParams.rightMargin;
    }
    */

    /**
     * The range is written to forwardConfig and passed to ConfigCache before the four events are
     * posted.
     */
    @Override // listeners.FloatCallback
    public void onValue(float value) {
        LiveMiniFragment liveMiniFragment = (LiveMiniFragment) this.target;
        liveMiniFragment.forwardConfig.setRange(value);
        ConfigCache.getInstance().update(liveMiniFragment.forwardConfig);
        EventBus.getDefault().post(new MessageEvent(7004, "KEY_LIVEMINI_FORWARD"));
        EventBus.getDefault().post(new MessageEvent(7002, "KEY_LIVEMINI_FORWARD"));
        EventBus.getDefault().post(new MessageEvent(7006, "KEY_LIVEMINI_FORWARD"));
        EventBus.getDefault().post(new MessageEvent(7005, "KEY_LIVEMINI_FORWARD"));
    }

    public Headers toStringArray() {
        List list = (List) this.target;
        // Only works on a kind 9 binder. A non-String element throws ArrayStoreException.
        return Headers.of((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * A missing key reads as 1.0 here and in the two getters below. getBean returns null instead.
     */
    public float getChannel1Range(String key) {
        SonarFileBean sonarFileBean = (SonarFileBean) ((ConcurrentHashMap) this.target).get(key);
        if (sonarFileBean == null) {
            return 1.0f;
        }
        return sonarFileBean.getChannel1range();
    }

    public float getDepth(String key) {
        SonarFileBean sonarFileBean = (SonarFileBean) ((ConcurrentHashMap) this.target).get(key);
        if (sonarFileBean == null) {
            return 1.0f;
        }
        return sonarFileBean.getDepth();
    }

    public float getRange(String key) {
        SonarFileBean sonarFileBean = (SonarFileBean) ((ConcurrentHashMap) this.target).get(key);
        if (sonarFileBean == null) {
            return 1.0f;
        }
        return sonarFileBean.getRange();
    }

    public SonarFileBean getBean(String key) {
        return (SonarFileBean) ((ConcurrentHashMap) this.target).get(key);
    }

    // Removes every key/value pair whose key matches, ignoring case.
    public void removePair(String key) {
        // Subtracting 2 and then adding 2 keeps index in place, so the pair that slid into this
        // slot is checked next. Example: [a,1,A,2,b,3] with key "a" leaves [b,3]. This needs whole
        // pairs, as addPair writes them.
        int index = 0;
        while (true) {
            List list = (List) this.target;
            if (index < list.size()) {
                if (key.equalsIgnoreCase((String) ((List) this.target).get(index))) {
                    ((List) this.target).remove(index);
                    ((List) this.target).remove(index);
                    index -= 2;
                }
                index += 2;
            } else {
                return;
            }
        }
    }

    /**
     * ConcurrentHashMap rejects a null key or value with NullPointerException.
     */
    public void putBean(String key, SonarFileBean value) {
        ((ConcurrentHashMap) this.target).put(key, value);
    }
}
