/*
 * Drives a live view with two beams, down and forward, drawn by an OpenGL surface and tuned
 * through a range, brightness and scale control for each beam. onViewCreated loads each beam's
 * ConfigBean from ConfigCache and seeds the controls from default user parameters, then overwrites
 * their shown values with the cached config. It also starts a 33 ms timer and registers this
 * fragment as a MessageListener. Control callbacks and onEvent change the shared configs and fan
 * the change out as EventBus MessageEvents keyed by beam. onMessage compares each config with the
 * last values it saw and posts only what changed. onDestroyView stops the timer, unregisters the
 * listener and releases the GL surface.
 */
package app.live;

import app.connection.AdapterHandler;
import app.connection.MessageListener;
import app.device.ActivityRegistry;
import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.MessageBuilder;
import app.sonar.ui.MessageType;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.ViewBinder;
import app.ui.listeners.ObserverDispatcher;

import config.ConfigCache;

import location.GpsLocationManager;

import settings.SettingsCallbacks;

import viewmodel.BeamViewModel;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.sonar.UserDTO;
import com.caltelio.common.widget.ScaleOptView;
import com.caltelio.common.widget.ZoomOptView;
import com.caltelio.live.R;
import com.caltelio.live.view.opengl.LiveGLSurfaceView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveMiniFragment extends RecordPresenter implements MessageListener {

    public static final int NO_FLAG = 0;

    // --- Grouped touch state ---
    public final LiveMiniGestureListener gestureListener = new LiveMiniGestureListener(this);
    public GestureDetector gestureDetector;

    // --- ViewModel ---
    public BeamViewModel viewModel;

    // --- Rx lifecycle ---
    public final CompositeDisposable disposables2 = new CompositeDisposable();

    // --- Views ---
    public LinearLayout touchLayout;
    public FrameLayout overlayFrame;
    public LinearLayout warningLayout;
    public TextView statusText;

    public LiveGLSurfaceView glSurfaceView;

    // --- Down beam controls ---
    public ZoomOptView downRangeView;
    public ZoomOptView downBrightnessView;
    public ScaleOptView downHScaleView;

    public RelativeLayout controlPanel;

    // --- Forward beam controls ---
    public ZoomOptView forwardRangeView;
    public ZoomOptView forwardBrightnessView;
    public ScaleOptView forwardVScaleView;

    // --- Configuration ---
    public ConfigBean downConfig;
    public ConfigBean forwardConfig;

    /**
     * Both start as null. A non-null level never equals null, so the first onMessage posts 7016
     * for each beam.
     */
    public String lastDownEnhanceLevel;
    public String lastForwardEnhanceLevel;

    /**
     * Both start at 0.0f, so the first message with a nonzero range counts as a change for that
     * beam.
     */
    public float lastDownRange;
    public float lastForwardRange;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity())
                .get(BeamViewModel.class);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_livemini_sonar, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load cached runtime configuration for both beams.
        downConfig =
                ConfigCache.getInstance()
                        .getConfig(
                                "KEY_LIVEMINI_DOWN"
                        );

        forwardConfig =
                ConfigCache.getInstance()
                        .getConfig(
                                "KEY_LIVEMINI_FORWARD"
                        );

        MultiTypeHolder.getInstance()
                .getGlobalConfig()
                .getSimulator();

        // Default user parameters for both beams.
        UserDTO userDown =
                DefaultParameters.getUserParam(
                        "KEY_LIVEMINI_DOWN"
                );

        UserDTO userForward =
                DefaultParameters.getUserParam(
                        "KEY_LIVEMINI_FORWARD"
                );

        // Resolve runtime view references.
        touchLayout =
                view.findViewById(
                        R.id.touch_layout
                );

        warningLayout =
                view.findViewById(
                        R.id.wte_layout
                );

        overlayFrame =
                view.findViewById(
                        R.id.fm_textview_layout
                );

        controlPanel =
                view.findViewById(R.id.rel_art_left);

        glSurfaceView =
                view.findViewById(
                        R.id.sonarplay
                );

        downRangeView =
                view.findViewById(
                        R.id.range_down
                );

        downBrightnessView =
                view.findViewById(
                        R.id.gain_down
                );

        downHScaleView =
                view.findViewById(
                        R.id.scale_down
                );

        forwardRangeView =
                view.findViewById(
                        R.id.range_up
                );

        forwardBrightnessView =
                view.findViewById(
                        R.id.gain_up
                );

        forwardVScaleView =
                view.findViewById(
                        R.id.scale_up
                );

        statusText =
                view.findViewById(
                        R.id.wte
                );

        TextView hintText =
                view.findViewById(R.id.wte1);

        // Initialize overlay views.
        downRangeView.initMode(
                "KEY_LIVEMINI_DOWN",
                userDown.getRange(),
                "KEY_OPTVIEW_RANGE",
                1,
                false
        );

        downBrightnessView.initMode(
                "",
                userDown.getSoftGain(),
                "KEY_OPTVIEW_BRIGHTNESS",
                1,
                false
        );

        downHScaleView.setType(
                "KEY_SCALEVIEW_H"
        );

        forwardRangeView.initMode(
                "KEY_LIVEMINI_FORWARD",
                userForward.getRange(),
                "KEY_OPTVIEW_RANGE",
                0,
                false
        );

        forwardBrightnessView.initMode(
                "",
                userForward.getSoftGain(),
                "KEY_OPTVIEW_BRIGHTNESS",
                0,
                false
        );

        forwardVScaleView.setType(
                "KEY_SCALEVIEW_V"
        );

        // Only the down range control calls back into this fragment directly. The other five
        // controls get handler objects that are constructed with this fragment.
        downRangeView.setViewBtnClick(
                this::setDownRange
        );

        downBrightnessView.setViewBtnClick(
                new AdapterHandler(this));

        downHScaleView.setViewBtnClick(
                new SonarTypeHandler(this));

        forwardRangeView.setViewBtnClick(
                new ViewBinder(this));

        forwardBrightnessView.setViewBtnClick(
                new SonarMotionClassifierManager(this));

        forwardVScaleView.setViewBtnClick(
                new SettingsCallbacks(this, 2));

        gestureDetector =
                new GestureDetector(
                        getContext(),
                        gestureListener
                );

        // Bind UI interaction callbacks.
        touchLayout.setOnTouchListener(
                (v, event) -> gestureDetector.onTouchEvent(event)
        );

        // Apply the current configuration to the renderer and controls.
        glSurfaceView.setTypeComb(
                (String) viewModel.clientId.getValue()
        );

        // These calls replace the default-seeded values with the cached ones. The false argument
        // is passed to both range controls alike.
        downRangeView.updateValue(
                downConfig.getRange(),
                false
        );

        downBrightnessView.setData(
                downConfig.getSoftGain()
        );

        downHScaleView.setData(
                downConfig.getHscale()
        );

        forwardRangeView.updateValue(
                forwardConfig.getRange(),
                false
        );

        forwardBrightnessView.setData(
                forwardConfig.getSoftGain()
        );

        forwardVScaleView.setData(
                forwardConfig.getVscale()
        );

        // 33 ms timer running on the io scheduler.
        Disposable refreshTimer =
                Observable.interval(0, 33, TimeUnit.MILLISECONDS)
                        .subscribeOn(
                                Schedulers.io()
                        )
                        .observeOn(
                                Schedulers.io()
                        )
                        .subscribe(
                                new LiveConsumer(this, 2)
                        );

        // Without this the interval would keep firing after the view is gone, because
        // onDestroyView stops only what the composite holds.
        disposables2.add(refreshTimer);

        // The view lifecycle owner detaches the observer when the view is destroyed, even if the
        // fragment instance lives on.
        viewModel.status.observe(
                getViewLifecycleOwner(),
                new ObserverDispatcher(this, 3));

        ((CopyOnWriteArrayList) AdapterHandler.getInstance().target).add(this);

        // In simulator mode the ranges from ViewBinder for this client replace the cached ranges
        // right away.
        if (MultiTypeHolder.getInstance()
                .getGlobalConfig()
                .getSimulator()) {

            applyUserParams();
        }

        GpsLocationManager.getInstance();
        // When location is off, code 6007 is posted. The 6007 branch of onEvent sets both beams'
        // fishing mode to STATIC and saves them.
        if (!GpsLocationManager.isEnabled()) {
            EventPoster.postCode(6007,
                    EventBus.getDefault());
        }
    }

    /**
     * The down beam's range control, the counterpart of the forward one (ViewBinder.onValue): the
     * range is saved and the configuration, TVG, grid and transform are refreshed for that beam.
     */
    public final void setDownRange(float value) {
        // The range is written into the shared config and stored before any event is posted, so
        // subscribers that read the config see the new value.
        downConfig.setRange(value);
        ConfigCache.getInstance().update(downConfig);
        EventBus.getDefault().post(new MessageEvent(7004, "KEY_LIVEMINI_DOWN"));
        EventBus.getDefault().post(new MessageEvent(7002, "KEY_LIVEMINI_DOWN"));
        EventBus.getDefault().post(new MessageEvent(7006, "KEY_LIVEMINI_DOWN"));
        EventBus.getDefault().post(new MessageEvent(7005, "KEY_LIVEMINI_DOWN"));
    }

    @Override
    public final void onMessage(MsgContentBean msgContentBean) {
        // An EMPTYVIEW message finishes the host activity and skips every comparison below.
        if (MessageType.EMPTYVIEW == msgContentBean.getType()) {
            getActivity().finish();
            return;
        }

        // The exact float comparison treats any change as new. Example: lastDownRange 0 and range
        // 20 stores 20, schedules the view update and posts 7006 and 7005 for the down key. A
        // second message with 20 does nothing.
        if (lastDownRange != downConfig.getRange()) {

            lastDownRange =
                    downConfig.getRange();

            // The view refresh goes through runOnUiThread, so it runs on the main thread whatever
            // thread delivers the message. The down beam uses task 1 and the forward beam uses
            // task 0.
            getActivity().runOnUiThread(
                    new LiveMiniRunnable(this, 1)
            );

            EventBus.getDefault().post(
                    new MessageEvent(7006, "KEY_LIVEMINI_DOWN"));

            EventBus.getDefault().post(
                    new MessageEvent(7005, "KEY_LIVEMINI_DOWN"));
        }

        if (lastForwardRange != forwardConfig.getRange()) {

            lastForwardRange =
                    forwardConfig.getRange();

            getActivity().runOnUiThread(
                    new LiveMiniRunnable(this, 0)
            );

            EventBus.getDefault().post(
                    new MessageEvent(7006, "KEY_LIVEMINI_FORWARD"));

            EventBus.getDefault().post(
                    new MessageEvent(7005, "KEY_LIVEMINI_FORWARD"));
        }

        // A changed enhance level posts only 7016, and only for the beam whose level changed.
        if (!downConfig.getTargetEnhanceLevel().equals(lastDownEnhanceLevel)) {

            lastDownEnhanceLevel =
                    downConfig.getTargetEnhanceLevel();

            EventBus.getDefault().post(
                    new MessageEvent(7016, "KEY_LIVEMINI_DOWN"));
        }

        if (!forwardConfig.getTargetEnhanceLevel().equals(lastForwardEnhanceLevel)) {

            lastForwardEnhanceLevel =
                    forwardConfig.getTargetEnhanceLevel();

            EventBus.getDefault().post(
                    new MessageEvent(7016, "KEY_LIVEMINI_FORWARD"));
        }
    }

    @Override
    public final void onPlaybackToggled(boolean visible) {

        if (warningLayout != null) {
            // The text is reset on every toggle. The layout is shown when visible is true and
            // otherwise set to GONE, so it takes no space.
            statusText.setText(
                    R.string.status_index_mode
            );

            warningLayout.setVisibility(
                    visible ? View.VISIBLE : View.GONE
            );
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Stops the 33 ms timer so it no longer ticks into a destroyed view.
        disposables2.clear();

        ((CopyOnWriteArrayList) AdapterHandler.getInstance().target).remove(this);

        // The field is nulled after release, so a second teardown does not release the surface
        // again.
        if (glSurfaceView != null) {

            glSurfaceView.releaseResources();

            glSurfaceView = null;
        }

        MessageBuilder.sendType(MessageType.EMPTYVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(MessageEvent event) {

        // The superclass sees every event before the codes below are handled.
        super.onEvent(event);

        // Code 4002 refreshes all three controls of the named beam from its config, then posts
        // seven codes for the same key in a fixed order. A key matching neither case skips the
        // view refresh but still gets all seven posts.
        if (4002 == event.getCode()) {

            switch (event.getStr()) {

                case "KEY_LIVEMINI_DOWN":

                    downRangeView.setData(
                            downConfig.getRange()
                    );

                    downBrightnessView.setData(
                            downConfig.getSoftGain()
                    );

                    downHScaleView.setData(
                            downConfig.getHscale()
                    );

                    break;

                case "KEY_LIVEMINI_FORWARD":

                    forwardRangeView.setData(
                            forwardConfig.getRange()
                    );

                    forwardBrightnessView.setData(
                            forwardConfig.getSoftGain()
                    );

                    forwardVScaleView.setData(
                            forwardConfig.getVscale()
                    );

                    break;
            }

            // These posts sit after the switch, so they go out for any key, not only the two
            // handled above.
            EventBus.getDefault().post(
                    new MessageEvent(7016, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7002, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7003, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7004, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7006, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7005, event.getStr()));

            EventBus.getDefault().post(
                    new MessageEvent(7017, event.getStr()));

        } else if (4003 == event.getCode()) {

            /*
             * Only the originating beam's scale view is refreshed.
             */
            switch (event.getStr()) {

                case "KEY_LIVEMINI_DOWN":

                    downHScaleView.setData(
                            downConfig.getHscale()
                    );

                    break;

                case "KEY_LIVEMINI_FORWARD":

                    forwardVScaleView.setData(
                            forwardConfig.getVscale()
                    );

                    break;
            }

        } else if (3004 == event.getCode()) {
            // Reload range parameters when the event targets this client.
            if (viewModel.clientId
                    .getValue()
                    .equals(event.getClientId())) {

                applyUserParams();
            }
        } else if (6007 == event.getCode()) {

            // Both beams are forced to STATIC and saved through saveConfig, unlike setDownRange,
            // which uses update.
            downConfig.setFishingMode(
                    "STATIC"
            );

            ConfigCache.getInstance()
                    .saveConfig(downConfig);

            forwardConfig.setFishingMode(
                    "STATIC"
            );

            ConfigCache.getInstance()
                    .saveConfig(forwardConfig);

            // Posted sticky, so besides reaching current subscribers, the latest sticky
            // MessageEvent is kept by EventBus for subscribers that register later.
            EventBus.getDefault().postSticky(
                    new MessageEvent(4004, downConfig.getType()));

            EventBus.getDefault().postSticky(
                    new MessageEvent(4004, forwardConfig.getType()));

        } else if (9000 == event.getCode()) {
            // The surface is copied into a local so the queued lambda keeps the same view even if
            // the field is nulled later.
            LiveGLSurfaceView view = glSurfaceView;
            view.queueEvent(() -> {
                // The bitmap is sized to the view's size when the GL thread runs the task.
                // PixelCopy fills it and delivers the result to ScreenshotSaver on a handler for
                // the main looper.
                android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                android.view.PixelCopy.request(view, bitmap, new app.sonar.ui.ScreenshotSaver(bitmap, new app.router.ARouterHelper(1)), new android.os.Handler(android.os.Looper.getMainLooper()));
            });
        }
    }


    /**
     * Pulls this client's ranges from the ViewBinder singleton, getChannel1Range for the down beam
     * and getRange for the forward beam, and applies them. It saves both configs, updates both
     * range controls and posts 7006, 7005 and 7002 per beam. Callers are onViewCreated in
     * simulator mode and the 3004 branch of onEvent.
     */
    public final void applyUserParams() {

        ViewBinder sonar = ViewBinder.getInstance();

        sonar.getChannel1Range(
                (String) viewModel.clientId.getValue());

        sonar.getRange(
                (String) viewModel.clientId.getValue());

        downConfig.setRange(
                sonar.getChannel1Range(
                        (String) viewModel.clientId.getValue()
                )
        );

        forwardConfig.setRange(
                sonar.getRange(
                        (String) viewModel.clientId.getValue()
                )
        );

        ConfigCache.getInstance()
                .saveConfig(downConfig);

        ConfigCache.getInstance()
                .saveConfig(forwardConfig);

        downRangeView.setData(
                downConfig.getRange()
        );

        EventBus.getDefault().post(
                new MessageEvent(7006, "KEY_LIVEMINI_DOWN"));

        EventBus.getDefault().post(
                new MessageEvent(7005, "KEY_LIVEMINI_DOWN"));

        EventBus.getDefault().post(
                new MessageEvent(7002, "KEY_LIVEMINI_DOWN"));

        forwardRangeView.setData(
                forwardConfig.getRange()
        );

        EventBus.getDefault().post(
                new MessageEvent(7006, "KEY_LIVEMINI_FORWARD"));

        EventBus.getDefault().post(
                new MessageEvent(7005, "KEY_LIVEMINI_FORWARD"));

        EventBus.getDefault().post(
                new MessageEvent(7002, "KEY_LIVEMINI_FORWARD"));

        // The range just applied also becomes each range control's default value.
        downRangeView.setDefaultValue(
                sonar.getChannel1Range(
                        (String) viewModel.clientId.getValue()
                )
        );

        forwardRangeView.setDefaultValue(
                sonar.getRange(
                        (String) viewModel.clientId.getValue()
                )
        );

        Integer resolution = sonar.getBean((String) viewModel.clientId.getValue()).getResolution();
        // LiveData.setValue must run on the main thread. Both callers, onViewCreated and the
        // MAIN-mode onEvent, do so.
        viewModel.resolution.setValue(resolution);
    }

}
