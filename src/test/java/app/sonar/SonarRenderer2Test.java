/*
 * Checks how SonarRenderer2 thins its backlog. Rows are enqueued one by one, and once the queue
 * passes a hundred, rows are dropped while order is kept. The renderer is attached to a
 * GLSurfaceView set for GLES 3, and only pendingQueue is inspected.
 */
package app.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;

import com.caltelio.common.base.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SonarRenderer2Test {

    @Test
    public void backlogOverHundredRowsIsThinnedToSeventyPercentInOrder() {
        GLSurfaceView view = new GLSurfaceView(App.appContext);
        SonarRenderer2 renderer = new SonarRenderer2("127.0.0.1:10260", App.appContext, view, null,
                "KEY_LIVEMINI_DOWN_SINGLEBEAM");
        view.setEGLContextClientVersion(3);
        view.setRenderer(renderer);
        List<short[]> rows = new ArrayList<>();
        // Each row holds its own index, so the identity of a kept array shows which rows survived.
        for (int i = 0; i < 101; i++) {
            rows.add(new short[]{(short) i});
            renderer.enqueueSamples(rows.get(i));
        }
        // 101 queued rows: every third from the second is dropped until 70 remain
        assertEquals(70, renderer.pendingQueue.size());
        Object[] kept = renderer.pendingQueue.toArray();
        // Kept rows 0, 2, 3, 5 mean rows 1 and 4 were dropped. 101 rows become 70 when 31 are
        // removed.
        assertSame(rows.get(0), kept[0]);
        assertSame(rows.get(2), kept[1]);
        assertSame(rows.get(3), kept[2]);
        assertSame(rows.get(5), kept[3]);
    }
}
