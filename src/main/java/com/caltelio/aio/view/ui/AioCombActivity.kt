/*
 * Hosts one AioCombFragment for a client id and wires an options bar around it. onCreate inflates
 * and checks the layout by hand, registers with EventBus and with ClipBuilder's listener list, and
 * builds a SonarConfigPopup from cached beam configs. It then attaches the click listeners, adds
 * the fragment and starts a periodic poll; onDestroy stops the recorder and undoes the
 * registrations and the poll. Bus events refresh indicator visibility, load sonar files into the
 * fragment or finish a recording export, while onValue forwards progress values to the UI thread.
 */
package com.caltelio.aio.view.ui

import databinding.OptionsBarBinding as OptionsHelper
import base.HostActivity
import widgets.LenDecoder
import G2.DateFormatter
import G2.MenuHelper
import config.ConfigCache
import app.device.MessageListener
import app.device.ClipBuilder
import app.connection.AdapterHandler
import app.connection.ActivityBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import androidx.core.view.ViewCompat
import app.map.view.RenameDialogFragment
import app.map.view.SonarConfigPopup
import app.ui.listeners.AioClickListener
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.ActivityCallbacks
import app.ui.listeners.ValueTextUpdater
import app.ui.listeners.SensorPoller
import app.ui.listeners.AioCombFragment
import app.ui.listeners.zoomViews

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView

import com.caltelio.aio.R
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.common.model.ConfigBean
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.SonarFileBean
import com.alibaba.android.arouter.facade.annotation.Route

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.ThreadMode

/**
 * Registers this activity with the ARouter router under this path, so it can be opened by path.
 */
