/*
 * Keeps four untyped slots whose contents depend on the constructor and on what callers assign,
 * and uses them in two ways. visitDependency walks a dependency map held in factory. onValue
 * handles a pick from an option list. Before onValue runs, the slots must hold the option list
 * (callback), the option being edited (factory), the adapter showing the list (extras) and the row
 * holder (context). onValue then writes the chosen value into the config, saves it, rebuilds the
 * list, updates the row text and posts events so other screens refresh.
 */
package app.ui

import G2.MenuHelper
import settings.MultiOptionHolder
import settings.OptionsAdapter
import settings.OptionListAdapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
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
 * Implements IntCallback so an instance can be handed over as the receiver of the picked index in
 * onValue.
 */
class OptionsHelper : IntCallback {
    /**
     * In onValue this is the list of OptionBean choices; the kind-6 constructor makes it an
     * ArrayMap, any other kind a pool of up to 10 objects.
     */
    @JvmField
    var callback: Any? = null
    /**
     * In visitDependency this maps a node to the ArrayList of nodes it depends on; in onValue it
     * is the OptionBean whose value is being changed.
     */
    @JvmField
    var factory: Any? = null
    /**
     * In onValue this is the OptionsAdapter whose items are rebuilt after each pick.
     */
    @JvmField
    var extras: Any? = null
    /**
     * In onValue this is the MultiOptionHolder row whose value text and host adapter are updated.
     */
    @JvmField
    var context: Any? = null

    /**
     * Kind 6 fills every slot with array-backed maps; any other value gives a pool, a
     * SimpleArrayMap, a list and a set, and only that layout matches the SimpleArrayMap cast in
     * visitDependency.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> {
                callback = androidx.collection.ArrayMap<Any?, Any?>(0)
                factory = SparseArray<Any?>()
                extras = androidx.collection.LongSparseArray<Any?>()
                context = androidx.collection.ArrayMap<Any?, Any?>(0)
            }
            else -> {
                callback = androidx.core.util.Pools.SimplePool<Any?>(10)
                factory = androidx.collection.SimpleArrayMap<Any?, Any?>(0)
                extras = ArrayList<Any?>()
                context = HashSet<Any?>()
            }
        }
    }

    /**
     * Leaves all four slots null, so callers must assign them before onValue, or the casts and !!
     * there throw.
     */
    constructor() {}

