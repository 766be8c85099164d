/*
 * Shows up to three sonar panels (side, down and, when AioDefaultParameters.currentRev is 2,
 * traditional) in one ConstraintLayout. Each panel has its own renderer, config, parameter sets,
 * range and soft-gain zoom controls and frequency label. onCreate reads each config from
 * ConfigCache and copies it into that mode's parameter objects, and onViewCreated builds
 * renderers, listeners and panel controls from those objects. After that, EventBus events,
 * onMessage and onPacket keep the panels in step, and most methods pick their objects by a
 * "KEY_BEAM_*" string or an AioSonarMode. Replay mode plays a saved file through fileLoader
 * instead of starting the live coroutines, and onDestroyView undoes what onViewCreated registered.
 */
package app.ui.listeners

import android.os.Bundle
import kotlin.jvm.internal.Ref
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import util.AccessibilityUtils
import databinding.CombViewBinding
import databinding.PanelBinding
import config.ConfigCache
import app.device.ActivityRegistry
import app.connection.MessageListener
import app.connection.AdapterHandler
import app.device.PacketConsumer
import G2.MenuHelper
import app.sonar.SonarRenderer
import app.sonar.binding.EventPoster
import app.sonar.ui.MessageBuilder
import app.sonar.ui.MessageType
import app.sonar.ui.ViewBinder
import app.sonar2.SonarFiles
import app.sonar4.NetworkManager
import app.support.AppUtils
import com.caltelio.aio.R
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.GlobalFlags
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.view.ui.AioCombActivity
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.MsgContentBean
import com.caltelio.common.model.SonarFileBean
import com.caltelio.common.widget.ZoomOptView
import kotlinx.coroutines.launch
import location.GpsLocationManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import slider.Orientation
import slider.SwipeDetector

/**
 * Registered as a MessageListener with ActivityRegistry and as a PacketConsumer with
 * AdapterHandler only while its view exists, so onMessage and onPacket are only wired up between
 * onViewCreated and onDestroyView.
 */
class AioCombFragment : Fragment(R.layout.activity_aio_comb), MessageListener, PacketConsumer {

    /**
     * Non-null only from onCreateView until onDestroyView; binding throws through !! outside that
     * window, so event handlers reach panels only while the view is alive.
     */
    var _binding: CombViewBinding? = null
    val binding: CombViewBinding get() = _binding!!
    /**
     * Assigned in onViewCreated before any renderer is built, because every renderer takes it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var networkManager: NetworkManager
    @JvmField var sideRenderer: SonarRenderer? = null
    @JvmField var downRenderer: SonarRenderer? = null
    @JvmField var traditionalRenderer: SonarRenderer? = null
    /**
     * Each config stays null if ConfigCache has no entry for its key; most updates below then skip
     * that mode rather than fail.
     */
    var sideConfig: ConfigBean? = null
    var downConfig: ConfigBean? = null
    var traditionalConfig: ConfigBean? = null

