package app.sonar4

import app.device.ClientManager
import app.device.ProtocolUtils
import app.util.AccessibilityUtils
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.GlobalFlags
import com.caltelio.aio.model.parameter.AioDefaultParameters
import java.util.concurrent.atomic.AtomicReference

/**
 * Writes register sets for a mode to the client looked up by name; an unknown name sends nothing.
 */
object SonarRegisterWriter : ProtocolUtils() {

    val defaults = AioDefaultParameters
    val lastMode = AtomicReference<AioSonarMode?>()

    /**
     * Any pending parameter change is applied here, whatever its mode, before the start write;
     * lastMode is recorded last.
     */
    fun activate(name: String?, mode: AioSonarMode) {
        GlobalFlags.run {
            if (parameterChanged != null) {
                applyParameters(name, mode)
                // Cleared after applying, so one change is written once.
                parameterChanged = null
            }
        }

        writeBaseParameters(
            name = name,
            mode = mode,
            level = false
        )
        lastMode.set(mode)
    }

    fun deactivate(name: String?, mode: AioSonarMode) {
        GlobalFlags.run {
            // Only a pending change for this same mode is applied; changes for other modes stay
            // pending for a later activate.
            if (parameterChanged != null && parameterChanged == mode) {
                applyParameters(name, mode)
                parameterChanged = null
            }
        }
        writeBaseParameters(
            name = name,
            mode = mode,
            level = true
        )
    }

    /**
     * Each mode passes its own nine register offsets; the other offsets written are the same for
     * every mode.
     */
    fun applyParameters(name: String?, mode: AioSonarMode) {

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

    /**
     * Same offsets as applyParameters, plus the local UDP address register.
     */
    fun applyClientParameters(clientId: String, mode: AioSonarMode) {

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
        val param = defaults.getNrtParameters(mode)
        // The parameters are read before the client lookup; with no client, nothing is sent.
        val client = ClientManager.getInstance().getClient(name) ?: return

        // Registers go out in this fixed order, with the mode-independent ones between the
        // mode-specific ones.
        client.send(param.getTxInitPhaseReg_WZ4Q5Ns(txInitPhase))
        client.send(param.getLoInitPhaseReg_WZ4Q5Ns(loInitPhase))
        client.send(param.getMfInitPhaseReg_WZ4Q5Ns(mfInitPhase))
        client.send(param.getTxPhaseReg_WZ4Q5Ns(txPhase))
        client.send(param.getTxPlsLengthReg_WZ4Q5Ns(txPlsLength))

        client.send(param.getTxVddReg_WZ4Q5Ns(0x13C))
        client.send(param.getTxGainReg_WZ4Q5Ns(txGain))
        client.send(param.getRxStopReg_WZ4Q5Ns(rxStop))

        client.send(param.getDecimationRatioReg_WZ4Q5Ns(0x158))
        client.send(param.getShiftReg_WZ4Q5Ns(0x15C))

        client.send(param.getAfeParamReg_WZ4Q5Ns(0x180))
        client.send(param.getAfeControlReg_WZ4Q5Ns(0x184))

        client.send(param.getBpfCoeReg_WZ4Q5Ns(bpfCoe))
        client.send(param.getLpfCoeReg_WZ4Q5Ns(lpfCoe))
    }

    private fun writeParametersWithAddress(
        name: String, mode: AioSonarMode,
        txInitPhase: Int, loInitPhase: Int, mfInitPhase: Int,
        txPhase: Int, txPlsLength: Int, txGain: Int,
        rxStop: Int, bpfCoe: Int, lpfCoe: Int
    ) {
        val param = defaults.getNrtParameters(mode)
        // This address is read before the client lookup. If it is null, the send below throws
        // NullPointerException after the earlier registers were already sent.
        val localAddress = AccessibilityUtils.getLocalAddress()
        val client = ClientManager.getInstance().getClient(name) ?: return

        client.send(param.getTxInitPhaseReg_WZ4Q5Ns(txInitPhase))
        client.send(param.getLoInitPhaseReg_WZ4Q5Ns(loInitPhase))
        client.send(param.getMfInitPhaseReg_WZ4Q5Ns(mfInitPhase))
        client.send(param.getTxPhaseReg_WZ4Q5Ns(txPhase))
        client.send(param.getTxPlsLengthReg_WZ4Q5Ns(txPlsLength))

        client.send(param.getTxVddReg_WZ4Q5Ns(0x13C))
        client.send(param.getTxGainReg_WZ4Q5Ns(txGain))
        client.send(param.getRxStopReg_WZ4Q5Ns(rxStop))

        client.send(param.getDecimationRatioReg_WZ4Q5Ns(0x158))
        client.send(param.getShiftReg_WZ4Q5Ns(0x15C))

        client.send(param.getAfeParamReg_WZ4Q5Ns(0x180))
        client.send(param.getAfeControlReg_WZ4Q5Ns(0x184))
        client.send(param.getUDPLocalAddressReg(localAddress!!))

        client.send(param.getBpfCoeReg_WZ4Q5Ns(bpfCoe))
        client.send(param.getLpfCoeReg_WZ4Q5Ns(lpfCoe))
    }

    /**
     * When level is true, three mode-independent registers are rewritten first. Activate passes
     * false, deactivate passes true.
     */
    fun writeBaseParameters(name: String?, mode: AioSonarMode, level: Boolean) {
        val client = ClientManager.getInstance().getClient(name) ?: return
        val param = defaults.getNrtParameters(mode)

        if (level) {
            client.send(param.getTxVddReg_WZ4Q5Ns(0x13C))
            client.send(param.getDecimationRatioReg_WZ4Q5Ns(0x158))
            client.send(param.getShiftReg_WZ4Q5Ns(0x15C))
        }
        // The scan id and then the start register are always sent last, after any configuration.
        client.send(param.scanId)
        client.send(param.getTxStartReg(0x1FC))

    }
}
