/*
 * Hosts one sonar beam view (traditional, down or side) for one client and keeps its zoom
 * controls, scale, status bar and child SonarFragment in step with the cached ConfigBean. onCreate
 * resolves the beam's parameter objects and mode from the arguments, onViewCreated wires views,
 * observers, the child fragment and a periodic ticker, and onDestroyView undoes the registrations
 * it made. Settings changes reach it as EventBus MessageEvent codes, and most of them re-read the
 * cached config into fpgaParameters and imageParameters before touching the views. In playback
 * mode it also drives replay of a SonarFileBean through dataCache and records the matching range
 * and frequency index back into the config.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import com.caltelio.aio.R
import com.caltelio.aio.model.AioImageParameters
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.GlobalFlags
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.EnvParameters
import com.caltelio.aio.model.parameter.NrtParameters
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.MsgContentBean
import com.caltelio.common.model.MultiTerminalMode
import com.caltelio.common.model.SonarFileBean
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import app.device.ClipBuilder
import app.device.MessageListener
import app.connection.AdapterHandler
import app.sonar.binding.EventPoster
import app.sonar.binding.MultiTypeHolder
import app.sonar.ui.MessageBuilder
import app.sonar.ui.UnitUtils
import app.sonar.ui.ViewBinder
import app.sonar4.SonarRegisterWriter
import location.GpsLocationManager
import slider.Orientation
import slider.SwipeDetector
import G2.DateFormatter
import G2.MenuHelper
import base.AioBaseFragment
import config.ConfigCache
import viewmodel.BeamViewModel
import util.AccessibilityUtils
import databinding.AioContentBinding

/**
 * AIO内容Fragment
 */
@Route(path = "/aio/AioContentFragment")
class AioContentFragment : AioBaseFragment(), MessageListener {

    companion object {
        /**
         * Serves two roles: the fallback frequency index when no entry matches, and, in
         * updateFrequencyLabel, the value that means "use the first txFreqArray entry".
         */
        const val DEFAULT_INDEX = 0
    }

    val aioDefaults = AioDefaultParameters

    /**
     * Set from the "KEY" argument in onCreate. It must be one of the three beam keys mapped there,
     * or onCreate throws.
     */
    lateinit var beamType: String
    lateinit var clientId: String
    /**
     * When true, the supply voltage and water temperature texts are hidden in live mode. Playback
     * mode still shows them, as updateVisibility shows.
     */
    @JvmField var isSecondary : Boolean = false
    /**
     * Only a split layout gets the zoom touch listener on the touch area in onViewCreated.
     */
    var isSplit: Boolean = false

    // 数据绑定
    lateinit var binding: AioContentBinding
    @JvmField var scanCount = 0

    /**
     * Drives replay of recorded sonar files. applySonarFile resets and starts it, and
     * onDestroyView stops it.
     */
    @JvmField val dataCache = GpsLocationManager(0)

    /**
     * Handle of the 1 s / 3 s interval started in onViewCreated. It is disposed in onDestroyView
     * so the ticker does not outlive the view.
     */
    var rxTick: Disposable? = null
    /**
     * Replaced with a fresh cache read in onViewCreated. Some event branches read the cache again
     * instead of this field.
     */
    lateinit var configBean: ConfigBean


    lateinit var fpgaParameters: NrtParameters
    lateinit var imageParameters: AioImageParameters

    // 子Fragment
    @JvmField var sonarFragment: SonarFragment? = null

    // 声学相关
    lateinit var mode: AioSonarMode
    /**
     * Built per client and beam in onCreate. Its recorder may be null, which the 3003 toggle
     * treats as not recording.
     */
    lateinit var recordManager: AdapterHandler

    @JvmField var pickerDialog : SwipeDetector? = null
    /**
     * Created once per view in onViewCreated and set back to null in onDestroyView, so the next
     * view builds a new button.
     */
    @JvmField var backButton: ImageButton? = null

    // 屏幕参数缓存
    @JvmField var scaleDensity = 0f
    @JvmField var screenWidth = 0
    lateinit var rootView: LinearLayout
    /**
     * Stays non-null only when onViewCreated took the global-layout path. onDestroyView removes it
     * from rootView only in that case.
     */
    var layoutListener: LayoutChangeListener? = null
    
    @JvmField var layoutMode = 0
    
