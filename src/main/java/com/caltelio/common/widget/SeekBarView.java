/*
 * Keeps a slider with minus and plus buttons in sync with one setting of a ConfigBean, chosen by
 * the bound OptionBean's tag. bindConfig must run first: it stores the pair, turns the stored
 * setting into a 0–100 progress and sets scale. Progress changes go through applyProgress to
 * setValueByProgress, which converts the value back and writes it to the config, stores its text
 * in the option and reports it to valueListener. It then either posts an EventBus MessageEvent or
 * schedules a debounced SeekBarCallback on the main looper.
 */
package com.caltelio.common.widget;

import app.sonar.binding.MultiTypeHolder;

import tasks.DelayedTask;

import app.sonar.ui.UnitUtils;

import org.greenrobot.eventbus.EventBus;

import listeners.FloatCallback;

import app.map.view.SeekBarCallback;
import app.map.view.SeekBarClickListener;
import app.map.view.SeekBarChangeListener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.caltelio.common.R;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;

/**
 * 拖动条自定义视图 
 * 作用：用于滑动设置参数（如对比度、视角等）
 */
public class SeekBarView extends LinearLayout {
    // 组件引用
    public final ImageButton decreaseButton;
    public final SeekBar seekBar;
    public final ImageButton increaseButton;
    /**
     * Progress units per unit of the setting, set by bindConfig; it is 1 for every tag except
     * INSTALL_ANGLE.
     */
    public float scale = 1f;  // 步长系数

    /**
     * Holds a main-looper Handler and the one DelayedTask still waiting; the contrast and
     * noise-reject branches share it, so a new change replaces the older pending one.
     */
    public final MultiTypeHolder delayedUpdater = new MultiTypeHolder(Looper.getMainLooper()); // 延迟提交

    public ConfigBean config;
    public OptionBean option;
    public static final int DEFAULT_MODE = 0;
    public FloatCallback valueListener;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with attachToRoot true before the lookups below, because findViewById searches
        // the children this call adds.
        LayoutInflater.from(context).inflate(R.layout.view_seek_bar, this, true);

        // 初始化组件
        decreaseButton = findViewById(R.id.btn_sub);
        seekBar = findViewById(R.id.seekbar);
        increaseButton = findViewById(R.id.btn_plus);

