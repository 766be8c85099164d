/*
 * Sends register-write frames to a sensor board's FPGA through the TcpClient that ClientManager
 * holds for an endpoint. ProtocolUtils builds each frame from a register address and a byte
 * payload, and sends coefficient tables in chunks from a hex base address. writeLiveConfig runs
 * the full sequence: a type-based mode write, optional board registers, CoE banks chosen by type,
 * LPF coefficients, the TX, AFE, TGC and RX registers, and a final mode write chosen from the mode
 * key. Each method that looks up a client returns silently when none is registered.
 */
package app.live.sensor;

import app.device.ClientManager;
import app.device.ProtocolUtils;
import app.device.TcpClient;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.live.model.CoeConfig;
import com.caltelio.live.model.LiveDefaultParameters;
import com.caltelio.live.model.LiveFpgaParameters;

/**
 * FPGA 配置写入。
 */
public final class FpgaConfigWriter {

    public static final int DEFAULT_MODE = 0;

    // === 对外入口 ===

    public static void writeImuOrientation(String endpoint, ConfigBean config) {
        TcpClient client = ClientManager.getInstance().getClient(endpoint);
        if (client == null) return;
        // 从型号参数中读取 IMU 方向 (取低 2 位)
        int orientation = DefaultParameters.getEnginnerParam(config.getType()).getImuOrientation();
        // Only bits 0–1 of the orientation are kept and moved to bits 4–5 of the first byte, and
        // the other three bytes stay zero. Orientation 2 gives 0x20, and 5 gives 5 & 3 = 1, so
        // 0x10.
        byte[] data = new byte[]{
                (byte) ((orientation & 0x03) << 4),
                0, 0, 0};

        // 0x1000 is 4096, the same address the resetBoard path below uses for the calibration
        // payload.
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 0x1000, data));
    }

    // === Live 全量配置(应用模式/CoE/AFE/...) ===

    public static void writeLiveConfig(ConfigBean config, String endpoint, boolean resetBoard, boolean hasSwitch) {
        // This runs before the client lookup and does its own lookup, so the type-based mode value
        // goes out first. The method ends by writing the same register again with a mode-key-based
        // value.
        writeModeForType(config.getType(), endpoint);

        TcpClient client = ClientManager.getInstance().getClient(endpoint);
        if (client == null) return;
        LiveFpgaParameters fpgaParams = new LiveFpgaParameters(endpoint, config);
        CoeConfig coeConfig = LiveDefaultParameters.getCoeConfig(config.getType());

        // 设备参数
        if (resetBoard) {
            // These board registers and the DDS and MBPF tables are sent only when resetBoard is
            // true.
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 32, fpgaParams.getReset()));
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 44, fpgaParams.getLocaladdress()));
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 48, fpgaParams.getProbeposition()));
            // The base address is parsed as hex, so "1A00" becomes 6656. A non-hex string makes
            // parseInt throw NumberFormatException, and nothing here catches it.
            ProtocolUtils.sendChunked(endpoint, fpgaParams.getDdscoe(), Integer.parseInt(coeConfig.getDdsCoe().getFpgaBaseAddr(), 16));
            ProtocolUtils.sendChunked(endpoint, fpgaParams.getMbpfcoe(), Integer.parseInt(coeConfig.getMbpfCoe().getFpgaBaseAddr(), 16));
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 4096, fpgaParams.getCalibration()));
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 56, fpgaParams.getUserid()));
            client.send(ProtocolUtils.buildFrameWithLength((short) 4, 40, fpgaParams.getFpscontrol()));
        }

        // 按型号写 CoE 配置
        String type = config.getType();
        // A null type throws NullPointerException at this String switch. LIVEMINI forward sends
        // bank 1 only, LIVEMINI down sends bank 2 only, and unlisted types send both banks in
        // turn.
        switch (type) {
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVELITE_FORWARD":
                writeCoeBank(client, fpgaParams, coeConfig);
                // Because this follows writeCoeBank, addresses 64 and 72 and the points-shift and
                // waveform bases each get a second write, this time with the D values.
                client.send(ProtocolUtils.buildFrameWithLength((short) 4, 64, fpgaParams.getCoememorybank2()));
                client.send(ProtocolUtils.buildFrameWithLength((short) 4, 72, fpgaParams.getPlslengthD()));
                ProtocolUtils.sendChunked(client.endpoint, fpgaParams.getPointshfitD(), Integer.parseInt(coeConfig.getPointsShift().getFpgaBaseAddr(), 16));
                ProtocolUtils.sendChunked(client.endpoint, fpgaParams.getTxwfmD(), Integer.parseInt(coeConfig.getTxWfm().getFpgaBaseAddr(), 16));
                break;
            case "KEY_LIVEMINI_FORWARD":
                writeCoeBank(client, fpgaParams, coeConfig);
                break;
            case "KEY_LIVEMINI_DOWN":
                writeCoeBankAlt(client, fpgaParams, coeConfig);
                break;
            default:
                writeCoeBank(client, fpgaParams, coeConfig);
                writeCoeBankAlt(client, fpgaParams, coeConfig);
                break;
        }
        ProtocolUtils.sendChunked(endpoint, fpgaParams.getLpfCoe(), Integer.parseInt(coeConfig.getLpfCoe().getFpgaBaseAddr(), 16));

        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 76, fpgaParams.getTxenable()));
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 80, fpgaParams.getTxpower()));
        // The short length argument is 8 for the AFE and RX frames and 4 for the other
        // single-register writes.
        client.send(ProtocolUtils.buildFrameWithLength((short) 8, 100, fpgaParams.getAfeparam()));
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 108, fpgaParams.getTgcgain()));
        client.send(ProtocolUtils.buildFrameWithLength((short) 8, 112, fpgaParams.getRxparam()));
        // LIVE and LIVELITE mode keys give 8. LIVEMINI gives 8 when hasSwitch is true; otherwise
        // it gives 10 for KEY_LIVEMINI_FORWARD and 14 for any other LIVEMINI type. Unknown keys
        // give 0.
        String probeType = ModeConfigs.getModeKey(config.getType());
        int modeValue;
        switch (probeType) {
            case "KEY_MODE_LIVE":
                modeValue = 8;
                break;
            case "KEY_MODE_LIVELITE":
                modeValue = 8;
                break;
            case "KEY_MODE_LIVEMINI":
                if (hasSwitch) {
                    modeValue = 8;
                } else {
                    modeValue = config.getType().equals("KEY_LIVEMINI_FORWARD") ? 10 : 14;
                }
                break;
            default:
                modeValue = 0;
                break;
        }
        writeModeRegister(modeValue, endpoint);
    }

    /**
     * 写入 CoE 配置组 1 (MemoryBank, PulseLength, PointsShift, TxWaveform)。
     */
    public static void writeCoeBank(TcpClient client, LiveFpgaParameters params, CoeConfig coe) {
        // This uses the client passed in without a null check, so callers must pass a non-null
        // one.
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 64, params.getCoememorybank()));
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 72, params.getPlslength()));
        ProtocolUtils.sendChunked(client.endpoint, params.getPointshfit(), Integer.parseInt(coe.getPointsShift().getFpgaBaseAddr(), 16));
        ProtocolUtils.sendChunked(client.endpoint, params.getTxwfm(), Integer.parseInt(coe.getTxWfm().getFpgaBaseAddr(), 16));
    }

    /**
     * 写入 CoE 配置组 2 (MemoryBank2, 其余同组1数据)。
     */
    public static void writeCoeBankAlt(TcpClient client, LiveFpgaParameters params, CoeConfig coe) {
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 64, params.getCoememorybank2()));
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 72, params.getPlslength()));
        ProtocolUtils.sendChunked(client.endpoint, params.getPointshfit(), Integer.parseInt(coe.getPointsShift().getFpgaBaseAddr(), 16));
        ProtocolUtils.sendChunked(client.endpoint, params.getTxwfm(), Integer.parseInt(coe.getTxWfm().getFpgaBaseAddr(), 16));
    }

    // === Mode Register ===

    /**
     * 根据探头型号类型写入模式寄存器
     */
    public static void writeModeForType(String type, String endpoint) {
        // The comparisons call equals on the constants, so a null type falls through to 0, as does
        // any type other than the two LIVEMINI ones.
        int mode;
        if ("KEY_LIVEMINI_FORWARD".equals(type)) {
            mode = 2;
        } else if ("KEY_LIVEMINI_DOWN".equals(type)) {
            mode = 6;
        } else {
            mode = 0;
        }
        writeModeRegister(mode, endpoint);
    }

    /**
     * 写模式寄存器 (地址 36)
     */
    public static void writeModeRegister(int modeValue, String endpoint) {
        TcpClient client = ClientManager.getInstance().getClient(endpoint);
        if (client == null) return;

        // The value is wrapped in a one-element array and converted little-endian, so 14 is sent
        // starting with byte 0x0E.
        client.send(ProtocolUtils.buildFrameWithLength((short) 4, 36, UnitUtils.toLittleEndianBytes(new int[]{modeValue})));
    }
}
