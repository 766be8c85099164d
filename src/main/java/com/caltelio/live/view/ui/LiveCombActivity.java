/*
 * Runs a combined screen that shows a down view in leftPanel and a forward view in rightPanel,
 * each with its own ConfigBean and ScaleFactor. onCreate loads both configs from ConfigCache,
 * wires the views and listeners, writes both configs through FpgaConfigWriter, starts a repeating
 * refresh and attaches a LiveMiniFragment. After that, it reacts to EventBus MessageEvents by
 * their code: it rewrites a config, stores a new scale and reapplies it to its panel, updates the
 * depth text, or changes record state and overlay visibility. onDestroy releases the subscription
 * and listeners taken in onCreate.
 */
package com.caltelio.live.view.ui;

import app.sonar.binding.MultiTypeHolder;
import app.sonar.binding.EventPoster;

import app.ui.listeners.ObserverDispatcher;
import app.ui.listeners.ActionClickListener;

import base.HostActivity;

import config.ConfigCache;

import app.device.DialogCallback;

import app.map.LocationDispatcher;

import viewmodel.BeamViewModel;

import app.map.view.SonarConfigPopup;
import app.map.view.RenameDialogFragment;

import app.live.LiveMiniFragment;
import app.live.LiveCombClickListener;
import app.live.LiveConsumer;

import app.live.sensor.FpgaConfigWriter;

import app.sonar3.SonarUtils;

import app.sonar.ui.MessageBuilder;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.UnitUtils;

import G2.DateFormatter;

import location.GpsLocationManager;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.live.R;
import com.caltelio.live.model.ScaleFactor;
import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/live/LiveCombActivity")
public class LiveCombActivity extends HostActivity {

    public int statusCode = 0;
    /**
     * Set true by event 5004 and passed on to the view model.
     */
    public boolean isRecording = false;

    public ConstraintLayout rootLayout;
    public TextView depthText;
    public TextView temperatureText;
    public TextView voltageText;
    public RelativeLayout leftPanel;  // 下视视图
    public RelativeLayout rightPanel; // 前视视图
    /**
     * Configuration popup built at the end of onCreate; resetRecordState reloads its pages.
     */
    public SonarConfigPopup listAdapter;
    public String sessionKey;
    /**
     * Read from ConfigCache once in onCreate. configForKey hands out these same objects for the
     * two combined keys, so FpgaConfigWriter writes the instances this activity holds.
     */
    public ConfigBean downConfig, forwardConfig;
    public LiveMiniFragment previewFragment;
    /**
     * Holds the defaults until an event with code 7015 replaces the whole object for its type;
     * refreshScaleView always applies the one currently stored.
     */
    public ScaleFactor downScale = new ScaleFactor();
    public ScaleFactor forwardScale = new ScaleFactor();

    public ImageButton menuButton;
    public ImageButton backButton;

    public ImageButton lockButton;
    public ImageButton recordButton;
    public ImageButton settingsButton;
    public LinearLayout bottomBar;
    public ImageView masterSlaveIcon;
    public TextView resolutionText;
    public Disposable refreshSubscription;
    public LocationDispatcher configListener;

    public BeamViewModel viewModel;
    /**
     * When true, updateOverlayVisibility starts a blink on a visible record button;
     * resetRecordState clears it.
     */
    public boolean isRecordBlinking = false;

    /**
     * All three readout toggles come from downConfig; forwardConfig does not affect them.
     */
    public final void updateOverlayVisibility() {
        if (downConfig.getIsBottomDepthShow()) {
            depthText.setVisibility(View.VISIBLE);
        } else {
            depthText.setVisibility(View.GONE);
        }

        if (downConfig.getIsSupplyVoltageShow()) {
            voltageText.setVisibility(View.VISIBLE);
        } else {
            voltageText.setVisibility(View.GONE);
        }

        if (downConfig.getIsWaterTemperatureShow()) {
            temperatureText.setVisibility(View.VISIBLE);
        } else {
            temperatureText.setVisibility(View.GONE);
        }

        // The record button is shown only when its config flag is set and EventPoster does not
        // report recording as disabled.
        if (downConfig.getIsRecordShow() && !EventPoster.isRecordDisabled()) {
            recordButton.setVisibility(View.VISIBLE);

            if (isRecordBlinking) {
                // Fades between full and 30% alpha, reversing every 500 ms, so one full blink
                // takes a second and repeats until clearAnimation. Calling this method again
                // restarts the blink, and the hidden branch below clears it.
                AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
                animation.setDuration(500);
                animation.setRepeatMode(AlphaAnimation.REVERSE);
                animation.setRepeatCount(AlphaAnimation.INFINITE);
                recordButton.startAnimation(animation);
            }
        } else {
            recordButton.setVisibility(View.GONE);
            recordButton.clearAnimation();
        }

    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Reapplies both stored scales to their panels after a configuration change.
        super.onConfigurationChanged(newConfig);
        refreshScaleView("KEY_LIVEMINI_DOWN");
        refreshScaleView("KEY_LIVEMINI_FORWARD");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livemini_combo);
        EventBus.getDefault().register(this);
        // Null when the intent has no "KEY2" extra. The same key is passed to every config write
        // and to the motion classifier release in onDestroy.
        sessionKey = getIntent().getStringExtra("KEY2");
        downConfig = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_DOWN");
        forwardConfig = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_FORWARD");

