/*
 * Drives a firmware flash of a connected device over its TcpClient, picking a firmware asset from
 * the device's hardware mode and PCB revision, then sending protocol frames one step at a time.
 * sendNextStep is a state machine over FlashStep: some steps send and chain straight to the next,
 * others send and return so an outside call advances them, and the data step sets waitingReply so
 * later calls do nothing until it is cleared. sendNextBlock and completeUpdate form a second path
 * over 512-byte blocks keyed by BinState. Each ending path cancels the timeout, removes the
 * registered dispatcher from ClientManager and posts event 8004 with the outcome.
 */
package app.update2;

import tasks.DelayedTask;

import app.device.ClientEventDispatcher;
import app.device.ClientManager;
import app.device.ProtocolUtils;
import app.device.TcpClient;
import app.support.AppUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.RegisterBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirmwareUpdater {

    /**
     * Maximum firmware bytes per PROGRAM_DATA frame; the last frame carries whatever remains.
     */
    private static final int BLOCK_SIZE = 1024;
    /**
     * Length of each trailer template; payloads reserve this many bytes after the data, and frame
     * lengths subtract it so they count only the data.
     */
    public final int blockOverhead = 12;
    public static final int DEFAULT_INDEX = 0;

    public final TcpClient connection;
    public final String hardwareMode;
    public final int pcbRev;
    public final byte[] firmwareData;
    public final int firmwareLength;

    // Header templates
    public final byte[] headerA = new byte[]{0x02, 0x00, 0x04, 0x00, 0x10, 0x10, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00};
    /**
     * With headerA, one of three trailers appended after data; PROGRAM_DATA rotates through them
     * by sectorIndex 0, 1, 2, while the header and sync payloads always use headerA.
     */
    public final byte[] headerB = new byte[]{0x02, 0x00, 0x04, 0x00, 0x14, 0x10, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00};
    public final byte[] headerC = new byte[]{0x02, 0x00, 0x04, 0x00, 0x18, 0x10, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00};

    /**
     * Frame address for each sectorIndex, so a data block and its trailer always share the same
     * index.
     */
    public final int[] sectorAddresses = {0x1400, 0x1800, 0x1C00};

    /**
     * Main-looper handler; cancelTimeout removes timeoutRunnable from it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final DelayedTask timeoutRunnable;

    public final ClientEventDispatcher listener;

    /**
     * Current step of sendNextStep; advanced inside that method and forced to FINISH by onTimeout.
     */
    public FlashStep step = FlashStep.SET_FLASH_MODE;
    /**
     * Offset into firmwareData of the next byte to send; PROGRAM_DATA ends once it reaches
     * firmwareLength.
     */
    public int bytesWritten = 0;
    /**
     * Cycles 0, 1, 2 across data blocks and picks both the trailer and the frame address.
     */
    public int sectorIndex = 0;
    /**
     * Starts at -1 so the first computed percentage, even 0, is posted.
     */
    public int lastPercent = -1;
    /**
     * Set after each data block is sent; while true, sendNextStep returns at once. onTimeout
     * clears it.
     */
    public boolean waitingReply = false;
    public boolean beamMode = false;

    /**
     * Fields from here serve the sendNextBlock path, which indexes firmwareData in 512-byte blocks
     * instead of BLOCK_SIZE.
     */
    public BinState binState = BinState.WAKE_PS;
    public int totalBlocks = 0;
    public int lastBlockSize = 0;
    public int blockIndex = 0;
    private static final int BLOCK_SIZE_BIN = 512;
    public int currentBlock = 1;
    public int writeAddress = 0;


    /**
     * Picks the firmware asset from the connection's device info, loads it fully into memory and
     * registers a ClientEventDispatcher for this updater with ClientManager.
     */
    public FirmwareUpdater(TcpClient connection) {
        this.connection = connection;

        String hardwareMode = "";
        int pcbRev = 0;
        RegisterBean registerBean = connection.deviceInfo;
        // Mode and revision are taken only when device info exists and its mode is non-empty;
        // otherwise the defaults stay and no firmware file name is chosen.
        if (registerBean != null && !TextUtils.isEmpty(registerBean.getHardwareMode())) {
            hardwareMode = registerBean.getHardwareMode();
            pcbRev = registerBean.getPcbRev();
        }
        this.hardwareMode = hardwareMode;
        this.pcbRev = pcbRev;

        beamMode = "KEY_MODE_BEAM".equals(hardwareMode);

        String file = "";
        if (!TextUtils.isEmpty(hardwareMode)) {
            switch (hardwareMode) {
                case "KEY_MODE_BEAM":
                    // Beam devices need a per-revision image: revision 1 or 2 selects a file, and
                    // any other revision leaves none selected.
                    if (pcbRev == 1) {
                        file = "AIOUpdate-Rev1.bin";
                    } else if (pcbRev == 2) {
                        file = "AIOUpdate-Rev2.bin";
                    }
                    break;
                case "KEY_MODE_LIVE":
                    file = "LiveUpdate.bin";
                    break;
                case "KEY_MODE_LIVEMINI":
                    file = "LiveMiniUpdate.bin";
                    break;
                case "KEY_MODE_LIVELITE":
                    file = "LiveLiteUpdate.bin";
                    break;
            }
        }

        // The whole image is read into memory; firmwareLength feeds the erase and program frames
        // and is the progress denominator.
        firmwareData = AppUtils.readAssetBytes(App.appContext, "firmware/" + file);
        firmwareLength = firmwareData.length;

        step = FlashStep.SET_FLASH_MODE;
        bytesWritten = 0;
        sectorIndex = 0;
        lastPercent = -1;
        waitingReply = false;

        // Timeout task bound to this updater; cancelTimeout removes it from mainHandler on each
        // ending path.
        timeoutRunnable = new DelayedTask(this, 12);

        listener = new ClientEventDispatcher(this, 1);
        CopyOnWriteArrayList listeners = ClientManager.getInstance().listeners;
        // The contains check keeps the dispatcher from being added twice to the shared listener
        // list.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listeners.size();
        }
    }

    /**
     * Packs each int as four bytes, least significant first; for example {0x00000002} becomes 02
     * 00 00 00, and a three-int array gives 12 bytes.
     */
    public static byte[] toLittleEndianBytes(int[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int value : data) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    public final void cancelTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Sends the frames for the current step and advances step. ERASE_SECTOR_1, ERASE_SECTOR_2,
     * PROGRAM_HEADER and PROGRAM_SYNC return after sending, so each needs another outside call to
     * move on; the init steps chain by calling this method again, and PROGRAM_DATA sends one block
     * per call.
     */
    public final void sendNextStep() {
        // Holds all progress while a data block awaits its reply.
        if (waitingReply) return;

        switch (step) {
            case SET_FLASH_MODE: {
                // Enters flash mode with argument 2 and falls straight into the first erase, since
                // no reply is awaited here.
                connection.send(ProtocolUtils.buildFrame(0x1000, toLittleEndianBytes(new int[]{0x00000002})));
                step = FlashStep.ERASE_SECTOR_1;
                sendNextStep();
                return;
            }

            case ERASE_SECTOR_1: {
                // Unlike the data step, erase steps leave waitingReply false, so the next outside
                // call proceeds immediately.
                connection.send(ProtocolUtils.buildFrame(0x1004, toLittleEndianBytes(new int[]{0x00000002, 0x00000000, 0x00010000})));
                connection.send(ProtocolUtils.buildFrame(0x0034, toLittleEndianBytes(new int[]{0x00000001})));

                step = FlashStep.ERASE_SECTOR_2;
                return;
            }

            case ERASE_SECTOR_2: {
                // The second erase covers firmwareLength bytes from 0x00400000, the same base and
                // length the program init uses next.
                connection.send(ProtocolUtils.buildFrame(0x1004, toLittleEndianBytes(new int[]{0x00000002, 0x00400000, firmwareLength})));
                connection.send(ProtocolUtils.buildFrame(0x0034, toLittleEndianBytes(new int[]{0x00000001})));

                step = FlashStep.PROGRAM_DATA_INIT;
                return;
            }

            case PROGRAM_DATA_INIT: {
                // Same base and length as the second erase but with first argument 4 instead of 2,
                // followed by the 0x1010 and 0x0034 frames every init step sends.
                connection.send(ProtocolUtils.buildFrame(0x1004, toLittleEndianBytes(new int[]{0x00000004, 0x00400000, firmwareLength})));
                connection.send(ProtocolUtils.buildFrame(0x1010, toLittleEndianBytes(new int[]{DEFAULT_INDEX, DEFAULT_INDEX, DEFAULT_INDEX})));
                connection.send(ProtocolUtils.buildFrame(0x0034, toLittleEndianBytes(new int[]{0x00000001})));

                step = FlashStep.PROGRAM_DATA;
                sendNextStep(); // Recursive call to start data loop
                return;
            }

            case PROGRAM_DATA: {
                // Once all bytes are sent, the loop hands over to the header sequence within the
                // same call.
                if (bytesWritten >= firmwareLength) {
                    step = FlashStep.PROGRAM_HEADER_INIT;
                    sendNextStep();
                    return;
                }

                // Example with firmwareLength 2500: successive calls send bytes 0-1023 at
                // sectorIndex 0, 1024-2047 at 1, then the last 452 bytes at 2.
                int nextBytes = bytesWritten + BLOCK_SIZE;
                int end = Math.min(nextBytes, firmwareLength);
                int currentBlockSize = end - bytesWritten;

                // Payload is the data followed by the trailer for the current sectorIndex.
                byte[] payload = new byte[currentBlockSize + blockOverhead];
                System.arraycopy(firmwareData, bytesWritten, payload, 0, currentBlockSize);

                switch (sectorIndex) {
                    case 0:
                        System.arraycopy(headerA, 0, payload, currentBlockSize, blockOverhead);
                        break;
                    case 1:
                        System.arraycopy(headerB, 0, payload, currentBlockSize, blockOverhead);
                        break;
                    case 2:
                        System.arraycopy(headerC, 0, payload, currentBlockSize, blockOverhead);
                        break;
                }

                // The declared length covers only the data, so a full block declares 1024 and the
                // trailer bytes are not counted.
                short dataLength = (short) (payload.length - blockOverhead);
                byte[] frame = ProtocolUtils.buildFrameWithLength(dataLength, sectorAddresses[sectorIndex], payload);

                connection.send(frame);

                // Offset and trailer index advance together, then the next block waits for a
                // reply.
                bytesWritten = end;
                sectorIndex = (sectorIndex + 1) % 3;
                waitingReply = true;

                // Progress uses bytes sent so far; with 2500 bytes the three blocks give 40, 81
                // and 100, and only increases are posted.
                int percent = (int) Math.min(100, bytesWritten * 100.0 / firmwareLength);
                if (percent > lastPercent) {
                    lastPercent = percent;
                    // Event 8003 goes out only for a 0 percent value, before the usual 8001
                    // progress event.
                    if (percent == 0)
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8003,percent));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8001,percent));
                }
                return;
            }

            case PROGRAM_HEADER_INIT: {
                // The third argument 0x20 equals the 32 data bytes of the header payload sent in
                // the next step.
                connection.send(ProtocolUtils.buildFrame(0x1004, toLittleEndianBytes(new int[]{0x00000004, 0x0000FFE0, 0x00000020})));
                connection.send(ProtocolUtils.buildFrame(0x1010, toLittleEndianBytes(new int[]{0x00000000, 0x00000000, 0x00000000})));
                connection.send(ProtocolUtils.buildFrame(0x0034, toLittleEndianBytes(new int[]{0x00000001})));

                step = FlashStep.PROGRAM_HEADER;
                sendNextStep();
                return;
            }

            case PROGRAM_HEADER: {
                // Eight ints pack to 32 bytes, so the frame length passed below is 32.
                byte[] header = toLittleEndianBytes(new int[]{

                        0x00000020,
                        0x01000230,
                        0x00004000,
                        0x01800030,
                        0x0F000000,

                        0x00000020,
                        0x00000020,
                        0x00000020,
                });
                byte[] payload = Arrays.copyOf(header, header.length + blockOverhead);

                // Append headerA
                System.arraycopy(headerA, 0, payload, header.length, blockOverhead);

                // Build and send
                byte[] frame = ProtocolUtils.buildFrameWithLength((short) (payload.length - blockOverhead), sectorAddresses[DEFAULT_INDEX], payload);
                connection.send(frame);

                step = FlashStep.PROGRAM_SYNC_INIT;
                return;
            }

            case PROGRAM_SYNC_INIT: {
                // Same init sequence as the header, here for 4 bytes at 0xFFDC, the size of the
                // sync word sent next.
                connection.send(ProtocolUtils.buildFrame(0x1004, toLittleEndianBytes(new int[]{0x00000004, 0x0000FFDC, 0x00000004})));
                connection.send(ProtocolUtils.buildFrame(0x1010, toLittleEndianBytes(new int[]{0x00000000, 0x00000000, 0x00000000})));
                connection.send(ProtocolUtils.buildFrame(0x0034, toLittleEndianBytes(new int[]{0x00000001})));

                step = FlashStep.PROGRAM_SYNC;
                sendNextStep();
                return;
            }

            case PROGRAM_SYNC: {
                // A single int gives 4 data bytes, again followed by headerA and sent at the first
                // sector address.
                byte[] sync = toLittleEndianBytes(new int[]{0x665599AA});
                byte[] payload = Arrays.copyOf(sync, sync.length + blockOverhead);

                // Append headerA
                System.arraycopy(headerA, 0, payload, sync.length, blockOverhead);

                // Build and send
                byte[] frame = ProtocolUtils.buildFrameWithLength((short) (payload.length - blockOverhead), sectorAddresses[DEFAULT_INDEX], payload);
                connection.send(frame);

                // Returns without chaining; the closing frames go out only on the next call.
                step = FlashStep.FINISH;
                return;
            }

            case FINISH: {
                // Leaves flash mode with argument 0, then releases the timeout and listener and
                // reports success; step stays FINISH.
                connection.send(ProtocolUtils.buildFrame(0x1000, toLittleEndianBytes(new int[]{0x00000000})));

                cancelTimeout();
                CopyOnWriteArrayList listeners = ClientManager.getInstance().listeners;
                listeners.remove(listener);
                listeners.size();
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8004,Boolean.TRUE));
            }
            break;
        }
    }

    /**
     * Sends one block of the 512-byte path as a 0x2000 frame, setting binState to WRITE_BIN and
     * waitingReply. Once blockIndex reaches totalBlocks it finishes through completeUpdate; with
     * the default totalBlocks of 0 the first call finishes at once.
     */
    public final void sendNextBlock() {
        if (blockIndex >= totalBlocks) {
            completeUpdate();
            return;
        }

        // Offset and size come from currentBlock: block 1 starts at byte 512 and is written to
        // 0x00400200; only block totalBlocks - 1 uses lastBlockSize.
        int offset = currentBlock * BLOCK_SIZE_BIN;
        int blockSize = (currentBlock == totalBlocks - 1) ? lastBlockSize : BLOCK_SIZE_BIN;
        int address = 0x00400000 + offset;

        // Payload is a 12-byte little-endian prefix of command word, address and length, then the
        // block's bytes.
        byte[] payload = new byte[12 + blockSize];
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0x10000003);
        buffer.putInt(address);    // address
        buffer.putInt(blockSize);  // length
        buffer.put(firmwareData, offset, blockSize);

        writeAddress = address;
        binState = BinState.WRITE_BIN;
        waitingReply = true;

        byte[] command = ProtocolUtils.buildFrame(0x2000, payload);
        connection.send(command);
    }

    /**
     * Success ending for the block path: marks FINISH, cancels the timeout, removes this updater's
     * listener and posts 8004 with TRUE.
     */
    public final void completeUpdate() {
        binState = BinState.FINISH;
        cancelTimeout();
        CopyOnWriteArrayList listeners = ClientManager.getInstance().listeners;
        listeners.remove(listener);
        listeners.size();
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8004, Boolean.TRUE));
    }

    /**
     * Failure ending: logs, cancels the timeout, removes the listener and posts 8004 with FALSE.
     */
    public final void onTimeout() {
        Log.e("f", "Firmware update failed due to timeout");
        cancelTimeout();
        CopyOnWriteArrayList listeners = ClientManager.getInstance().listeners;
        listeners.remove(listener);
        listeners.size();
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8004, Boolean.FALSE));

        // Clearing the gate and setting FINISH makes a later sendNextStep call run the closing
        // case instead of sending more data.
        waitingReply = false;
        step = FlashStep.FINISH;
    }

}