    /**
     * Scoped to the activity, so fragments in the same activity share its LiveData.
     */
    val viewModel: BeamViewModel by activityViewModels()


    
    /**
     * Values for other clients are ignored, so each fragment in a split layout reacts only to its
     * own clientId. Posting through runOnUiThread lets the update touch views whichever thread
     * calls this. requireActivity throws if the fragment is detached.
     */
    override fun onValue(clientIdkey: String, i: Float) {
        if (clientIdkey == clientId) {
            requireActivity().runOnUiThread(ValueTextUpdater(this, i, 1))
        }
    }

    override fun onContentMessage(msgBean: MsgContentBean?) {
       requireActivity().runOnUiThread(DialogDismissListener(this, 1))
    }

    /**
     * Reserves 57dp for the A-scan strip when it is enabled and 0 otherwise. updateAScanMargins
     * and the back button's end margin both use it.
     */
    fun getAScanWidth(): Int {
        return if (imageParameters.aScanEnable) {
            AccessibilityUtils.dpToPx(57f, requireContext())
        } else 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must carry "KEY". Without them beamType is never assigned, and the read of
        // it on the next step throws.
        arguments?.let {
            beamType = it.getString("KEY")!!
            // toString turns a missing "KEY2" into the text "null" instead of failing.
            clientId = it.getString("KEY2").toString()
            isSecondary = it.getBoolean("KEY_ISSECONDARY", false)
            isSplit = it.getBoolean("KEY_ISSPLIT", false)
        }
        
        // The current parameter set must be chosen before the Nrt and image parameters are
        // fetched. The two getters below are asserted non-null.
        aioDefaults.setCurrentParam(beamType)
        fpgaParameters = aioDefaults.getCurrentNrtParam()!!
        imageParameters = aioDefaults.getCurrentImgParam()!!
        configBean = ConfigCache.getInstance().getCacheConfig(beamType)
        // Only the traditional, down and side keys are accepted here. Any other beamType ends
        // creation with an exception.
        mode = when (beamType) {
            "KEY_BEAM_TRADITIONAL" -> AioSonarMode.TRADITIONAL_VIEW
            "KEY_BEAM_DOWN" -> AioSonarMode.AIO_DOWN_VIEW
            "KEY_BEAM_SIDE" -> AioSonarMode.SIDE_VIEW
            else -> throw Exception("unknown mode")
        }
        recordManager = AdapterHandler(clientId, beamType)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AioContentBinding.inflate(inflater, container, false)
        return binding.root
    }



