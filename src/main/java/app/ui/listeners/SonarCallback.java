/*
 * Acts both as a Kotlin Function2 and as a replay frame listener, with onFrame routed through
 * invoke so replayed frames take the kind 0 path. Kind 0 reduces a frame to summed middle columns
 * through the live service and queues them on the chart renderer. Every other kind is a fold step
 * that stores coroutine context elements into an array at a running index.
 */
package app.ui.listeners;

import com.caltelio.common.iprovider.LiveDataService;
import com.caltelio.common.model.SonarFileBean;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import replay.ReplayListener;
import app.sonar.SonarRenderer2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SonarCallback implements Function2, ReplayListener {
    public final int kind;

    public final Object receiver;

    public final Object argument;

    public SonarCallback(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void onFrame(int[] data, int channelType) {
        // channelType is boxed to Integer and unboxed again in kind 0, where its value is not
        // used.
        invoke(data, channelType);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                SingleBeamContentFragment liveSonarController = (SingleBeamContentFragment) this.receiver;
                SonarFileBean sonarFileBean = (SonarFileBean) this.argument;
                int[] frameData = (int[]) first;
                ((Integer) second).intValue();
                Intrinsics.checkNotNullParameter(frameData, "frameData");
                LiveDataService liveService = liveSonarController.getLiveService();
                String clientId = liveSonarController.clientId;
                if (clientId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clientId");
                    throw null;
                }
                String type = liveSonarController.type;
                if (type == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("type");
                    throw null;
                }
                // The column count comes from the file bean captured at construction, not from the
                // frame itself.
                short[] sumMiddleColumns = liveService.sumMiddleColumns(clientId, type, frameData, sonarFileBean.getCols());
                BeamFragment beamFragment = liveSonarController.chartFragment;
                // Without a chart fragment the summed samples are dropped.
                if (beamFragment != null) {
                    SonarRenderer2 renderer = beamFragment.getRenderer();
                    // A null result from the live service throws here rather than reaching the
                    // renderer.
                    Intrinsics.checkNotNull(sumMiddleColumns);
                    renderer.enqueueSamples(sumMiddleColumns);
                    break;
                }
                break;
            default:
                Unit unit = (Unit) first;
                CoroutineContext.Element element = (CoroutineContext.Element) second;
                Intrinsics.checkNotNullParameter(unit, "<unused var>");
                Intrinsics.checkNotNullParameter(element, "element");
                ((CoroutineContext.Element[]) this.receiver)[((Ref.IntRef) this.argument).element] = element;
                Ref.IntRef indexRef = (Ref.IntRef) this.argument;
                indexRef.element++;
                break;
        }
        // Both branches return Unit, so onFrame's result is always discarded.
        return Unit.INSTANCE;
    }
}
