package app.ui

import G2.MenuHelper
import P.D_2
import P.O_2
import settings.MultiOptionHolder
import settings.OptionsAdapter
import settings.OptionListAdapter
import Y.s_2
import Y.v_2

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.lifecycle.S_2
import androidx.lifecycle.V_2
import androidx.lifecycle.X_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.b0_2
import androidx.lifecycle.c0_2
import androidx.viewpager2.widget.ViewPager2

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

import g2.o_2
import g2.q

import java.nio.ByteBuffer

import m.A_2
import m.m_2
import m.t_2

/**
 * The four untyped fields take a different role depending on which constructor built the instance,
 * and each method casts them to the types that role needs.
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

    constructor(storeProvider: c0_2, factory: Z_2, defaultCreationExtras: f0.b_2) {
        callback = storeProvider
        this.factory = factory
        extras = defaultCreationExtras
        context = g0.b_2()
    }

    constructor(kind: Int) {
        when (kind) {
            6 -> {
                callback = t.f_2<Any?, Any?>(0)
                factory = SparseArray<Any?>()
                extras = t.h_2<Any?>()
                context = t.f_2<Any?, Any?>(0)
            }
            else -> {
                callback = O.b_2<Any?>(10)
                factory = t.j<Any?, Any?>(0)
                extras = ArrayList<Any?>()
                context = HashSet<Any?>()
            }
        }
    }

    constructor(typeface: Typeface, metadata: Z.b_2) {
        context = typeface
        callback = metadata
        extras = s_2(1024)
        // Number of entries in the metadata list, used to size the code point buffer.
        val listOffset = metadata.a(6)
        val entryCount: Int
        // An offset of 0 means the field is absent, so the count falls back to zero instead of
        // reading the buffer.
        if (listOffset != 0) {
            val vectorStart = listOffset + metadata.b
            // The int at vectorStart is a relative offset to the vector, and the vector's length
            // is stored where that offset points.
            val lengthPosition = (metadata.i as ByteBuffer).getInt(vectorStart) + vectorStart
            entryCount = (metadata.i as ByteBuffer).getInt(lengthPosition)
        } else {
            entryCount = 0
        }
        // Character.toChars writes one or two chars per code point, so each entry gets two slots;
        // an entry at index 3 starts at offset 6.
        factory = CharArray(entryCount * 2)
        val countOffset = metadata.a(6)
        val itemCount: Int
        if (countOffset != 0) {
            val vectorStart = countOffset + metadata.b
            val lengthPosition = (metadata.i as ByteBuffer).getInt(vectorStart) + vectorStart
            itemCount = (metadata.i as ByteBuffer).getInt(lengthPosition)
        } else {
            itemCount = 0
        }
        // itemCount reads the same field as entryCount, so every index here stays within the
        // buffer sized above.
        for (index in 0 until itemCount) {
            val rasterizer = v_2(this, index)
            val item: D_2 = rasterizer.b()
            val idOffset = item.a(4)
            Character.toChars(
                if (idOffset != 0) (item.i as ByteBuffer).getInt(idOffset + item.b) else 0,
                factory as CharArray,
                index * 2
            )
            val lengthItem: D_2 = rasterizer.b()
            val codepointsOffset = lengthItem.a(16)
            val codepointsLength: Int
            if (codepointsOffset != 0) {
                val vectorStart = codepointsOffset + lengthItem.b
                val lengthPosition = (lengthItem.i as ByteBuffer).getInt(vectorStart) + vectorStart
                codepointsLength = (lengthItem.i as ByteBuffer).getInt(lengthPosition)
            } else {
                codepointsLength = 0
            }
            G2.d_2.j("invalid metadata codepoint length", codepointsLength > 0)
            val root = extras as s_2
            val rangeItem: D_2 = rasterizer.b()
            val rangeOffset = rangeItem.a(16)
            val rangeLength: Int
            if (rangeOffset != 0) {
                val vectorStart = rangeOffset + rangeItem.b
                val lengthPosition = (rangeItem.i as ByteBuffer).getInt(vectorStart) + vectorStart
                rangeLength = (rangeItem.i as ByteBuffer).getInt(lengthPosition)
            } else {
                rangeLength = 0
            }
            // Passes the whole codepoint span as first and last index, for example 0 to 2 for a
            // three-entry vector.
            root.a(rasterizer, 0, rangeLength - 1)
        }
    }

    constructor() {}

    /**
     * Depth-first visit that appends a node to visited only after all its destinations, so visited
     * ends in dependency-first order.
     */
    fun visitDependency(path: Any?, visited: ArrayList<Any?>, visiting: HashSet<Any?>) {
        if (visited.contains(path)) {
            return
        }
        // visiting holds the nodes on the current recursion path; meeting one of them again means
        // the graph loops back on itself.
        if (visiting.contains(path)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(path)
        // A node with no entry in the map has no outgoing edges and is finished at once.
        val destinations = (factory as t.j<Any?, Any?>).get(path) as ArrayList<*>?
        if (destinations != null) {
            for (d in destinations) {
                visitDependency(d, visited, visiting)
            }
        }
        // Leaves the path before it is marked done, so a later visit from another branch returns
        // early instead of reporting a cycle.
        visiting.remove(path)
        visited.add(path)
    }

    /**
     * Reuses the wrapper already made for this callback, so repeated calls for one mode get the
     * same object; wrappers are never removed from the list.
     */
    fun findOrCreateHolder(callback: l.a_2): l.e_2 {
        val actionModes = extras as ArrayList<l.e_2?>
        for (wrapper in actionModes) {
            if (wrapper != null && wrapper.b == callback) {
                return wrapper
            }
        }
        val actionMode = l.e_2(context as Context, callback)
        actionModes.add(actionMode)
        return actionMode
    }

    fun getViewModel(modelClass: g2.d_2, key: String): X_2 {
        // Lookup, creation and replacement happen under one lock so two callers cannot both create
        // a model for the same key.
        return synchronized(context as g0.b_2) {
            val store = callback as c0_2
            var viewModel = store.a.get(key) as X_2?
            val javaClass = modelClass.a
            val arity = (g2.d_2.b as Map<*, *>)[javaClass] as Int?
            val matches = if (arity != null) {
                q.b(arity, viewModel)
            } else {
                (if (javaClass.isPrimitive) MenuHelper.javaObjectTypeOf(o_2.a(javaClass)) else javaClass).isInstance(viewModel)
            }
            if (matches) {
                val currentFactory = factory as Z_2
                if (currentFactory is V_2) {
                    // The match check needs an instance of the class, and null is never an
                    // instance, so the stored model is non-null on this path.
                    val existing = viewModel!!
                    val lifecycle = currentFactory.d
                    if (lifecycle != null) {
                        S_2.a(existing, currentFactory.e!!, lifecycle)
                    }
                }
                viewModel as X_2
            } else {
                val creationExtras = f0.c_2(extras as f0.b_2)
                // The key is put into a copy of the default extras, so each creation sees its own
                // key without changing the shared defaults.
                creationExtras.a.put(b0_2.b, key)
                val creator = factory as Z_2
                // Tries the factory's creation methods from richest to plainest, moving to the
                // next one only when a factory does not implement it.
                try {
                    viewModel = creator.c(modelClass, creationExtras)
                } catch (e: AbstractMethodError) {
                    try {
                        viewModel = creator.b(MenuHelper.javaClassOf(modelClass), creationExtras)
                    } catch (e1: AbstractMethodError) {
                        viewModel = creator.a(MenuHelper.javaClassOf(modelClass))
                    }
                }
                // A model of the wrong type stored under this key is replaced, and the displaced
                // instance has a() called on it.
                val previousViewModel = (callback as c0_2).a.put(key, viewModel) as X_2?
                previousViewModel?.a()
                viewModel as X_2
            }
        }
    }

    fun onActionItemClicked(mode: l.a_2, item: MenuItem?): Boolean {
        return (callback as ActionMode.Callback).onActionItemClicked(
            findOrCreateHolder(mode),
            t_2(context as Context, item as J.a_2?)
        )
    }

    fun onCreateActionMode(mode: l.a_2, menu: Menu?): Boolean {
        val actionModeCallback = callback as ActionMode.Callback
        val actionMode = findOrCreateHolder(mode)
        val menus = factory as t.j<Any?, Any?>
        // Wrapped menus are cached per source menu, so repeated create calls hand the callback the
        // same wrapper.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = A_2(context as Context, menu as m_2?)
            menus.put(menu, wrappedMenu)
        }
        return actionModeCallback.onCreateActionMode(actionMode, wrappedMenu)
    }

    fun updatePageActions() {
        val previousCommand = factory as K0.b_2
        val nextCommand = callback as I0.v_2
        val viewPager = context as ViewPager2
        var previousActionId = android.R.id.accessibilityActionPageLeft
        // Remove existing actions before adding new ones.
        O_2.g(viewPager, android.R.id.accessibilityActionPageLeft)
        O_2.e(viewPager, 0)
        O_2.g(viewPager, android.R.id.accessibilityActionPageRight)
        O_2.e(viewPager, 0)
        O_2.g(viewPager, android.R.id.accessibilityActionPageUp)
        O_2.e(viewPager, 0)
        O_2.g(viewPager, android.R.id.accessibilityActionPageDown)
        O_2.e(viewPager, 0)
        // Only add actions if there is somewhere to scroll to.
        if (viewPager.adapter != null) {
            val itemCount = viewPager.adapter.a()
            if (itemCount != 0 && viewPager.w) {
                if (viewPager.orientation == 0) {
                    // In right-to-left layout the next page lies to the left, so left and right
                    // swap roles.
                    val rtl = viewPager.l.b.getLayoutDirection() == 1
                    val nextActionId = if (rtl) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (rtl) {
                        previousActionId = android.R.id.accessibilityActionPageRight
                    }
                    // With 3 items, index 2 gets only the previous action and index 0 gets only
                    // the next one.
                    if (viewPager.i < itemCount - 1) {
                        O_2.h(viewPager, Q.e_2(nextActionId), nextCommand)
                    }
                    if (viewPager.i > 0) {
                        O_2.h(viewPager, Q.e_2(previousActionId), previousCommand)
                    }
                } else {
                    if (viewPager.i < itemCount - 1) {
                        O_2.h(viewPager, Q.e_2(android.R.id.accessibilityActionPageDown), nextCommand)
                    }
                    if (viewPager.i > 0) {
                        O_2.h(viewPager, Q.e_2(android.R.id.accessibilityActionPageUp), previousCommand)
                    }
                }
            }
        }
    }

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