    /**
     * Undoes what onViewCreated set up: the ticker, the EventBus registration, the ClipBuilder
     * listener entry, the back button, the replay and the layout listener. It also clears the
     * global parameter-changed flag.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rxTick?.dispose()
        
        EventBus.getDefault().unregister(this)
        ClipBuilder.getInstance().listeners.remove(this)
        backButton = null
        GlobalFlags.setParameterChanged(null)
        dataCache.stopReplay()
        // An IOException on close is swallowed so the remaining cleanup still runs. The recorder
        // is dropped afterwards in either case.
        try {
            recordManager.recorder?.close()
        } catch (e: IOException) {
            // 关闭失败时忽略
        }
        recordManager.recorder = null
        layoutListener?.let { listener ->
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener)
            layoutListener = null
        }
    }

    /**
     * Runs on the main thread, so every branch may touch views directly. Codes this fragment does
     * not list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {

        when (event.code) {

            // 设置变化
            4002 -> {
                // Parameters are reloaded from the cache first, so the scale's range and line
                // settings below reflect the new config.
                refreshParameters()
                val bean = ConfigCache.getInstance().getCacheConfig(beamType)
                binding.zoomControls.rangeOpt.setData(bean.range)
                binding.zoomControls.brightnessOpt.setData(bean.softGain)
                binding.zoomControls.rangeOpt.setScanRange (fpgaParameters.scanRanges)
                binding.scaleView.setRange(fpgaParameters.range.toFloat())
                binding.scaleView.setDrawLine(imageParameters.isRangeLinesShow)
                binding.scaleView.setGridBrightness(bean.gridBrightness)
                updateVisibility()
            }

            7001 -> {
                refreshParameters()
            }

            7004 -> {
                refreshParameters()
            }
            // Refreshes the parameters and the scale only. Unlike refreshParameters, it leaves the
            // renderer's color map, samples and margins alone.
            7006 -> {
                val bean = ConfigCache.getInstance().getCacheConfig(beamType)
                fpgaParameters.updateWithCurConfig(bean)
                imageParameters.updateWithConfig(bean)
                binding.scaleView.setRange(fpgaParameters.range.toFloat())
                binding.scaleView.setDrawLine(imageParameters.isRangeLinesShow)

            }
            7017 -> {
                binding.scaleView.setGridBrightness(configBean.gridBrightness)
            }
            7009 -> updateVisibility()
            // A negative cached frequencyIndex leaves txFreqIndex unchanged. The renderer's
            // samples are cleared because data taken at the old settings no longer applies.
            7010 -> {
                val curIndex = ConfigCache.getInstance().getCacheConfig(beamType).frequencyIndex
                if (curIndex > -1) {
                    fpgaParameters.txFreqIndex = curIndex
                }
                GlobalFlags.setParameterChanged(mode)
                sonarFragment?.getRenderer()?.clearSamples()
                val range = fpgaParameters.range
                val scanRanges = fpgaParameters.scanRanges
                val optView = binding.zoomControls.rangeOpt
                // The range picker is set to the current range only if that range is among
                // scanRanges. Otherwise it falls back to defaultRange. For example, a range of 30
                // with scanRanges [10, 20, 40] shows defaultRange. toInt truncates, so 20.7
                // matches 20.
                if (!scanRanges.contains(range.toInt())) {
                    optView.setScanValue(
                        fpgaParameters.defaultRange.toInt(),
                        scanRanges
                    )
                } else {
                    optView.setScanValue(range.toInt(), scanRanges)
                }
                updateFrequencyLabel(MenuHelper.getCurrentFrequencyValue(configBean).toInt())

            }
            // Toggles recording for this client only. The range control is disabled while
            // recording and enabled again after. The network context listener is swapped only in
            // live mode, not playback.
            3003 -> {
                if (this.clientId == event.clientId) {
                    if (recordManager.recorder?.recording == true) {
                        recordManager.stopRecording()
                        binding.zoomControls.rangeOpt.setDisEnalbe(false)
                        if (!DateFormatter.isPlaybackMode()) {
                            sonarFragment?.networkManager?.context?.listener = null
                        }
                    } else {
                        recordManager.startRecording()
                        binding.zoomControls.rangeOpt.setDisEnalbe(true)

                        if (!DateFormatter.isPlaybackMode()) {
                            sonarFragment?.networkManager?.context?.listener =
                                SpectrumDataMapper(this, 1)
                        }
                    }
                }
            }
            // Handled only in playback mode, and only when the event targets this client and
            // carries a SonarFileBean.
            3004 -> {
                if (DateFormatter.isPlaybackMode()) {
                    val clientId = event.clientId
                    val object0 = event.`object`
                    if (this.clientId == clientId && object0 is SonarFileBean) {
                        applySonarFile(object0)
                    }
                }
            }
            7011 -> {
                EnvParameters.setBoatVelocity(
                    MultiTypeHolder.getInstance().getGlobalConfig().boatVelocity
                )
            }
        }
    }

    /**
     * Starts playback of a recorded file and aligns range, resolution and frequency with it. The
     * replay is reset before it starts so state from a previous file does not carry over.
     */
    fun applySonarFile(sonarFileBean: SonarFileBean) {
        dataCache.resetReplay()
        dataCache.startReplay(clientId, sonarFileBean, SpectrumDataMapper(this, 0))
        // The range comes from ViewBinder for this client. It is saved into the cached config
        // before the 7001 post so subscribers read the new value.
        configBean.range = (ViewBinder.getInstance()
            .getRange(
                clientId
            ).toFloat())

        ConfigCache.getInstance().saveConfig(configBean)
        binding.zoomControls.rangeOpt.setData(configBean.range)

        (binding.zoomControls.rangeOpt)
            .setDefaultValue(
                ViewBinder.getInstance().getRange(clientId)
                    .toFloat()
            )
        // EventBus delivers MAIN-mode events synchronously when posted from the main thread. So
        // this fragment's own 7001 branch, refreshParameters, runs before the scale and renderer
        // updates below.
        EventPoster.postEvent(
            7001,
            EventBus.getDefault()
        )
        binding.scaleView.setRange(configBean.range)
        sonarFragment?.getRenderer()?.setRangeDeferred(configBean.range)
        binding.topBar.resolutionText.text =
            (UnitUtils.getAngleLabel(
                ViewBinder.getInstance()
                    .getBean(clientId).resolution
            ))
        dataCache.resume()
        updateFrequencyLabel(sonarFileBean.chirp)
        // Finds the txFreqArray entry whose first run of digits equals the file's chirp. Entries
        // without digits never match. For example, a chirp of 50 matches an entry such as "50x"
        // but not "150x", because the whole digit run must be equal.
        val mactchIndex =
            aioDefaults.getNrtParameters(mode).txFreqArray.indexOfFirst {
                Pattern.compile("\\d+").matcher(it)
                    .let { matcher ->
                        if (matcher.find()) matcher.group().toIntOrNull() else null
                    } == sonarFileBean.chirp
            }
        // No match selects index 0.
        val frequencyIndex = if (mactchIndex != -1) mactchIndex else DEFAULT_INDEX

        configBean.frequencyIndex = frequencyIndex
        ConfigCache.getInstance().saveConfig(configBean)
        fpgaParameters.txFreqIndex = frequencyIndex
        // Announces the new config with code 4004 and the config's type, after the frequency index
        // has been saved.
        EventBus.getDefault()
            .post(
                MessageEvent(
                    4004,
                    configBean.type
                )
            )
    }
    