    /**
     * Depth-first walk that adds each node reachable from path to visited in dependency order.
     * visited holds finished nodes and is shared across calls. visiting holds the nodes on the
     * current recursion path.
     */
    fun visitDependency(path: Any?, visited: ArrayList<Any?>, visiting: HashSet<Any?>) {
        if (visited.contains(path)) {
            return
        }
        // A node still in visiting is an ancestor on the current path, so reaching it again means
        // a cycle, for example a→b→a.
        if (visiting.contains(path)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(path)
        // A node with no entry in the map has no dependencies and is finished at once.
        val destinations = (factory as androidx.collection.SimpleArrayMap<Any?, Any?>).get(path) as ArrayList<*>?
        if (destinations != null) {
            for (d in destinations) {
                visitDependency(d, visited, visiting)
            }
        }
        // Removed from visiting before being marked done, so a later path that reaches it again
        // stops at the visited check instead of reporting a cycle.
        visiting.remove(path)
        // Post-order: a node is added only after all its dependencies. For a→[b] and b→[c],
        // visited ends as [c, b, a].
        visited.add(path)
    }

    /* Library residue (SupportActionModeWrapper's wrapped mode is package-private in the served appcompat), kept out of the build:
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
    */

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
                adapter!!.config.setColorMapSrcFile(tag)
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildColorMapOptions(adapter.config))
                selectedOption.setValue(MenuHelper.getColorMapLabel(adapter.config))
                valueView.text = MenuHelper.getColorMapLabel(adapter.config)
                EventBus.getDefault().post(MessageEvent(7003, adapter.config.getType()))
            }

            "KEY_HSCALE" == selectedOption.getTag() -> {
                // The label is parsed as the scale, e.g. "2" gives 2.0f. A non-numeric label
                // throws NumberFormatException before anything is saved.
                adapter!!.config.setHscale(options[p].getKeyS().toFloat())
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildHScaleOptions(adapter.config))
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                // Three events are posted in this order, each carrying the config's type; the
                // vertical-scale branch posts the same three.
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
                // Rebuilds the list label from the bound value, e.g. 200 becomes "200 kHz". If no
                // entry matches, indexOf gives -1 and that -1 is stored as the index.
                val frequencyIndex = freqList.indexOf(options[p].getBindData().toInt().toString() + " kHz")
                adapter.config.setFrequencyIndex(frequencyIndex)
                // Each frequency change also resets the range to the default for the current type.
                adapter.config.setRange(ModuleService.getAioDataService().getDefaultRange(type).toFloat())
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildFrequencyOptions(adapter.config))
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7010, type))
            }

            "KEY_SPEED" == selectedOption.getTag() -> {
                // Boat speed lives in the global config, not the per-type config, so it is written
                // back with setGlobalConfig rather than saved through ConfigCache.
                val globalConfig: GlobalConfigBean = MultiTypeHolder.getInstance().getGlobalConfig()
                globalConfig.setBoatVelocity(options[p].getBindData().toDouble())
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig)
                optionsAdapter.setItems(MenuHelper.buildBoatSpeedOptions())
                selectedOption.setValue(options[p].getKeyS())
                valueView.text = options[p].getKeyS()
                EventBus.getDefault().post(MessageEvent(7011, adapter!!.config.getType()))
                // Runs after the new speed is stored, so the enhance level is computed from it.
                MessageBuilder.updateEnhanceLevel(adapter.config)
            }

            "KEY_INTERFERENCE" == selectedOption.getTag() -> {
                // This branch saves and refreshes the list and row but posts no event.
                adapter!!.config.setInterferenceLevel(tag)
                ConfigCache.getInstance().save(adapter.config)
                optionsAdapter.setItems(MenuHelper.buildInterferenceOptions(adapter.config))
                selectedOption.setValue(MenuHelper.getInterferenceLabel(adapter.config))
                valueView.text = MenuHelper.getInterferenceLabel(adapter.config)
            }

            "KEY_FISHINGMODE" == selectedOption.getTag() -> {
                GpsLocationManager.getInstance()
                // The mode is changed only when location permission is held; otherwise nothing is
                // saved and the user is sent to the app's settings.
                if (GpsLocationManager.hasLocationPermission()) {
                    adapter!!.config.setFishingMode(tag)
                    ConfigCache.getInstance().save(adapter.config)
                    optionsAdapter.setItems(MenuHelper.buildFishingModeOptions(adapter.config))
                    val config: ConfigBean = adapter.config
                    val modeOptions = MenuHelper.buildFishingModeOptions(config)
                    // Finds the label by looking up the stored mode among freshly built options;
                    // if none matches, the option value becomes an empty string.
                    val modeOption = UnitUtils.findOptionByTag(config.getFishingMode(), modeOptions)
                    selectedOption.setValue(if (modeOption != null) App.appContext.getString(modeOption.getKey()) else "")
                    // The row text comes from a string resource chosen by the motion classifier
                    // for the adapter title and config, not from the option label.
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
                    // A package: URI makes the settings screen open on this app's own details
                    // page.
                    intent.setData(Uri.fromParts("package", hostContext.getPackageName(), null))
                    // Needed because hostContext may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    hostContext.startActivity(intent)
                    val currentToast: Toast? = ToastUtil.currentToast
                    // Shown after the settings page is launched and uses the long duration.
                    ToastUtil.showToast(
                        hostContext, hostContext.getString(2131820914),
                        Toast.LENGTH_LONG
                    )
                }
            }
        }
    }
}
