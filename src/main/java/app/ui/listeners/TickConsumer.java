/*
 * Runs periodic work for a single-beam fragment as an RxJava consumer and ignores the emitted
 * item. Kind 0 refreshes the velocity. A primary fragment, or any fragment in offline mode, uses
 * the FPGA sensor's water temperature and power voltage for its client, while a secondary fragment
 * online reuses the cached last speed and range. Any other kind resends TX start for the client
 * unless the fragment is paused, a flag set by the ObserverDispatcher pause handler.
 */
package app.ui.listeners;

import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.SoundSpeedCache;
import com.caltelio.common.iprovider.LiveDataService;
import com.caltelio.common.model.FpgaSensorBean;
import G2.DateFormatter;

public final class TickConsumer implements io.reactivex.rxjava3.functions.Consumer<Object> {
    public final int kind;
    public final SingleBeamContentFragment owner;

    public TickConsumer(SingleBeamContentFragment singleBeamContentFragment, int i) {
        this.kind = i;
        this.owner = singleBeamContentFragment;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        SingleBeamContentFragment singleBeamContentFragment = this.owner;
        switch (i) {
            case 0:
                if (!singleBeamContentFragment.isSecondary || DateFormatter.isOfflineMode()) {
                    SonarTypeHandler instance = SonarTypeHandler.getInstance();
                    String str = singleBeamContentFragment.clientId;
                    FpgaSensorBean fpgaSensor = instance.getFpgaSensor(str);
                    SingleBeamContentFragment.updateVelocity(singleBeamContentFragment, fpgaSensor.getWaterTemp(), fpgaSensor.getPowerVoltage());
                    return;
                }
                SingleBeamContentFragment.updateVelocity(singleBeamContentFragment, SoundSpeedCache.lastSpeed, SoundSpeedCache.lastRange);
                return;
            default:
                if (!singleBeamContentFragment.paused) {
                    LiveDataService liveService = singleBeamContentFragment.getLiveService();
                    String clientId = singleBeamContentFragment.clientId;
                    liveService.sendTxStart(clientId);
                    return;
                } else {
                    return;
                }
        }
    }
}
