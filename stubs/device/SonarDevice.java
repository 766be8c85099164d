// Stand-in for the sonar device's control port (TCP 10260), for runs and tests on loopback.
// Run: java stubs/device/SonarDevice.java [key=value ...]
// Frames it reads (little-endian 8-byte header [op][0][len u16][addr u32], then len data bytes):
//   op 0x01 read: answered with the header echoed, then len bytes of device memory from addr.
//     Memory 0..43 is the info block, built from the settings below; the app's 8-byte info
//     request / heartbeat reads 44 bytes at 0 and parses the registration from that reply.
//   op 0x02 write: data stored per register address (kept, printed as "WRITE addr len hex").
//   Each reply goes out 50 ms after its request, so the app, which reads each TCP read as one
//   reply, is unlikely to get two replies in one read even on a busy machine.
//     Firmware steps are acknowledged with a 4-byte little-endian reply:
//     Live family: writing 1 to 0x0034 (run flash command) -> 0x40000034; writing 1 to
//       0x1010/0x1014/0x1018 (program buffer) -> 0x40000000 + that address.
//     Beam: 0x1F8 = 1 (wake) -> "WAKE" 0x57414B45; 0x2000 {0x10000002, addr, len} (erase) ->
//       0xC0400000; 0x2000 {0x10000003, addr, len, data} (write) -> 0x40000000 + addr, the data
//       kept in the device's flash.
//   Beam data: writing 0x1FC (TX start) sends one sweep by UDP to the address in register 0x14
//     (octets in text order), port 15850, for the mode in register 0x160 (scan id 1 side, 2 down,
//     3 traditional). Side view sends both sides (0 left, 1 right). Each side is `packets`
//     packets: 16-byte header ("UCCA" at 4-7, byte 9 = side << 4 | index from 1, bytes 12-13 the
//     packet count, 14-15 the payload length), on index 1 a 64-byte sensor block (byte 0 = scan
//     id, 16-17 thermistor, 18-19 pressure, 20-21 voltage, 22-23 chip temperature), then
//     `samples` u16 LE samples: scanId * 1000 + side * 100 + index * 10 + sample % 10.
//   Live data: while register 36 (mode) is 8, 10 or 14, frames stream every `frameMs` ms by UDP
//     to the address in register 44 (octets reversed), port 15850. Rows per frame = register 112's
//     second int. The family decides the layout: Live/LiveLite (and others) send 240 columns as
//     two 120-column sectors with 19 rows per packet (bytes 12-13 = first row | sector << 14);
//     LiveMini sends 90 columns with 27 rows per packet, one frame per channel (bytes 12-13 =
//     first row | channel << 14; 0 forward, 1 down): mode 10 forward, 14 down, 8 (the combo)
//     each channel selected by writing mode 2 (forward) or 6 (down) since the last mode 0.
//     Each 1456-byte packet: byte 8 high nibble = user id (register 56), then one seed row
//     (int16 LE: user id * 100 + row / rows per packet) and IMA-ADPCM words with step index 0 and
//     all nibbles 0, so each column rises by 3 per row. After each frame a status packet (first
//     row = rows, the same sector / channel bits) carries words 0 thermistor, 1 pressure, 9 tilt,
//     12-14 gyro (0) and 16-18 acceleration of a still unit (18 = 100, 1 g), 20 ASIC temperature
//     (setting asicTemp), 21-23 voltages, 33-34 a microsecond clock from the stand-in's start
//     (low half in 33, wrapping at 32 bits).
// Settings (key=value): host (127.0.0.1), port (10260), family (LIVE|BEAM|LIVELITE|LIVEMINI|DUO),
//   date (yyyy-MM-dd firmware date), build (Beam build id, 3 hex digits), hw (0-15), random,
//   batch, month (1-12), year (0x25..0x32 index), model (1-8 index), rev (PCB revision 0-15),
//   answers (how many reads get a reply; -1 = all), flashAcks (how many firmware acks; -1 = all),
//   packets (Beam packets per side, 4), samples (Beam samples per packet, 128),
//   frameMs (Live frame period, 100), asicTemp (Live ASIC temperature raw, 40000 = about 34.5 C).
// Prints "READY host port" once listening.
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SonarDevice {
    final Map<String, String> settings = new HashMap<>();
    final byte[] memory = new byte[44];
    final Map<Integer, byte[]> registers = new ConcurrentHashMap<>();
    final AtomicInteger answersLeft;
    final AtomicInteger flashAcksLeft;
    final Map<Integer, byte[]> flash = new ConcurrentHashMap<>();

    SonarDevice(String[] args) {
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) settings.put(a.substring(0, i), a.substring(i + 1));
        }
        answersLeft = new AtomicInteger(num("answers", -1));
        flashAcksLeft = new AtomicInteger(num("flashAcks", -1));
        buildInfoBlock();
    }

    String str(String key, String def) {
        return settings.getOrDefault(key, def);
    }

    int num(String key, int def) {
        String v = settings.get(key);
        if (v == null) return def;
        return v.startsWith("0x") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
    }

    static int bcd(int v) {
        return ((v / 10) << 4) | (v % 10);
    }

    // Info block offsets = reply offsets minus the 8-byte header.
    void buildInfoBlock() {
        String family = str("family", "LIVE");
        char letter = family.equals("BEAM") ? 'E' : 'C';
        char digit = switch (family) {
            case "LIVELITE" -> '1';
            case "LIVEMINI" -> '2';
            case "DUO" -> '3';
            default -> '0';
        };
        memory[1] = (byte) digit;
        memory[2] = (byte) letter;
        String[] date = str("date", "2024-05-17").split("-");
        int year = Integer.parseInt(date[0]) % 100, month = Integer.parseInt(date[1]), day = Integer.parseInt(date[2]);
        if (letter == 'E') {
            // Hex text of reply bytes 15..12 reads YY M DD BBB: year and day as hex numbers,
            // month one hex digit, then the 3-digit build id.
            String text = String.format("%02X%X%02X%s", year, month, day, str("build", "200"));
            for (int i = 0; i < 4; i++) {
                memory[7 - i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
        } else {
            // Reply bytes 14, 13, 12 = year, month, day in BCD.
            memory[6] = (byte) bcd(year);
            memory[5] = (byte) bcd(month);
            memory[4] = (byte) bcd(day);
        }
        memory[8] = (byte) (num("hw", 1) << 4);
        memory[9] = (byte) num("random", 0x34);
        memory[10] = (byte) num("batch", 0x12);
        memory[11] = (byte) num("month", bcd(month));
        memory[12] = (byte) num("year", 0x25);
        memory[13] = (byte) num("model", 1);
        int rev = num("rev", 1) & 0x0F;
        memory[14] = (byte) rev;  // reply byte 22: serial suffix (Live family)
        memory[32] = (byte) rev;  // reply byte 40: PCB revision / serial suffix (Beam)
    }

    byte[] read(int addr, int len) {
        byte[] out = new byte[8 + len];
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 0).putShort((short) len).putInt(addr);
        for (int i = 0; i < len; i++) {
            int a = addr + i;
            if (a >= 0 && a < memory.length) out[8 + i] = memory[a];
        }
        return out;
    }

    static int intAt(byte[] data, int i) {
        return data.length >= i + 4 ? ByteBuffer.wrap(data, i, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
    }

    /** The reply a firmware step gets, or null for an ordinary register write. */
    Integer flashAck(int addr, byte[] data) {
        int first = intAt(data, 0);
        if (addr == 0x0034 && first == 1) return 0x40000034;
        if ((addr == 0x1010 || addr == 0x1014 || addr == 0x1018) && first == 1) return 0x40000000 + addr;
        if (addr == 0x1F8 && first == 1) return 0x57414B45;
        if (addr == 0x2000 && first == 0x10000002) {
            flash.clear();
            return 0xC0400000;
        }
        if (addr == 0x2000 && first == 0x10000003) {
            int target = intAt(data, 4);
            int size = intAt(data, 8);
            byte[] block = new byte[Math.max(0, Math.min(size, data.length - 12))];
            System.arraycopy(data, 12, block, 0, block.length);
            flash.put(target, block);
            return 0x40000000 + target;
        }
        return null;
    }

    void sendBeamSweep() throws IOException {
        byte[] target = registers.get(0x14);
        byte[] scan = registers.get(0x160);
        if (target == null || target.length < 4 || scan == null) return;
        int scanId = intAt(scan, 0);
        int packets = num("packets", 4), samples = num("samples", 128);
        InetAddress address = InetAddress.getByAddress(java.util.Arrays.copyOf(target, 4));
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            for (int side = 0; side < (scanId == 1 ? 2 : 1); side++) {
                for (int index = 1; index <= packets; index++) {
                    int sensor = index == 1 ? 64 : 0;
                    ByteBuffer b = ByteBuffer.allocate(16 + sensor + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
                    b.position(4);
                    b.put("UCCA".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                    b.put(9, (byte) (side << 4 | index));
                    b.putShort(12, (short) packets).putShort(14, (short) (sensor + samples * 2));
                    b.position(16);
                    if (sensor > 0) {
                        b.put(16, (byte) scanId);
                        b.putShort(32, (short) 3686).putShort(34, (short) 2000).putShort(36, (short) 4000).putShort(38, (short) 1500);
                        b.position(80);
                    }
                    for (int i = 0; i < samples; i++) {
                        b.putShort((short) (scanId * 1000 + side * 100 + index * 10 + i % 10));
                    }
                    socket.send(new java.net.DatagramPacket(b.array(), b.capacity(), address, 15850));
                }
            }
        }
        System.out.println("SWEEP " + scanId);
    }

    /** Each reply takes the device 50 ms, so two replies rarely reach the app in one read. */
    static void reply(OutputStream out, byte[] bytes) throws IOException, InterruptedException {
        Thread.sleep(50);
        out.write(bytes);
        out.flush();
    }

    void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            socket.setTcpNoDelay(true);
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int op = h.get() & 0xFF;
                h.get();
                int len = h.getShort() & 0xFFFF;
                int addr = h.getInt();
                if (op == 0x01) {
                    if (answersLeft.get() == 0) continue;
                    answersLeft.decrementAndGet();
                    reply(out, read(addr, len));
                    System.out.println("READ " + addr + " " + len);
                } else {
                    byte[] data = new byte[len];
                    in.readFully(data);
                    registers.put(addr, data);
                    int value = intAt(data, 0);
                    if (addr == 36 && (value == 0 || value == 2 || value == 6)) {
                        miniChannels = value == 0 ? 0 : miniChannels | (value == 2 ? 1 : 2);
                    }
                    StringBuilder hex = new StringBuilder();
                    for (byte b : data) hex.append(String.format("%02x", b));
                    System.out.println("WRITE " + addr + " " + len + " " + hex);
                    if (addr == 0x1FC) sendBeamSweep();
                    Integer ack = flashAck(addr, data);
                    if (ack != null && flashAcksLeft.get() != 0) {
                        flashAcksLeft.decrementAndGet();
                        reply(out, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ack).array());
                    }
                }
                System.out.flush();
            }
        } catch (EOFException e) {
            // peer closed
        } catch (IOException | InterruptedException e) {
            System.out.println("CLOSED " + e.getMessage());
        }
    }

    /** LiveMini channels selected for the combo: bit 0 forward, bit 1 down. */
    volatile int miniChannels;
    final long started = System.nanoTime();

    /** Streams Live frames while the mode register asks for them. */
    void streamLive() {
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            while (true) {
                Thread.sleep(num("frameMs", 100));
                byte[] mode = registers.get(36), target = registers.get(44), rx = registers.get(112);
                int m = mode == null ? 0 : intAt(mode, 0);
                if ((m != 8 && m != 10 && m != 14) || target == null || target.length < 4 || rx == null) continue;
                InetAddress address = InetAddress.getByAddress(new byte[]{target[3], target[2], target[1], target[0]});
                for (byte[] packet : liveFrame(m, intAt(rx, 4))) {
                    socket.send(new java.net.DatagramPacket(packet, packet.length, address, 15850));
                }
            }
        } catch (Exception e) {
            System.out.println("STREAM " + e);
        }
    }

    java.util.List<byte[]> liveFrame(int mode, int rows) {
        boolean mini = str("family", "LIVE").equals("LIVEMINI");
        int sectorCol = mini ? 90 : 120, sectors = mini ? 1 : 2, segmentRow = mini ? 27 : 19;
        int channels = !mini || mode == 10 ? 1 : mode == 14 ? 2 : miniChannels;
        byte[] user = registers.get(56);
        int channel = user == null ? 0 : intAt(user, 0) & 0x0F;
        java.util.List<byte[]> packets = new java.util.ArrayList<>();
        for (int ch = 0; ch < 2; ch++) {
            if ((channels >> ch & 1) == 0) continue;
            for (int row = 0; row < rows; row += segmentRow) {
                for (int sector = 0; sector < sectors; sector++) {
                    ByteBuffer b = livePacket(channel, row, mini ? ch : sector);
                    for (int c = 0; c < sectorCol; c++) b.putShort((short) (channel * 100 + row / segmentRow));
                    packets.add(b.array());  // the ADPCM words stay 0: step index 0, nibbles 0
                }
            }
            ByteBuffer status = livePacket(channel, rows, ch);
            int clock = (int) ((System.nanoTime() - started) / 1000);
            short[] words = new short[35];
            words[0] = (short) 30000;
            words[1] = (short) 1000;
            words[9] = (short) 150;
            words[18] = (short) 100;
            words[20] = (short) num("asicTemp", 40000);
            words[21] = words[22] = words[23] = (short) 20000;
            words[33] = (short) clock;
            words[34] = (short) (clock >>> 16);
            for (short w : words) status.putShort(w);
            packets.add(status.array());
        }
        return packets;
    }

    static ByteBuffer livePacket(int channel, int seq, int seqMax) {
        ByteBuffer b = ByteBuffer.allocate(1456).order(ByteOrder.LITTLE_ENDIAN);
        b.put(8, (byte) (channel << 4));
        b.putShort(12, (short) (seq | seqMax << 14));
        b.position(16);
        return b;
    }

    public static void main(String[] args) throws IOException {
        SonarDevice device = new SonarDevice(args);
        Thread live = new Thread(device::streamLive);
        live.setDaemon(true);
        live.start();
        String host = device.str("host", "127.0.0.1");
        int port = device.num("port", 10260);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
        System.out.println("READY " + host + " " + port);
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(() -> device.serve(socket));
            t.setDaemon(true);
            t.start();
        }
    }
}