    /**
     * Drives replay: loadSonarFile resets and starts it, onResume resumes it after a failure, and
     * onDestroyView releases it.
     */
    @JvmField val fileLoader = GpsLocationManager(0)
    /**
     * Set once replay has been tried, even when no file was found, so onResume attempts the
     * initial file load only once per fragment instance.
     */
    var loaded = false
    /**
     * Holds each panel's back-to-latest button so applyModeParameters can later change its end
     * margin.
     */
    val popupButtons = mutableMapOf<AioSonarMode, ImageButton>()
    val defaults = AioDefaultParameters
    /**
     * These six parameter objects are fetched once at construction and then changed in place by
     * configs, zoom listeners and frequency updates; every method below reads the current values
     * from them.
     */
    val sideParameters = defaults.getNrtParameters(AioSonarMode.SIDE_VIEW)
    val sideImageParameters = defaults.getAioImageParameters(AioSonarMode.SIDE_VIEW)
    val downParameters = defaults.getNrtParameters(AioSonarMode.AIO_DOWN_VIEW)
    val downImageParameters = defaults.getAioImageParameters(AioSonarMode.AIO_DOWN_VIEW)
    val traditionalParameters = defaults.getNrtParameters(AioSonarMode.TRADITIONAL_VIEW)
    val traditionalImageParameters = defaults.getAioImageParameters(AioSonarMode.TRADITIONAL_VIEW)
    /**
     * Fraction of the root's width or height within which a dragged guide snaps to 0 or 1.
     */
    val edgeMargin = 0.04f
    /**
     * Computed on first access and cached; LazyThreadSafetyMode.NONE has no locking, so the first
     * read must not race with another thread. getViewKey reads it.
     */
    val coroutine by lazy(LazyThreadSafetyMode.NONE, ArgumentProvider(this, 0))
    /**
     * Last range applied per view key, used by onMessage to skip repeated values; concurrent
     * because onMessage may be called off the main thread.
     */
    val lastRanges = ConcurrentHashMap<String, Float>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sideConfig = ConfigCache.getInstance().get("KEY_BEAM_SIDE")
        downConfig = ConfigCache.getInstance().get("KEY_BEAM_DOWN")
        traditionalConfig = ConfigCache.getInstance().get("KEY_BEAM_TRADITIONAL")
        // Copies stored settings into both parameter sets of each mode before any view is bound,
        // so bindModeView starts from saved values; a missing config leaves that mode's defaults.
        sideConfig?.let {
            sideImageParameters.updateWithConfig(it)
            sideParameters.updateWithCurConfig(it)
        }
        downConfig?.let {
            downImageParameters.updateWithConfig(it)
            downParameters.updateWithCurConfig(it)
        }
        traditionalConfig?.let {
            traditionalImageParameters.updateWithConfig(it)
            traditionalParameters.updateWithCurConfig(it)
        }
        // Live-session work starts only outside replay; in replay, onResume loads a saved file
        // instead.
        val replay = EventPoster.isReplayMode()
        if (!replay) {
            // Launched in the fragment's own lifecycle scope, so it survives view recreation and
            // is cancelled only when the fragment is destroyed.
            lifecycleScope.launch(block = SessionCoroutine(this))
        }
        // Registered for the fragment's whole lifetime, but onDestroyView unregisters, which is
        // why onViewCreated registers again when the view is recreated.
        EventBus.getDefault().register(this)
    }

    /**
     * Inflates by hand, so the layout id given to the Fragment constructor is not used for
     * inflation here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_aio_comb, container, false)
        // Binds the layout by hand; the id of the first missing view is reported
        var id = R.id.comb_h_guide
        val horizontalGuide = view.findViewById<Guideline>(R.id.comb_h_guide)
        if (horizontalGuide != null) {
            id = R.id.comb_h_handle
            val firstIcon = view.findViewById<ImageView>(R.id.comb_h_handle)
            if (firstIcon != null) {
                id = R.id.comb_v_guide
                val verticalGuide = view.findViewById<Guideline>(R.id.comb_v_guide)
                if (verticalGuide != null) {
                    id = R.id.comb_v_handle
                    val secondIcon = view.findViewById<ImageView>(R.id.comb_v_handle)
                    if (secondIcon != null) {
                        id = R.id.down_beam
                        val downPanelView = view.findViewById<View>(R.id.down_beam)
                        if (downPanelView != null) {
                            // Each panel sub-layout is bound as soon as it is found, before the
                            // next lookup.
                            val downPanel = PanelBinding.bind(downPanelView)
                            id = R.id.down_container
                            val downLayout = view.findViewById<FrameLayout>(R.id.down_container)
                            if (downLayout != null) {
                                id = R.id.side_beam
                                val sidePanelView = view.findViewById<View>(R.id.side_beam)
                                if (sidePanelView != null) {
                                    val sidePanel = PanelBinding.bind(sidePanelView)
                                    id = R.id.side_container
                                    val sideLayout = view.findViewById<FrameLayout>(R.id.side_container)
                                    if (sideLayout != null) {
                                        id = R.id.traditional_beam
                                        val traditionalPanelView =
                                            view.findViewById<View>(R.id.traditional_beam)
                                        if (traditionalPanelView != null) {
                                            val traditionalPanel = PanelBinding.bind(traditionalPanelView)
                                            id = R.id.traditional_container
                                            val traditionalLayout =
                                                view.findViewById<FrameLayout>(R.id.traditional_container)
                                            if (traditionalLayout != null) {
                                                // The layout root must be a ConstraintLayout;
                                                // onViewCreated applies a ConstraintSet to it and
                                                // the guide movers change its Guideline percents.
                                                val root = view as ConstraintLayout
                                                _binding = CombViewBinding(
                                                    root,
                                                    horizontalGuide,
                                                    firstIcon,
                                                    verticalGuide,
                                                    secondIcon,
                                                    downPanel,
                                                    downLayout,
                                                    sidePanel,
                                                    sideLayout,
                                                    traditionalPanel,
                                                    traditionalLayout
                                                )
                                                return root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some findViewById returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Renderers and the replay loader are released first, while the binding still exists.
        sideRenderer?.release()
        downRenderer?.release()
        traditionalRenderer?.release()
        fileLoader.release()
        // From here on binding throws, so nothing below may touch views.
        _binding = null
        (AdapterHandler.getInstance().target as CopyOnWriteArrayList<Any>).remove(this)
        // Unregistered here rather than in onDestroy; onViewCreated checks isRegistered before
        // registering again, since EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().unregister(this)
        (ActivityRegistry.getInstance().listeners as CopyOnWriteArrayList<Any>).remove(this)
        // Sends an EMPTYVIEW message type through MessageBuilder as the view goes away.
        MessageBuilder.sendType(MessageType.EMPTYVIEW)
    }

    /**
     * MAIN thread mode runs this on the UI thread, so it may change views directly. Every branch
     * expects event.str to be one of the three "KEY_BEAM_*" keys and throws otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.code) {
            4002 -> {
                // Parameters are re-derived from config first, so refreshView then shows the new
                // values.
                applyViewKey(event.str)
                refreshView(event.str)
            }

            7006 -> {
                // Re-reads the already loaded config for the named beam into its parameters and
                // updates only the scale view; renderer, button margin and zoom controls are left
                // unchanged.
                val cfg = when (event.str) {
                    "KEY_BEAM_SIDE" -> sideConfig
                    "KEY_BEAM_DOWN" -> downConfig
                    "KEY_BEAM_TRADITIONAL" -> traditionalConfig
                    else -> throw Exception("Unknown view type: ${event.str}")
                }
                val nrt = when (event.str) {
                    "KEY_BEAM_SIDE" -> sideParameters
                    "KEY_BEAM_DOWN" -> downParameters
                    "KEY_BEAM_TRADITIONAL" -> traditionalParameters
                    else -> throw Exception("Unknown view type: ${event.str}")
                }
                val img = when (event.str) {
                    "KEY_BEAM_SIDE" -> sideImageParameters
                    "KEY_BEAM_DOWN" -> downImageParameters
                    "KEY_BEAM_TRADITIONAL" -> traditionalImageParameters
                    else -> throw Exception("Unknown view type: ${event.str}")
                }
                val sv = when (event.str) {
                    "KEY_BEAM_SIDE" -> binding.sidePanel.scaleView
                    "KEY_BEAM_DOWN" -> binding.downPanel.scaleView
                    "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel.scaleView
                    else -> throw Exception("Unknown view type: ${event.str}")
                }
                // A mode without a stored config is ignored here rather than reset.
                if (cfg != null) {
                    nrt.updateWithCurConfig(cfg)
                    img.updateWithConfig(cfg)
                    sv.setRange(nrt.range.toFloat())
                    sv.setDrawLine(img.isRangeLinesShow)
                }
            }

            7010 -> updateViewState(event.str)

            7017 -> {
                refreshView(event.str)
            }

            // Also reached through this fragment's own posts in updateRanges and onMessage, so
            // each of those range changes re-derives that mode's parameters.
            7001, 7004 -> applyViewKey(event.str)
        }
    }

    override fun onResume() {
        super.onResume()
        val replay = EventPoster.isReplayMode()
        // In replay, the first resume loads one file: the local bean for the combo key if one
        // exists, otherwise the first cached entry; neither found leaves the panels empty.
        if (replay) {
            if (!loaded) {
                val bean = if (SonarFiles.hasLocalFile("KEY_BEAM_COMBO")) {
                    SonarFiles.loadLocalBean("KEY_BEAM_COMBO")
                } else {
                    SonarFiles.getCachedList("KEY_BEAM_COMBO").firstOrNull() as SonarFileBean?
                }
                bean?.let {
                    loadSonarFile(it)
                    updateRanges()
                }
                // Set even when no bean was found, so later resumes do not retry the load.
                loaded = true
            } else {
                // Later resumes continue a replay only if the loader reports a failure.
                if (fileLoader.hasFailed) {
                    fileLoader.resume()
                }
            }
        } else {
            // Launched on every resume in the view's scope, so each job is cancelled with the
            // view.
            viewLifecycleOwner.lifecycleScope.launch(block = NetworkCoroutine(this))
        }
    }

    /**
     * Takes the side range from ViewBinder's range and the down range from its first-channel
     * range, both for this fragment's view key, and writes them into config, controls and
     * renderers. The traditional panel is not changed.
     */
    fun updateRanges() {
        val sideRange = ViewBinder.getInstance().getRange(getViewKey())
        val downRange = ViewBinder.getInstance().getChannel1Range(getViewKey())
        // Saving the configs keeps the new ranges as the stored values for the next onCreate.
        sideConfig?.range = sideRange
        downConfig?.range = downRange
        sideConfig?.let {
            ConfigCache.getInstance().save(it)
        }
        downConfig?.let {
            ConfigCache.getInstance().save(it)
        }
        binding.sidePanel.rangeZoom.apply {
            setData(sideRange)
            setDefaultValue(sideRange)
        }
        binding.sidePanel.scaleView.setRange(sideRange)
        binding.downPanel.rangeZoom.apply {
            setData(downRange)
            setDefaultValue(downRange)
        }
        binding.downPanel.scaleView.setRange(downRange)
        val keys = listOf("KEY_BEAM_SIDE", "KEY_BEAM_DOWN")
        // Posts code 7001 per key; this fragment's own subscriber then runs applyViewKey for each,
        // re-deriving parameters from the configs just saved.
        keys.forEach {
            EventBus.getDefault().post(MessageEvent(7001, it))
        }
        // Renderers get the range last, after parameters and controls already reflect it.
        sideRenderer?.setRangeDeferred(sideRange)
        downRenderer?.setRangeDeferred(downRange)
    }

    /**
     * Applies ranges from a device message to each panel, skipping any value equal to the last one
     * applied for that key.
     */
    override fun onMessage(bean: MsgContentBean) {
        // An EMPTYVIEW message closes the whole activity and nothing else is processed.
        if (MessageType.EMPTYVIEW == bean.type) {
            requireActivity().finish()
            return
        }
        // body.parameters must be non-null, and every entry must have a singleSonarMode that is
        // one of the three beam keys or this throws.
        val list = bean.body.parameters!!
        for (parameter in list) {
            val key = parameter.singleSonarMode
            val range = parameter.range
            // Trace for one key: first message with range 30 stores 30 and applies it; a second 30
            // matches and is skipped; a later 40 differs and is applied, then stored below.
            val lastRange = lastRanges[key!!]
            if (lastRange == null) {
                lastRanges[key] = range
            } else {
                if (range == lastRange) {
                    continue
                }
            }
            // Posted before the controls change; this fragment's subscriber answers it with
            // applyViewKey.
            EventBus.getDefault().post(MessageEvent(7001, key))
            val v = when (key) {
                "KEY_BEAM_SIDE" -> binding.sidePanel
                "KEY_BEAM_DOWN" -> binding.downPanel
                "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel
                else -> throw Exception("Unknown view type: $key")
            }
            v.rangeZoom.setData(range)
            v.scaleView.setRange(range)
            lastRanges[key] = range
        }
    }

    /**
     * Fixes the panel layout for the device revision, then builds renderers, listeners and
     * controls; networkManager must be set before the first renderer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only revision 2 shows the traditional panel and the first drag handle; otherwise both
        // are hidden and the down panel fills the space below.
        val hasTraditionalView = AioDefaultParameters.currentRev == 2
        binding.traditionalLayout.visibility = if (hasTraditionalView) View.VISIBLE else View.GONE
        binding.firstIcon.visibility = if (hasTraditionalView) View.VISIBLE else View.GONE
        val set = ConstraintSet()
        set.clone(binding.root)
        // With three panels the down panel ends 4 dp above the horizontal guide and the
        // traditional panel starts 4 dp below it; with two the down panel's bottom goes to the
        // parent's bottom.
        if (hasTraditionalView) {
            val margin = AccessibilityUtils.dpToPx(4f, requireContext())
            set.clear(binding.downLayout.id, ConstraintSet.BOTTOM)
            set.connect(
                binding.downLayout.id,
                ConstraintSet.BOTTOM,
                binding.horizontalGuide.id,
                ConstraintSet.TOP,
                margin
            )
            set.clear(binding.traditionalLayout.id, ConstraintSet.TOP)
            set.connect(
                binding.traditionalLayout.id,
                ConstraintSet.TOP,
                binding.horizontalGuide.id,
                ConstraintSet.BOTTOM,
                margin
            )
        } else {
            set.clear(binding.downLayout.id, ConstraintSet.BOTTOM)
            set.connect(
                binding.downLayout.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }
        val cl = binding.root
        // Clone, change and apply, so constraints not touched above stay as the layout file set
        // them.
        set.applyTo(cl)
        // Clears any set stored on the layout, so it cannot override the constraints just applied.
        cl.setConstraintSet(null)
        cl.requestLayout()
        val key = getViewKey()
        networkManager = NetworkManager(key)
        binding.sideLayout.setOnClickListener(PanelClickListener(this, 1))
        binding.downLayout.setOnClickListener(PanelClickListener(this, 2))
        binding.traditionalLayout.setOnClickListener(PanelClickListener(this, 0))
        binding.secondIcon.setOnClickListener(NoOpClickListener())
        // Each handle gets a click listener and a touch listener; the touch listeners are built
        // with indices 1 and 0.
        binding.secondIcon.setOnTouchListener(SliderTouchListener(this, 1))
        binding.firstIcon.setOnClickListener(NoOpClickListener())
        binding.firstIcon.setOnTouchListener(SliderTouchListener(this, 0))
        // Called three times, but the lazy value is cached, so all renderers share one key with
        // networkManager.
        val sideKey = getViewKey()
        sideRenderer =
            SonarRenderer(sideKey, requireContext(), binding.sidePanel.glView, networkManager, AioSonarMode.SIDE_VIEW, true)
        binding.sidePanel.glView.apply {
            // GLSurfaceView needs the client version set before setRenderer, and setRenderer may
            // only be called once per view, so this order must stay.
            setEGLContextClientVersion(3)
            setRenderer(sideRenderer)
        }
        addBackToLatestButton(
            layout = binding.sideLayout,
            sbinding = binding.sidePanel,
            sMode = AioSonarMode.SIDE_VIEW,
            provider = ArgumentProvider(this, 1)
        )
        val downKey = getViewKey()
        downRenderer =
            SonarRenderer(downKey, requireContext(), binding.downPanel.glView, networkManager, AioSonarMode.AIO_DOWN_VIEW, true)
        binding.downPanel.glView.apply {
            setEGLContextClientVersion(3)
            setRenderer(downRenderer)
        }
        addBackToLatestButton(
            layout = binding.downLayout,
            sbinding = binding.downPanel,
            sMode = AioSonarMode.AIO_DOWN_VIEW,
            provider = ArgumentProvider(this, 2)
        )
        // The traditional renderer and its button are created even when the panel is hidden; only
        // bindModeView below is skipped for it.
        val traditionalKey = getViewKey()
        traditionalRenderer =
            SonarRenderer(traditionalKey, requireContext(), binding.traditionalPanel.glView, networkManager, AioSonarMode.TRADITIONAL_VIEW, true)
        binding.traditionalPanel.glView.apply {
            setEGLContextClientVersion(3)
            setRenderer(traditionalRenderer)
        }
        addBackToLatestButton(
            layout = binding.traditionalLayout,
            sbinding = binding.traditionalPanel,
            sMode = AioSonarMode.TRADITIONAL_VIEW,
            provider = ArgumentProvider(this, 3)
        )
        bindModeView(binding.sidePanel, AioSonarMode.SIDE_VIEW)
        bindModeView(binding.downPanel, AioSonarMode.AIO_DOWN_VIEW)
        if (hasTraditionalView) {
            bindModeView(binding.traditionalPanel, AioSonarMode.TRADITIONAL_VIEW)
        }
        (ActivityRegistry.getInstance().listeners as CopyOnWriteArrayList<Any>).add(this)
        MessageBuilder.sendSonarMode("KEY_BEAM_COMBO")
        (AdapterHandler.getInstance().target as CopyOnWriteArrayList<Any>).add(this)
        // Needed when the view is recreated, since onDestroyView unregistered but onCreate does
        // not run again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Returns the lazy value cast to String; a non-String value throws ClassCastException.
     */
    fun getViewKey(): String = coroutine as String

    override fun onPacket(bytes: ByteArray) {
        // viewLifecycleOwner throws when there is no view, so packets that arrive without a view
        // are dropped.
        if (view != null) {
            viewLifecycleOwner.lifecycleScope.launch(block = SonarCoroutine(bytes, this))
        }
    }

    fun getZoomViews(): List<ZoomOptView> =
        listOf(binding.sidePanel.rangeZoom, binding.downPanel.rangeZoom, binding.traditionalPanel.rangeZoom)

    /**
     * Restarts replay from the start of bean on this fragment's key, then applies the file's
     * per-channel chirp frequencies to the three beams.
     */
    fun loadSonarFile(bean: SonarFileBean) {
        fileLoader.resetReplay()
        fileLoader.startReplay(getViewKey(), bean, ChunkProcessor(this, 1))
        fileLoader.resume()
        loaded = true
        applyChirpFrequency(bean.chirp, "KEY_BEAM_SIDE")
        applyChirpFrequency(bean.channel1chirp, "KEY_BEAM_DOWN")
        applyChirpFrequency(bean.channel2chirp, "KEY_BEAM_TRADITIONAL")
    }

    /**
     * Unlike the other key-based methods, an unknown key returns silently here. Chooses the first
     * txFreqArray entry whose first digit run equals frequencyKHz.
     */
    fun applyChirpFrequency(frequencyKHz: Int, viewKey: String) {
        val config = when (viewKey) {
            "KEY_BEAM_SIDE" -> sideConfig
            "KEY_BEAM_DOWN" -> downConfig
            "KEY_BEAM_TRADITIONAL" -> traditionalConfig
            else -> return
        }
        val nrt = when (viewKey) {
            "KEY_BEAM_SIDE" -> sideParameters
            "KEY_BEAM_DOWN" -> downParameters
            "KEY_BEAM_TRADITIONAL" -> traditionalParameters
            else -> return
        }
        val sonarMode = when (viewKey) {
            "KEY_BEAM_SIDE" -> AioSonarMode.SIDE_VIEW
            "KEY_BEAM_DOWN" -> AioSonarMode.AIO_DOWN_VIEW
            "KEY_BEAM_TRADITIONAL" -> AioSonarMode.TRADITIONAL_VIEW
            else -> return
        }
        // Example with entries "200 kHz" and "455 kHz": 455 gives index 1, while 300 matches
        // nothing, so indexOfFirst gives -1 and index falls back to 0. Only the first digit run
        // counts, so "12.5" reads as 12.
        val index = defaults.getNrtParameters(sonarMode).txFreqArray.indexOfFirst {
            Regex("\\d+").find(it)?.value?.toIntOrNull() == frequencyKHz
        }.takeIf { it != -1 } ?: 0
        // The index is saved to config and mirrored into the parameters; updateViewState then
        // reapplies it and refreshes range and frequency text.
        config?.frequencyIndex = index
        config?.let { ConfigCache.getInstance().save(it) }
        nrt.txFreqIndex = index
        updateViewState(viewKey)
    }

    /**
     * Sets up one panel's scale view, range zoom, soft-gain zoom and frequency label from that
     * mode's current parameters and config.
     */
    fun bindModeView(
        sbinding: PanelBinding,
        sMode: AioSonarMode
    ) {
        val sc = sbinding.scaleView
        val nrt = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideParameters
            AioSonarMode.AIO_DOWN_VIEW -> downParameters
            AioSonarMode.TRADITIONAL_VIEW -> traditionalParameters
        }
        val img = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideImageParameters
            AioSonarMode.AIO_DOWN_VIEW -> downImageParameters
            AioSonarMode.TRADITIONAL_VIEW -> traditionalImageParameters
        }
        val config = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideConfig
            AioSonarMode.AIO_DOWN_VIEW -> downConfig
            AioSonarMode.TRADITIONAL_VIEW -> traditionalConfig
        }
        val viewKey = when (sMode) {
            AioSonarMode.SIDE_VIEW -> "KEY_BEAM_SIDE"
            AioSonarMode.AIO_DOWN_VIEW -> "KEY_BEAM_DOWN"
            AioSonarMode.TRADITIONAL_VIEW -> "KEY_BEAM_TRADITIONAL"
        }
        val freqView = when (viewKey) {
            "KEY_BEAM_SIDE" -> binding.sidePanel.frequencyText
            "KEY_BEAM_DOWN" -> binding.downPanel.frequencyText
            "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel.frequencyText
            else -> throw Exception("Unknown view type: $viewKey")
        }
        sc.setSingleLineSide(true)
        // Only the side panel draws its scale vertically.
        sc.setOrientation(if (sMode == AioSonarMode.SIDE_VIEW) Orientation.VERTICAL else Orientation.HORIZONTAL)
        sc.setRange(nrt.range.toFloat())
        sc.setDrawLine(img.isRangeLinesShow)
        // 0.5 is used when the mode has no config.
        sc.setGridBrightness(config?.gridBrightness ?: 0.5f)

        val psr = sbinding.rangeZoom
        // The range zoom gets this fragment's view key while the soft-gain zoom gets an empty one;
        // both start from the user defaults for that mode.
        psr.initMode(
            viewKey, when (sMode) {
                AioSonarMode.SIDE_VIEW -> DefaultParameters.userParameters.aioSideView.range
                AioSonarMode.AIO_DOWN_VIEW -> DefaultParameters.userParameters.aioDownView.range
                AioSonarMode.TRADITIONAL_VIEW -> DefaultParameters.userParameters.aioTraditionalView.range
            },
            "KEY_OPTVIEW_RANGE", 0, false
        )
        psr.setViewBtnClick(RangeListener(config, sbinding, this, sMode))
        // Current range is applied after initMode so it replaces the control's initial value.
        psr.updateValue(nrt.range.toFloat(), false)
        psr.setScanRange(nrt.scanRanges)
        val softGain = sbinding.softGainZoom
        softGain.initMode(
            "", when (sMode) {
                AioSonarMode.SIDE_VIEW -> DefaultParameters.userParameters.aioSideView.softGain
                AioSonarMode.AIO_DOWN_VIEW -> DefaultParameters.userParameters.aioDownView.softGain
                AioSonarMode.TRADITIONAL_VIEW -> DefaultParameters.userParameters.aioTraditionalView.softGain
            },
            "KEY_OPTVIEW_BRIGHTNESS", 0, false
        )
        config?.let {
            softGain.setData(it.softGain)
        }
        // Listeners get the config (possibly null) and the mode, and handle later user changes.
        softGain.setViewBtnClick(SoftGainListener(config, this, sMode))
        val freq = freqView
        // config must be non-null here or the !! throws; MenuHelper's value is truncated to Int.
        updateFrequencyText(freq, viewKey, MenuHelper.getCurrentFrequencyValue(config!!).toInt())
    }

    /**
     * A non-zero explicitValue is shown as is; zero falls back to the digits of the mode's first
     * txFreqArray entry, and 0 when that array is empty. An unknown key with zero returns without
     * changing the text.
     */
    fun updateFrequencyText(view: TextView, viewKey: String, explicitValue: Int) {
        val freqValue: Int
        if (explicitValue != 0) {
            freqValue = explicitValue
        } else {
            val sonarMode = when (viewKey) {
                "KEY_BEAM_SIDE" -> AioSonarMode.SIDE_VIEW
                "KEY_BEAM_DOWN" -> AioSonarMode.AIO_DOWN_VIEW
                "KEY_BEAM_TRADITIONAL" -> AioSonarMode.TRADITIONAL_VIEW
                else -> return
            }
            val txFreqStr = defaults.getNrtParameters(sonarMode).txFreqArray.firstOrNull()
            freqValue = txFreqStr?.let {
                Regex("\\d+").find(it)?.value?.toIntOrNull()
            } ?: 0
        }
        view.text = binding.root.context.getString(R.string.frequency_display, freqValue)
    }

    fun isAScanEnabled(sMode: AioSonarMode): Boolean = when (sMode) {
        AioSonarMode.SIDE_VIEW -> sideImageParameters.aScanEnable
        AioSonarMode.AIO_DOWN_VIEW -> downImageParameters.aScanEnable
        AioSonarMode.TRADITIONAL_VIEW -> traditionalImageParameters.aScanEnable
    }

    /**
     * Adds a hidden back-to-latest button to the panel and replaces the scale view's touch
     * listener with swipe detection for that panel.
     */
    fun addBackToLatestButton(
        layout: View,
        sbinding: PanelBinding,
        sMode: AioSonarMode,
        provider: () -> Any?
    ) {
        // Only the side panel is primary: its button sits top-centre, the others sit at the
        // vertical centre on the end edge.
        val isPrimary = sMode == AioSonarMode.SIDE_VIEW
        // One FloatRef is shared by the button's click handler and the swipe handler below, so a
        // value stored by one is seen by the other.
        val ref = Ref.FloatRef()
        val enable = isAScanEnabled(sMode)
        val k1 = RenderRequester(provider, ref)
        val btn = ImageButton(requireContext()).apply {
            visibility = View.GONE
            setBackgroundResource(R.drawable.bg_button_back_latest)
            setImageResource(
                if (isPrimary) {
                    R.drawable.btn_to_horn_normal
                } else {
                    R.drawable.btn_to_down_view_normal
                }
            )
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = "Back to latest"
            setOnClickListener(ClickDispatcher(1, k1, this))
        }
        val frame = sbinding.root
        val size = AccessibilityUtils.dpToPx(52f, requireContext())
        val lp = FrameLayout.LayoutParams(size, size).apply {
            gravity = if (isPrimary) Gravity.TOP or Gravity.CENTER_HORIZONTAL
            else Gravity.CENTER_VERTICAL or Gravity.END
            topMargin = if (isPrimary) {
                AccessibilityUtils.dpToPx(16f, requireContext())
            } else {
                0
            }
            // Non-primary buttons get 16 dp end margin plus 57 dp when A-scan is on, 73 dp in
            // total; applyModeParameters recomputes this later.
            marginEnd = if (isPrimary) 0 else {
                AccessibilityUtils.dpToPx(
                    16f,
                    requireContext()
                ) +
                        if (enable) AccessibilityUtils.dpToPx(57f, requireContext()) else 0
            }
        }
        frame.addView(btn, lp)
        // Stored by mode, so a second call for the same mode would replace the map entry but leave
        // the first button in the panel.
        popupButtons[sMode] = btn
        val sl = GainChangeHandler(
            isPrimary,
            sbinding,
            ref,
            btn,
            provider
        )
        val bd = SwipeDetector(requireContext(), isPrimary, sl)
        // Replaces any touch listener set earlier on this scale view.
        sbinding.scaleView.setOnTouchListener(GestureTouchListener(bd, layout))
    }

    /**
     * Null and unknown keys throw.
     */
    fun applyViewKey(vk: String?) {
        val sMode = when (vk) {
            "KEY_BEAM_SIDE" -> AioSonarMode.SIDE_VIEW
            "KEY_BEAM_DOWN" -> AioSonarMode.AIO_DOWN_VIEW
            "KEY_BEAM_TRADITIONAL" -> AioSonarMode.TRADITIONAL_VIEW
            else -> throw Exception("Unknown view type: $vk")
        }
        applyModeParameters(sMode)
    }

    /**
     * Re-derives a mode's parameters from its config and reloads the renderer's colour map, then
     * marks the mode changed and clears its renderer samples even when there is no config.
     */
    fun applyModeParameters(sMode: AioSonarMode) {
        val cfg = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideConfig
            AioSonarMode.AIO_DOWN_VIEW -> downConfig
            AioSonarMode.TRADITIONAL_VIEW -> traditionalConfig
        }
        val nrt = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideParameters
            AioSonarMode.AIO_DOWN_VIEW -> downParameters
            AioSonarMode.TRADITIONAL_VIEW -> traditionalParameters
        }
        val img = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideImageParameters
            AioSonarMode.AIO_DOWN_VIEW -> downImageParameters
            AioSonarMode.TRADITIONAL_VIEW -> traditionalImageParameters
        }
        val renderer = when (sMode) {
            AioSonarMode.SIDE_VIEW -> sideRenderer
            AioSonarMode.AIO_DOWN_VIEW -> downRenderer
            AioSonarMode.TRADITIONAL_VIEW -> traditionalRenderer
        }
        if (cfg != null) {
            nrt.updateWithCurConfig(cfg)
            img.updateWithConfig(cfg)
            renderer?.loadColorMap()
            // A-scan may have changed with the new config, so non-side buttons get their end
            // margin recalculated with the same 16 dp plus optional 57 dp rule as
            // addBackToLatestButton.
            if (sMode != AioSonarMode.SIDE_VIEW) {
                popupButtons[sMode]?.let { btn ->
                    val lp = btn.layoutParams as? FrameLayout.LayoutParams ?: return@let
                    val base = AccessibilityUtils.dpToPx(16f, requireContext())
                    val extra = if (isAScanEnabled(sMode)) AccessibilityUtils.dpToPx(57f, requireContext()) else 0
                    lp.marginEnd = base + extra
                    // Reassigning layoutParams makes the new margin take effect.
                    btn.layoutParams = lp
                }
            }
        }
        GlobalFlags.setParameterChanged(sMode)
        renderer?.clearSamples()
    }

    /**
     * In landscape every zoom view gets highlight 0 with false, otherwise value with true.
     */
    fun setAllZoomValues(value: Int, isLandscape: Boolean) {
        getZoomViews().forEach { it.setHighlight(if (isLandscape) 0 else value, !isLandscape) }
    }

    /**
     * Requires an AioCombActivity with a non-null comboManager. An open popup is only dismissed;
     * otherwise the anchor's visibility is flipped between VISIBLE and GONE.
     */
    fun toggleCombPopup(anchor: View) {
        val activity = requireActivity() as AioCombActivity
        val manager = activity.comboManager!!
        if (manager.isShowing) {
            activity.comboManager!!.dismiss()
            return
        }
        anchor.visibility = if (anchor.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Pushes a beam's current range, range lines, grid brightness, scan ranges and soft gain into
     * its panel; it reads parameters only and does not touch config or renderer.
     */
    fun refreshView(vk: String) {
        val v = when (vk) {
            "KEY_BEAM_SIDE" -> binding.sidePanel
            "KEY_BEAM_DOWN" -> binding.downPanel
            "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel
            else -> throw Exception("Unknown view type: $vk")
        }
        val sv = v.scaleView
        val nrt = when (vk) {
            "KEY_BEAM_SIDE" -> sideParameters
            "KEY_BEAM_DOWN" -> downParameters
            "KEY_BEAM_TRADITIONAL" -> traditionalParameters
            else -> throw Exception("Unknown view type: $vk")
        }
        val img = when (vk) {
            "KEY_BEAM_SIDE" -> sideImageParameters
            "KEY_BEAM_DOWN" -> downImageParameters
            "KEY_BEAM_TRADITIONAL" -> traditionalImageParameters
            else -> throw Exception("Unknown view type: $vk")
        }
        sv.setRange(nrt.range.toFloat())
        sv.setDrawLine(img.isRangeLinesShow)
        val config = when (vk) {
            "KEY_BEAM_SIDE" -> sideConfig
            "KEY_BEAM_DOWN" -> downConfig
            "KEY_BEAM_TRADITIONAL" -> traditionalConfig
            else -> throw Exception("Unknown view type: $vk")
        }
        sv.setGridBrightness(config?.gridBrightness ?: 0.5f)
        val ps = v.rangeZoom
        ps.setData(nrt.range.toFloat())
        ps.setScanRange(nrt.scanRanges)
        v.softGainZoom.setData(img.softGain.toFloat())
    }

    /**
     * Turns a screen Y into a fraction of the root's height for the horizontal guide; a zero
     * height means no layout yet and would divide by zero.
     */
    fun moveHorizontalGuide(touchY: Float) {
        val rootView = binding.root
        val total = rootView.height
        if (total <= 0) return
        val locations = IntArray(2)
        rootView.getLocationOnScreen(locations)
        // Screen position minus the root's top gives a Y inside the root; e.g. root top 100,
        // height 1000, touch 600 gives 0.5.
        val guidePercent = AppUtils.coerceFloatIn((touchY - locations[1]) / total, 1f)
        // Snaps the guide to an edge when it comes close to it
        val snapped = when {
            // With margin 0.04, a fraction of 0.03 snaps to 0 and 0.97 snaps to 1, so a panel can
            // be dragged fully shut.
            guidePercent <= edgeMargin -> 0f
            guidePercent >= 1f - edgeMargin -> 1f
            else -> guidePercent
        }
        val lp = binding.horizontalGuide.layoutParams as ConstraintLayout.LayoutParams
        lp.guidePercent = snapped
        binding.horizontalGuide.layoutParams = lp
    }

    /**
     * Same as moveHorizontalGuide but along X, using the root's left edge and width for the
     * vertical guide.
     */
    fun moveVerticalGuide(touchX: Float) {
        val rootView = binding.root
        val total = rootView.width
        if (total <= 0) return
        val locations = IntArray(2)
        rootView.getLocationOnScreen(locations)
        val guidePercent = AppUtils.coerceFloatIn((touchX - locations[0]) / total, 1f)
        val snapped = when {
            guidePercent <= edgeMargin -> 0f
            guidePercent >= 1f - edgeMargin -> 1f
            else -> guidePercent
        }
        val lp = binding.verticalGuide.layoutParams as ConstraintLayout.LayoutParams
        lp.guidePercent = snapped
        binding.verticalGuide.layoutParams = lp
    }

    /**
     * Re-syncs one beam after its frequency or range state changed: transmit index, change flag,
     * cleared samples, range selection and frequency label.
     */
    fun updateViewState(vk: String?) {
        if (vk == null) throw Exception("Unknown view type: $vk")
        val sMode = when (vk) {
            "KEY_BEAM_SIDE" -> AioSonarMode.SIDE_VIEW
            "KEY_BEAM_DOWN" -> AioSonarMode.AIO_DOWN_VIEW
            "KEY_BEAM_TRADITIONAL" -> AioSonarMode.TRADITIONAL_VIEW
            else -> throw Exception("Unknown view type: $vk")
        }
        val config = when (vk) {
            "KEY_BEAM_SIDE" -> sideConfig
            "KEY_BEAM_DOWN" -> downConfig
            "KEY_BEAM_TRADITIONAL" -> traditionalConfig
            else -> throw Exception("Unknown view type: $vk")
        }
        val nrt = when (vk) {
            "KEY_BEAM_SIDE" -> sideParameters
            "KEY_BEAM_DOWN" -> downParameters
            "KEY_BEAM_TRADITIONAL" -> traditionalParameters
            else -> throw Exception("Unknown view type: $vk")
        }
        // A negative frequencyIndex leaves the current transmit index unchanged.
        config?.frequencyIndex?.takeIf { it > -1 }?.let {
            nrt.txFreqIndex = it
        }
        GlobalFlags.setParameterChanged(sMode)
        val renderer = when (vk) {
            "KEY_BEAM_SIDE" -> sideRenderer
            "KEY_BEAM_DOWN" -> downRenderer
            "KEY_BEAM_TRADITIONAL" -> traditionalRenderer
            else -> throw Exception("Unknown view type: $vk")
        }
        renderer?.clearSamples()
        val psr = when (vk) {
            "KEY_BEAM_SIDE" -> binding.sidePanel.rangeZoom
            "KEY_BEAM_DOWN" -> binding.downPanel.rangeZoom
            "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel.rangeZoom
            else -> throw Exception("Unknown view type: $vk")
        }
        // The range is truncated to Int before matching, so 20.7 matches 20. With scanRanges 10,
        // 20, 40 a range of 25 matches nothing and the default range is selected instead.
        val displayRange = nrt.range
        val scanList = nrt.scanRanges
        val rangeInt = displayRange.toInt()
        if (scanList.contains(rangeInt)) {
            psr.setScanValue(rangeInt, nrt.scanRanges)
        } else {
            psr.setScanValue(nrt.defaultRange.toInt(), nrt.scanRanges)
        }
        val freqView = when (vk) {
            "KEY_BEAM_SIDE" -> binding.sidePanel.frequencyText
            "KEY_BEAM_DOWN" -> binding.downPanel.frequencyText
            "KEY_BEAM_TRADITIONAL" -> binding.traditionalPanel.frequencyText
            else -> throw Exception("Unknown view type: $vk")
        }
        // config must be non-null here or the !! throws.
        updateFrequencyText(freqView, vk, MenuHelper.getCurrentFrequencyValue(config!!).toInt())
    }
}
