/*
 * Writes sonar register settings to a device client looked up by name through ClientManager.
 * activate and deactivate first apply any parameter change that GlobalFlags has pending for the
 * same mode. They then call writeBaseParameters, which always ends with a scan id and a start
 * write. applyParameters and applyClientParameters choose nine register values per mode and pass
 * them to writers that send a fixed sequence of register messages. The client variant also sends
 * the local UDP address.
 */
package app.sonar4

import app.device.ClientManager
import app.device.ProtocolUtils
import util.AccessibilityUtils
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.GlobalFlags
import com.caltelio.aio.model.parameter.AioDefaultParameters
import java.util.concurrent.atomic.AtomicReference

object SonarRegisterWriter : ProtocolUtils() {

    val defaults = AioDefaultParameters
    /**
     * Set only by activate, after the start write; deactivate leaves it unchanged.
     */
    val lastMode = AtomicReference<AioSonarMode?>()

    /**
     * A pending parameter change for this same mode is applied here, before the start write;
     * lastMode is recorded last.
     */
    fun activate(name: String?, mode: AioSonarMode) {
        GlobalFlags.run {
            // Only a change flagged for this exact mode is applied; a change flagged for another
            // mode stays pending in GlobalFlags.
            if (parameterChanged != null && parameterChanged == mode) {
                applyParameters(name, mode)
                parameterChanged = null
            }
        }

        // level = false skips the TxVdd, decimation and shift writes, so activate sends only the
        // scan id and the start register.
        writeBaseParameters(
            name = name,
            mode = mode,
            level = false
        )
        lastMode.set(mode)
    }

    fun deactivate(name: String?, mode: AioSonarMode) {
        GlobalFlags.run {
            if (parameterChanged != null && parameterChanged == mode) {
                applyParameters(name, mode)
                parameterChanged = null
            }
        }
        // level = true re-sends TxVdd, decimation ratio and shift first; this path also ends with
        // the scan id and start write, like activate.
        writeBaseParameters(
            name = name,
            mode = mode,
            level = true
        )
    }

    fun applyParameters(name: String?, mode: AioSonarMode) {

        // Each mode supplies its own nine values, bound by position to txInitPhase through lpfCoe;
        // for example, SIDE_VIEW gives txGain 0x140, rxStop 0x14C and bpfCoe 0x1300.
        when (mode) {
            AioSonarMode.SIDE_VIEW -> {
                writeParameters(
                    name = name, mode = mode,
                    0x100, 0x104, 0x108, 0x10C,
                    0x110, 0x140, 0x14C, 0x1300,
                    0x1000
                )
            }

            AioSonarMode.AIO_DOWN_VIEW -> {
                writeParameters(
                    name = name, mode = mode,
                    0x114, 0x118, 0x11C, 0x120,
                    0x124, 0x144, 0x150, 0x1500,
                    0x1100
                )
            }

            AioSonarMode.TRADITIONAL_VIEW -> {
                writeParameters(
                    name = name, mode = mode,
                    0x128, 0x12C, 0x130, 0x134,
                    0x138, 0x148, 0x154, 0x1700,
                    0x1200
                )
            }
        }
    }

    fun applyClientParameters(clientId: String, mode: AioSonarMode) {

        // Same per-mode values as applyParameters, but routed through writeParametersWithAddress
        // so the local UDP address register is also written.
        when (mode) {
            AioSonarMode.SIDE_VIEW -> {
                writeParametersWithAddress(
                    name = clientId, mode = mode,
                    0x100, 0x104, 0x108, 0x10C,
                    0x110, 0x140, 0x14C, 0x1300,
                    0x1000
                )
            }

            AioSonarMode.AIO_DOWN_VIEW -> {
                writeParametersWithAddress(
                    name = clientId, mode = mode,
                    0x114, 0x118, 0x11C, 0x120,
                    0x124, 0x144, 0x150, 0x1500,
                    0x1100
                )
            }

            AioSonarMode.TRADITIONAL_VIEW -> {
                writeParametersWithAddress(
                    name = clientId, mode = mode,
                    0x128, 0x12C, 0x130, 0x134,
                    0x138, 0x148, 0x154, 0x1700,
                    0x1200
                )
            }
        }
    }

