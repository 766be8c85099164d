/*
 * Routes row clicks in the settings screens by kind. Kinds 0 to 2 flip an option's expanded flag
 * and ask the owning adapter to rebind just that row, kind 3 moves the tab selection, and kind 4
 * asks for confirmation before erasing a device. Every other kind applies a settings choice picked
 * by the clicked OptionBean's tag. Such a choice is written into the global config held by
 * MultiTypeHolder, the options list is rebuilt from MenuHelper, and EventBus events are posted.
 * The stored position is the row that is rebound or reported back through the adapter's callback.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import listeners.IntCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
/* Imports of the inlined AppCompat per-app-locale code kept below as written.
import compat.LocaleApi24;
import compat.LocaleApi33;
import compat.LocaleDelegate;
import compat.SerialExecutor;
import locale.AppLocale;
*/
import app.connection.TcpClient;
import app.device.DialogCallback;
import app.map.view.OptionDialogFragment;
import org.greenrobot.eventbus.EventBus;
import G2.MenuHelper;
import adapter.ItemAdapter;
import base.HostActivity;
import app.sonar.ui.ToastUtil;
import app.sonar.ui.UnitUtils;

import com.caltelio.common.base.App;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.TabBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.MapManagerActivity;

import java.util.Objects;


public final class OptionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; kinds above 4 all take the settings-tag branch.
     */
    public final int kind;
    /**
     * Adapter or holder that owns the row; its type depends on kind.
     */
    public final Object host;
    /**
     * Clicked bean, cast per branch to OptionEnginnerBean, OptionBean or TabBean.
     */
    public final Object item;
    /**
     * Adapter position used for notifyItemChanged, the tab selector and the final options
     * callback.
     */
    public final int position;

    /**
     * Takes the row position first and the kind second, which differs from the field order.
     */
    public OptionClickListener(int i, int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.host = obj;
        this.item = obj2;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                OptionEnginnerBean optionEnginnerBean = (OptionEnginnerBean) this.item;
                // SettingsAdapter mode 0 reads this flag when it rebinds, showing or hiding the
                // sub-list and swapping the arrow. The null payload makes the adapter rebind the
                // whole row at this position.
                optionEnginnerBean.setExpanded(!optionEnginnerBean.isExpanded());
                ((SettingsAdapter) this.host).notifyItemChanged(this.position, null);
                return;
            case 1:
                OptionListAdapter optionListAdapter = ((MultiOptionHolder) this.host).host;
                OptionBean optionBean = (OptionBean) this.item;
                // The frequency row cannot open while EventPoster reports the frequency as locked.
                // In that case a short toast explains why and the flag stays unchanged.
                if (!"KEY_FREQUENCY".equals(optionBean.getTag()) || !EventPoster.isFrequencyLocked()) {
                    optionBean.setExpanded(!optionBean.isExpanded());
                    optionListAdapter.notifyItemChanged(this.position, null);
                    return;
                }
                Context context = optionListAdapter.context;
                Toast.makeText(context, R.string.frequency_recording_disable, 0).show();
                return;
            case 2:
                OptionBean optionBean2 = (OptionBean) this.item;
                // Same toggle as kind 1 but without the frequency check; it notifies the adapter
                // held by the ListOptionHolder.
                optionBean2.setExpanded(!optionBean2.isExpanded());
                ((ListOptionHolder) this.host).host.notifyItemChanged(this.position, null);
                return;
            case 3:
                TabAdapter tabAdapter = (TabAdapter) this.host;
                TabBean tabBean = (TabBean) this.item;
                // The previously selected tab is cleared before the new one is set. The whole tab
                // list is then redrawn and the position is reported through tabSelector.
                tabAdapter.selectedTab.setSelected(false);
                tabBean.setSelected(true);
                tabAdapter.refresh();
                tabAdapter.tabSelector.onValue(this.position);
                return;
            case 4:
                // The confirmation dialog uses the erase title and the unpair text from the host
                // MapManagerActivity. The callback, built from this listener and code 5, is
                // attached right after show.
                OptionDialogFragment optionDialogFragment = OptionDialogFragment.newInstance(R.string.erase_device, ((MapManagerActivity) ((ItemAdapter) this.host).host).getString(R.string.unpair_confirmation), 2131820624, true, false);
                optionDialogFragment.show(App.currentActivity.getSupportFragmentManager(), "dialog");
                optionDialogFragment.callback = new DialogCallback(this, 5);
                return;
            default:
                // Settings rows are told apart by the tag of the clicked option
                GlobalConfigBean globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
                // A units choice is stored, the units list is rebuilt, events 1003 and 1005 are
                // posted, and the stored configs are converted to the new units.
                if ("KEY_UNITS_VALUE_METRIC".equals(((OptionBean) this.item).getTag()) || "KEY_UNITS_VALUE_IMPERIAL".equals(((OptionBean) this.item).getTag())) {
                    globalConfig.setUnits(((OptionBean) this.item).getTag());
                    MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                    OptionsAdapter optionsAdapter = (OptionsAdapter) this.host;
                    optionsAdapter.setItems(MenuHelper.buildUnitsOptions());
                    EventBus.getDefault().post(new MessageEvent(1003));
                    EventBus.getDefault().post(new MessageEvent(1005));
                    UnitUtils.convertConfigsToUnits();
                } else if ("KEY_WATERTYPE_VALUE_FRESHWATER".equals(((OptionBean) this.item).getTag()) || "KEY_WATERTYPE_VALUE_SALTWATER".equals(((OptionBean) this.item).getTag())) {
                    // Water type follows the same pattern but posts only event 1003.
                    globalConfig.setWatertype(((OptionBean) this.item).getTag());
                    MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                    OptionsAdapter optionsAdapter2 = (OptionsAdapter) this.host;
                    optionsAdapter2.setItems(MenuHelper.buildWaterTypeOptions());
                    EventPoster.postEvent(1003, EventBus.getDefault());
                } else if ("KEY_ABOUT_US".equals(((OptionBean) this.item).getTag()) || "KEY_ABOUT_HELP".equals(((OptionBean) this.item).getTag()) || "KEY_ABOUT_FEEDBACK".equals(((OptionBean) this.item).getTag()) || "KEY_ABOUT_POLICY".equals(((OptionBean) this.item).getTag())) {
                    // The About rows open their URL with an ACTION_VIEW intent, started from the
                    // adapter's context cast to HostActivity.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(((OptionBean) this.item).getUrl()));
                    OptionsAdapter optionsAdapter3 = (OptionsAdapter) this.host;
                    ((HostActivity) optionsAdapter3.context).startActivity(intent);
                } else if ("en".equals(((OptionBean) this.item).getTag()) || "zh".equals(((OptionBean) this.item).getTag()) || "fr".equals(((OptionBean) this.item).getTag()) || "ru".equals(((OptionBean) this.item).getTag()) || "ja".equals(((OptionBean) this.item).getTag()) || "de".equals(((OptionBean) this.item).getTag()) || "pl".equals(((OptionBean) this.item).getTag()) || "sr".equals(((OptionBean) this.item).getTag())) {
                    // The tag is passed to AppCompat as a language tag list with a single entry,
                    // which sets the per-app locale.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(((OptionBean) this.item).getTag()));
                    /* The same call as AppCompat's own code, inlined here against its internals (kept as written):
                    // Only these eight tags switch the app language.
                    AppLocale appLocale = AppLocale.forLanguageTags(((OptionBean) this.item).getTag());
                    SerialExecutor serialExecutor = LocaleDelegate.serialExecutor;
                    Objects.requireNonNull(appLocale);
                    // From API 33 the platform LocaleManager stores the per-app locale. Below
                    // that, the request is kept in LocaleDelegate and applied under localeLock,
                    // and it is skipped when it equals the locale already requested.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Object localeManager = LocaleDelegate.getLocaleManager();
                        // When no LocaleManager is available, nothing changes.
                        if (localeManager != null) {
                            LocaleApi33.setApplicationLocales(localeManager, LocaleApi24.forLanguageTags(appLocale.impl.locales.toLanguageTags()));
                        }
                    } else if (!appLocale.equals(LocaleDelegate.requestedLocales)) {
                        synchronized (LocaleDelegate.localeLock) {
                            LocaleDelegate.requestedLocales = appLocale;
                            LocaleDelegate.applyLocales();
                        }
                    }
                    */
                } else {
                    // Switching to MASTER is refused with a tip while TcpClient reports a
                    // connection. SLAVE, or MASTER with no connection, is stored with the
                    // simulator turned off, then the list is rebuilt and events 1003 and 1007 are
                    // posted.
                    MultiTerminalMode multiTerminalMode = MultiTerminalMode.MASTER;
                    if (multiTerminalMode.getValue().equals(((OptionBean) this.item).getTag()) || MultiTerminalMode.SLAVE.getValue().equals(((OptionBean) this.item).getTag())) {
                        if (multiTerminalMode.getValue().equals(((OptionBean) this.item).getTag()) && TcpClient.getInstance().isConnected()) {
                            Context context2 = (Context) ((OptionsAdapter) this.host).context;
                            ToastUtil.showToastResource((HostActivity) context2, R.string.string_multi_terminal_tips2);
                        } else {
                            globalConfig.setMultiTerminalMode(((OptionBean) this.item).getTag());
                            globalConfig.setSimulator(false);
                            MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                            OptionsAdapter optionsAdapter4 = (OptionsAdapter) this.host;
                            optionsAdapter4.setItems(MenuHelper.buildMultiTerminalOptions());
                            EventBus.getDefault().post(new MessageEvent(1003));
                            EventPoster.postEvent(1007, EventBus.getDefault());
                        }
                    } else if ("KEY_RESOLUTION".equals(((OptionBean) this.item).getTag())) {
                        // The bound data is cast to int and written to both the resolution and the
                        // sonar resolution.
                        globalConfig.setResolution((int) ((OptionBean) this.item).getBindData());
                        globalConfig.setSonarResolution((int) ((OptionBean) this.item).getBindData());
                        MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                        OptionsAdapter optionsAdapter5 = (OptionsAdapter) this.host;
                        optionsAdapter5.setItems(MenuHelper.buildResolutionOptions());
                        EventPoster.postEvent(1003, EventBus.getDefault());
                    }
                }
                // Reached after every tag branch, including a refused MASTER switch and a tag that
                // matches none of them. The adapter's config field, cast to IntCallback, receives
                // the clicked position in each of these cases.
                OptionsAdapter optionsAdapter6 = (OptionsAdapter) this.host;
                ((IntCallback) optionsAdapter6.config).onValue(this.position);
                return;
        }
    }
}
