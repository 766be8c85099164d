/*
 * Fragment that shows one live sonar view and keeps its on-screen controls, the cached config and
 * the device-side settings in step. onCreate reads the view key and client id from the arguments,
 * and onViewCreated builds the controls from the cached config, registers with EventBus, starts a
 * repeating timer and embeds a child LiveModeFragment. onEvent then dispatches numeric
 * MessageEvent codes, and many of those events are posted by this fragment's own setters, so one
 * change can loop back through the handler. Auto-scaling shares the fields currentScale,
 * centerValue and maxAutoDepth between applyAutoScale and the 8014/8015 events. onDestroyView
 * releases every registration that onViewCreated made.
 */
package app.live;

import app.sonar.binding.EventPoster;

import app.ui.listeners.TouchDispatcher;

import app.device.ProtocolUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.iprovider.AioDataService;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.sonar.UserDTO;
import com.caltelio.common.widget.ScaleOptView;
import com.caltelio.common.widget.ZoomOptView;
import com.caltelio.live.model.DebugInfo;
import com.caltelio.live.model.DynamicParameters;
import com.caltelio.live.model.ScaleFactor;
import com.caltelio.live.R;
import com.alibaba.android.arouter.facade.annotation.Route;

import base.AioBaseFragment;

import G2.DateFormatter;

import config.ConfigCache;

import app.sonar.ui.SoundSpeedCache;

import app.sonar.ui.UnitUtils;

import app.sonar.ui.SonarMotionClassifierManager;

import app.sonar.ui.MessageBuilder;

import app.sonar.ui.ViewBinder;

import app.map.LocationDispatcher;

import viewmodel.BeamViewModel;

import app.live.sensor.FpgaConfigWriter;

import app.sonar3.SonarUtils;


import location.GpsLocationManager;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/live/LiveContentFragment")
public class LiveContentFragment extends AioBaseFragment {
    /**
     * Base index passed to the helper task, listener and observer constructors; the value added to
     * it selects which action the helper runs.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * When true, incoming bottom values from 8014 and lost-bottom events from 8015 drive range or
     * depth; toggle it only through setAutoScaleEnabled so enabling triggers an immediate rescale.
     */
    public boolean autoScale;
    public ZoomOptView depthView;
    public LinearLayout sideLayout;
    public TextView temperatureText;
    public TextView voltageText;
    public TextView bottomDepthText;
    public TextView messageText;
    public TextView resolutionText;
    public FrameLayout flasherContainer;
    public RelativeLayout touchLayout;
    public ZoomOptView gainView;
    public ScaleOptView scaleView;
    public LinearLayout controlLayout;
    public ConfigBean config;
    public RelativeLayout contentLayout;
    public String key;
    public ImageView terminalModeIcon;
    public ZoomOptView rangeView;
    public GlobalConfigBean globalConfig;
    public AioDataService aioDataService;
    public ImageView flasherIcon;
    public Disposable timerDisposable;
    public BeamViewModel viewModel;
    /**
     * Last range and depth seen by onContentChanged. Both start at 0, so the first call with a
     * non-zero range or depth always counts as a change.
     */
    public float lastRange;
    public float lastDepth;
    public boolean split;
    /**
     * Starts null, so the first onContentChanged call with a non-null level always posts 7016.
     */
    public String targetEnhanceLevel;
    /**
     * Set from the KEY_ISSECONDARY argument; a secondary view hides voltage and temperature unless
     * the simulator is on, and does not write SoundSpeedCache.
     */
    public boolean secondary;
    public String clientId;
    public LiveMiniLayoutListener layoutListener;
    public BeamViewModel sharedViewModel;
    /**
     * Scale that applyAutoScale last chose; the 8015 handler resets it to 0 so the next bottom
     * value always passes the 70%–90% check.
     */
    public float currentScale;
    /**
     * Latest bottom value from an 8014 event for this client, reused when auto-scale is switched
     * on.
     */
    public float centerValue;
    /**
     * Scale factor applied on every 7006 event; 7015 events carry their own factor instead.
     */
    public final ScaleFactor defaultScaleFactor = new ScaleFactor();
    /**
     * Upper limit for the step-wise growth in the 8015 handler, loaded from the engineer
     * parameters for this key in onViewCreated and again on 7007.
     */
    public float maxAutoDepth;
    public LocationDispatcher listener;