@Route(path = "/aio/CombActivity")
class AioCombActivity : HostActivity(), MessageListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Read from the "KEY2" intent extra and passed to the fragment, the popup, the recorder
     * handler and the event filter; a missing extra becomes the text "null" through toString().
     */
    lateinit var clientId:String

    lateinit var binding: ActivityBinding
    @JvmField var comboManager: SonarConfigPopup? = null
    @JvmField var autoStart = true
    @JvmField var state = 0
    @JvmField var popupWindow = PopupWindow()
    /**
     * Handle for the interval poll started in onCreate; it is disposed in onDestroy.
     */
    private var progressSubscription: Disposable? = null
    /**
     * Created at the end of onCreate; onDestroy stops and clears its recorder.
     */
    lateinit var recordManager:AdapterHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        setupToolbar()
        super.onCreate(savedInstanceState)
        clientId = intent.getStringExtra("KEY2").toString()
        // Reuses a fragment already in the container, such as one restored after recreation, and
        // only builds a new one carrying clientId when none is found.
        val aioFragment = (supportFragmentManager.findFragmentById(2131296475) as? AioCombFragment) ?: AioCombFragment().apply {
            arguments = Bundle().apply { putString("KEY2", clientId) }
        }

        // 绑定布局，缺少必需的视图时抛出异常
        fun missingView(view: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // The layout is inflated without a parent, and each required child is looked up; a missing
        // one throws NullPointerException naming its resource. Some lookups only check presence
        // and discard the result.
        val rootView = layoutInflater.inflate(2131492906, null, false)
        rootView.findViewById<FragmentContainerView>(2131296475) ?: missingView(rootView, 2131296475)
        val optionsView = rootView.findViewById<View>(2131296551) ?: missingView(rootView, 2131296551)
        optionsView.findViewById<ImageButton>(2131296384) ?: missingView(optionsView, 2131296384)
        val callbackButton = optionsView.findViewById<ImageButton>(2131296505) ?: missingView(optionsView, 2131296505)
        val factoryButton = optionsView.findViewById<ImageButton>(2131296506) ?: missingView(optionsView, 2131296506)
        val extrasButton = optionsView.findViewById<ImageButton>(2131296507) ?: missingView(optionsView, 2131296507)
        val recordingButton = optionsView.findViewById<ImageButton>(2131296508) ?: missingView(optionsView, 2131296508)
        optionsView.findViewById<LinearLayout>(2131296741) ?: missingView(optionsView, 2131296741)
        // Smart-cast after the checks; throws ClassCastException if the options view is not a
        // LinearLayout.
        optionsView as LinearLayout
        val options = OptionsHelper()
        options.callback = callbackButton
        options.factory = factoryButton
        options.extras = extrasButton
        options.ibRecordingA = recordingButton
        val lenDecoderView = rootView.findViewById<View>(2131296553) ?: missingView(rootView, 2131296553)
        val lenDecoder = LenDecoder.bind(lenDecoderView)
        val rootLayout = rootView as ConstraintLayout
        // Assembles the binding from the checked views; later code, including
        // updateInfoVisibility, reaches views only through it.
        binding = ActivityBinding(rootLayout, options, lenDecoder)

        setContentView(rootLayout)
        // Both registrations are undone in onDestroy; otherwise the bus and ClipBuilder would keep
        // referencing this activity.
        EventBus.getDefault().register(this)
        ClipBuilder.getInstance().listeners.add(this)
        MenuHelper.setImmersiveMode(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ActivityCallbacks(this, 0))
        // Side and down beam configs are always included; the traditional one is added only when
        // AioDefaultParameters.currentRev is 2.
        val configs = mutableListOf<ConfigBean>()
        configs.add(ConfigCache.getInstance().getConfig("KEY_BEAM_SIDE"))
        configs.add(ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN"))
        if(AioDefaultParameters.currentRev == 2) {
            configs.add(ConfigCache.getInstance().getConfig("KEY_BEAM_TRADITIONAL"))
        }
        comboManager = SonarConfigPopup(
            arrayListOf(clientId),
            configs,
            this,
            true,
            "KEY_BEAM_COMBO",
            false,
            -1,
            -1
        )

        // Each options button gets its own AioClickListener built with a different integer (0, 1,
        // 2); extras uses ClickDispatcher, which also receives the fragment.
        binding.options.callback.setOnClickListener(AioClickListener(this, 0))

        binding.options.extras.setOnClickListener(ClickDispatcher(0, this, aioFragment))

        binding.options.ibRecordingA.setOnClickListener(AioClickListener(this, 1))

        val fragmentManager = supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        beginTransaction.setReorderingAllowed(true)
        // Adding only when not already attached keeps a restored fragment from being added twice;
        // commit() is asynchronous, so the fragment attaches when the transaction runs.
        if (!aioFragment.isAdded) beginTransaction.add(
            2131296475,
            aioFragment
        )
        beginTransaction.commit()

        binding.options.factory.setOnClickListener(AioClickListener(this, 2))

        // The first tick comes after 1 s and then every 3 s. The timer runs on the io scheduler,
        // while SensorPoller is called on the main thread.
        progressSubscription = Observable.interval(
            1000L,
            3000L,
            TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.io())  // 在子线程执行计时
            .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程更新 UI
            .subscribe(SensorPoller(this, 0))

        // Applies the cached visibility flags once at startup; later changes arrive through events
        // 4002 and 7009.
        updateInfoVisibility()
        recordManager = AdapterHandler(clientId , "KEY_BEAM_COMBO")
    }

    override fun onDestroy() {
        super.onDestroy()
        // An IOException from stopping the recorder is swallowed so the remaining cleanup still
        // runs; the recorder is cleared either way.
        try {
            recordManager.recorder?.stop()
        } catch (e: IOException) {
            // 停止录制失败时忽略
        }
        recordManager.recorder = null
        progressSubscription?.dispose()
        EventBus.getDefault().unregister(this)
        ClipBuilder.getInstance().listeners.remove(this)
    }

    /**
     * Delivered on the main thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.code) {
            4002 -> {
                updateInfoVisibility()
            }
            3004 -> {
                // Files load only when recording is supported, the event matches this activity's
                // clientId and it carries a SonarFileBean. The fragment then loads the file and
                // updates its ranges; both calls are skipped if the fragment is absent.
                if (!DateFormatter.isRecordSupported()) {
                    return
                }
                if (clientId != event.clientId) {
                    return
                }
                val sonarFile = event.`object` as? SonarFileBean
                if (sonarFile == null) {
                    return
                }
                (supportFragmentManager.findFragmentById(2131296475) as? AioCombFragment)?.loadSonarFile(sonarFile)
                (supportFragmentManager.findFragmentById(2131296475) as? AioCombFragment)?.updateRanges()
            }
            3006 -> {
                // A null object passes the cast and reaches the dialog as null; an object of any
                // other non-Uri type throws ClassCastException.
                val exportUri  =  event.`object` as Uri?
                val dialog = RenameDialogFragment.newInstance(exportUri, true)
                dialog.show(supportFragmentManager, "rename_dialog")

                // Restores the recording button's idle look, calls setDisEnalbe(false) on every
                // zoom view, then reloads the popup pages.
                val recordButton = binding.options.ibRecordingA
                val fragment = supportFragmentManager.findFragmentById(2131296475) as? AioCombFragment
                val views = fragment?.zoomViews ?: emptyList()
                recordButton.setBackgroundResource(R.drawable.action_btn_states)
                recordButton.clearAnimation()
                recordButton.alpha = 1f
                views.forEach { it.setDisEnalbe(false); }
                comboManager?.reloadPages(false)

            }
            7009 -> {
                updateInfoVisibility()
            }
        }
    }

    /**
     * runOnUiThread runs the update at once on the main thread and posts it from any other thread,
     * so the view update always happens on the main thread.
     */
    override fun onValue(clientId: String, progress: Float) {
        runOnUiThread(ValueTextUpdater(this, progress,0))
    }

    /**
     * Reads only the down-beam config; each indicator is shown or hidden by its own flag.
     */
    fun updateInfoVisibility() {
        val configBean = ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN")
        binding.lenDecoder.supplyVoltageView.visibility =
            if (configBean.isSupplyVoltageShow) View.VISIBLE else View.GONE
        binding.lenDecoder.waterTemperatureView.visibility =
            if (configBean.isWaterTemperatureShow) View.VISIBLE else View.GONE
        binding.lenDecoder.bottomDepthView.visibility =
            if (configBean.isBottomDepthShow) View.VISIBLE else View.GONE
        // The recording button is visible only when isRecordShow is set and
        // DateFormatter.isRecordSupported() returns false; otherwise it is hidden and any running
        // animation is cleared.
        if (configBean.isRecordShow && !DateFormatter.isRecordSupported()) {
            binding.options.ibRecordingA.visibility = View.VISIBLE
        } else {
            binding.options.ibRecordingA.visibility = View.GONE
            binding.options.ibRecordingA.clearAnimation()
        }
    }

}