    /**
     * Registration with EventBus and ClipBuilder here is paired with the removal in onDestroyView,
     * so messages arrive only while a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        ClipBuilder.getInstance().listeners.add(this)
        
        val param = DefaultParameters.getUserParam(beamType)

        // 初始化缩放控件
        val zoomControls = binding.zoomControls
        val optView = zoomControls.rangeOpt
        val zoomOptView2 = zoomControls.brightnessOpt
        val scaleView = binding.scaleView

        // 布局显示控制逻辑
        binding.dimmer.setVisibility(View.GONE)

        // Both zoom controls start from the user's default parameters. A few lines below, the
        // range and soft gain are overwritten with the cached config values.
        optView.initMode(beamType,param.range, "KEY_OPTVIEW_RANGE", 0, false)
        optView.setViewBtnClick(ScaleClickListener(this, scaleView))
        val touchSource = viewModel.beamLive
        val modeCallback = ModeCallback(this, 1)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed even
        // though the view model outlives it.
        touchSource.observe(viewLifecycleOwner, ValueObserver(modeCallback, 0))

        zoomOptView2.initMode("",param.softGain, "KEY_OPTVIEW_BRIGHTNESS", 0, false)
        zoomOptView2.setViewBtnClick(SoftGainListener2(this))

        val darkSource = viewModel.paramsLive
        val dynamicgainVisibility = UnitMapper(0)
        darkSource.observe(viewLifecycleOwner, ValueObserver(dynamicgainVisibility, 0))

        binding.statusBar.frequencyText.setVisibility(View.VISIBLE)
        // Only split layouts get the zoom touch listener on the touch area.
        if (isSplit) {
            val relativeLayout = zoomControls.touchArea
            relativeLayout.setOnTouchListener(ZoomTouchListener(this, 0))
        }
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            IconDialogFragment(
                view,
                this,
                0
            )
        )
        // The config is re-read here, not reused from onCreate, and pushed into both parameter
        // objects before any view is set from them.
        configBean = ConfigCache.getInstance().getCacheConfig(beamType)
        fpgaParameters.updateWithCurConfig(configBean)
        imageParameters.updateWithConfig(configBean)
        (zoomControls.rangeOpt)
            .updateValue(
                configBean.range,
                false
            )
        (zoomControls.brightnessOpt)
            .setData(
                configBean.softGain
            )
        (zoomControls.rangeOpt)
            .setScanRange(
                fpgaParameters.scanRanges
            )

        val globalConfig = MultiTypeHolder.getInstance().getGlobalConfig()
        // Client parameters are written to the device only when not running in simulator mode.
        if (!globalConfig.simulator) {
            SonarRegisterWriter.applyClientParameters(clientId, mode)
        }

        // The first tick arrives after 1 s and later ticks every 3 s. The timer runs on the io
        // scheduler and SensorPoller receives ticks on the main thread.
        rxTick = Observable
            .interval(1000L, 3000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SensorPoller(this, 1)
            )
        updateFrequencyLabel(MenuHelper.getCurrentFrequencyValue(configBean).toInt())

        // A child SonarFragment is built only for known beam keys. It gets the beam type and
        // client id, and otherwise stays null, which every sonarFragment?. call tolerates.
        sonarFragment =

            when (beamType) {
                "KEY_BEAM_TRADITIONAL",
                "KEY_BEAM_DOWN",
                "KEY_BEAM_SIDE",
                "KEY_BEAM_COMBO" -> {
                    SonarFragment().apply {
                        arguments = Bundle().apply {
                            putString("fragment_type", beamType)
                            putString("KEY2", clientId)
                        }
                    }
                }
                else -> null
            }

        // The child fragment replaces whatever is in R.id.container through childFragmentManager,
        // so it lives and dies with this fragment.
        sonarFragment?.let {
            it.fileListener = SoftGainListener2(this)
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            transaction.replace(R.id.container, it, null)
            transaction.commit()
        }

        // 更新视图

        scaleView.setOrientation(if (mode === AioSonarMode.SIDE_VIEW) Orientation.VERTICAL else Orientation.HORIZONTAL)
        scaleView.setRange(fpgaParameters.range.toFloat())
        scaleView.setDrawLine(imageParameters.isRangeLinesShow)
        // The detector is told whether the view is vertical, which is true only for side view.
        pickerDialog =
            SwipeDetector(
                requireActivity(),
                mode == AioSonarMode.SIDE_VIEW,
                ModeCallback(this, 0)
            )
        if (backButton == null) {
            // The button is added only when the container's parent is a FrameLayout. Otherwise
            // backButton stays null and updateAScanMargins does nothing.
            val frameLayout = binding.container.getParent() as? FrameLayout
            if (frameLayout != null) {
                val vertical = mode == AioSonarMode.SIDE_VIEW
                val imageButton = ImageButton(requireContext()).apply {
                    visibility = View.GONE
                    setBackgroundResource(R.drawable.aio_zoom_opt_bg_item)
                    setImageResource(if (vertical) R.drawable.jump_down else R.drawable.jump_left)
                    scaleType = ImageView.ScaleType.CENTER
                    contentDescription = "Back to latest"
                    setOnClickListener(ActionClickListener(this@AioContentFragment, 0))
                }
                backButton = imageButton
                val lp = FrameLayout.LayoutParams(
                    AccessibilityUtils.dpToPx(52f, requireContext()),
                    AccessibilityUtils.dpToPx(52f, requireContext())
                ).apply {
                    // Side view places the button top-centre with a 16dp top margin. Other modes
                    // place it centre-end with 16dp plus the A-scan width, so 73dp when the A-scan
                    // is on.
                    gravity = if (vertical) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL or Gravity.END
                    topMargin = if (vertical) AccessibilityUtils.dpToPx(16f, requireContext()) else 0
                    marginEnd = if (vertical) 0 else AccessibilityUtils.dpToPx(16f, requireContext()) + getAScanWidth()
                }
                frameLayout.addView(imageButton, lp)
            }
        }
        scaleView.setGridBrightness(configBean.gridBrightness)

        binding.scaleView.run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            // With the A-scan on, the scale is inset 57dp and the top bar 25dp + 55dp = 80dp.
            // refreshParameters repeats the same values when settings change.
            lp.setMarginEnd(if (imageParameters.aScanEnable) AccessibilityUtils.dpToPx(57f, requireContext()) else 0)
            layoutParams = lp
        }
        binding.topBar.topBarLayout.run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.setMarginEnd(AccessibilityUtils.dpToPx(25f, requireContext()) + if (imageParameters.aScanEnable) AccessibilityUtils.dpToPx(55f, requireContext()) else 0)
            layoutParams = lp
        }
        updateAScanMargins()

        updateVisibility()
        MessageBuilder.sendSonarMode(beamType)
        val config = MultiTypeHolder.getInstance().getGlobalConfig()
        // A mode that is neither master nor slave leaves the icon as the layout supplies it.
        if (MultiTerminalMode.MASTER.value == config.multiTerminalMode) {
            binding.topBar.terminalIcon.setImageResource(R.drawable.ic_main)
        } else if (MultiTerminalMode.SLAVE.value == config.multiTerminalMode) {
            binding.topBar.terminalIcon.setImageResource(R.drawable.ic_sub)
        }
        binding.topBar.resolutionText.text = UnitUtils.getAngleLabel(config.resolution)
        rootView = binding.root
        view.let {
            screenWidth = resources.displayMetrics.widthPixels
            // Before the first layout the root width is still 0, so the work is posted. Only the
            // other path registers the global layout listener that onDestroyView later removes.
            if (rootView.width == 0) {
                rootView.post(DialogDismissListener(this, 0))
            } else {
                // 设置布局监听器
                val listener = LayoutChangeListener(this, 0)
                layoutListener = listener
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener)
            }
            binding.root.setOnTouchListener(ZoomTouchListener(this, 1))
        }
    }


    


    /**
     * Re-reads the cached config into both parameter objects, then reloads the renderer's color
     * map, flags this mode as changed and drops old samples. It finishes by redoing the
     * A-scan-dependent margins.
     */
    fun refreshParameters() {
        val bean = ConfigCache.getInstance().getCacheConfig(beamType)
        fpgaParameters.updateWithCurConfig(bean)
        imageParameters.updateWithConfig(bean)
        sonarFragment?.getRenderer()?.loadColorMap()
        GlobalFlags.setParameterChanged(mode)
        sonarFragment?.getRenderer()?.clearSamples()
        val scaleView = binding.scaleView
        val aScanMargin = if (imageParameters.aScanEnable) AccessibilityUtils.dpToPx(57f, requireContext()) else 0
        (scaleView.layoutParams as ViewGroup.MarginLayoutParams).setMarginEnd(aScanMargin)
        // Assigning the same params back makes the view apply the changed margin through a new
        // layout pass.
        scaleView.layoutParams = scaleView.layoutParams

        binding.topBar.topBarLayout.run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.setMarginEnd(AccessibilityUtils.dpToPx(25f, requireContext()) + if (imageParameters.aScanEnable) AccessibilityUtils.dpToPx(55f, requireContext()) else 0)
            layoutParams = lp
        }
        updateAScanMargins()

    }

    /**
     * A non-zero value is shown as given. Zero shows the first digit run of the first txFreqArray
     * entry instead: 0 if that entry has no digits, and DEFAULT_INDEX if the array is empty.
     */
    fun updateFrequencyLabel(index: Int) {
        val frequency = if (index != DEFAULT_INDEX) {
            index
        } else {
            val first = aioDefaults.getNrtParameters(mode).txFreqArray.firstOrNull()?.let {
                Pattern.compile("\\d+").matcher(it).let { m ->
                    if (m.find()) m.group().toIntOrNull() else 0
                }
            } ?: DEFAULT_INDEX
            first
        }
        binding.statusBar.frequencyText
            .setText(binding.root.getContext().getString(R.string.txfreq_hint, frequency))
    }

    /**
     * Voltage and temperature are shown only when enabled in the config and not hidden for a
     * secondary view in live mode. For example, a secondary fragment in playback still shows them.
     * Bottom depth is never shown for the side beam.
     */
    fun updateVisibility() {
        if (!configBean.isSupplyVoltageShow) {
            binding.statusBar.supplyVoltageText.visibility = View.GONE
        } else if (!DateFormatter.isPlaybackMode() && isSecondary) {
            binding.statusBar.supplyVoltageText.visibility = View.GONE
        } else {
            binding.statusBar.supplyVoltageText.visibility = View.VISIBLE
        }

        if (!configBean.isWaterTemperatureShow) {
            binding.statusBar.waterTempText.visibility = View.GONE
        } else if (!DateFormatter.isPlaybackMode() && isSecondary) {
            binding.statusBar.waterTempText.visibility = View.GONE
        } else {
            binding.statusBar.waterTempText.visibility = View.VISIBLE
        }

        if (configBean.isBottomDepthShow && beamType != "KEY_BEAM_SIDE") {
            binding.statusBar.bottomDepthText.visibility = View.VISIBLE
        } else {
            binding.statusBar.bottomDepthText.visibility = View.GONE
        }
    }

    fun updateAScanMargins() {
        // Side view keeps the back button's end margin at 0, so only the horizontal layouts are
        // adjusted here.
        if (mode == AioSonarMode.SIDE_VIEW) return
        val btn = backButton ?: return
        val lp = btn.layoutParams as? FrameLayout.LayoutParams ?: return
        lp.setMarginEnd(AccessibilityUtils.dpToPx(16f, requireContext()) + getAScanWidth())
        btn.layoutParams = lp
    }
}
