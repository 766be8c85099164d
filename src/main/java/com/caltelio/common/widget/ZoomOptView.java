/*
 * Minus/plus control with a text readout for one of three values: a brightness percentage, a range
 * or a depth. initMode must run first, since it sets optionTag, configKey, unit and the limits
 * every other method reads. updateValue takes a stored distance, shows it in display units and can
 * write it back through MessageBuilder. displayValue shows a number given in display units and, in
 * feet mode, converts it to metres for the listener and MessageBuilder. stepValue computes the
 * next value for the buttons, while scanRange and scanIndex track where the value sits in a list
 * of allowed values.
 */
package com.caltelio.common.widget;

import app.sonar.binding.MultiTypeHolder;

import app.sonar.ui.MessageBuilder;
import app.sonar.ui.UnitUtils;

import listeners.AutoStateListener;
import listeners.FloatCallback;

import app.map.view.RepeatClickRunnable;
import app.map.view.ZoomOptClickListener;
import app.map.view.ZoomOptTouchListener;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelio.common.R;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;

import java.util.List;

public class ZoomOptView extends LinearLayout {
    // 组件引用
    public final ImageButton decreaseButton;
    public final TextView valueText;
    public final ImageButton increaseButton;
    public final ImageView indicator;
    public final LinearLayout orientationLayout;
    public final LinearLayout rangeLayout;

    // 重复点击运行器
    public final RepeatClickRunnable decreaseRepeater = new RepeatClickRunnable(this, 0);
    /**
     * The two repeaters are told apart by 0 for decrease and 1 for increase.
     */
    public final RepeatClickRunnable increaseRepeater = new RepeatClickRunnable(this, 1);

    // 配置和状态
    public final GlobalConfigBean globalConfig;
    /**
     * The shown value in display units: percent, metres or feet.
     */
    public float currentValue;
    /**
     * initMode resets both limits for the mode and unit system.
     */
    public float minValue = 1;  // 最小值
    public float maxValue = 100;  // 最大值
    public String unit = "";
    public final Handler handler = new Handler();
    public String optionTag;  // 选项标签
    public String configKey;  // 配置键

    public final Context context;

    // 颜色资源
    public final int activeColor;
    public final int inactiveColor;

    // 扫描值相关
    public List scanRange;
    /**
     * Position of the current value in scanRange; it falls back to 0 when the value is not in the
     * list or no list is set.
     */
    public int scanIndex = -1;
    public boolean visible;

    // 高亮相关
    public boolean highlighted;
    public int highlightIndex;
    public float defaultValue;
    public boolean autoLayout;

    public FloatCallback valueListener;
    public AutoStateListener autoStateListener;

    public static final int DEFAULT_TYPE = 0;

