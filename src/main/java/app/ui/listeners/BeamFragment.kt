/*
 * Hosts a GL sonar view whose renderer reads from a network manager built for the IP in the "KEY2"
 * argument. It can also save a capture of that view on request. Android first calls onCreateView,
 * which fills binding. onViewCreated then builds the NetworkManager and SonarRenderer2 on the
 * binding's GL view and registers on the EventBus, and onDestroyView unregisters. On a bus event
 * with code 9000 whose string matches this fragment's "fragment_type", the view's pixels are
 * copied into a bitmap and given to ScreenshotSaver.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.caltelio.aio.R
import com.caltelio.common.model.MessageEvent
import app.sonar4.NetworkManager
import app.sonar.binding.EventPoster
import app.sonar.SonarRenderer2
import app.sonar.ui.ScreenshotSaver
import app.router.ARouterHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeamFragment: Fragment(R.layout.common_sonar_gl_layout) {

    /**
     * Filled in onCreateView; onEvent and onViewCreated use it with !!, so they rely on the view
     * having been created.
     */
    var binding: EventPoster? = null
    lateinit var renderer: SonarRenderer2
    private lateinit var networkManager: NetworkManager

    /**
     * Reading this before onViewCreated assigns renderer throws, because renderer is lateinit.
     */
    val requireRenderer: SonarRenderer2
        get() = checkNotNull(renderer)

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {

        binding = EventPoster.inflateBinding(layoutInflater, viewGroup)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Pairs with the register call at the end of onViewCreated, so each created view registers
        // once and unregisters once.
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(
        event: MessageEvent
    ) {
        // Only code 9000 with a string equal to this fragment's "fragment_type" triggers a
        // capture, so several fragments on the bus each capture only their own view; a missing
        // argument throws at the !!.
        if (9000 == event.code) {
            val fragmentType = arguments?.getString("fragment_type")!!
            if (fragmentType == event.str) {
                val glView = binding!!.glView
                // The block runs on the GL thread. The bitmap takes the view's size at that
                // moment, and PixelCopy returns its result to ScreenshotSaver on the main looper.
                glView.queueEvent {
                    val bitmap = Bitmap.createBitmap(glView.width, glView.height, Bitmap.Config.ARGB_8888)
                    PixelCopy.request(glView, bitmap, ScreenshotSaver(bitmap, ARouterHelper(1)), Handler(Looper.getMainLooper()))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Retrieve IP from arguments
        val ipAddress = arguments?.getString("KEY2") ?: ""

        // Create NetworkManager with dynamically retrieved IP
        networkManager = NetworkManager(ipAddress)

        // Set up OpenGL View
        binding!!.glView.apply {
            renderer = SonarRenderer2(
                ipAddress,
                context,
                this,
                networkManager,
                arguments?.getString("fragment_type")!!
            )
            // GLSurfaceView needs the client version set before setRenderer, which starts the
            // render thread; swapping these two lines throws.
            setEGLContextClientVersion(3)
            setRenderer(requireRenderer)
        }

        // Registering last means onEvent can only run once binding and renderer both exist.
        EventBus.getDefault().register(this)
    }
}