        // 设置监听器
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        // Both buttons get the same listener class, told apart by the 0 or 1 passed with this
        // view.
        decreaseButton.setOnClickListener(new SeekBarClickListener(this, 0));
        increaseButton.setOnClickListener(new SeekBarClickListener(this, 1));
    }

    public static void applyProgress(SeekBarView view, float progress) {
        view.setValueByProgress(progress);
    }

    /**
     * 根据进度设置对应的值
     */
    private void setValueByProgress(float progress) {
        // option.getTag() runs before any check, so option, and config for every matched tag, must
        // already be set by bindConfig.
        String tag = option.getTag();
        // The bar moves to the rounded progress even when the tag is null or matches no case.
        seekBar.setProgress(Math.round(progress));
        if (tag == null) {
            return;
        }

        switch (tag) {
            case "KEY_CONTRAST": {
                // Contrast is stored inverted: progress 30 gives contrast 75 and option text
                // "75.0", while the listener still gets 30.
                config.setContrastPercent(105 - progress);
                option.setValue(String.valueOf(105 - progress));
                if (valueListener != null) {
                    valueListener.onValue(progress);
                }
                SeekBarCallback callback = new SeekBarCallback(this, 0);
                Handler handler = (Handler) delayedUpdater.handler;
                DelayedTask pending = (DelayedTask) delayedUpdater.pendingTask;
                // Cancelling the pending task before posting a new one debounces the update: with
                // changes 100 ms apart, only the task posted after the last change runs, 300 ms
                // later.
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                DelayedTask task = new DelayedTask(callback, 9);
                delayedUpdater.pendingTask = task;
                handler.postDelayed(task, 300L);
                break;
            }
            case "KEY_NOISEREJECT": {
                // The threshold is progress multiplied by the factor UnitUtils.getIconSize returns
                // for the config type; bindConfig divides by the same factor to get progress back.
                config.setNoiseRejectThreshold(progress * UnitUtils.getIconSize(config.getType()));
                option.setValue(String.valueOf(progress * UnitUtils.getIconSize(config.getType())));
                if (valueListener != null) {
                    valueListener.onValue(progress);
                }
                // Same debounce as the contrast branch, with SeekBarCallback selector 1 instead of
                // 0.
                SeekBarCallback callback = new SeekBarCallback(this, 1);
                Handler handler = (Handler) delayedUpdater.handler;
                DelayedTask pending = (DelayedTask) delayedUpdater.pendingTask;
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                DelayedTask task = new DelayedTask(callback, 9);
                delayedUpdater.pendingTask = task;
                handler.postDelayed(task, 300L);
                break;
            }
            case "KEY_VIEWPOSITION":
                float min, max;
                // The config keeps a fraction of the view, while the option text and the listener
                // get the matching percentage. The KEY_LIVEMINI_LIVEFLASHER type uses the narrower
                // 0.25–0.75 span and all other types use 0.20–0.80, mirrored in bindConfig.
                if ("KEY_LIVEMINI_LIVEFLASHER".equals(config.getType())) {
                    config.setViewPosition(UnitUtils.mapRange(progress, 0, 100, 0.25f, 0.75f));
                    min = 25.0f;
                    max = 75.0f;
                } else {
                    config.setViewPosition(UnitUtils.mapRange(progress, 0, 100, 0.20f, 0.80f));
                    min = 20.0f;
                    max = 80.0f;
                }
                float map = UnitUtils.mapRange(progress, 0, 100, min, max);
                option.setValue(String.valueOf(map));
                if (valueListener != null) {
                    valueListener.onValue(map);
                }
                // Unlike contrast and noise reject, this case and the later ones notify at once
                // over EventBus, with no debounce.
                EventBus.getDefault().post(new MessageEvent(7005, config.getType()));
                EventBus.getDefault().post(new MessageEvent(7006, config.getType()));
                break;
            case "KEY_TVG":
                // The config stores a fraction, so progress 40 becomes 0.4, while the option keeps
                // the raw progress.
                config.setTvg(progress / 100f);
                option.setValue(String.valueOf(progress));
                if (valueListener != null) {
                    valueListener.onValue(progress);
                }
                EventBus.getDefault().post(new MessageEvent(7002, config.getType()));
                break;
            case "INSTALL_DEPTH":
                config.setInstallDepth(progress);
                option.setValue(String.valueOf(progress));
                if (valueListener != null) {
                    valueListener.onValue(progress);
                }
                EventBus.getDefault().post(new MessageEvent(7005, config.getType()));
                break;
            case "INSTALL_ANGLE":
                // Stays 0 for a config type not listed below, so such a type always writes an
                // angle of 0.
                float angle = 0.0f;
                switch (config.getType()) {
                    case "KEY_LIVE_FORWARD":
                    case "KEY_LIVELITE_FORWARD":
                        // Forward types span −25 to 45 degrees and the down-facing types −10 to
                        // 10; the result is rounded to whole degrees before it is stored, shown
                        // and reported.
                        angle = UnitUtils.mapRange(progress, 0.0f, 100.0f, -25.0f, 45.0f);
                        break;
                    case "KEY_LIVE_DOWN":
                    case "KEY_LIVEMINI_DOWN":
                    case "KEY_LIVELITE_DOWN":
                    case "KEY_LIVEMINI_FORWARD":
                    case "KEY_LIVEMINI_LIVEFLASHER":
                        angle = UnitUtils.mapRange(progress, 0.0f, 100.0f, -10.0f, 10.0f);
                        break;
                }
                config.setInstallAngle(Math.round(angle));
                option.setValue(String.valueOf(Math.round(angle)));
                if (valueListener != null) {
                    valueListener.onValue(Math.round(angle));
                }
                EventBus.getDefault().post(new MessageEvent(7005, config.getType()));
                break;
            case "OVERLAY_GRID":
                // The config gets a brightness between 0.2 and 0.5, while the option text and the
                // listener get the progress mapped onto 0–100.
                config.setGridBrightness(UnitUtils.mapRange(progress, 0, 100, 0.2f, 0.5f));
                float v = UnitUtils.mapRange(progress, 0, 100, 0, 100);
                option.setValue(String.valueOf(v));
                if (valueListener != null) {
                    valueListener.onValue(v);
                }
                config.getGridBrightness();
                EventBus.getDefault().post(new MessageEvent(7017, config.getType()));
                break;
        }
    }

    /**
     * 绑定配置和选项
     */
    public final void bindConfig(ConfigBean config, OptionBean option) {
        this.config = config;
        this.option = option;
        String tag = option.getTag();
        // Stays 0 for a null or unknown tag, so the bar then starts at its left end and scale
        // keeps its earlier value.
        float progress = 0;

        if (tag != null) {
            switch (tag) {
                case "KEY_CONTRAST":
                    // Inverse of the contrast write: a stored 75 percent gives progress 30.
                    progress = 105 - config.getContrastPercent();
                    this.scale = 1f;
                    break;
                case "KEY_NOISEREJECT":
                    progress = config.getNoiseRejectThreshold() / UnitUtils.getIconSize(config.getType());
                    this.scale = 1f;
                    break;
                case "KEY_VIEWPOSITION":
                    if ("KEY_LIVEMINI_LIVEFLASHER".equals(config.getType())) {
                        progress = UnitUtils.mapRange(config.getViewPosition(), 0.25f, 0.75f, 0, 100);
                    } else {
                        progress = UnitUtils.mapRange(config.getViewPosition(), 0.20f, 0.80f, 0, 100);
                    }
                    this.scale = 1f;
                    break;
                case "KEY_TVG":
                    progress = config.getTvg() * 100;
                    this.scale = 1f;
                    break;
                case "INSTALL_DEPTH":
                    progress = config.getInstallDepth();
                    this.scale = 1f;
                    break;
                case "INSTALL_ANGLE":
                    switch (config.getType()) {
                        case "KEY_LIVE_DOWN":
                        case "KEY_LIVEMINI_DOWN":
                        case "KEY_LIVELITE_DOWN":
                        case "KEY_LIVEMINI_LIVEFLASHER":
                        case "KEY_LIVEMINI_FORWARD":
                            progress = UnitUtils.mapRange(config.getInstallAngle(), -10f, 10f, 0, 100);
                            // 100 progress units over a 20-degree span give 5 units per degree.
                            this.scale = 5f;
                            break;
                        case "KEY_LIVE_FORWARD":
                        case "KEY_LIVELITE_FORWARD":
                            progress = UnitUtils.mapRange(config.getInstallAngle(), -25f, 45f, 0, 100);
                            // 100 progress units over the 70-degree span from −25 to 45 give about
                            // 1.43 units per degree. A config type outside both lists leaves
                            // progress at 0 and scale unchanged.
                            this.scale = 1.4285715f;
                            break;
                    }
                    break;
                case "OVERLAY_GRID":
                    progress = UnitUtils.mapRange(config.getGridBrightness(), 0.2f, 0.5f, 0, 100);
                    this.scale = 1f;
                    break;
            }
        }

        // When the value changes, SeekBar.setProgress also notifies the registered change
        // listener, with fromUser false.
        seekBar.setProgress(Math.round(progress));
    }

    /**
     * The callback gets the value each branch of setValueByProgress reports, in that branch's own
     * units.
     */
    public void setViewBtnClick(FloatCallback callback) {
        this.valueListener = callback;
    }
}
