package app.ui

import G2.MenuHelper
import settings.MultiOptionHolder
import settings.OptionsAdapter
import settings.OptionListAdapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import app.sonar.binding.MultiTypeHolder
import app.sonar.ui.MessageBuilder
import app.sonar.ui.UnitUtils
import org.greenrobot.eventbus.EventBus
import app.sonar.ui.ToastUtil
import app.sonar.ui.SonarMotionClassifierManager
import config.ConfigCache
import location.GpsLocationManager
import listeners.IntCallback

import com.caltelio.common.base.App
import com.caltelio.common.iprovider.ModuleService
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.GlobalConfigBean
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.OptionBean

/**
 * Applies a value picked in an option list: the four untyped fields hold the option list, the
 * selected option, the options adapter and the row's holder, cast by onValue.
 */
class OptionsHelper : IntCallback {
    @JvmField
    var callback: Any? = null
    @JvmField
    var factory: Any? = null
    @JvmField
    var extras: Any? = null
    @JvmField
    var context: Any? = null

    constructor() {}

    public override fun onValue(p: Int) {
        val optionsAdapter = extras as OptionsAdapter
        val optionHolder = context as MultiOptionHolder
        val valueView = optionHolder.valueText
        val adapter: OptionListAdapter? = optionHolder.host
        val options = callback as List<OptionBean>?
        val tag = options!![p].getTag()
        val selectedOption = factory as OptionBean?

        when {
            "KEY_COLORMAP" == selectedOption!!.getTag() -> {
                // The config is changed and saved before the items are rebuilt, because the new
                // items and labels are read back from that config.
                adapter!!.config.setColorMapSrcFile(tag)
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildColorMapOptions(adapter.config))
                selectedOption.setValue(MenuHelper.getColorMapLabel(adapter.config))
                valueView.text = MenuHelper.getColorMapLabel(adapter.config)
                EventBus.getDefault().post(MessageEvent(7003, adapter.config.getType()))
            }

            "KEY_HSCALE" == selectedOption.getTag() -> {
                adapter!!.config.setHscale(options[p].getKeyS().toFloat())
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildHScaleOptions(adapter.config))
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7005, adapter.config.getType()))
                EventBus.getDefault().post(MessageEvent(7006, adapter.config.getType()))
                EventBus.getDefault().post(MessageEvent(4003, adapter.config.getType()))
            }

            "KEY_VSCALE" == selectedOption.getTag() -> {
                adapter!!.config.setVscale(options[p].getKeyS().toFloat())
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildVScaleOptions(adapter.config))
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7005, adapter.config.getType()))
                EventBus.getDefault().post(MessageEvent(7006, adapter.config.getType()))
                EventBus.getDefault().post(MessageEvent(4003, adapter.config.getType()))
            }

            "KEY_FREQUENCY" == selectedOption.getTag() -> {
                val type = adapter!!.config.getType()
                val freqList = ModuleService.getAioDataService().getFreqArray(type)
                // The option's bound value is truncated to an int and matched against text such as
                // "200 kHz"; a value with no match stores -1.
                val frequencyIndex = freqList.indexOf(options[p].getBindData().toInt().toString() + " kHz")
                adapter.config.setFrequencyIndex(frequencyIndex)
                // Changing frequency always resets the range to the type's default.
                adapter.config.setRange(ModuleService.getAioDataService().getDefaultRange(type).toFloat())
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildFrequencyOptions(adapter.config))
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7010, type))
            }

            "KEY_SPEED" == selectedOption.getTag() -> {
                // Speed is kept in the global config rather than the per-type config cache.
                val globalConfig: GlobalConfigBean = MultiTypeHolder.getInstance().getGlobalConfig()
                globalConfig.setBoatVelocity(options[p].getBindData().toDouble())
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig)
                optionsAdapter.setItems(MenuHelper.buildBoatSpeedOptions())
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7011, adapter!!.config.getType()))
                MessageBuilder.updateEnhanceLevel(adapter.config)
            }

            "KEY_INTERFERENCE" == selectedOption.getTag() -> {
                adapter!!.config.setInterferenceLevel(tag)
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildInterferenceOptions(adapter.config))
                selectedOption.setValue(MenuHelper.getInterferenceLabel(adapter.config))
                valueView.text = MenuHelper.getInterferenceLabel(adapter.config)
            }

            "KEY_FISHINGMODE" == selectedOption.getTag() -> {
                GpsLocationManager.getInstance()
                // The mode is only applied when location permission is held; otherwise the config
                // stays unchanged and the user is sent to grant it.
                if (GpsLocationManager.hasLocationPermission()) {
                    adapter!!.config.setFishingMode(tag)
                    ConfigCache.getInstance().save(adapter.config)
                    optionsAdapter.setItems(MenuHelper.buildFishingModeOptions(adapter.config))
                    val config: ConfigBean = adapter.config
                    val modeOptions = MenuHelper.buildFishingModeOptions(config)
                    val modeOption = UnitUtils.findOptionByTag(config.getFishingMode(), modeOptions)
                    // An empty value is shown when the saved mode has no matching option.
                    selectedOption.setValue(if (modeOption != null) App.appContext.getString(modeOption.getKey()) else "")
                    valueView.setText(
                        SonarMotionClassifierManager.getInstance().getModeLabelResId(
                            adapter.title, adapter.config
                        )
                    )
                } else {
                    GpsLocationManager.getInstance()
                    val hostContext: Context = adapter!!.context
                    // Open the app's details page in system settings so the permission can be granted.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.setData(Uri.fromParts("package", hostContext.getPackageName(), null))
                    // Required because the host context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    hostContext.startActivity(intent)
                    val currentToast: Toast? = ToastUtil.currentToast
                    ToastUtil.showToast(
                        hostContext, hostContext.getString(2131820914),
                        Toast.LENGTH_LONG
                    )
                }
            }
        }
    }
}