    /**
     * Picks a display scale so that the value sits at about 85% of it, then writes it to depth for
     * forward keys or range for down keys. Example: value 12 gives ceil(12 / 0.85) = ceil(14.12) =
     * 15, which is passed to UnitUtils.roundDistance. Results above 30 are clamped to 30 and the
     * range and depth views are hidden. With z false and currentScale 20, any value from 14 to 18
     * returns before anything changes. z true (from setAutoScaleEnabled) skips that check and
     * forces a write even when the scale is unchanged.
     */
    public final void applyAutoScale(float value, boolean z) {
        if (autoScale) {
            // Values that SonarUtils.isWithinDepth rejects for this config leave everything
            // unchanged, including currentScale.
            if (!SonarUtils.isWithinDepth(config, value)) {
                return;
            }
            float fRoundDistance = UnitUtils.roundDistance((int) Math.ceil(value / 0.85f));
            if (fRoundDistance > 30.0f) {
                rangeView.hide();
                depthView.hide();
                fRoundDistance = 30.0f;
            }
            // 数值处于当前刻度 70%~90% 之间时不调整
            if (!z && value >= currentScale * 0.7f && value <= currentScale * 0.9f) {
                return;
            }
            // For keys not listed below only currentScale changes, and nothing is written or
            // posted.
            if (currentScale != fRoundDistance || z) {
                currentScale = fRoundDistance;
                switch (this.key) {
                    case "KEY_LIVE_FORWARD", "KEY_LIVELITE_FORWARD" -> {
                        setDepth(fRoundDistance);
                        depthView.setData(fRoundDistance);
                    }
                    case "KEY_LIVELITE_DOWN", "KEY_LIVE_DOWN", "KEY_LIVEMINI_DOWN", "KEY_LIVEMINI_LIVEFLASHER" -> {
                        setRange(fRoundDistance);
                        rangeView.setData(fRoundDistance);
                    }
                    default -> {
                    }
                }
            }
        }
    }

    /**
     * Stores the depth in config, persists it, then posts events. This fragment handles 7004
     * itself by passing config to FpgaConfigWriter.writeLiveConfig, and handles 7006 by reapplying
     * the default scale factor.
     */
    public final void setDepth(float depth) {
        config.setDepth(depth);
        ConfigCache.getInstance().saveConfig(config);
        EventBus.getDefault().post(new MessageEvent(7004, config.getType()));
        EventBus.getDefault().post(new MessageEvent(7002, config.getType()));
        EventBus.getDefault().post(new MessageEvent(7006));
        EventPoster.post(7005, EventBus.getDefault());
    }

    /**
     * Recomputes visibility of the bottom-depth, voltage and temperature labels from the show
     * flags in config. Bottom depth is shown only for the down and forward keys listed, so
     * KEY_LIVEMINI_FORWARD and the panoramic keys always hide it. Voltage and temperature are
     * shown when enabled and either the simulator is on or this view is not secondary.
     */
    public final void refreshVisibility() {
        if (config.getIsBottomDepthShow()) {
            switch (key) {
                case "KEY_LIVELITE_DOWN":
                case "KEY_LIVEMINI_DOWN":
                case "KEY_LIVE_DOWN":
                case "KEY_LIVE_FORWARD":
                case "KEY_LIVELITE_FORWARD":
                    bottomDepthText.setVisibility(View.VISIBLE);
                    break;
                default:
                    bottomDepthText.setVisibility(View.GONE);
                    break;
            }
        } else {
            bottomDepthText.setVisibility(View.GONE);
        }
        if (config.getIsSupplyVoltageShow()) {
            if (globalConfig.getSimulator() || !secondary) {
                voltageText.setVisibility(View.VISIBLE);
            } else {
                voltageText.setVisibility(View.GONE);
            }
        } else {
            voltageText.setVisibility(View.GONE);
        }
        if (config.getIsWaterTemperatureShow()) {
            if (globalConfig.getSimulator() || !secondary) {
                temperatureText.setVisibility(View.VISIBLE);
            } else {
                temperatureText.setVisibility(View.GONE);
            }
        } else {
            temperatureText.setVisibility(View.GONE);
        }
        // The flasher view's depth readout lives in aioDataService, so it is mirrored here rather
        // than through a view of this fragment.
        if ("KEY_LIVEMINI_LIVEFLASHER".equals(key)) {
            if (config.getIsBottomDepthShow()) {
                aioDataService.setDepthVisible(View.VISIBLE);
            } else {
                aioDataService.setDepthVisible(View.GONE);
            }
        }
    }

