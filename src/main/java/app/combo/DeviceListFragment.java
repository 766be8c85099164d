/*
 * Shows the device list screen: refreshView reads the global config and either fills a
 * RecyclerView through ModelAdapter or shows an empty panel with a message. In simulator mode it
 * loads cached sonar data and a mode list off the main thread. With real devices it builds one
 * model per connected client plus a group of combo views matched from the repository. In other
 * multi-terminal modes it shows the TCP link state and the sonar mode last received by onMessage.
 * EventBus events and TCP messages lead to refreshView or showStatus, and everything registered in
 * onViewCreated is undone in onDestroyView, which also cancels the status timer and the pending
 * load.
 */
package app.combo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sonar.ui2.ModelAdapter;
import app.sonar.binding.MultiTypeHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.connection.AdapterHandler;
import app.connection.MessageListener;
import app.connection.TcpClient;
import app.device.ClientManager;
import app.live.LiveConsumer;
import G2.MenuHelper;
import app.repository.CombViewRepository;
import app.router.ARouterHelper;
import app.sonar2.SonarCacheLoader;
import app.sonar2.SonarFiles;
import app.sonar.ui.MessageType;
import app.sonar.ui.SimulationFiles;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.UnitUtils;
import app.startup.OssUploader;
import app.map.view.OptionDialogFragment;
import app.map.view.ProgressDialogFragment;
import app.update2.ModeListCallable;

import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.RegisterBean;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered in AdapterHandler's target list as a MessageListener; onMessage updates sonarMode and
 * schedules a redraw.
 */
public class DeviceListFragment extends Fragment implements MessageListener {

    public static final int DEFAULT_FLAG = 0;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public ModelAdapter adapter;
    public TextView titleText;
    public GlobalConfigBean config;
    public TextView messageText;
    public String sonarMode;
    public Disposable subscription;
    public FragmentStateCallback deviceListener;
    public LinearLayout footerLayout;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; showStatus uses it for the delayed timeoutRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * Passed to postDelayed, so the unit is milliseconds.
     */
    private static final int TIMEOUT = 5000; // 5秒超时时间
    /**
     * Posted by showStatus and removed in onDestroyView, so a pending run is dropped when the view
     * goes away.
     */
    public final RefreshModeViewRunnable timeoutRunnable = new RefreshModeViewRunnable(this);

    public boolean needsRefresh;
    public boolean connected;
    /**
     * Set by event 1008; while true, the multi-terminal branch of refreshView returns without
     * touching the views.
     */
    public boolean connectionLost;

    /**
     * Works with pendingSimData to decide what event 8005 does: with data pending it starts a
     * download and clears the data; with the flag still set but no data, the next 8005 clears the
     * flag and refreshes.
     */
    public boolean simConfirmPending = false;
    public String pendingSimData = null;

    /**
     * Opens the screen for a type card. Custom combos go to the custom-combo route with the whole
     * bean under KEY. Otherwise the first split's view type picks the route: KEY_LIVEMINI_COMBO
     * goes to /live/LiveCombActivity, KEY_BEAM_COMBO to /aio/CombActivity, and any other view type
     * to /app/SingleViewActivity. The first split and its view type must be non-null, since equals
     * is called on it.
     */
    public static void navigateToType(TypeBean bean) {
        if (bean.isCusteomCombo()) {
            ARouterHelper.getInstance();
            ARouterHelper.build("/app/CustomComboActivity").withSerializable("KEY", bean).navigation();
            return;
        }
        String viewType = bean.getSplitObj1().getViewType();
        String path = !viewType.equals("KEY_LIVEMINI_COMBO")
                ? !viewType.equals("KEY_BEAM_COMBO") ? "/app/SingleViewActivity" : "/aio/CombActivity"
                : "/live/LiveCombActivity";
        // Resolved from the same view type with mode 0 and sent as KEY2, next to the view type
        // under KEY.
        String viewKey = UnitUtils.findHostForMode(0, bean.getSplitObj1().getViewType());
        ARouterHelper.getInstance();
        ARouterHelper.build(path).withString("KEY", bean.getSplitObj1().getViewType()).withString("KEY2", viewKey).navigation();
    }

