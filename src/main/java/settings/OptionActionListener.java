/*
 * Handles clicks for several unrelated rows and buttons with one listener class. The action number
 * picks a branch, and owner and payload are cast to the types that branch expects, so a listener
 * built with a mismatched pair fails with a ClassCastException on click. The branches select an
 * engineer speed option and push it to the live data service, show an info popup, open the
 * add-to-map dialog, start stabilization calibration with a progress toast, rename a sonar file,
 * start a firmware update on a connected client, or report a chosen sonar type. The shared state
 * is the global config in MultiTypeHolder and the static FlagHolder.calibrating guard.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listeners.ActivityCallbacks;
import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.net.http1.FlagHolder;
import androidx.fragment.app.FragmentActivity;
import app.device.ClientManager;
import app.device.TcpClient;
import app.map.view.InfoPopup;
import app.map.view.ProgressDialogFragment;
import app.map.view.RenameDialogFragment;
import org.greenrobot.eventbus.EventBus;
import app.update2.FirmwareUpdater;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import map.AddToMapDialogFragment;
import adapter.ItemAdapter;
import app.sonar.ui2.TypeAdapter;
import task.CalibrationTask;
import base.HostActivity;
import ui.ResultConsumer;
import app.sonar.ui.SonarTypeHandler;

import com.caltelio.common.base.App;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.common.widget.SwipeRevealLayout;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.FirmwareBean;
import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.view.ui.FirmwareActivity;

public final class OptionActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 through 5 falls to the type-selection
     * branch.
     */
    public final int action;
    /**
     * Object whose fields the branch reads, such as an adapter or a view holder; its real type
     * depends on action.
     */
    public final Object owner;
    /**
     * Bean for the clicked row, cast per branch to OptionEnginnerBean, OptionBean, SonarFileBean,
     * FirmwareBean or TypeBean.
     */
    public final Object payload;

    /**
     * Arguments map in order to action, owner and payload; nothing is checked until onClick casts
     * them.
     */
    public OptionActionListener(int i, Object obj, Object obj2) {
        this.action = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                OptionEnginnerBean optionEnginnerBean = (OptionEnginnerBean) this.payload;
                SettingsAdapter2 settingsAdapter2 = (SettingsAdapter2) this.owner;
                // The adapter's fields hold values wired in by SettingsAdapter mode 0: listener
                // holds the ConfigBean, labelMap holds the String also used to look up the FPGA
                // sensor, and items holds the host activity.
                ConfigBean configBean = (ConfigBean) settingsAdapter2.listener;
                String str = (String) settingsAdapter2.labelMap;
                // Engineer speed options behave like a radio group: the adapter's context field
                // holds the currently chosen bean, which is cleared before the clicked one is
                // marked and stored in its place.
                OptionEnginnerBean optionEnginnerBean2 = (OptionEnginnerBean) settingsAdapter2.context;
                if (optionEnginnerBean2 != null) {
                    optionEnginnerBean2.setBvalue(false);
                }
                optionEnginnerBean.setBvalue(true);
                settingsAdapter2.context = optionEnginnerBean;
                // Called after both flags change, so one refresh covers the old and the new
                // selection.
                settingsAdapter2.refresh();
                GlobalConfigBean globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
                // Auto velocity is read from the first bean's flag after the selection has
                // changed.
                globalConfig.setVelocityAuto(((OptionEnginnerBean) settingsAdapter2.beans.get(0)).isBvalue());
                String key = optionEnginnerBean.getKey();
                // The key is parsed as a float and truncated toward zero, so "1500.7" gives 1500;
                // a null, empty or non-numeric key leaves the velocity at 0.
                int i = 0;
                if (key != null && !key.isEmpty()) {
                    try {
                        i = (int) Float.parseFloat(key);
                    } catch (NumberFormatException unused) {
                    }
                }
                globalConfig.setVelocity(i);
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                // With auto velocity, the service gets the water temperature from the FPGA sensor
                // for this key; otherwise it gets the fixed velocity together with the constant
                // -273.0f.
                if (globalConfig.getVelocityAuto()) {
                    ModuleService.getLiveDataService().updateVelocitCheckyData(str, configBean.getType(), SonarTypeHandler.getInstance().getFpgaSensor(str).getWaterTemp());
                } else {
                    ModuleService.getLiveDataService().updateHexData(str, configBean.getType(), globalConfig.getVelocity(), -273.0f);
                }
                // Toast length 1 is Toast.LENGTH_LONG; the adapter's items field is cast to
                // HostActivity to supply the context.
                Toast.makeText((HostActivity) settingsAdapter2.items, R.string.restart_open_cmd, 1).show();
                return;
            case 1:
                // Shows the info popup anchored to the whole row and passes it the option's tag.
                MultiOptionHolder multiOptionHolder = (MultiOptionHolder) this.owner;
                ((InfoPopup) multiOptionHolder.popup).show(multiOptionHolder.itemView, ((OptionBean) this.payload).getTag());
                return;
            case 2:
                ButtonOptionHolder buttonOptionHolder = (ButtonOptionHolder) this.owner;
                // Only the KEY_ADDTOMAP tag does anything; other tags return without effect. Event
                // 9002 is posted before the dialog opens, and the host's ConfigBean reaches the
                // dialog as a Serializable under "KEY".
                if ("KEY_ADDTOMAP".equals(((OptionBean) this.payload).getTag())) {
                    EventPoster.postEvent(9002, EventBus.getDefault());
                    ConfigBean configBean2 = buttonOptionHolder.host.config;
                    AddToMapDialogFragment addToMapDialogFragment = new AddToMapDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY", configBean2);
                    addToMapDialogFragment.setArguments(bundle);
                    // The host context must be a FragmentActivity so its support fragment manager
                    // can be used.
                    addToMapDialogFragment.show(((FragmentActivity) buttonOptionHolder.host.context).getSupportFragmentManager(), "dialog");
                    return;
                }
                return;
            case 3:
                SettingsAdapter settingsAdapter = (SettingsAdapter) this.owner;
                // Only the STABILIZATION_CALIBRATION tag reacts. Event 7013 with the config type
                // is posted only when no calibration is marked as running.
                if ("STABILIZATION_CALIBRATION".equals(((OptionBean) this.payload).getTag())) {
                    if (!FlagHolder.calibrating) {
                        EventBus.getDefault().post(new MessageEvent(7013, ((ConfigBean) settingsAdapter.config).getType()));
                    }
                    // Progress toast shown while the calibration runs
                    Context context = (Context) settingsAdapter.location;
                    // The holder bundles the toast, its views, a handler and the task. Its context
                    // comes from the adapter's location field, which holds a Context in this mode.
                    FlagHolder flagHolder = new FlagHolder();
                    flagHolder.count = 0;
                    flagHolder.toast = new Toast(context);
                    // Gravity 17 is Gravity.CENTER, so the toast sits in the middle of the screen
                    // with no offset.
                    flagHolder.toast.setGravity(17, 0, 0);
                    View inflate = LayoutInflater.from(context).inflate(R.layout.toast_my_layout, null);
                    flagHolder.progressBar = (ProgressBar) inflate.findViewById(R.id.toast_progressbar);
                    flagHolder.messageView = (TextView) inflate.findViewById(R.id.toast_text);
                    flagHolder.iconView = (ImageView) inflate.findViewById(2131296539);
                    flagHolder.toast.setView(inflate);
                    flagHolder.handler = new Handler();
                    // The task receives this holder so it can drive the same progress bar, text
                    // and toast.
                    flagHolder.task = new CalibrationTask(flagHolder, 4);
                    TextView textView = flagHolder.messageView;
                    if (textView != null) {
                        textView.setText(R.string.calibrating);
                    }
                    // The static calibrating flag is checked and then set here. A second click
                    // while it is set builds a toast that is never shown and posts no task.
                    if (!FlagHolder.calibrating) {
                        FlagHolder.calibrating = true;
                        flagHolder.iconView.setVisibility(8);
                        flagHolder.progressBar.setVisibility(0);
                        TextView textView2 = flagHolder.messageView;
                        if (textView2 != null) {
                            textView2.setText(R.string.calibrating);
                        }
                        flagHolder.count = 0;
                        flagHolder.progressBar.setProgress(0);
                        // Progress is reset to 0 before the task is posted to the handler created
                        // on the click thread; the toast is then shown with length 1
                        // (LENGTH_LONG).
                        flagHolder.handler.post(flagHolder.task);
                        flagHolder.toast.setDuration(1);
                        flagHolder.toast.show();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                SonarFileAdapter sonarFileAdapter = (SonarFileAdapter) this.owner;
                // Any row left swiped open is closed and forgotten before the dialog opens, so the
                // list keeps no open row behind it.
                SwipeRevealLayout swipeRevealLayout = sonarFileAdapter.openedItem;
                if (swipeRevealLayout != null) {
                    swipeRevealLayout.close();
                    sonarFileAdapter.openedItem = null;
                }
                // The dialog is shown on App.currentActivity rather than on the adapter's context,
                // so a current activity must be set.
                RenameDialogFragment.newInstance(((SonarFileBean) this.payload).getFileUri(), false).show(App.currentActivity.getSupportFragmentManager(), "dialog");
                return;
            case 5:
                String clientId = ((FirmwareBean) this.payload).getClientId();
                // An empty or null client id ends the click with no message.
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                TcpClient client = ClientManager.getInstance().getClient(clientId);
                // A missing or disconnected client skips the update and shows the instructions
                // toast instead.
                if (client != null && client.isConnected()) {
                    final FirmwareUpdater firmwareUpdater = new FirmwareUpdater(client);
                    // The updater runs through Observable.create on the io scheduler, off the
                    // click thread, while the progress dialog is shown right away on the current
                    // activity.
                    Observable.create(new ActivityCallbacks(firmwareUpdater, 6)).subscribeOn(Schedulers.io()).subscribe(new ResultConsumer(1));
                    ProgressDialogFragment.newInstance(R.string.update_string, R.string.update_start).show(App.currentActivity.getSupportFragmentManager(), "dialog");
                    return;
                }
                // Length 0 is Toast.LENGTH_SHORT; in this branch owner is an ItemAdapter whose
                // host is a FirmwareActivity.
                Toast.makeText((FirmwareActivity) ((ItemAdapter) this.owner).host, R.string.firmware_instructions, 0).show();
                return;
            default:
                // Every action above 5 lands here and forwards the TypeBean to the adapter's
                // itemListener.
                TypeAdapter typeAdapter = (TypeAdapter) this.owner;
                typeAdapter.itemListener.onTypeSelected((TypeBean) this.payload);
                return;
        }
    }
}