    /**
     * Pushes the range to aioDataService and config, persists it, then posts the same 7004/7002
     * pair as setDepth. With the simulator off, 7005 is posted only for the listed keys, so the
     * panoramic keys never get it; with the simulator on it is always posted.
     */
    public final void setRange(float range) {
        aioDataService.setRange(range);
        config.setRange(range);
        ConfigCache.getInstance().saveConfig(config);
        EventBus.getDefault().post(new MessageEvent(7004, config.getType()));
        EventBus.getDefault().post(new MessageEvent(7002, config.getType()));
        EventPoster.post(7006, EventBus.getDefault());
        if (globalConfig.getSimulator()) {
            EventPoster.post(7005, EventBus.getDefault());
        } else {
            switch (key) {
                case "KEY_LIVELITE_DOWN", "KEY_LIVE_DOWN", "KEY_LIVEMINI_DOWN", "KEY_LIVEMINI_FORWARD", "KEY_LIVEMINI_LIVEFLASHER", "KEY_LIVELITE_FORWARD", "KEY_LIVE_FORWARD" ->
                    EventPoster.post(7005, EventBus.getDefault());
                default -> {
                }
            }
        }
    }

    /**
     * Reloads range and depth for this clientId from ViewBinder into config and the two zoom
     * views, and makes them the views' default values. Unlike setRange it posts no 7004, so
     * onEvent does not call writeLiveConfig from here.
     */
    public final void restoreSettings() {
        config.setRange(ViewBinder.getInstance().getRange(clientId));
        config.setDepth(ViewBinder.getInstance().getDepth(clientId));
        ConfigCache.getInstance().saveConfig(config);
        rangeView.setData(config.getRange());
        depthView.setData(config.getDepth());
        EventBus.getDefault().post(new MessageEvent(7006));
        EventBus.getDefault().post(new MessageEvent(7005));
        EventBus.getDefault().post(new MessageEvent(7002, config.getType()));
        rangeView.setDefaultValue(ViewBinder.getInstance().getRange(clientId));
        depthView.setDefaultValue(ViewBinder.getInstance().getDepth(clientId));
        if ("KEY_LIVEMINI_LIVEFLASHER".equals(key)) {
            // Only the flasher layout runs helper task 2, and only after a 500 ms delay on the
            // main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new LiveMiniTask(this, 2), 500L);
        }
        resolutionText.setText(UnitUtils.getAngleLabel(ViewBinder.getInstance().getBean(clientId).getResolution()));
    }

    /**
     * A second argument of exactly 0 is treated as no reading, and both labels keep their old
     * text.
     */
    public final void updateVoltageAndTemperature(float degreeC, float amp) {
        if (amp != 0.0f) {
            temperatureText.setText(ProtocolUtils.formatTemperature(degreeC));
            voltageText.setText(ProtocolUtils.formatVoltage(amp));
            // Only the primary view stores its readings in the static SoundSpeedCache fields: the
            // first argument goes to lastSpeed and the second to lastRange.
            if (!secondary) {
                SoundSpeedCache.lastSpeed = degreeC;
                SoundSpeedCache.lastRange = amp;
            }
            DynamicParameters.updateVelocityCheck(clientId, key, degreeC);
        }
    }

    /**
     * Acts only when the flag actually changes; enabling rescales at once from the last
     * centerValue with z true, bypassing the 70%–90% check.
     */
    public final void setAutoScaleEnabled(boolean enabled) {
        if (enabled != autoScale) {
            autoScale = enabled;
            if (enabled) {
                applyAutoScale(centerValue, true);
            }
        }
    }

