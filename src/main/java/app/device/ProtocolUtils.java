/*
 * Formats readings for display, and builds and parses the device's binary frames. Each frame is an
 * 8-byte little-endian header followed by the payload. The header holds the marker bytes 02 00, a
 * 16-bit payload length and a 32-bit command. sendChunked splits large data into 1024-byte frames
 * whose command field carries the byte offset. parseRegisterBean decodes a registration reply into
 * a RegisterBean, reading the hardware mode, firmware version and serial number at fixed offsets.
 */
package app.device;

import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.RegisterBean;
import com.caltelio.common.model.SerialNumberMappings;

import app.sonar.ui.UnitUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class ProtocolUtils {

    public static final int DEFAULT_LEVEL = 0;

    public static String formatTemperature(float temperature) {
        final boolean isMetricUnits = UnitUtils.isMetricUnits();
        if (isMetricUnits) {
            return String.format("%.1f °C", temperature);
        } else {
            // Imperial units convert Celsius to Fahrenheit, so 25.0 gives 77.0 °F.
            float f = temperature * 9.0f / 5.0f + 32.0f;
            return String.format("%.1f °F", f);
        }
    }

    public static String formatVoltage(float voltage) {
        return String.format("%.1f V", voltage);
    }

    /**
     * 构造帧头
     *
     * @param cmd  命令码
     * @param size dataSize 为data size，不包含 header 的长度
     *             header + data
     * @return 帧头字节数组
     */
    public static byte[] buildHeader(int cmd, short size) {
        // Header layout for cmd 0x2000 and size 12: 02 00 0C 00 00 20 00 00.
        final ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        header.put((byte) 0x02).put((byte) 0x00);
        header.putShort(size).putInt(cmd);
        return header.array();
    }

    public static byte[] buildFrame(int cmd, byte[] data) {
        // The header's length field is 16 bits wide, so the payload length is narrowed to short.
        final byte[] header = ProtocolUtils.buildHeader(cmd, (short) data.length);
        byte[] msg = new byte[header.length + data.length];
        System.arraycopy(header, 0, msg, 0, header.length);
        System.arraycopy(data, 0, msg, header.length, data.length);
        return msg;
    }

    /**
     * 构造帧（帧头 + 数据）
     *
     * @param size 帧头中的数据长度字段
     * @param cmd  命令码
     * @return 帧字节数组
     */
    public static byte[] buildFrameWithLength(short size, int cmd, byte[] data) {
        // Unlike buildFrame, the header length comes from the caller and need not match
        // data.length.
        final byte[] header = ProtocolUtils.buildHeader(cmd, size);
        byte[] msg = new byte[header.length + data.length];
        System.arraycopy(header, 0, msg, 0, header.length);
        System.arraycopy(data, 0, msg, header.length, data.length);
        return msg;
    }

    public static RegisterBean parseRegisterBean(byte[] data) {
        final RegisterBean registerBean = new RegisterBean();
        // Only replies longer than 44 bytes are decoded, which keeps every fixed index used here,
        // up to 40, in range; shorter ones return an empty RegisterBean.
        if (data.length > 44) {
            final int cpuVersion = 0xFF & data[9];
            final int version = 0xFF & data[10];
            String hardwareMode = "";
            // Bytes 10 and 9, read as characters, select the mode name; other pairs leave it empty
            // and fall to the non-beam branch below.
            if (version == 'C' && cpuVersion == '0') {
                hardwareMode = "KEY_MODE_LIVE";
            } else if (version == 'E' && cpuVersion == '0') {
                hardwareMode = "KEY_MODE_BEAM";
            } else if (version == 'C' && cpuVersion == '1') {
                hardwareMode = "KEY_MODE_LIVELITE";
            } else if (version == 'C' && cpuVersion == '2') {
                hardwareMode = "KEY_MODE_LIVEMINI";
            } else if (version == 'C' && cpuVersion == '3') {
                hardwareMode = "Duo";
            }
            registerBean.setHardwareMode(hardwareMode);

            String sn;

            if (hardwareMode.equals("KEY_MODE_BEAM")) {
                StringBuilder dateSb = new StringBuilder();
                final int y = data[15] & 0xFF;
                dateSb.append(String.format("%02X", y));
                final int M = data[14] & 0xFF;
                dateSb.append(String.format("%02X", M));
                final int d = data[13] & 0xFF;
                dateSb.append(String.format("%02X", d));
                final int r = data[12] & 0xFF;
                dateSb.append(String.format("%02X", r));

                // The four bytes, high to low, print as eight hex digits, split into a two-digit
                // year, a one-digit month, a two-digit day and a three-digit version. For example,
                // 0C51F110 splits into 0C, 5, 1F and 110, parsed as 12, 5 and 31 with version text
                // 110.
                String ds = dateSb.toString();
                String yyyy = ds.substring(0, 2);
                String MM = ds.substring(2, 3);
                String dd = ds.substring(3, 5);

                final int Y = Integer.parseInt(yyyy, 16);
                final int m = Integer.parseInt(MM, 16);
                final int D = Integer.parseInt(dd, 16);

                String ver = ds.substring(5);
                String firmwareVersion = String.format("20%02d%02d%02d", Y, m, D);

                // aio版本标识
                boolean isOfficial = !ver.equals("110") && !ver.equals("001") && !ver.equals("041");

                // The flag passed to setFactoryImage is true unless the version text is 110, 001
                // or 041.
                registerBean.setFirmwareVersion(firmwareVersion);
                registerBean.setFactoryImage(isOfficial);

                // 解析硬件版本号
                final int hw = data[40];
                // Only the low nibble of byte 40 is the PCB revision, so the byte's sign does not
                // matter; the revision is also passed to setCurrentRev on the module's data
                // service.
                int rev = 0x0F & hw;
                registerBean.setPcbRev(rev);
                // ！！！！！！！！！！ 此处重要 ！！！！！！！！！！
                ModuleService.getAioDataService().setCurrentRev(rev);

                sn = parseSerialNumber(40, data);
            } else {
                final int year = data[14] & 0xFF;
                final int month = data[13] & 0xFF;
                final int day = data[12] & 0xFF;
                // Each byte prints as two hex digits, so a byte 0x17 appears as 17 rather than 23.
                String firmwareVersion = String.format("20%02x%02x%02x", year, month, day);
                registerBean.setFirmwareVersion(firmwareVersion);

                sn = parseSerialNumber(22, data);
            }

            registerBean.setSn(sn);

            final String hardwareModeInRegValue = registerBean.getHardwareMode();
            final String firmwareVersionInRegValue = registerBean.getFirmwareVersion();

        }
        return registerBean;
    }

    /**
     * The serial joins the model, year and month texts from the mappings, then bytes 18 and 17 as
     * two hex digits each, the high nibble of byte 16, and the low nibble of data[index] in
     * uppercase hex in parentheses; for example, 0x2B gives (B). If any mapping returns null, the
     * result is empty.
     */
    public static String parseSerialNumber(int index, byte[] data) {
        // 硬件版本
        int highBits = (data[16] & 0xFF) >>> 4;
        final String hw = Integer.toHexString(highBits);

        // 随机数
        int r = data[17] & 0xFF;
        String serial = String.format("%02x", r);

        // 生产批次
        int b18 = data[18] & 0xFF;
        String line = String.format("%02x", b18);

        // 型号
        int model = data[21] & 0xFF;
        final String modelText = SerialNumberMappings.model.getValue(model);

        // 生产日期：年份
        int year = data[20] & 0xFF;
        final String yearText = SerialNumberMappings.year.getValue(year);

        // 生产日期：月份
        int month = data[19] & 0xFF;
        final String monthText = SerialNumberMappings.month.getValue(month);

        if (modelText != null && yearText != null && monthText != null) {
            int b34 = data[index] & 0x0F;
            return modelText + yearText + monthText +
                    line + serial + hw + "(" + String.format("%X", b34) + ")";
        } else {
            return "";
        }
    }

    /**
     * 分块发送数据，每块最大1024字节
     */
    public static void sendChunked(String endpoint, byte[] data, int off) {
        // 将数据分割成多个块
        final ArrayList<byte[]> buffers = new ArrayList<>();
        // A 2500-byte input becomes chunks of 1024, 1024 and 452 bytes, sent with command fields
        // off, off + 1024 and off + 2048.
        for (int i = 0; i < data.length; i += 1024) {
            // 计算当前块大小
            final int chunkSize = Math.min(i + 1024, data.length) - i;
            // 提取块数据
            final byte[] chunk = new byte[chunkSize];
            System.arraycopy(data, i, chunk, 0, chunkSize);
            buffers.add(chunk);
        }

        // 发送所有块
        for (int i = 0; i < buffers.size(); i++) {
            final byte[] buf = buffers.get(i);
            // 构造帧头
            final byte[] header = ProtocolUtils.buildHeader(i * 1024 + off, (short) buf.length);
            // 组合帧头和消息体
            byte[] msg = new byte[header.length + buf.length];
            System.arraycopy(header, 0, msg, 0, header.length);
            System.arraycopy(buf, 0, msg, header.length, buf.length);
            // 发送块数据
            ClientManager.getInstance().getClient(endpoint).send(msg);
        }
    }
}
