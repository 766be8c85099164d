/*
 * Hosts one sonar beam channel: it inflates the content layout, sets up the range and gain option
 * views, adds a child BeamFragment that draws the samples, and registers itself with EventBus and
 * four listener registries. In live mode it starts the device data manager, pushes the full
 * parameter set and polls every second. In replay mode it plays a stored file through frameTimer
 * from onResume or on event 3003/3004. Device callbacks feed samples to the child renderer and,
 * while recording, to recordManager. configBean is the shared state that most handlers refresh
 * from ConfigCache. onViewCreated must run before any callback, because configBean, recordManager
 * and chartFragment are only set there, and onDestroyView undoes its registrations.
 */
package app.ui.listeners

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import com.caltelio.aio.model.AioImageParameters
import com.caltelio.aio.model.MockMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.EnvParameters
import com.caltelio.common.iprovider.LiveDataService
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.MsgContentBean
import com.caltelio.common.model.MultiTerminalMode
import com.caltelio.common.model.SonarFileBean
import com.caltelio.common.widget.ZoomOptView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import base.AioBaseFragment
import config.ConfigCache
import app.connection.AdapterHandler
import app.device.ActivityRegistry
import app.device.ClipBuilder
import app.device.DialogCallback
import app.device.ListenerRegistryB
import app.device.MessageListener
import app.device.PacketConsumer
import app.device.PacketListener
import app.device.ProtocolUtils
import app.device.SampleListener
import G2.DateFormatter
import G2.MenuHelper
import app.sonar.SonarResizeTask
import app.sonar.binding.EventPoster as EventSender
import app.sonar.binding.MultiTypeHolder
import app.sonar.ui.ActiveBeam
import app.sonar.ui.ViewBinder as ReplayInfo
import app.sonar.ui.SoundSpeedCache
import app.sonar.ui.UnitUtils
import viewmodel.BeamViewModel
import app.sonar2.SonarFiles
import app.sonar2.SonarRecorder
import util.AccessibilityUtils
import location.GpsLocationManager
import databinding.AioContentBinding
import slider.Orientation
import slider.SwipeDetector
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter resolves this fragment by the given path.
 */
