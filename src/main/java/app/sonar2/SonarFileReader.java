/*
 * Reads frames of a recorded sonar file in order from a content URI. The constructor registers the
 * bean with ViewBinder and opens a read-only channel. It sizes frame data from the bean's rows and
 * cols at two bytes per sample, with separate sizes per channel for the two combo view types. It
 * then walks every frame header from offset 128 to build the offset and frame-id index. readFrame
 * seeks to the indexed offset, pushes the header's sound speed and attitude into shared caches,
 * and returns the samples as unsigned 16-bit ints, wrapping to frame 0 after the last. close
 * releases the channel and marks the reader closed.
 */
package app.sonar2;

import app.sonar.ui.SoundSpeedCache;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.ViewBinder;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.caltelio.common.base.App;
import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.SonarFileBean;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class SonarFileReader implements Closeable {
    /**
     * True only once the channel has opened; readFrame refuses to run while it is false, which
     * includes a reader built from a bean with no URI.
     */
    public boolean open;
    public FileChannel channel;
    public String viewType;
    public final String filePath;
    /**
     * Byte offset of each frame's 64-byte header, in file order; frameIds holds the matching first
     * header int.
     */
    public long[] frameOffsets;
    public int frameSize;
    public int frameCount;
    /**
     * Sample-data byte sizes for channel types 1 and 2, set only when hasChannels is true.
     */
    public int channel1Size;
    public int channel2Size;
    /**
     * Channel byte of the frame most recently returned by readFrame.
     */
    public int channelType;
    public boolean hasChannels;
    public int[] frameIds;
    /**
     * Index of the next frame readFrame returns; wraps to 0 after the last frame.
     */
    public int readIndex;

    public SonarFileReader(String filePath, SonarFileBean sonarBean) throws IOException {
        this.filePath = filePath;
        ViewBinder.getInstance().putBean(filePath, sonarBean);
        Uri uri = sonarBean.getFileUri();
        // A bean without a URI leaves the reader unopened and unindexed instead of throwing.
        if (uri == null) {
            Log.e("c", "SonarFileReader uri null");
            return;
        }

        ContentResolver resolver = App.appContext.getContentResolver();
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
        if (pfd == null) {
            throw new IOException("无法打开文件: " + uri);
        }

        // The channel is opened before the try, so any failure while indexing can release it
        // through close().
        this.channel = new ParcelFileDescriptor.AutoCloseInputStream(pfd).getChannel();
        this.open = true;
        try {

        this.viewType = sonarBean.getViewType();
        int rows = sonarBean.getRows();
        int cols = sonarBean.getCols();
        this.frameCount = sonarBean.getTotalFrames();
        long date = sonarBean.getDate();
        // Only these two view types mix frames of different channels, so only they need
        // per-channel sizes.
        this.hasChannels = "KEY_BEAM_COMBO".equals(viewType) || "KEY_LIVEMINI_COMBO".equals(viewType);
        long fileSize = channel.size();

        if (this.hasChannels) {
            int ch1Rows = sonarBean.getChannel1rows();
            int ch2Rows = sonarBean.getChannel2rows();
            int ch1Cols = sonarBean.getChannel1cols();
            int ch2Cols = sonarBean.getChannel2cols();
            // dataSize rejects a size larger than the whole file; for example, 512 rows by 256
            // cols gives 262144 bytes, which must not exceed channel.size().
            this.frameSize = dataSize(rows, cols, fileSize);
            this.channel1Size = dataSize(ch1Rows, ch1Cols, fileSize);
            this.channel2Size = dataSize(ch2Rows, ch2Cols, fileSize);
        } else {
            this.frameSize = dataSize(rows, cols, fileSize);
        }

        ArrayList<Long> offsetList = new ArrayList<>();
        ArrayList<Integer> idList = new ArrayList<>();

        // Frame data starts right after the 128-byte file header that SonarFiles.readSonarHeader
        // parses.
        long currentOffset = 128L;

        // --- 遍历计算帧偏移 ---
        for (int i = 0; i < this.frameCount; i++) {
            offsetList.add(currentOffset);

            channel.position(currentOffset);
            // 仅读取轻量级的 Header (64字节) 以获取 Channel ID 和 FrameID
            ByteBuffer headerBuf = ByteBuffer.allocate(64);
            headerBuf.order(ByteOrder.LITTLE_ENDIAN);

            int bytesRead = channel.read(headerBuf);
            if (bytesRead < 64) {
                throw new IOException("读取文件索引失败，文件可能损坏");
            }
            headerBuf.flip();

            int frameId = headerBuf.getInt();
            idList.add(frameId);

            // Skips the 4-byte frame id and three 4-byte floats to reach the channel byte at
            // offset 16, the same layout readFrame uses.
            headerBuf.position(16);
            int chType = headerBuf.get() & 0xFF;
            int currentDataSize = 0;

            if (this.hasChannels) {
                switch (chType) {
                    case 0:
                        currentDataSize = this.frameSize;
                        break;
                    case 1:
                        currentDataSize = this.channel1Size;
                        break;
                    case 2:
                        currentDataSize = this.channel2Size;
                        break;
                    default:
                        throw new IOException("Unknown Channel");
                }
            } else {
                currentDataSize = this.frameSize;
            }

            // Each frame is a 64-byte header plus data sized by its own channel. For example, a
            // channel-1 frame of 200 rows by 64 cols advances the offset by 64 + 25600 = 25664.
            currentOffset += (64 + currentDataSize);
        }

        this.frameOffsets = new long[offsetList.size()];
        for (int i = 0; i < offsetList.size(); i++) {
            frameOffsets[i] = offsetList.get(i);
        }

        this.frameIds = new int[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            frameIds[i] = idList.get(i);
        }

        this.frameCount = frameOffsets.length;

        long finalSize = channel.size();
        // A size mismatch is only logged, and construction still succeeds with the index built
        // above.
        if (finalSize != currentOffset) {
            Log.e("c", "文件大小异常: 期望=" + currentOffset + ", 实际=" + finalSize);
        }
        } catch (IOException | RuntimeException e) {
            // Any failure after opening closes the channel before rethrowing, so a half-built
            // reader does not keep the descriptor.
            try {
                close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    /**
     * Returns rows*cols*2 bytes, computed in long so the product cannot overflow before the
     * checks. Negative dimensions, a size beyond the file length, or a size beyond int range throw
     * IOException.
     */
    private static int dataSize(int rows, int cols, long fileSize) throws IOException {
        if (rows < 0 || cols < 0) {
            throw new IOException("文件头参数异常，文件可能损坏");
        }
        long size = (long) rows * cols * 2L;
        if (size > fileSize || size > Integer.MAX_VALUE) {
            throw new IOException("文件头参数异常，文件可能损坏");
        }
        return (int) size;
    }

    public final int[] readFrame() throws IOException {
        int readsize = 0;
        int HEADER_SIZE = 64;
        if (!open) {
            throw new IOException("读取器已关闭");
        }
        if (this.frameCount <= 0) {
            throw new IOException("文件中没有可读取的帧");
        }

        // The modulo keeps the index in range even if readIndex, a public field, was set beyond
        // the frame count.
        int targetIndex = readIndex % this.frameCount;
        long offset = this.frameOffsets[targetIndex];
        this.channel.position(offset);

        ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_SIZE);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int headerRead = channel.read(headerBuffer);
        if (headerRead < HEADER_SIZE) {
            throw new IOException("读取参数数据不完整");
        }
        headerBuffer.flip();

        // The frame id at offset 0 is skipped here because the constructor already recorded it.
        headerBuffer.getInt();

        // Bytes 4 to 15 hold yaw, pitch and roll as little-endian floats, which are handed to the
        // FpgaSensorBean below.
        float frameYaw = headerBuffer.getFloat();
        float rawPitch = headerBuffer.getFloat();
        float rawRoll = headerBuffer.getFloat();

        this.channelType = headerBuffer.get() & 0xFF;
        // Sound speed is an unsigned short at offset 17. Only values from 1400 to 1540 are cached,
        // so a zero or out-of-range field leaves the cached speed untouched.
        int soundSpeed = headerBuffer.getShort() & 0xFFFF;

        String currentFrameSystemId = this.filePath;
        if (soundSpeed >= 1400 && soundSpeed <= 1540) {
            SoundSpeedCache.putSpeed(currentFrameSystemId, viewType, soundSpeed);
        }

        // The channel already sits at the sample data after the 64-byte read; this only moves the
        // buffer past the rest of the header (17 + 2 + 45 = 64).
        headerBuffer.position(headerBuffer.position() + 45);

        FpgaSensorBean fpgaBean = SonarTypeHandler.getInstance().getFpgaSensor(currentFrameSystemId);
        if (fpgaBean != null) {
            fpgaBean.updateData(frameYaw, rawPitch, rawRoll);
        }

        // The data length follows this frame's channel byte, matching the sizes the constructor
        // used to step between frames.
        if (this.hasChannels) {
            switch (this.channelType) {
                case 0:
                    readsize = this.frameSize;
                    break;
                case 1:
                    readsize = this.channel1Size;
                    break;
                case 2:
                    readsize = this.channel2Size;
                    break;
                default:
                    throw new IOException("Unknown Channel");
            }
        } else {
            readsize = this.frameSize;
        }

        ByteBuffer imageBuffer = ByteBuffer.allocate(readsize);
        imageBuffer.order(ByteOrder.LITTLE_ENDIAN);

        int imageRead = channel.read(imageBuffer);
        if (imageRead < readsize) {
            throw new IOException("读取图像数据不完整");
        }
        imageBuffer.flip();

        // Each sample is an unsigned little-endian 16-bit value, so readsize bytes yield readsize
        // / 2 ints, each from 0 to 65535.
        int[] result = new int[readsize / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = imageBuffer.getShort() & 0xFFFF;
        }

        // The index advances only after a complete read. For example, with 10 frames, reading
        // index 9 sets readIndex back to 0.
        this.readIndex = (this.readIndex + 1) % this.frameCount;

        return result;
    }

    @Override
    public final void close() throws IOException {
        FileChannel chan = this.channel;
        // Repeated calls, or a reader whose channel never opened, only set open to false.
        if (chan != null && chan.isOpen()) {
            chan.close();
        }
        this.open = false;
    }
}