    @Override
    public final void onContentChanged(MsgContentBean msg) {
        if (config.getRange() != lastRange || config.getDepth() != lastDepth) {
            lastRange = config.getRange();
            lastDepth = config.getDepth();
            requireActivity().runOnUiThread(new LiveMiniTask(this, DEFAULT_INDEX+1));
            EventBus.getDefault().post(new MessageEvent(7004, config.getType()));
            EventBus.getDefault().post(new MessageEvent(7006));
            EventBus.getDefault().post(new MessageEvent(7005));
            EventBus.getDefault().post(new MessageEvent(7002, config.getType()));
        }
        if (!config.getTargetEnhanceLevel().equals(targetEnhanceLevel)) {
            targetEnhanceLevel = config.getTargetEnhanceLevel();
            EventBus.getDefault().post(new MessageEvent(7016, config.getType()));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Helper task 0 is posted with a 100 ms delay on contentLayout, so it runs after the new
        // layout pass. This needs contentLayout, which is set only once onViewCreated has run.
        super.onConfigurationChanged(configuration);
        contentLayout.postDelayed(new LiveMiniTask(this, DEFAULT_INDEX), 100L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The key must be set here before onViewCreated, which switches on it; a switch on a null
        // String throws NullPointerException.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("KEY");
            clientId = arguments.getString("KEY2");
            secondary = arguments.getBoolean("KEY_ISSECONDARY", false);
            split = arguments.getBoolean("KEY_ISSPLIT", false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_livemini_content, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Undoes each registration made in onViewCreated. EventBus must be unregistered here
        // because onViewCreated registers again for every new view.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (listener != null) {
            GpsLocationManager.getInstance().removeListener(listener);
        }
        if (contentLayout != null && layoutListener != null) {
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // Cleared so that a later call cannot remove the same listener twice.
            layoutListener = null;
        }
        SonarMotionClassifierManager.getInstance().unregister(clientId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent msg) {
        if (5003 == msg.getCode()) {
            // Sets the end margin of the depth and scale views to the _5sdp dimension.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) depthView.getLayoutParams();
            param.setMarginEnd((int) getResources().getDimension(R.dimen._5sdp));
            depthView.setLayoutParams(param);
            ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) scaleView.getLayoutParams();
            param2.setMarginEnd((int) getResources().getDimension(R.dimen._5sdp));
            scaleView.setLayoutParams(param2);
            return;
        }
        if (7006 == msg.getCode()) {
            DateFormatter.applyScaleFactor(getContext(), key, contentLayout, defaultScaleFactor);
            return;
        }
        if (7015 == msg.getCode()) {
            ScaleFactor f = (ScaleFactor) msg.getObject();
            // Factors addressed to another view type are ignored, so several instances can share
            // one bus.
            if (key.equals(f.getType())) {
                DateFormatter.applyScaleFactor(getContext(), key, contentLayout, f);
                return;
            }
            return;
        }
        if (7004 == msg.getCode()) {
            // The two boolean flags differ between codes: 7004 passes false, false, while 6003,
            // 6004 and the first write in onViewCreated pass true, false.
            FpgaConfigWriter.writeLiveConfig(config, clientId, false, false);
            return;
        }
        if (6003 == msg.getCode()) {
            FpgaConfigWriter.writeLiveConfig(config, clientId, true, false);
            return;
        }
        if (6004 == msg.getCode()) {
            FpgaConfigWriter.writeLiveConfig(config, clientId, true, false);
            return;
        }
        if (7013 == msg.getCode()) {
            FpgaConfigWriter.writeImuOrientation(clientId, config);
            return;
        }
        if (4002 == msg.getCode()) {
            // Reloads every control from config, hides the range and depth views, then posts a
            // burst of events. 7004 and 7006 from this burst are handled again by this method.
            rangeView.setData(config.getRange());
            aioDataService.setRange(config.getRange());
            depthView.setData(config.getDepth());
            scaleView.setData(config.getVscale());
            gainView.setData(config.getSoftGain());
            scaleView.setData(config.getVscale());
            rangeView.hide();
            depthView.hide();
            refreshVisibility();
            EventBus.getDefault().post(new MessageEvent(7016, key));
            EventBus.getDefault().post(new MessageEvent(7002, key));
            EventBus.getDefault().post(new MessageEvent(7003, key));
            EventBus.getDefault().post(new MessageEvent(7004, key));
            EventBus.getDefault().post(new MessageEvent(7006));
            EventBus.getDefault().post(new MessageEvent(7005));
            EventBus.getDefault().post(new MessageEvent(7017, key));
            return;
        }
        // Bottom values for other client ids are ignored. The object must be a Float or the cast
        // throws.
        if (8014 == msg.getCode() && clientId.equals(msg.getClientId())) {
            centerValue = ((Float) msg.getObject());
            bottomDepthText.setText(SonarUtils.formatDepth(config, centerValue));
            aioDataService.setCenterValue(SonarUtils.formatDepth(config, centerValue));
            // Passes false, so small drifts inside 70%–90% of the current scale do not rescale.
            applyAutoScale(centerValue, false);
            return;
        }
        if (7008 == msg.getCode()) {
            messageText.setText(msg.getStr());
            return;
        }
        if (7007 == msg.getCode()) {
            messageText.setText("");
            // Besides clearing the message, this reloads the auto-depth ceiling from the engineer
            // parameters for this key.
            maxAutoDepth = DefaultParameters.getEnginnerParam(key).getBottomDetection().getMaxAutoDepth();
            return;
        }
        if (8015 == msg.getCode() && clientId.equals(msg.getClientId())) {
            // The readouts are set to zero, and currentScale is reset so that the next 8014 value
            // always rescales.
            bottomDepthText.setText(SonarUtils.formatDepth(config, 0.0f));
            aioDataService.setCenterValue(SonarUtils.formatDepth(config, 0.0f));
            currentScale = 0.0f;
            centerValue = 0.0f;
            // With auto-scale on, each 8015 event widens the view by one step until maxAutoDepth
            // is reached. Forward keys grow depth by 1 per event; for example depth 9 with a
            // ceiling of 10 becomes 10, and a later event sets 10 again.
            if (autoScale) {
                float range = config.getRange();
                switch (config.getType()) {
                    case "KEY_LIVE_FORWARD", "KEY_LIVELITE_FORWARD" -> {
                        if (config.getDepth() < maxAutoDepth) {
                            float range2 = config.getDepth() + 1.0f;
                            setDepth(range2);
                            depthView.setData(range2);
                            return;
                        } else {
                            setDepth(maxAutoDepth);
                            depthView.setData(maxAutoDepth);
                            return;
                        }
                    }
                    // Down keys grow range. In metric units the step is 1 below 10 and 2 from 10
                    // up. In imperial units the range is converted to feet to pick the step; for
                    // example 20 m is 65.6 ft, which falls in the 10–80 ft band, so range becomes
                    // 21.524.
                    case "KEY_LIVELITE_DOWN", "KEY_LIVEMINI_DOWN", "KEY_LIVE_DOWN", "KEY_LIVEMINI_LIVEFLASHER" -> {
                        if (config.getRange() < maxAutoDepth) {
                            // 英制步长为 2、5、10 英尺
                            float step;
                            if (UnitUtils.isMetricUnits()) {
                                step = config.getRange() < 10.0f ? 1.0f : 2.0f;
                            } else {
                                float feet = config.getRange() * 3.28084f;
                                if (feet < 10.0f) step = 0.6096f;
                                else if (feet <= 80.0f) step = 1.524f;
                                else if (feet <= 140.0f) step = 3.048f;
                                else step = 1.0f;
                            }
                            float range2 = config.getRange() + step;
                            setRange(range2);
                            rangeView.setData(range2);
                            return;
                        }
                        setRange(maxAutoDepth);
                        rangeView.setData(maxAutoDepth);
                        return;
                    }
                }
                return;
            }
            return;
        }
        if (7009 == msg.getCode()) {
            refreshVisibility();
            return;
        }
        if (3004 == msg.getCode()) {
            // Settings restores for other client ids are ignored, while 3008 restores regardless
            // of client.
            if (clientId.equals(msg.getClientId())) {
                restoreSettings();
                return;
            }
            return;
        }
        if (3008 == msg.getCode()) {
            restoreSettings();
            return;
        }
        if (6007 == msg.getCode()) {
            // Panoramic types get the DYNAMIC fishing mode and all others STATIC. The change is
            // saved and then announced with a sticky post, so subscribers that register later
            // still receive 4004.
            if (config.getType().equals("KEY_LIVE_PANORAMIC") || config.getType().equals("KEY_LIVELITE_PANORAMIC") || config.getType().equals("KEY_LIVEMINI_PANORAMIC")) {
                config.setFishingMode("DYNAMIC");
            } else {
                config.setFishingMode("STATIC");
            }
            ConfigCache.getInstance().saveConfig(config);
            EventBus.getDefault().postSticky(new MessageEvent(4004, config.getType()));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered with each view (onDestroyView unregisters), so a re-created view gets events.
        EventBus.getDefault().register(this);
        config = ConfigCache.getInstance().getConfig(key);
        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        LiveModeFragment liveModeFragment = null;
        UserDTO userParam = DefaultParameters.getUserParam(key);
        temperatureText = view.findViewById(R.id.temperature_text);
        voltageText = view.findViewById(R.id.voltage_text);
        rangeView = (ZoomOptView) view.findViewById(R.id.ownerView1);
        boolean isDownView = false;
        // Only the down and flasher keys put the range view into down mode.
        switch (key) {
            case "KEY_LIVELITE_DOWN", "KEY_LIVE_DOWN", "KEY_LIVEMINI_DOWN", "KEY_LIVEMINI_LIVEFLASHER" -> isDownView = true;
            default -> {
            }
        }
        rangeView.initMode(key, userParam.getRange(), "KEY_OPTVIEW_RANGE", 0, isDownView);
        gainView = view.findViewById(R.id.ownerView4);
        gainView.initMode("", userParam.getSoftGain(), "KEY_OPTVIEW_BRIGHTNESS", 0, false);
        depthView = (ZoomOptView) view.findViewById(R.id.ownerView5);
        depthView.initMode(key, userParam.getDepth(), "KEY_OPTVIEW_DEPTH", 1, true);
        scaleView = view.findViewById(R.id.ownerView6);
        scaleView.setType("KEY_SCALEVIEW_V");
        contentLayout = view.findViewById(R.id.linearLayout);
        bottomDepthText = view.findViewById(R.id.text1);
        messageText = view.findViewById(R.id.text2);
        resolutionText = view.findViewById(R.id.text_resolution);
        touchLayout = view.findViewById(R.id.touch_layout);
        flasherContainer = view.findViewById(R.id.flasher_range_container);
        controlLayout = view.findViewById(R.id.control_layout);
        terminalModeIcon = view.findViewById(R.id.icon_terminal_mode);
        sideLayout = view.findViewById(R.id.side_layout);
        flasherIcon = (ImageView) view.findViewById(R.id.flasher_icon);
        // Each control gets a LiveMiniSeekListener whose index selects the action for that
        // control. The range and depth views also get a second listener for their auto-state
        // change.
        rangeView.setViewBtnClick(new LiveMiniSeekListener(this, DEFAULT_INDEX+1));
        gainView.setViewBtnClick(new LiveMiniSeekListener(this, DEFAULT_INDEX+2));
        depthView.setViewBtnClick(new LiveMiniSeekListener(this, DEFAULT_INDEX+3));
        scaleView.setViewBtnClick(new LiveMiniSeekListener(this, 4));
        rangeView.setAutoStateChange(new LiveMiniSeekListener(this, 5));
        depthView.setAutoStateChange(new LiveMiniSeekListener(this, DEFAULT_INDEX));
        aioDataService = ModuleService.getAioDataService();
        View flasherRangeView = aioDataService.createFlasherRangeView(requireContext());
        flasherContainer.addView(flasherRangeView);
        aioDataService.rangeViewPosition(flasherContainer);
        // For the flasher key the side layout moves to the end edge, and the control layout is
        // released from the parent's right edge.
        if ("KEY_LIVEMINI_LIVEFLASHER".equals(key)) {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) sideLayout.getLayoutParams();
            containerParams.gravity = Gravity.END;
            sideLayout.setLayoutParams(containerParams);
            RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
            controlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            controlLayout.setLayoutParams(controlParams);
            flasherIcon.setVisibility(View.VISIBLE);
        }
        // The touch dispatcher is installed only when the fragment is shown in a split layout.
        if (split) {
            touchLayout.setOnTouchListener(new TouchDispatcher(this, 1));
        }
        FpgaConfigWriter.writeLiveConfig(config, clientId, true, false);
        // First tick after 500 ms, then every 3000 ms. The final observeOn means LiveConsumer runs
        // on the main thread. The subscription is disposed in onDestroyView.
        timerDisposable = Observable.interval(500L, 3000L, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LiveConsumer(this, 3));
        // viewModel is scoped to this fragment, while sharedViewModel is scoped to the activity,
        // so sibling fragments see the same state and event data.
        viewModel = (BeamViewModel) new ViewModelProvider(this).get(BeamViewModel.class);
        sharedViewModel = (BeamViewModel) new ViewModelProvider(requireActivity()).get(BeamViewModel.class);
        viewModel.typeData.setValue(config.getType());
        viewModel.clientIdData.setValue(clientId);
        rangeView.updateValue(config.getRange(), false);
        aioDataService.setRange(config.getRange());
        gainView.setData(config.getSoftGain());
        depthView.updateValue(config.getDepth(), false);
        scaleView.setData(config.getVscale());
        // Chooses which extra views to show for this key and creates the child LiveModeFragment
        // that fills the content container.
        switch (key) {
            case "KEY_LIVE_FORWARD", "KEY_LIVELITE_FORWARD" -> {
                depthView.setVisibility(View.VISIBLE);
                bottomDepthText.setVisibility(View.VISIBLE);
                liveModeFragment = new LiveModeFragment();
            }
            case "KEY_LIVELITE_DOWN", "KEY_LIVEMINI_DOWN", "KEY_LIVE_DOWN" -> {
                bottomDepthText.setVisibility(View.VISIBLE);
                liveModeFragment = new LiveModeFragment();
            }
            case "KEY_LIVEMINI_FORWARD" -> {
                scaleView.setVisibility(View.VISIBLE);
                liveModeFragment = new LiveModeFragment();
            }
            case "KEY_LIVEMINI_LIVEFLASHER" -> {
                flasherContainer.setVisibility(View.VISIBLE);
                liveModeFragment = new LiveModeFragment();
            }
            case "KEY_LIVELITE_PANORAMIC", "KEY_LIVEMINI_PANORAMIC", "KEY_LIVE_PANORAMIC" ->
                    liveModeFragment = new LiveModeFragment();
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(2131296475, liveModeFragment, null);
        transaction.commit();
        // Sets the initial ceiling for the 8015 step-wise growth.
        maxAutoDepth = DefaultParameters.getEnginnerParam(key).getBottomDetection().getMaxAutoDepth();
        refreshVisibility();
        DebugInfo.getInstance().reset();
        MessageBuilder.init(key);
        if (MultiTerminalMode.MASTER.getValue().equals(globalConfig.getMultiTerminalMode())) {
            terminalModeIcon.setImageResource(R.drawable.icon_master);
        } else if (MultiTerminalMode.SLAVE.getValue().equals(globalConfig.getMultiTerminalMode())) {
            terminalModeIcon.setImageResource(R.drawable.icon_slave);
        }
        GpsLocationManager.getInstance();
        if (!GpsLocationManager.isLocationAvailable()) {
            EventPoster.post(6007, EventBus.getDefault());
        }
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed
        // without being removed by hand.
        sharedViewModel.stateData.observe(getViewLifecycleOwner(), new LiveMiniObserver(this, DEFAULT_INDEX));
        sharedViewModel.eventData.observe(getViewLifecycleOwner(), new LiveMiniObserver(this, DEFAULT_INDEX+1));
        // Helper task 0 runs once contentLayout has been laid out, the same task that
        // onConfigurationChanged schedules.
        contentLayout.post(new LiveMiniTask(this, DEFAULT_INDEX));
        resolutionText.setText(UnitUtils.getAngleLabel(globalConfig.getResolution()));
        // Kept in a field so onDestroyView can remove the same instance from GpsLocationManager.
        listener = new LocationDispatcher(this, 3);
        GpsLocationManager.getInstance().addListener(listener);
        if (contentLayout == null) {
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The listener receives the screen width in pixels at creation time, and onDestroyView
        // removes it from contentLayout's view tree observer.
        layoutListener = new LiveMiniLayoutListener(this, screenWidth);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