@Route(path = "/aio/SingleBeamContentFragment")
class SingleBeamContentFragment : AioBaseFragment(),
    PacketConsumer,
    SampleListener,
    MessageListener,
    PacketListener {

    /**
     * Global layout listener kept so onDestroyView can remove it; it is only set when the root
     * view already had a width in onViewCreated.
     */
    var layoutListener: LayoutChangeListener? = null
    /**
     * One-second polling started by startPolling; disposed before a restart and in onDestroyView.
     */
    var refreshSubscription: Disposable? = null
    @JvmField var lastWidth = 0
    @JvmField var lastHeight = 0

    /**
     * Read from the "KEY" argument; it selects the mock image mode, the flasher-specific layout
     * and the ConfigCache entry.
     */
    lateinit var type: String // beam type
    lateinit var clientId: String
    /**
     * Also stops updateVelocity from writing SoundSpeedCache; in replay mode the texts are shown
     * regardless of this flag.
     */
    @JvmField var isSecondary: Boolean = false // a secondary screen hides temperature/voltage in live mode
    /**
     * When true, onPacket keeps only packets whose channel nibble equals packetType; when false
     * every packet passes.
     */
    var isSplit: Boolean = false
    var packetType: Int = 0
    lateinit var binding: AioContentBinding


    /**
     * Replaced as a whole by refreshConfig, so views read the latest cached bean only after that
     * call.
     */
    lateinit var configBean: ConfigBean

    /**
     * Set in onViewCreated before the child transaction commits; data callbacks reach its renderer
     * through safe calls.
     */
    @JvmField var chartFragment: BeamFragment? = null

    /**
     * While true, onData drops incoming samples.
     */
    @JvmField var paused: Boolean = false

    /** Record manager for this channel */
    lateinit var recordManager: AdapterHandler
    lateinit var optionPopup: SwipeDetector
    /**
     * Built only while null and only when the content view's parent is a FrameLayout; it starts
     * hidden.
     */
    @JvmField var backToLatestButton: ImageButton? = null

    @JvmField var dragOffset = 0.0f

    /**
     * Three-second tick subscribed in onViewCreated in both live and replay mode; disposed in
     * onDestroyView.
     */
    var pollSubscription: Disposable? = null
    lateinit var rootView: LinearLayout
    @JvmField var screenWidth: Int = 0

    /**
     * Evaluated once on first use, so type must already be set; the traditional single-beam type
     * gets the traditional mock view and every other type the down view.
     */
    val aioParams: AioImageParameters by lazy {
        AioDefaultParameters.getMockImageParameters(
            if (this.type == "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM") MockMode.MOCK_TRADITIONAL_VIEW else MockMode.MOCK_DOWN_VIEW
        )
    }

    /**
     * Looked up once through ARouter by interface and then reused for every live-data call.
     */
    val liveService: LiveDataService by lazy {
        ARouter.getInstance().navigation(LiveDataService::class.java)
    }
    /**
     * Stays true until the first sample batch arrives; event 7004 sets it again so the next batch
     * resends all parameters.
     */
    @JvmField var firstFrame = true

    /**
     * Drives replay playback; onPause halts it and onDestroyView releases it.
     */
    @JvmField val frameTimer = GpsLocationManager(0)
    /**
     * Scoped to the activity, so range and gain values are shared with other fragments of the same
     * activity.
     */
    val viewModel: BeamViewModel by activityViewModels()

    /**
     * Samples are written only while the recorder is a SonarRecorder that is recording and the
     * client id matches; a null recorder, as after onDestroyView, stops writing.
     */
    override fun onIndexedData(receClientId: String, fileName: String, iss: IntArray) {
        val recorder = recordManager.recorder as? SonarRecorder
        if (recorder == null || !recorder.isRecording) return
        if (clientId == receClientId) {
            // toShort keeps the low 16 bits, so 1200 stays 1200 but 70000 becomes 4464.
            recordManager.writeSamples(iss.map { it.toShort() }.toShortArray(), 0)
        }
    }

    /**
     * Other clients' values are ignored; the update is posted to the UI thread.
     */
    override fun onValue(clientIdkey: String, velocity: Float) {
        if (clientIdkey == this.clientId) {
            requireActivity().runOnUiThread(ValueTextUpdater(this, velocity, 2))
        }
    }

    /**
     * The first batch after creation, or after event 7004, triggers a full parameter send with the
     * flag false, where onViewCreated and event 6004 pass true.
     */
    override fun onData(type: String, ss: ShortArray) {
        if (paused) return
        if (this.firstFrame) {//第一包数据下来后就同步一下实际的参数 比如 图像增益等等
            liveService.sendLiveDownFpgaParamAll(clientId, configBean, false)
            this.firstFrame = false
        }
        // Safe calls make samples that arrive before the child renderer exists get dropped.
        this.chartFragment?.renderer?.enqueueSamples(ss)
    }

    override fun onPacket(bs: ByteArray) {
        // the channel number sits in the high nibble of byte 8
        val packet = bs[8].toInt() shr 4 and 0xf
        // Packets for other channels are dropped only in split mode.
        if (packetType != packet && isSplit) return
        liveService.extractPacket(bs)
    }

    /**
     * The bean's content is not read here; only a UI task is posted.
     */
    override fun onMessageContent(bean: MsgContentBean) {
        requireActivity().runOnUiThread(UiLambda(this, 0))
    }

    companion object {
        @JvmStatic
        fun updateVelocity(fragment: SingleBeamContentFragment, temperature: Float, voltage: Float) {
            if (voltage == 0.0f) return
            (fragment.binding.dataPanel.temperatureText as TextView).text = ProtocolUtils.formatTemperature(temperature)
            (fragment.binding.dataPanel.voltageText as TextView).text = ProtocolUtils.formatVoltage(voltage)
            if (!fragment.isSecondary) {//Only the primary screen keeps the latest readings
                SoundSpeedCache.lastSpeed = temperature
                SoundSpeedCache.lastRange = voltage
            }
            val liveService = fragment.liveService
            // The service receives the temperature for this client and type, on primary and
            // secondary screens alike.
            liveService.updateVelocityCheck(fragment.clientId, fragment.type, temperature)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without arguments, type and clientId stay uninitialized and any later read of them
        // throws.
        arguments?.let { args ->
            this.type = args.getString("KEY") ?: ""
            this.clientId = args.getString("KEY2") ?: ""
            this.isSecondary = args.getBoolean("KEY_ISSECONDARY", false)
            this.isSplit = args.getBoolean("KEY_ISSPLIT", false)
            // channel expected in incoming packets for this client
            this.packetType = when (clientId) {
                "192.168.20.2:10260" -> 8
                "192.168.10.2:10260" -> 6
                else -> 10
            }
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        binding = AioContentBinding.inflate(layoutInflater, viewGroup)
        return binding.root
    }


    /**
     * Reverses onViewCreated: it unregisters from EventBus and the four registries, stops both
     * timers, frees the replay timer and the recorder, and removes the layout listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        (ActivityRegistry.getInstance().listeners as CopyOnWriteArrayList<Any>).remove(this)
        ListenerRegistryB.getInstance().listeners.remove(this)
        (ClipBuilder.getInstance().listeners as CopyOnWriteArrayList<Any>).remove(this)
        (DialogCallback.getInstance().listeners as CopyOnWriteArrayList<Any>).remove(this)
        refreshSubscription?.takeIf { !it.isDisposed }?.dispose()
        refreshSubscription = null

        frameTimer.release()
        // A failed close is ignored; clearing the recorder afterwards makes onIndexedData and
        // event 3003 see no active recording.
        try {
            val recorder = recordManager.recorder as? SonarRecorder
            recorder?.close()
        } catch (e: IOException) {
            // closing the recorder is best effort
        }
        recordManager.recorder = null
        pollSubscription?.takeIf { !it.isDisposed }?.dispose()
        // Present only when onViewCreated took the layout-listener branch.
        layoutListener?.let {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        layoutListener = null
    }

    /**
     * Delivered on the main thread, so the handlers can change views directly; every branch except
     * 7011 uses the binding or configBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.getCode()) {
            // Toggles recording for the matching client; the range option gets true while
            // recording starts and false when it stops.
            3003 -> {
                if (clientId == event.getClientId()) {
                    val recorder = recordManager.recorder as? SonarRecorder
                    if (recorder?.isRecording == true) {
                        recordManager.stopRecording()
                        (binding.optPanel.rangeOpt as ZoomOptView).setDisEnalbe(false)
                    } else {
                        recordManager.startRecording()
                        (binding.optPanel.rangeOpt as ZoomOptView).setDisEnalbe(true)
                    }
                }
            }
            // Acts only in replay mode for this client: it plays the attached file and then
            // applies that file's range.
            3004 -> {
                if (DateFormatter.isReplayMode() && clientId == event.getClientId()) {
                    val bean = event.getObject() as? SonarFileBean
                    if (bean != null) {
                        showSonarFile(bean)
                        applyRange(clientId)
                    }
                }
            }
            // 4002 and 7004 share the reset and relayout; 7004 also re-arms the first-frame
            // parameter send, and 4002 reloads the option views from the cache.
            4002, 7004 -> {
                resetWave()
                binding.rangeView.setRange(configBean.getRange())
                if (event.getCode() == 7004) firstFrame = true
                if (event.getCode() == 4002) {
                    // resetWave has already refreshed configBean, so cached and configBean hold
                    // the same cached state here.
                    val cached = ConfigCache.getInstance().getCacheConfig(type)
                    (binding.optPanel.rangeOpt as ZoomOptView).setData(cached.getRange())
                    (binding.optPanel.gainOpt as ZoomOptView).setData(cached.getSoftGain())
                    val nsImage = binding.scaleView
                    nsImage.setRange(this.configBean.getRange())
                    nsImage.setDrawLine(this.aioParams.isRangeLinesShow())
                    binding.scaleView.setGridBrightness(cached.getGridBrightness())
                    updateTextVisibility()
                }
                refreshConfig()
                aioParams.updateWithConfig(configBean)
                val nsImage2 = binding.scaleView
                val layoutParams = nsImage2.layoutParams as ViewGroup.MarginLayoutParams
                // With A-scan enabled the scale view reserves a 57dp end margin; otherwise it
                // reserves none.
                layoutParams.setMarginEnd(
                    if (aioParams.getAScanEnable()) AccessibilityUtils.dpToPx(
                        57.0f,
                        requireContext()
                    ) else 0
                )
                nsImage2.layoutParams = layoutParams
                // Flasher layouts keep their own info bar placement; other types get 25dp, or 80dp
                // with A-scan.
                if (type != "KEY_LIVEMINI_FLASHER_BEAM") {
                    val binding = binding.infoBar.container as LinearLayout
                    val layoutParams2 = binding.layoutParams as ViewGroup.MarginLayoutParams
                    var a2 = AccessibilityUtils.dpToPx(25.0f, requireContext())
                    if (aioParams.getAScanEnable()) {
                        a2 += AccessibilityUtils.dpToPx(55.0f, requireContext())
                    }
                    layoutParams2.setMarginEnd(a2)
                    binding.layoutParams = layoutParams2
                }
                // Keeps the back button clear of the A-scan area after the margin change.
                updateBackButtonMargin()
            }
            // Resends every parameter with the flag true.
            6004 -> liveService.sendLiveDownFpgaParamAll(clientId, configBean, true)
            7003 -> resetWave()
            // Refreshes config and the scale view without clearing the waveform.
            7006 -> {
                refreshConfig()
                aioParams.updateWithConfig(configBean)
                val nsImage = binding.scaleView
                nsImage.setRange(configBean.getRange())
                nsImage.setDrawLine(aioParams.isRangeLinesShow())
            }
            7009 -> updateTextVisibility()
            // Same relayout as 4002/7004 without the cache reload; applyRange posts this code
            // after a replay range change.
            7001 -> {
                resetWave()
                val rangeView = binding.rangeView
                rangeView.setRange(configBean.getRange())
                refreshConfig()
                aioParams.updateWithConfig(configBean)
                val nsImage2 = binding.scaleView
                val layoutParams = nsImage2.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMarginEnd(
                    if (aioParams.getAScanEnable()) AccessibilityUtils.dpToPx(
                        57.0f,
                        requireContext()
                    ) else 0
                )
                nsImage2.layoutParams = layoutParams
                if (type != "KEY_LIVEMINI_FLASHER_BEAM") {
                    val binding = binding.infoBar.container as LinearLayout
                    val layoutParams2 = binding.layoutParams as ViewGroup.MarginLayoutParams
                    var a2 = AccessibilityUtils.dpToPx(25.0f, requireContext())
                    if (aioParams.getAScanEnable()) {
                        a2 += AccessibilityUtils.dpToPx(55.0f, requireContext())
                    }
                    layoutParams2.setMarginEnd(a2)
                    binding.layoutParams = layoutParams2
                }
                updateBackButtonMargin()
            }
            // Copies the global boat velocity into the environment parameters.
            7011 -> EnvParameters.setBoatVelocity(MultiTypeHolder.getInstance().getGlobalConfig().getBoatVelocity())
            // Only the grid brightness changes; configBean is not refreshed first.
            7017 -> binding.scaleView.setGridBrightness(configBean.getGridBrightness())
        }
    }

    /**
     * In replay mode the timer is stopped by flags and its pending handler callbacks are cleared;
     * in live mode the channel's transmit-disable command is sent instead.
     */
    override fun onPause() {
        super.onPause()
        if (DateFormatter.isReplayMode()) {
            frameTimer.hasFailed = true
            frameTimer.running = false
            (frameTimer.systemService as Handler).removeCallbacksAndMessages(null)
        } else {
            liveService.sendTxDisEnable(clientId)
        }
    }

    /**
     * In replay mode a local file for this type is preferred, then the first cached entry; when
     * neither exists nothing plays.
     */
    override fun onResume() {
        super.onResume()
        if (DateFormatter.isReplayMode()) {
            val fileBean: SonarFileBean? = if (SonarFiles.hasLocalFile(type)) {
                SonarFiles.loadLocalBean(type)
            } else {
                SonarFiles.getCachedList(type).firstOrNull() as SonarFileBean?
            }
            if (fileBean != null) {
                showSonarFile(fileBean)
                applyRange(clientId)
            }
        }
    }

    /**
     * Registration with EventBus comes first and configBean is loaded before any view setup reads
     * it.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        EventBus.getDefault().register(this)
        this.configBean = ConfigCache.getInstance().getCacheConfig(type)
        ViewCompat.setOnApplyWindowInsetsListener(view, IconDialogFragment(view, this, 1))
        val userParams = DefaultParameters.getUserParam(type)
        // The flasher type moves the data panel to the end with a 120dp margin, drops the info
        // bar's right alignment and shows the flasher panel.
        if (type == "KEY_LIVEMINI_FLASHER_BEAM") {
            val upprl = binding.dataPanel.container as LinearLayout
            val layoutParams = upprl.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.END
            layoutParams.setMarginEnd(
                AccessibilityUtils.dpToPx(
                    120.0f,
                    requireContext()
                )
            )
            upprl.layoutParams = layoutParams
            val rl = binding.infoBar.container as LinearLayout
            val rlParams = rl.layoutParams as RelativeLayout.LayoutParams
            rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            rl.layoutParams = rlParams
            binding.flasherPanel.visibility = View.VISIBLE
        }

        // Starts from the user defaults; later in this method the value is overwritten with the
        // cached config range.
        val rangeOpt = binding.optPanel.rangeOpt as ZoomOptView
        rangeOpt.initMode(
            type,
            userParams.getRange(),
            "KEY_OPTVIEW_RANGE",
            0,
            false
        )
        rangeOpt.setViewBtnClick(ViewBtnLambda(this, 0))

        // Tied to the view lifecycle, so the observers stop when the view is destroyed.
        viewModel.rangeValue.observe(viewLifecycleOwner, ObserverDispatcher(this, 0))

        val gainOpt = binding.optPanel.gainOpt as ZoomOptView
        gainOpt.initMode(
            "",
            userParams.getSoftGain(),
            "KEY_OPTVIEW_BRIGHTNESS",
            0,
            false
        )
        gainOpt.setViewBtnClick(ViewBtnLambda(this, 1))

        viewModel.gainValue.observe(viewLifecycleOwner, ValueObserver(UnitMapper(1), 1))

        val ctx = this.requireContext()
        // The range view is visible only for the flasher type; 0 equals View.VISIBLE.
        if (this.type == "KEY_LIVEMINI_FLASHER_BEAM") {
            binding.rangeView.setVisibility(0)
        } else {
            binding.rangeView.setVisibility(View.GONE)
        }
        binding.rangeView.setRange(configBean.getRange())
        val centerLayout = binding.rangeView
        val centerParams = centerLayout.layoutParams as ViewGroup.MarginLayoutParams
        // The same margin goes on all four sides: the screen-dependent scale plus 40, converted
        // from dp.
        val centerMargin = AccessibilityUtils.dpToPx(MenuHelper.getScaleForScreen(ctx) + 40.0f, ctx)
        centerParams.setMargins(centerMargin, centerMargin, centerMargin, centerMargin)
        centerLayout.layoutParams = centerParams
        val contentView = binding.contentView
        // Posted so it runs after the content view has been laid out.
        contentView.post(PostLambda(binding.rangeView, ctx, contentView, 0))

        // The touch listener on the option panel is installed only in split mode.
        if (isSplit) {
            (binding.optPanel.container as RelativeLayout).setOnTouchListener(TouchDispatcher(this, 0))
        }
        (ActivityRegistry.getInstance().listeners as CopyOnWriteArrayList<Any>).add(this)
        // Mirrors the removal in onDestroyView; without it no device callbacks reach this
        // fragment.
        ListenerRegistryB.getInstance().listeners.add(this)
        (ClipBuilder.getInstance().listeners as CopyOnWriteArrayList<Any>).add(this)
        (DialogCallback.getInstance().listeners as CopyOnWriteArrayList<Any>).add(this)
        aioParams.updateWithConfig(configBean)
        (binding.optPanel.rangeOpt as ZoomOptView).updateValue(this.configBean.getRange(), false)
        (binding.optPanel.gainOpt as ZoomOptView).setData(configBean.getSoftGain())
        val lcdViewLeft = binding.scaleView
        lcdViewLeft.setOrientation(Orientation.HORIZONTAL)
        lcdViewLeft.setRange(configBean.getRange())
        lcdViewLeft.setDrawLine(aioParams.isRangeLinesShow())
        lcdViewLeft.setFromAio(false)
        // Created on every view creation and kept for the fragment's life.
        optionPopup = SwipeDetector(requireActivity(), false, PopupCallback(this, 0))
        if (backToLatestButton == null) {
            val parent = binding.contentView.parent as? FrameLayout
            if (parent != null) {
                val fab = ImageButton(requireContext()).apply {
                    visibility = View.GONE
                    setBackgroundResource(2131165307)
                    setImageResource(2131165304)
                    scaleType = ImageView.ScaleType.CENTER
                    contentDescription = "Back to latest"
                    setOnClickListener(ActionClickListener(this@SingleBeamContentFragment, 1))
                }
                backToLatestButton = fab
                val size = AccessibilityUtils.dpToPx(52.0f, requireContext())
                val btnParams = FrameLayout.LayoutParams(size, size)
                // Placed end and vertically centered; its end margin is 16dp, or 73dp with A-scan.
                btnParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                btnParams.apply {
                    val baseMargin = AccessibilityUtils.dpToPx(16.0f, requireContext())
                    setMarginEnd(
                        (if (aioParams.getAScanEnable()) {
                            AccessibilityUtils.dpToPx(57.0f, requireContext())
                        } else {
                            0
                        }) + baseMargin
                    )
                }
                parent.addView(fab, btnParams)
            }
        }
        binding.scaleView.setGridBrightness(configBean.getGridBrightness())
        val nsImage = binding.scaleView
        val layoutParams = nsImage.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMarginEnd(if (aioParams.getAScanEnable()) AccessibilityUtils.dpToPx(57.0f, requireContext()) else 0)
        nsImage.layoutParams = layoutParams
        if (type != "KEY_LIVEMINI_FLASHER_BEAM") {
            val binding = binding.infoBar.container as LinearLayout
            val layoutParams2 = binding.layoutParams as ViewGroup.MarginLayoutParams
            var a = AccessibilityUtils.dpToPx(25.0f, requireContext())
            if (aioParams.getAScanEnable()) {
                a += AccessibilityUtils.dpToPx(55.0f, requireContext())
            }
            layoutParams2.setMarginEnd(a)
            binding.layoutParams = layoutParams2
        }
        updateBackButtonMargin()
        updateTextVisibility()
        // Only live mode starts the data manager, pushes parameters and polls; replay waits for
        // onResume or event 3004.
        if (!DateFormatter.isReplayMode()) {
            liveService.initLiveUdpDataManager(clientId, type)
            liveService.sendLiveDownFpgaParamAll(clientId, configBean, true)
            startPolling()
        }
        // Records this type as the active beam.
        ActiveBeam.set(type)
        val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
        // Master and slave modes get their own icon; any other mode keeps the layout default.
        if (MultiTerminalMode.MASTER.getValue() == globalConfig.getMultiTerminalMode()) {
            (binding.infoBar.modeIcon as ImageView).setImageResource(2131623953)
        } else if (MultiTerminalMode.SLAVE.getValue() == globalConfig.getMultiTerminalMode()) {
            (binding.infoBar.modeIcon as ImageView).setImageResource(2131623954)
        }
            // First tick after 500ms, then every 3 seconds, delivered on the main thread.
            pollSubscription = Observable.interval(500, 3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TickConsumer(this, 0))

        (binding.infoBar.resolutionText as TextView).setText(UnitUtils.formatResolution(globalConfig.getResolution()))
        val beamFragment = BeamFragment().apply {
            /*
             * clientId = client ID used by this fragment/channel
             * type = sonar beam type
             */
            this.arguments = Bundle().apply {
                this.putString("fragment_type", type)
                this.putString("KEY2", clientId)
            }
        }
        this.chartFragment = beamFragment
        // Committed asynchronously, so the child's renderer may not exist when the first samples
        // arrive.
        childFragmentManager.commit {
            add(2131296481, this@SingleBeamContentFragment.chartFragment!!)
        }
        // Created here, after the listener registrations, so event 3003 and onDestroyView depend
        // on onViewCreated having completed.
        recordManager = AdapterHandler(clientId, type)
        rootView = binding.root
        screenWidth = resources.displayMetrics.widthPixels


        // A root that has not been laid out yet (width 0) gets a posted task; otherwise a global
        // layout listener is added and kept for removal.
        if (rootView.width == 0) {
            rootView.post(UiLambda(this, 1))
        } else {
            val listener = LayoutChangeListener(this, 1)
            layoutListener = listener
            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
        binding.root.setOnTouchListener(TouchLambdaB(this, 0))
    }

    /**
     * Replay runs on frameTimer for this client with both callbacks, and playback starts at once.
     */
    fun showSonarFile(fileBean: SonarFileBean) {
        frameTimer.startReplay(
            clientId,
            fileBean,
            SonarCallback(0, this, fileBean),
            PopupCallback(this, 1)
        )
        frameTimer.start()
    }

    /**
     * Refreshes config, resets the renderer and clears its pending queue so samples queued under
     * the old settings are not drawn.
     */
    fun resetWave() {
        refreshConfig()
        aioParams.updateWithConfig(configBean)
        this.chartFragment?.renderer?.reset()
        this.chartFragment?.renderer?.pendingQueue?.clear()
    }


    //开起Polling
    fun startPolling() {
        refreshSubscription?.takeIf { !it.isDisposed }?.dispose()
        refreshSubscription = null
        refreshSubscription = Observable.interval(
            0,
            1000,
            TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TickConsumer(this, 1))
    }


    /**
     * Replaces the reference, so edits on the previous bean do not reach the new one.
     */
    fun refreshConfig() {
        this.configBean = ConfigCache.getInstance().getCacheConfig(this.type)
    }

    /**
     * Voltage and temperature show when their config flag is set, except on a secondary screen in
     * live mode. Depth is hidden for the flasher type or when its flag is off, and the range
     * view's center text follows the depth flag.
     */
    fun updateTextVisibility() {
        if (this.configBean.getIsSupplyVoltageShow()) {
            if (!DateFormatter.isReplayMode() && isSecondary){
                (binding.dataPanel.voltageText as TextView).setVisibility(View.GONE)
            }else{
                (binding.dataPanel.voltageText as TextView).setVisibility(View.VISIBLE)
            }
        } else {
            (binding.dataPanel.voltageText as TextView).setVisibility(View.GONE)
        }

        if (this.configBean.getIsWaterTemperatureShow()) {
            if (!DateFormatter.isReplayMode() && isSecondary){
                (binding.dataPanel.temperatureText as TextView).setVisibility(View.GONE)
            }else{
                (binding.dataPanel.temperatureText as TextView).setVisibility(View.VISIBLE)
            }
        } else {
            (binding.dataPanel.temperatureText as TextView).setVisibility(View.GONE)
        }
        (binding.dataPanel.depthText as TextView).setVisibility(if (type == "KEY_LIVEMINI_FLASHER_BEAM" || !this.configBean.getIsBottomDepthShow()) View.GONE else View.VISIBLE)
        this.binding.rangeView.setShowCenterText(this.configBean.getIsBottomDepthShow())
    }

    fun updateBackButtonMargin() {
        backToLatestButton?.let { fab ->
            val params = fab.layoutParams as? FrameLayout.LayoutParams ?: return@let
            params.apply {
                val baseMargin = AccessibilityUtils.dpToPx(16.0f, requireContext())
                setMarginEnd(
                    (if (aioParams.getAScanEnable()) {
                        AccessibilityUtils.dpToPx(57.0f, requireContext())
                    } else {
                        0
                    }) + baseMargin
                )
            }
            fab.layoutParams = params
        }
    }

    /**
     * Takes the replay range for the given client, stores it in configBean and the cache, updates
     * the option and scale views and posts 7001. It then resizes the renderer and sets the
     * resolution text from the replay bean.
     */
    fun applyRange(s1: String) {
        this.configBean.setRange(ReplayInfo.getInstance().getRange(s1))
        ConfigCache.getInstance().setCacheConfig(this.configBean)
        (binding.optPanel.rangeOpt as ZoomOptView).setData(this.configBean.getRange())
        (binding.optPanel.rangeOpt as ZoomOptView).setDefaultValue(ReplayInfo.getInstance().getRange(s1))
        EventSender.post(7001, EventBus.getDefault())
        binding.scaleView.setRange(this.configBean.getRange())
        chartFragment?.let {
            val renderer = it.renderer
            val range = this.configBean.getRange()
            val surface = renderer.glView
            // When the surface has a size, the resize is queued through the surface; before layout
            // the range is kept in pendingGain instead.
            if (surface.width > 0 && surface.height > 0) {
                surface.queueEvent(SonarResizeTask(renderer, range, 0))
            } else {
                renderer.pendingGain = range
                surface.width
                surface.height
            }
        }
        (binding.infoBar.resolutionText as TextView).setText(UnitUtils.formatResolution(ReplayInfo.getInstance().getBean(s1).getResolution()))
    }
}
