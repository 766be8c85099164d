/*
 * Hosts SingleBeamContentFragment for KEY_LIVEMINI_DOWN_SINGLEBEAM in a HostActivity. It checks
 * that the scale view carries the range configured for that key and that the chart fragment has a
 * renderer. It then detaches and re-attaches the fragment, which destroys and rebuilds its view,
 * and checks that the fragment is again registered on EventBus.
 */
package app.ui.listeners

import android.os.Bundle
import android.os.Looper
import base.HostActivity
import com.caltelio.aio.model.parameter.assignAioProfiles
import config.ConfigCache
import org.greenrobot.eventbus.EventBus
import app.sonar.binding.MultiTypeHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SingleBeamContentFragmentTest {
    /** App has started; the vault's hidden sets are replaced by the test's own profiles. */
    @Before
    fun profiles() {
        assignAioProfiles()
        // The simulator flag in the shared global config is set before any fragment is built.
        MultiTypeHolder.getInstance().globalConfig.simulator = true
    }

    @Test
    fun liveMiniSingleBeamShowsItsRangeAndHostsTheBeamWaterfall() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = SingleBeamContentFragment().apply {
            arguments = Bundle().apply {
                putString("KEY", "KEY_LIVEMINI_DOWN_SINGLEBEAM"); putString("KEY2", "127.0.0.1:10260")
            }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Lets the fragment's posted main-looper work finish before the range is compared.
        shadowOf(Looper.getMainLooper()).idle()
        val range = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_DOWN_SINGLEBEAM").range
        assertEquals(range, fragment.binding.scaleView.range, 0f)
        assertNotNull(fragment.chartFragment!!.renderer)

        // A view rebuilt for the same fragment (detach and attach, as from the back stack) takes events again.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Checked after the re-attach, so a registration dropped when the view was destroyed must
        // have been made again when it was rebuilt.
        assertTrue(EventBus.getDefault().isRegistered(fragment))
    }
}
