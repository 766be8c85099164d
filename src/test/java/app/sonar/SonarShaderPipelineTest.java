/*
 * Checks that a new SonarShaderPipeline receives arrays dispatched through ListenerRegistryB under
 * the flasher key and queues them for its ring. The GlStandIn GLES 2 and 3 shadows let it build
 * under Robolectric.
 */
package app.sonar;

import static org.junit.Assert.assertSame;


import app.device.ListenerRegistryB;
import app.render.GlStandIn;

import com.caltelio.common.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlStandIn.Gles20.class, GlStandIn.Gles30.class})
public class SonarShaderPipelineTest {

    @Test
    public void flasherSamplesOfTheRegistryQueueForTheRing() {
        SonarShaderPipeline pipeline = new SonarShaderPipeline(App.appContext, 320, 240);
        short[] samples = {1, 2, 3};
        ListenerRegistryB.getInstance().dispatchData("KEY_LIVEMINI_LIVEFLASHER", samples);
        // assertSame shows that the dispatched array itself is queued, not a copy.
        assertSame(samples, pipeline.sampleQueue.poll());
        // The registry is a shared singleton, so the pipeline is removed to keep later dispatches
        // from reaching it.
        ListenerRegistryB.getInstance().listeners.remove(pipeline);
    }
}