    private fun writeParameters(
        name: String?, mode: AioSonarMode,
        txInitPhase: Int, loInitPhase: Int, mfInitPhase: Int,
        txPhase: Int, txPlsLength: Int, txGain: Int,
        rxStop: Int, bpfCoe: Int, lpfCoe: Int
    ) {
        // Register messages are built from the mode's default parameter set; each Int argument is
        // converted to UInt before it reaches the getter.
        val param = defaults.getNrtParameters(mode)
        // An unknown name returns before any write, so a missing client gets nothing sent.
        val client = ClientManager.getInstance().getClient(name) ?: return

        client.send(param.getTxInitPhaseReg(txInitPhase.toUInt()))
        client.send(param.getLoInitPhaseReg(loInitPhase.toUInt()))
        client.send(param.getMfInitPhaseReg(mfInitPhase.toUInt()))
        client.send(param.getTxPhaseReg(txPhase.toUInt()))
        client.send(param.getTxPlsLengthReg(txPlsLength.toUInt()))

        // TxVdd, decimation ratio, shift, AFE param and AFE control take the same value in every
        // mode; only the nine arguments vary.
        client.send(param.getTxVddReg(0x13C.toUInt()))
        client.send(param.getTxGainReg(txGain.toUInt()))
        client.send(param.getRxStopReg(rxStop.toUInt()))

        client.send(param.getDecimationRatioReg(0x158.toUInt()))
        client.send(param.getShiftReg(0x15C.toUInt()))

        client.send(param.getAfeParamReg(0x180.toUInt()))
        client.send(param.getAfeControlReg(0x184.toUInt()))

        client.send(param.getBpfCoeReg(bpfCoe.toUInt()))
        client.send(param.getLpfCoeReg(lpfCoe.toUInt()))
    }

    private fun writeParametersWithAddress(
        name: String, mode: AioSonarMode,
        txInitPhase: Int, loInitPhase: Int, mfInitPhase: Int,
        txPhase: Int, txPlsLength: Int, txGain: Int,
        rxStop: Int, bpfCoe: Int, lpfCoe: Int
    ) {
        val param = defaults.getNrtParameters(mode)
        // Read before the client lookup. The !! at the address write throws if this is null, and
        // by then twelve registers have already been sent.
        val localAddress = AccessibilityUtils.getLocalAddress()
        val client = ClientManager.getInstance().getClient(name) ?: return

        client.send(param.getTxInitPhaseReg(txInitPhase.toUInt()))
        client.send(param.getLoInitPhaseReg(loInitPhase.toUInt()))
        client.send(param.getMfInitPhaseReg(mfInitPhase.toUInt()))
        client.send(param.getTxPhaseReg(txPhase.toUInt()))
        client.send(param.getTxPlsLengthReg(txPlsLength.toUInt()))

        client.send(param.getTxVddReg(0x13C.toUInt()))
        client.send(param.getTxGainReg(txGain.toUInt()))
        client.send(param.getRxStopReg(rxStop.toUInt()))

        client.send(param.getDecimationRatioReg(0x158.toUInt()))
        client.send(param.getShiftReg(0x15C.toUInt()))

        client.send(param.getAfeParamReg(0x180.toUInt()))
        client.send(param.getAfeControlReg(0x184.toUInt()))
        // The address goes out between the AFE control write and the two filter-coefficient
        // writes.
        client.send(param.getUDPLocalAddressReg(localAddress!!))

        client.send(param.getBpfCoeReg(bpfCoe.toUInt()))
        client.send(param.getLpfCoeReg(lpfCoe.toUInt()))
    }

    fun writeBaseParameters(name: String?, mode: AioSonarMode, level: Boolean) {
        val client = ClientManager.getInstance().getClient(name) ?: return
        val param = defaults.getNrtParameters(mode)

        // When level is true, the three mode-independent setup registers are written first; both
        // paths then send the scan id.
        if (level) {
            client.send(param.getTxVddReg(0x13C.toUInt()))
            client.send(param.getDecimationRatioReg(0x158.toUInt()))
            client.send(param.getShiftReg(0x15C.toUInt()))
        }
        client.send(param.getScanId())
        // The start write comes last, so every register sent earlier in this call is already in
        // place when it lands.
        client.send(param.getTxStartReg(0x1FC))

    }
}