    public ZoomOptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_zoom, this, true);
        // Fetched once at construction through MultiTypeHolder.getInstance(); isRangeLocked reads
        // its multi-terminal mode.
        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();

        // 初始化组件
        orientationLayout = findViewById(R.id.ll_main);
        decreaseButton = findViewById(2131296544);
        valueText = findViewById(R.id.tv_percent);
        increaseButton = findViewById(2131296527);
        indicator = findViewById(R.id.zoom_hint);
        rangeLayout = findViewById(R.id.ll_top);

        // 设置点击监听器
        decreaseButton.setOnClickListener(new ZoomOptClickListener(this, context, 0));
        // One click listener class serves both buttons and the readout, with modes 0, 1 and 2; the
        // touch listeners use 0 and 1.
        increaseButton.setOnClickListener(new ZoomOptClickListener(this, context, 1));
        decreaseButton.setOnTouchListener(new ZoomOptTouchListener(this, 0));
        increaseButton.setOnTouchListener(new ZoomOptTouchListener(this, 1));
        valueText.setOnClickListener(new ZoomOptClickListener(this, context, 2));

        // 获取颜色资源
        activeColor = context.getColor(R.color.option_background);
        inactiveColor = context.getColor(R.color.white_30);
    }

    // ==================== 对外接口方法 ====================

    /**
     * 设置变大功能范围更改值
     */
    public void setData(float value) {
        // Passing true makes updateValue also write range or depth back through MessageBuilder.
        updateValue(value, true);
    }

    /**
     * 设置变大功能的默认值
     */
    public void setDefaultValue(float value) {
        defaultValue = UnitUtils.roundDistance(value);
    }

    /**
     * 设置扫描范围改放大值-初始化扫描模式下扫描范围可设置范围
     */
    public void setScanRange(List<Integer> range) {
        this.scanRange = range;
        // In feet mode the value is turned into metres before the lookup: 100 ft gives 30.48,
        // rounded to 30, which is then looked up in the list; a miss gives index 0.
        float v = !UnitUtils.isMetricUnits() ? currentValue * 0.3048f : currentValue;
        int index = range.indexOf(Math.round(v));
        if (index > -1) {
            scanIndex = index;
        } else {
            scanIndex = 0;
        }
    }

    public void setDisEnalbe(boolean enalbe) {
        // Passes −1 as the index and the flag as the highlight state, so the flag alone picks the
        // button tint.
        setHighlight(-1, enalbe);
    }

    public void setViewBtnClick(FloatCallback callback) {
        this.valueListener = callback;
    }

    // ==================== 内部方法 ====================

    /**
     * 检查当前模式是否允许修改范围
     */
    public final boolean isRangeLocked() {
        // True only when the global multi-terminal mode equals the SLAVE value and this control
        // shows range or depth; brightness is never locked.
        return MultiTerminalMode.SLAVE.getValue().equals(globalConfig.getMultiTerminalMode())
                && ("KEY_OPTVIEW_RANGE".equals(optionTag)
                || "KEY_OPTVIEW_DEPTH".equals(optionTag));
    }

    public final void hide() {
        indicator.setVisibility(GONE);
        visible = false;
        if (autoStateListener != null) {
            // Reports that the auto state is now off.
            autoStateListener.onAutoStateChanged(false);
        }
    }

    public final void updateValue(float distance, boolean updateGlobal) {
        int ceil;
        // Nothing happens until initMode has set a tag.
        if (optionTag == null) {
            return;
        }
        switch (optionTag) {
            case "KEY_OPTVIEW_BRIGHTNESS":
                currentValue = distance;
                String brightnessValue = Math.round(distance) + unit;
                valueText.setText(brightnessValue);
                break;
            case "KEY_OPTVIEW_RANGE":
                // 更新范围值
                currentValue = UnitUtils.toDisplayUnit(distance);
                // Range keeps fractional values when configKey starts with "KEY_BEAM_"; other keys
                // are rounded by UnitUtils.roundToUnit. configKey must be non-null here.
                if (!this.configKey.startsWith("KEY_BEAM_")) {
                    currentValue = UnitUtils.roundToUnit(currentValue);
                }

                String rangeValue = String.format("%.0f%s", currentValue, unit);
                valueText.setText(rangeValue);

                // The scanRange lookup uses the raw distance rounded to an int, not the converted
                // display value, and MessageBuilder gets the raw distance.
                ceil = Math.round(distance);
                List range = scanRange;
                if (range != null) {
                    int index = range.indexOf(ceil);
                    if (index > -1) {
                        scanIndex = index;
                    } else {
                        scanIndex = 0;
                    }
                } else {
                    scanIndex = 0;
                }
                if (updateGlobal) {
                    MessageBuilder.setRangeForMode(this.configKey, distance);
                }
                break;
            case "KEY_OPTVIEW_DEPTH":
                currentValue = UnitUtils.toDisplayUnit(distance);
                // Depth is always rounded, with no KEY_BEAM_ exception.
                currentValue = UnitUtils.roundToUnit(currentValue);

                String depthValue = String.format("%.0f%s", currentValue, unit);
                valueText.setText(depthValue);

                ceil = Math.round(distance);
                List depth = scanRange;
                if (depth != null) {
                    int index = depth.indexOf(ceil);

                    if (index > -1) {
                        scanIndex = index;
                    } else {
                        scanIndex = 0;
                    }
                } else {
                    scanIndex = 0;
                }

                if (updateGlobal) {
                    MessageBuilder.setDepthForMode(this.configKey, distance);
                }
                break;
        }
    }

    /**
     * 设置高亮状态
     */
    public final void setHighlight(int index, boolean highlight) {
        highlighted = highlight;
        highlightIndex = index;

        // The same color goes to both buttons.
        int color = highlighted ? activeColor : inactiveColor;
        increaseButton.setColorFilter(color);
        decreaseButton.setColorFilter(color);
    }

    /**
     * 初始化模式显示
     */
    public final void initMode(String key, float iniRange, String mode, int orientation, boolean autoLayout) {
        optionTag = mode;
        configKey = key;
        this.autoLayout = autoLayout;
        orientationLayout.setOrientation(orientation);
        rangeLayout.setOrientation(orientation);
        // For any other mode, unit, limits and defaultValue keep their earlier values.
        switch (mode) {
            case "KEY_OPTVIEW_BRIGHTNESS":
                defaultValue = iniRange;
                unit = context.getString(R.string.unit_percent);
                minValue = 1;
                maxValue = 100;
                break;
            case "KEY_OPTVIEW_RANGE":
            case "KEY_OPTVIEW_DEPTH":
                defaultValue = UnitUtils.roundDistance(iniRange);
                // Metric allows 1 to 80 metres and feet 4 to 240.
                if (UnitUtils.isMetricUnits()) {
                    // 米制模式
                    unit = context.getString(R.string.unit_m);
                    minValue = 1;
                    maxValue = 80;
                } else {
                    // 英制模式
                    unit = context.getString(R.string.unit_ft);
                    minValue = 4;
                    maxValue = 240;
                }

                // 从机模式下锁定按钮颜色
                if (isRangeLocked()) {
                    // In a locked mode both buttons get the active tint, the same one setHighlight
                    // uses for true.
                    increaseButton.setColorFilter(activeColor);
                    decreaseButton.setColorFilter(activeColor);
                }
                break;
        }
    }

    /**
     * 显示范围值
     */
    public final void displayValue(float value) {
        // "%.0f" rounds to a whole number for display only; the unrounded value is what gets
        // passed on.
        String text = String.format("%.0f%s", value, unit);
        valueText.setText(text);

        // With no listener, the MessageBuilder writes below are skipped too.
        if (valueListener == null || optionTag == null) return;

        switch (optionTag) {
            case "KEY_OPTVIEW_BRIGHTNESS":
                valueListener.onValue(value);
                break;
            case "KEY_OPTVIEW_RANGE":
                // In feet mode the value becomes metres before it is reported: 100 ft becomes
                // 30.48.
                if (!UnitUtils.isMetricUnits()) value *= 0.3048f;
                valueListener.onValue(value);
                MessageBuilder.setRangeForMode(configKey, value);
                break;
            case "KEY_OPTVIEW_DEPTH":
                if (!UnitUtils.isMetricUnits()) value *= 0.3048f;
                valueListener.onValue(value);
                MessageBuilder.setDepthForMode(configKey, value);
                break;
        }


    }

    /**
     * 设置扫描值列表
     */
    public final void setScanValue(Integer found, List range) {
        this.scanRange = range;
        // found is looked up as an Integer, so it matches list entries by value; the same number
        // is then shown and reported through displayValue.
        int index = range.indexOf(found);
        if (index > -1) {
            scanIndex = index;
        } else {
            scanIndex = 0;
        }
        // 使用范围的值更新显示
        displayValue(found);
    }

    /**
     * 步进值
     */
    public final void stepValue(float currentVal, boolean increase) {
        // optionTag must be set, because switching on a null String throws NullPointerException.
        // Only currentValue changes here; the readout is not updated.
        switch (optionTag) {
            case "KEY_OPTVIEW_BRIGHTNESS":
                if (increase) {
                    // A value at maxValue stays unchanged, so 100 percent does not step up.
                    if (currentVal < maxValue) {
                        currentValue = currentVal + 1;
                    }
                } else {
                    if (currentVal > minValue) {
                        currentValue = currentVal - 1;
                    }
                }
                break;
            case "KEY_OPTVIEW_DEPTH":
            case "KEY_OPTVIEW_RANGE":
                if (UnitUtils.isMetricUnits()) {
                    // 米制步进
                    if (increase) {
                        // Metric steps by 1 up to 10 and by 2 above it: 9 goes to 10, 10 to 12, 12
                        // back down to 10 and 10 down to 9, while 80 going up and 1 going down
                        // stay put.
                        if (currentVal < 10) {
                            currentValue = currentVal + 1;  // 增大
                        } else if (currentVal >= 10 && currentVal < maxValue) {
                            currentValue = currentVal + 2;  // 增大
                        }
                    } else {
                        if (currentVal <= 10 && currentVal > minValue) {
                            currentValue = currentVal - 1;
                        } else if (currentVal > 10) {
                            currentValue = currentVal - 2;
                        }
                    }
                } else {
                    // 英尺步进
                    if (increase) {
                        // Feet steps grow with the value: 2 below 10, 5 up to 80, 10 up to 140 and
                        // 20 above, so 8 goes to 10, 10 to 15, 80 to 90 and 140 to 160, while 240
                        // stays.
                        if (currentVal < 10) {
                            currentValue = currentVal + 2;  // 增大
                        } else if (currentVal >= 10 && currentVal < 80) {
                            currentValue = currentVal + 5;  // 增大
                        } else if (currentVal >= 80 && currentVal < 140) {
                            currentValue = currentVal + 10;  // 增大
                        } else if (currentVal >= 140 && currentVal < maxValue) {
                            currentValue = currentVal + 20;  // 增大
                        }
                    } else {
                        // Going down mirrors the bands from the other side: 160 goes to 140, 140
                        // to 130, 80 to 75 and 10 to 8, while 4 stays.
                        if (currentVal <= 10 && currentVal > minValue) {
                            currentValue = currentVal - 2;
                        } else if (currentVal > 10 && currentVal <= 80) {
                            currentValue = currentVal - 5;
                        } else if (currentVal > 80 && currentVal <= 140) {
                            currentValue = currentVal - 10;
                        } else if (currentVal > 140) {
                            currentValue = currentVal - 20;
                        }
                    }
                }
                break;
        }
    }

    public void setAutoStateChange(AutoStateListener listener) {
        // hide reports false to this listener.
        this.autoStateListener = listener;
    }
}