    /**
     * Delegates to navigateToType with no extra handling.
     */
    public static void navigateToCombo(TypeBean bean) {
        navigateToType(bean);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because a Fragment must return an
        // unattached view.
        return inflater.inflate(2131492932, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // All five views must be bound before refreshView runs, since it writes to each of them.
        messageText = view.findViewById(2131296932);
        emptyLayout = view.findViewById(2131296577);
        footerLayout = view.findViewById(2131296574);
        titleText = view.findViewById(2131296886);

        recyclerView = view.findViewById(2131296748);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        // The adapter starts empty and refreshView fills it. Item clicks go to SonarTypeHandler,
        // which receives this fragment.
        adapter = new ModelAdapter(getContext(), false);
        recyclerView.setAdapter(adapter);
        adapter.itemListener = new SonarTypeHandler(this);

        // Runs before the registrations below, so the first state is drawn from the current config
        // before any event or message is delivered through them.
        refreshView();

        // EventBus.register throws if this object is already registered, so each call here must be
        // paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        ((CopyOnWriteArrayList) AdapterHandler.getInstance().target).add(this);

        // A new callback is made for each view. The contains check keeps the same instance from
        // being added twice to the shared client listener list.
        deviceListener = new FragmentStateCallback(this);
        CopyOnWriteArrayList clientListeners = ClientManager.getInstance().listeners;
        if (deviceListener != null && !clientListeners.contains(deviceListener)) {
            clientListeners.add(deviceListener);
        }
    }

    /**
     * Re-reads the global config and sets the screen state. OFF or MASTER mode shows either
     * simulator data or the connected devices; any other multi-terminal mode shows the TCP link
     * state and the last sonar mode. Each branch sets the visibility of the list and the empty
     * panel itself, so repeated calls from events and lifecycle callbacks are fine. It touches
     * views, so it must run on the main thread, which is why onMessage posts it.
     */
    public final void refreshView() {
        config = MultiTypeHolder.getInstance().getGlobalConfig();
        boolean isSimMode = config.getSimulator();
        String multiTerminalMode = config.getMultiTerminalMode();
        if (MultiTerminalMode.OFF.getValue().equals(multiTerminalMode) || MultiTerminalMode.MASTER.getValue().equals(multiTerminalMode)) {
            if (isSimMode) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                HashMap simulationCache = SonarFiles.cache;
                // Loads the sonar cache on an io thread, then builds the mode list on io, and
                // hands the list to LiveConsumer on the main thread; errors go to
                // ModeLoadErrorLogger. The Disposable is kept so onDestroyView can cancel the
                // chain.
                subscription = Completable.fromAction(new SonarCacheLoader())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Single.fromCallable(new ModeListCallable(0)).subscribeOn(Schedulers.io()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LiveConsumer(this, 5), new ModeLoadErrorLogger());


            } else {
                // Only clients that ClientManager reports as connected count. Each is cast to
                // app.device.TcpClient to read its registration info.
                ArrayList clients = ClientManager.getInstance().getConnectedClients();
                if (clients.isEmpty()) {
                    // 无真实设备时显示提示
                    emptyLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    titleText.setText(2131820692);
                    messageText.setText(2131820691);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ArrayList<ModelBean> models = new ArrayList<>();
                    int clientCount = clients.size();
                    // Builds one model per client whose registration carries a hardware mode.
                    // Clients without info or with an empty mode are skipped, and so are modes for
                    // which MenuHelper returns null.
                    for (int index = 0; index < clientCount; index++) {
                        RegisterBean registerBean = ((app.device.TcpClient) clients.get(index)).deviceInfo;
                        if (registerBean != null && !TextUtils.isEmpty(registerBean.getHardwareMode())) {
                            ModelBean model = MenuHelper.buildModelBean(registerBean.getHardwareMode());
                            if (model != null) {
                                models.add(model);
                            }
                        }
                    }
                    ArrayList<TypeBean> types = new ArrayList<>();
                    ArrayList<String> hardwareModes = new ArrayList<>();
                    // Second pass over the same clients. Every non-empty mode is recorded for
                    // combo matching, but only BEAM and LIVEMINI also get a direct combo card. Two
                    // BEAM clients give two identical BEAM cards and hardwareModes [BEAM, BEAM].
                    for (int index = 0; index < clientCount; index++) {
                        RegisterBean registerBean = ((app.device.TcpClient) clients.get(index)).deviceInfo;
                        if (registerBean != null && !TextUtils.isEmpty(registerBean.getHardwareMode())) {
                            String hardwareMode = registerBean.getHardwareMode();
                            hardwareModes.add(hardwareMode);
                            if ("KEY_MODE_BEAM".equals(hardwareMode)) {
                                types.add(new TypeBean("KEY_MODE_BEAM", "KEY_BEAM_COMBO"));
                            } else if ("KEY_MODE_LIVEMINI".equals(hardwareMode)) {
                                types.add(new TypeBean("KEY_MODE_LIVEMINI", "KEY_LIVEMINI_COMBO"));
                            }
                        }
                    }
                    // 查找已连接硬件可以组成的组合视图
                    CombViewRepository repository = CombViewRepository.getInstance();
                    ArrayList combos = new ArrayList<>();
                    if (!hardwareModes.isEmpty()) {
                        List<CombViewBean> allCombos = repository.combViewDao.queryBuilder().list();
                        HashSet added = new HashSet<>();
                        // Counts how many connected clients share each mode. For example, one BEAM
                        // client and one LIVEMINI client give {BEAM=1, LIVEMINI=1}.
                        HashMap<String, Integer> required = new HashMap<>();
                        for (String mode : hardwareModes) {
                            required.put(mode, required.getOrDefault(mode, 0) + 1);
                        }
                        // A combo survives only if its up to three hard modes cover every required
                        // mode at least as many times. With {BEAM=1, LIVEMINI=1}, a BEAM+MAP combo
                        // has LIVEMINI=0 and is skipped, while BEAM+LIVEMINI+MAP passes.
                        comboLoop:
                        for (CombViewBean combo : allCombos) {
                            ArrayList<String> comboModes = new ArrayList<>();
                            if (combo.getHardMode1() != null) {
                                comboModes.add(combo.getHardMode1());
                            }
                            if (combo.getHardMode2() != null) {
                                comboModes.add(combo.getHardMode2());
                            }
                            if (combo.getHardMode3() != null) {
                                comboModes.add(combo.getHardMode3());
                            }
                            HashMap<String, Integer> available = new HashMap<>();
                            for (String mode : comboModes) {
                                available.put(mode, available.getOrDefault(mode, 0) + 1);
                            }
                            for (Map.Entry<String, Integer> entry : required.entrySet()) {
                                if (available.getOrDefault(entry.getKey(), 0) < entry.getValue()) {
                                    continue comboLoop;
                                }
                            }
                            // With one connected mode, the combo must also contain KEY_MODE_MAP
                            // and have no third hard mode. For a single BEAM client, BEAM+MAP
                            // passes and BEAM+MAP+LIVEMINI does not.
                            if (hardwareModes.size() == 1) {
                                if (comboModes.contains(hardwareModes.get(0)) && comboModes.contains("KEY_MODE_MAP")
                                        && TextUtils.isEmpty(combo.getHardMode3())) {
                                    CombViewRepository.addUnique(combos, combo, added);
                                }
                                continue;
                            }
                            // With two connected modes, every combo that passed the count check is
                            // added, and the checks that follow pass the same combo to addUnique
                            // again. With three or more connected modes neither branch runs, so no
                            // combo is added.
                            if (hardwareModes.size() == 2) {
                                String firstMode = hardwareModes.get(0);
                                String secondMode = hardwareModes.get(1);
                                CombViewRepository.addUnique(combos, combo, added);
                                if (comboModes.contains(firstMode) && comboModes.contains("KEY_MODE_MAP")
                                        && TextUtils.isEmpty(combo.getHardMode3())) {
                                    CombViewRepository.addUnique(combos, combo, added);
                                }
                                if (comboModes.contains(secondMode) && comboModes.contains("KEY_MODE_MAP")
                                        && TextUtils.isEmpty(combo.getHardMode3())) {
                                    CombViewRepository.addUnique(combos, combo, added);
                                }
                            }
                        }
                    }
                    // Each matched combo becomes a TypeBean built from its layout type, name and
                    // split objects. A third split is made only when both its hard mode and its
                    // view type are set; otherwise null is passed.
                    int comboCount = combos.size();
                    for (int index = 0; index < comboCount; index++) {
                        CombViewBean combo = (CombViewBean) combos.get(index);
                        SplitObj third = null;
                        if (combo.getHardMode3() != null && combo.getViewType3() != null) {
                            third = new SplitObj(combo.getHardMode3(), combo.getViewType3());
                        }
                        types.add(new TypeBean(combo.getLayoutType(), combo.getComboName(),
                                new SplitObj(combo.getHardMode1(), combo.getViewType1()),
                                new SplitObj(combo.getHardMode2(), combo.getViewType2()), third));
                    }
                    // Always appended last, so the combo group ends with the add-custom-combo
                    // entry even when nothing matched. All these types form one ModelBean placed
                    // after the per-device models.
                    types.add(new TypeBean(null, "KEY_CUSTOM_COMB_ADD"));
                    models.add(new ModelBean(2131820690, types));
                    adapter.setItems(models);
                }
            }
        } else {
            // Returns early once event 1008 has set connectionLost, which leaves the status text
            // from showStatus in place.
            if (connectionLost) return;
            if (TcpClient.getInstance().isConnected()) {
                // TextUtils.isEmpty also covers the initial null. sonarMode stays empty until
                // onMessage receives a SONARMODE message, and any other message type resets it.
                // While it is empty, the panel shows a text formatted with the device name.
                if (TextUtils.isEmpty(sonarMode)) {
                    footerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    messageText.setText(getString(2131820806, MsgContentBean.getInstance().getGlobalParameters().getDeviceName()));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(MenuHelper.buildModelBeansForType(sonarMode));
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                messageText.setText(2131820805);
                titleText.setText(2131820810);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Undoes each registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
        ((CopyOnWriteArrayList) AdapterHandler.getInstance().target).remove(this);
        ClientManager.getInstance().listeners.remove(deviceListener);
        handler.removeCallbacks(timeoutRunnable);
        // Disposing stops the simulator load, so LiveConsumer is not called after the view is
        // gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Delivered on the main thread, so refreshView may touch views directly. Codes 1001, 2005,
     * 2006, 1007, 1010 and 1011 just refresh; 8004 only sets needsRefresh; 1008 and 1009 show a
     * status text; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (1001 == (event.getCode())) {
            refreshView();
            return;
        }
        if (8005 == (event.getCode())) {
            // Two-step handling. With pendingSimData set, this event shows a progress dialog,
            // starts the download of the matching archive and clears the data while the flag stays
            // set. The next 8005 then finds no data, clears the flag and refreshes.
            if (simConfirmPending) {
                if (pendingSimData != null) {
                    ProgressDialogFragment progress = ProgressDialogFragment.newInstance(2131820641, 0);
                    progress.show(getActivity().getSupportFragmentManager(), "dialog");
                    // pendingSimData supplies both the archive name and the size here, before the
                    // next line clears it.
                    OssUploader.getInstance().download("app/app_sim_data/xz/", SimulationFiles.getXzFileName(pendingSimData), SimulationFiles.getFileSize(pendingSimData));
                    pendingSimData = null;
                } else {
                    simConfirmPending = false;
                    refreshView();
                }
            } else {
                refreshView();
            }
            return;
        }
        if (8004 == (event.getCode())) {
            needsRefresh = true;
            return;
        }
        if (2005 == (event.getCode())) {
            refreshView();
            return;
        }
        if (2006 == (event.getCode())) {
            refreshView();
            return;
        }
        if (1007 == (event.getCode())) {
            refreshView();
            return;
        }
        if (1008 == (event.getCode())) {
            // Set before showStatus, so later refreshView calls in multi-terminal mode keep the
            // lost-connection text. Code 1009 shows a status without setting the flag.
            connectionLost = true;
            showStatus(2131820808);
            return;
        }
        if (1009 == (event.getCode())) {
            showStatus(2131820809);
            return;
        }
        if (1010 == (event.getCode())) {
            refreshView();
            return;
        }
        if (1011 == (event.getCode())) {
            refreshView();
            return;
        }
    }

    /**
     * @param statusTextId 状态文本资源
     */
    public final void showStatus(int statusTextId) {
        // 更新UI状态文本
        footerLayout.setVisibility(View.GONE);
        // Shows only the empty panel with the given text. Unlike the disconnected state in
        // refreshView, the footer stays hidden.
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        messageText.setText(statusTextId);
        // 5秒后执行 timeoutRunnable
        handler.removeCallbacks(timeoutRunnable);
        // Removing before posting means repeated calls restart the delay rather than queue several
        // runs. For two statuses one second apart, timeoutRunnable runs once, five seconds after
        // the second.
        handler.postDelayed(timeoutRunnable, TIMEOUT);
    }

    @Override
    public final void onMessage(MsgContentBean msg) {
        String deviceID = MsgContentBean.getInstance().getGlobalParameters().getDeviceName();
        // Any message that is not SONARMODE clears sonarMode, so refreshView falls back to the
        // waiting text.
        if (MessageType.SONARMODE == msg.getType()) {
            sonarMode = msg.getBody().getSonarMode();
        } else {
            sonarMode = "";
        }
        // View.post queues refreshView on the UI thread, whichever thread delivered the message.
        messageText.post(this::refreshView);

    }

    /**
     * Asks whether to fetch a simulation archive, with the archive's size text in the message. The
     * dialog's callback is a MultiTypeHolder built with this fragment and the archive name.
     */
    public final void showConfirmDialog(String zipFileName) {
        String dataText = SimulationFiles.getZipSizeText(zipFileName);
        String string = getString(2131820638, dataText);
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(2131820639, string, 2131820587, true, false);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        dialog.callback = new MultiTypeHolder(this, zipFileName, 20, false);
    }

    /**
     * Redraws on every resume. In SLAVE mode it then asks for a sync by writing a fixed text on
     * the client channel, but only while the client is running and its channel is active;
     * otherwise, or if the write throws, it only logs.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshView();
        // refreshView has already read the config; it is read again here for the SLAVE check.
        config = MultiTypeHolder.getInstance().getGlobalConfig();
        String multiTerminalMode = config.getMultiTerminalMode();
        if (MultiTerminalMode.SLAVE.getValue().equals(multiTerminalMode)) {
            TcpClient clinet = TcpClient.getInstance();
            if (clinet.running && clinet.channel != null && clinet.channel.isActive()) {
                try {
                    String msg = "Req Sync";
                    clinet.channel.writeAndFlush(msg);
                } catch (Exception e) {
                    Log.e("g", "发送消息失败: " + e.getMessage());
                }
            } else {
                Log.e("g", "客户端未连接，无法发送消息");
            }
        }
    }
}