        rootLayout = findViewById(R.id.rootLayout);

        depthText = findViewById(R.id.depthText);
        temperatureText = findViewById(R.id.temperatureText);
        voltageText = findViewById(R.id.voltageText);

        leftPanel = findViewById(R.id.leftPanel);
        rightPanel = findViewById(R.id.rightPanel);
        menuButton = findViewById(R.id.menuButton);
        lockButton = findViewById(R.id.lockButton);
        recordButton = findViewById(R.id.recordButton);
        settingsButton = findViewById(R.id.settingsButton);
        masterSlaveIcon = findViewById(R.id.masterSlaveIcon);
        bottomBar = findViewById(R.id.bottomBar);
        backButton = findViewById(R.id.backButton);
        resolutionText = findViewById(R.id.resolutionText);

        menuButton.setOnClickListener(new LiveCombClickListener(this, 0));
        lockButton.setOnClickListener(new LiveCombClickListener(this, 1));
        backButton.setOnClickListener(new ActionClickListener(this, 5));
        recordButton.setOnClickListener(new LiveCombClickListener(this, 2));
        settingsButton.setOnClickListener(new LiveCombClickListener(this, 3));
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new DialogCallback(this, 4));
        viewModel = new ViewModelProvider(this).get(BeamViewModel.class);
        viewModel.liveType.setValue("KEY_LIVEMINI_COMBO");
        viewModel.sessionKey.setValue(sessionKey);

        // The first tick comes after 500 ms and then one every 3000 ms. The last observeOn decides
        // the delivery thread, so LiveConsumer runs on the main thread.
        refreshSubscription = Observable.interval(500, 3000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LiveConsumer(this, 1));
        // Both configs are written once at start with both flags true; later events rewrite one
        // config at a time.
        FpgaConfigWriter.writeLiveConfig(downConfig, sessionKey, true, true);
        FpgaConfigWriter.writeLiveConfig(forwardConfig, sessionKey, true, true);

        previewFragment = new LiveMiniFragment();
        FragmentManager fragmentManager = t();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever fragment is in previewContainer; commit schedules the transaction
        // instead of running it at once.
        transaction.replace(R.id.previewContainer, previewFragment, null);
        transaction.commit();

        // Must run after the findViewById calls above, because it touches the text views and the
        // record button.
        updateOverlayVisibility();

        MessageBuilder.setActiveType("KEY_LIVEMINI_COMBO");
        GlobalConfigBean globalConfigBean = MultiTypeHolder.getInstance().getGlobalConfig();
        // A mode that matches neither value leaves the icon from the layout unchanged.
        if (MultiTerminalMode.MASTER.getValue().equals(globalConfigBean.getMultiTerminalMode())) {
            masterSlaveIcon.setImageResource(R.drawable.icon_master);
        } else if (MultiTerminalMode.SLAVE.getValue().equals(globalConfigBean.getMultiTerminalMode())) {
            masterSlaveIcon.setImageResource(R.drawable.icon_slave);
        }


        // Posted to leftPanel's queue, so the scales are applied after this creation pass, once
        // the panels are attached.
        leftPanel.post(() -> { refreshScaleView("KEY_LIVEMINI_DOWN"); refreshScaleView("KEY_LIVEMINI_FORWARD"); });

        resolutionText.setText(UnitUtils.formatResolution(globalConfigBean.getResolution()));


        viewModel.updateEvent.observe(this, new ObserverDispatcher(this, 2));

        // 配置Popup
        List<ConfigBean> configBeans = new ArrayList<>();
        // The popup receives the forward config first and the down config second, together with a
        // single session key.
        configBeans.add(forwardConfig);
        configBeans.add(downConfig);
        listAdapter = new SonarConfigPopup(Collections.singletonList(sessionKey), configBeans, this, true, "KEY_LIVEMINI_COMBO", false,-1,-1);

        configListener = new LocationDispatcher(this, 2);
        // Registered with the GPS manager singleton here and removed again in onDestroy.
        GpsLocationManager.getInstance().addListener(configListener);

    }


    /**
     * Returns the record button to its normal look and alpha, marks the view model as stopped and
     * reloads the popup pages. Event 3006 calls this after showing the rename dialog.
     */
    public final void resetRecordState() {
        recordButton.setBackgroundResource(R.drawable.livemini_selector_record);
        recordButton.clearAnimation();
        recordButton.setAlpha(1.0f);
        isRecordBlinking = false;
        viewModel.setRecordStopped(true);
        listAdapter.reloadPages(false);
    }


    /**
     * The two combined keys return the fields loaded in onCreate; for example, "KEY_LIVEMINI_DOWN"
     * yields downConfig. Any other key is looked up in ConfigCache on every call.
     */
    public final ConfigBean configForKey(String key) {
        if ("KEY_LIVEMINI_DOWN".equals(key)) return downConfig;
        if ("KEY_LIVEMINI_FORWARD".equals(key)) return forwardConfig;
        return ConfigCache.getInstance().getConfig(key);
    }

    @Override
    public final void onDestroy() {
        // Unregisters from EventBus, stops the refresh ticks, detaches the GPS listener and
        // releases this session's motion classifier.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
        if (configListener != null) {
            GpsLocationManager.getInstance().removeListener(configListener);
        }
        SonarMotionClassifierManager.getInstance().release(sessionKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        int code = event.getCode();
        // The codes are compared one by one, only the first match runs, and an unlisted code does
        // nothing.
        if(7006 == event.getCode()){
            refreshScaleView(event.getStr());
        }else if(7015 == event.getCode()){
            // The event object must be a ScaleFactor, whose type picks the down or forward slot. A
            // type matching neither stores nothing, and refreshScaleView then ignores it.
            ScaleFactor bean = (ScaleFactor) event.getObject();
            String type = bean.getType();
            if("KEY_LIVEMINI_DOWN".equals(type)){
                downScale = bean;
            }else if("KEY_LIVEMINI_FORWARD".equals(type)){
                forwardScale = bean;
            }
            refreshScaleView(type);
        }else if(7004 == event.getCode()){
            // Code 7004 writes with the first flag false, while 6003 and 6004 write with it true.
            // Each of them resolves its config through configForKey from the event string.
            FpgaConfigWriter.writeLiveConfig(configForKey(event.getStr()), sessionKey, false, true);
        } else if (6003 == event.getCode()) {
            FpgaConfigWriter.writeLiveConfig(configForKey(event.getStr()), sessionKey, true, true);
        } else if (6004 == event.getCode()) {
            FpgaConfigWriter.writeLiveConfig(configForKey(event.getStr()), sessionKey, true, true);
        } else if (7013 == event.getCode()) {
            FpgaConfigWriter.writeImuOrientation(sessionKey, configForKey(event.getStr()));
        } else if (8014 == event.getCode()) {
            // The event object is unboxed as a float depth and formatted with downConfig; code
            // 8015 shows a depth of 0 with the same config.
            depthText.setText(SonarUtils.formatDepth(downConfig, (float) event.getObject()));
        } else if (8015 == event.getCode()) {
            depthText.setText(SonarUtils.formatDepth(downConfig, 0f));
        } else if (5004 == event.getCode()) {
            isRecording = true;
            lockButton.setBackgroundResource(R.drawable.live_selector_start);
            viewModel.setRecording(isRecording);
        } else if (7009 == event.getCode() || 4002 == event.getCode()) {
            updateOverlayVisibility();
        } else if (3006 == event.getCode()) {
            RenameDialogFragment dialogFragment = RenameDialogFragment.newInstance((Uri) event.getObject(), true);
            dialogFragment.show(t(), "rename_dialog");
            // Shows the rename dialog for the Uri in the event, then resets the record button and
            // the popup.
            resetRecordState();
        }
    }

    /**
     * Applies a stored scale to its panel: the down key maps to leftPanel with downScale, and the
     * forward key to rightPanel with forwardScale. Any other string does nothing.
     */
    public final void refreshScaleView(String type) {
        switch (type) {
            case "KEY_LIVEMINI_DOWN":
                DateFormatter.applyScale(LiveCombActivity.this, "KEY_LIVEMINI_DOWN", leftPanel, downScale);
                break;
            case "KEY_LIVEMINI_FORWARD":
                DateFormatter.applyScale(LiveCombActivity.this, "KEY_LIVEMINI_FORWARD", rightPanel, forwardScale);
                break;
        }
    }
}
