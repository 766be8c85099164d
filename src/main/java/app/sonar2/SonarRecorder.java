/*
 * Records sonar frames from one device into a binary file made of a 128-byte little-endian header
 * followed by fixed-size frames, then exports the finished file. startRecord2 must run first: it
 * picks the channel geometry from the view key, opens a file under the app's record_data directory
 * and writes the header. writeFrame then appends a 64-byte frame header plus sample data supplied
 * by a Consumer such as ShortBufferWriter, for one of up to three channels. Column counts not
 * known at start are learned from the first frame of a channel and patched into the header in
 * place. finishRecord2, reached through close, stop or the 180-second limit in writeFrame, patches
 * the frame count at offset 48, closes the channel and hands the file to SonarFiles for export.
 */
package app.sonar2;

import app.sonar.binding.MultiTypeHolder;

import G2.DateFormatter;
import G2.MenuHelper;

import config.ConfigCache;

import app.device.ReadyNotifier;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.SonarViewMode;
import app.sonar.ui.SoundSpeedCache;
import app.sonar.ui.UnitUtils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.caltelio.common.base.App;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.common.model.MessageEvent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.function.Consumer;

public final class SonarRecorder implements Closeable
{
	/**
	 * Per-channel geometry: rows are set from the view key at start; columns come either from
	 * ModeConfigs or, while the Configured flag is false, from the first frame's length divided by
	 * rows.
	 */
	public boolean channel0Configured;
	public int channel0Cols;
	public int channel0Rows;
	public boolean channel1Configured;
	public int channel1Cols;
	public int channel1Rows;
	public boolean channel2Configured;
	public int channel2Cols;
	public int channel2Rows;
	/**
	 * Open only while recording; writeShortAt moves its position and then returns it to the end so
	 * frames keep appending.
	 */
	public FileChannel channel;
	/**
	 * Number of frames appended, written as a 32-bit little-endian int at header offset 48 on
	 * finish.
	 */
	public long frameCount;

	/**
	 * True for non-beam modes, where frame times come from the device's sensor clock instead of
	 * the wall clock.
	 */
	public boolean useSensorClock;

	public File outputFile;

	public long startTimeMs;
	/**
	 * Sensor timestamp captured at start, or 0 when no sensor bean exists; sensor-clock frame
	 * times are measured from it.
	 */
	public long baseSensorTimestampUs;

	public final String deviceId;
	public final String key;
	public boolean recording;

	public SonarRecorder(String deviceId, String str)
	{
		super();
		this.key = str;
		this.deviceId = deviceId;
		this.recording = false;
	}

	/**
	 * Returns at once when not recording, so close, stop and the time limit in writeFrame can all
	 * call it, and only the first call has any effect.
	 */
	public final void finishRecord2()
	{
		String deviceId = this.deviceId;

	    if (!recording)
		{
	    	return;
	    }

		try
		{
			if (channel != null && channel.isOpen())
			{
				// The inner finally closes the channel even if patching the frame count fails; the
				// outer catch then only prints the IOException.
				try
				{
				// frame count lives at offset 48 of the header
				channel.position(48);
		
				ByteBuffer buffer = ByteBuffer.allocate(4);
				
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// The cast keeps the low 32 bits of the long counter.
				buffer.putInt((int)frameCount);
				buffer.flip();
				channel.write(buffer);
				}
				finally
				{
				channel.close();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// State is reset and export attempted whether or not the header patch succeeded.
			channel = null;
			recording = false;
			A.RecordState.stopped();
				
			if (outputFile != null && outputFile.exists())
			{
				// If export yields no uri, no event is posted and the file stays in record_data.
				Uri uri = SonarFiles.exportToDownloads(outputFile, outputFile.getName());

				if (uri != null)
				{
					org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3006, uri, deviceId));
					// The local file is removed only once a uri was obtained.
					outputFile.delete();
				}
			}
		}
	}

	/**
	 * Throws IllegalStateException while a recording is running. The file name is
	 * modeTitle_modeLabel_timestamp.sonar, with the raw key as label when UnitUtils returns
	 * resource 0, and opening the stream truncates any existing file of that name.
	 */
	public final void startRecord2() throws IOException
	{
		if (recording)
		{
	        throw new IllegalStateException("录制已经开始，请先调用 finishRecord()");
	    }
		
		channel0Configured = false;
		channel1Configured = false;
		startTimeMs = System.currentTimeMillis();

        String viewKey = key;
        String modeTitle = ModeConfigs.getModeTitle(ModeConfigs.getModeKey(viewKey));
        int iconRes = UnitUtils.getModeIconRes(viewKey);
        String modeLabel = iconRes != 0 ? App.appContext.getString(iconRes) : viewKey;
        String fileName = modeTitle + "_" + modeLabel + "_" + DateFormatter.formatTimestamp(startTimeMs) + ".sonar";
        File file = new File(App.appContext.getFilesDir(), "record_data");

        if (!file.exists() && !file.mkdirs())
        {
            throw new IOException("无法创建录制目录: " + file.getAbsolutePath());
        }

        outputFile = new File(file, fileName);
        channel = new FileOutputStream(outputFile).getChannel();
        frameCount = 0L;
        recording = true;
        A.RecordState.started();
        SonarTypeHandler sonarTypeHandler = SonarTypeHandler.getInstance();

        FpgaSensorBean fpgaSensorBean = sonarTypeHandler.getFpgaSensor(deviceId);
        baseSensorTimestampUs = fpgaSensorBean != null ? fpgaSensorBean.getLatestSensorTimestampUs() : 0L;

        // Beam modes set only row counts here and leave columns unconfigured, so writeFrame learns
        // them from each channel's first frame; side and combo views use two rows on channel0.
        if ("KEY_MODE_BEAM".equals(ModeConfigs.getModeKey(key)))
		{

        	if ("KEY_BEAM_SIDE".equals(key) || "KEY_BEAM_COMBO".equals(key))
        	{
        		channel0Rows = 2;
        	}
    		else
    		{
        		channel0Rows = 1;
    		}

        	if ("KEY_BEAM_COMBO".equals(key))
    		{
        		channel1Rows = 1;

            	if (ModuleService.getAioDataService().getCurrentRev() == 2)
            	{
            		channel2Rows = 1;
            	}
    		}
        	
			channel0Configured = false;
			channel1Configured = false;

        	if (ModuleService.getAioDataService().getCurrentRev() == 2)
        	{
    			channel2Configured = false;
        	}
        	
            useSensorClock = false;
		}
        else
        {
    		// Live modes know their columns up front, so the channels are marked configured and no
    		// header patching occurs; the combo view asks the live data service for forward and
    		// down row counts separately.
    		if ("KEY_LIVEMINI_COMBO".equals(key))
    		{
    			channel0Rows = ModuleService.getLiveDataService().getDataLengthReq(deviceId, "KEY_LIVEMINI_FORWARD");
    			channel0Cols = ModeConfigs.getCol(key);
    			channel1Rows = ModuleService.getLiveDataService().getDataLengthReq(deviceId, "KEY_LIVEMINI_DOWN");
    			channel1Cols = channel0Cols;
    			channel0Configured = true;
    			channel1Configured = true;
    		}
    		else
            {
            	channel0Rows = ModuleService.getLiveDataService().getDataLengthReq(deviceId, key);
            	channel0Cols = ModeConfigs.getCol(key);
    			channel0Configured = true;
    			// channel1 is marked configured even for single views, but writeFrame rejects
    			// channel 1 for every key except the two combos.
    			channel1Configured = true;
            }
    		
            useSensorClock = true;
        }
        
        // Header layout: short at 0, mode name padded to 32 bytes at 2, channel0 rows at 34 and
        // columns at 36, a short at 38, start time at 40, frame-count slot at 48, range floats
        // from 52; allocate zero-fills, so any gap left unwritten reads as zero.
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short)3);
        // The fixed offsets below hold only when the name is at most 32 bytes, since a longer name
        // shifts every following field.
        byte[] nameBytes = SonarViewMode.toParamValue(key).getBytes("ASCII");
        buffer.put(nameBytes);

        for (int i = nameBytes.length; i < 32; i++)
        {
            buffer.put((byte)0);
        }

        buffer.putShort((short)channel0Rows);
        buffer.putShort((short)channel0Cols);
        buffer.putShort((short)64);
        buffer.putLong(startTimeMs);
        buffer.putInt(0);

        // Combo views write the first range at 52 and the second at 60; channel1 rows go at 72 and
        // columns at 78.
        if ("KEY_LIVEMINI_COMBO".equals(key))
		{
			buffer.putFloat(ConfigCache.getInstance().getConfig("KEY_LIVEMINI_FORWARD").getRange());
			float down_range = ConfigCache.getInstance().getConfig("KEY_LIVEMINI_DOWN").getRange();
			buffer.position(60);
			buffer.putFloat(down_range);
			buffer.position(72);
			buffer.putShort((short)channel1Rows);
			buffer.position(78);
			buffer.putShort((short)channel1Cols);
    	}
    	else if ("KEY_BEAM_COMBO".equals(key))
    	{
			// Beam combo writes channel1 and channel2 columns as 0 at 78 and 80 for writeFrame to
			// patch; the third range at 64, channel2 rows at 74 and the third frequency are
			// written only when getCurrentRev returns 2.
			buffer.putFloat(ConfigCache.getInstance().getConfig("KEY_BEAM_SIDE").getRange());
			float range = ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN").getRange();
			buffer.position(60);
			buffer.putFloat(range);

			if (ModuleService.getAioDataService().getCurrentRev() == 2)
			{
				range = ConfigCache.getInstance().getConfig("KEY_BEAM_TRADITIONAL").getRange();
				buffer.position(64);
				buffer.putFloat(range);
			}

			buffer.position(72);
			buffer.putShort((short)channel1Rows);

			if (ModuleService.getAioDataService().getCurrentRev() == 2)
			{
				buffer.position(74);
				buffer.putShort((short)channel2Rows);
			}

			buffer.position(78);
			buffer.putShort((short)0);

			if (ModuleService.getAioDataService().getCurrentRev() == 2)
			{
				buffer.position(80);
				buffer.putShort((short)0);
			}
		}
		else
		{
			// Single views store range at 52 and depth at 56.
			buffer.putFloat(ConfigCache.getInstance().getConfig(key).getRange());
			buffer.putFloat(ConfigCache.getInstance().getConfig(key).getDepth());
		}

        String modeKey = ModeConfigs.getModeKey(key);

		// Beam modes store frequencies as consecutive shorts starting at 84.
		if ("KEY_MODE_BEAM".equals(modeKey))
        {
        	if ("KEY_BEAM_COMBO".equals(key))
			{
        		buffer.position(84);
        		buffer.putShort(MenuHelper.getCurrentFrequencyValue(ConfigCache.getInstance().getConfig("KEY_BEAM_SIDE")));
        		buffer.putShort(MenuHelper.getCurrentFrequencyValue(ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN")));

        		if (ModuleService.getAioDataService().getCurrentRev() == 2)
                {
        			buffer.putShort(MenuHelper.getCurrentFrequencyValue(ConfigCache.getInstance().getConfig("KEY_BEAM_TRADITIONAL")));
                }
			}
        	
        	else
			{
				buffer.position(84);
				buffer.putShort(MenuHelper.getCurrentFrequencyValue(ConfigCache.getInstance().getConfig(key)));
            }
		}

		// Offset 92 gets 0 for freshwater and 1 for any other water type, because of the XOR with
		// 1.
		byte freshwater = (byte)(("KEY_WATERTYPE_VALUE_FRESHWATER".equals(MultiTypeHolder.getInstance().getGlobalConfig().getWatertype())) ? 1 : 0);

		buffer.position(92);
		buffer.put((byte)(freshwater ^ 1));
		buffer.position(93);
		buffer.putShort((short)MultiTypeHolder.getInstance().getGlobalConfig().getSonarResolution());
		// The explicit zero fill advances the position to 128 so flip yields a full 128-byte
		// header; without it the header would end after the resolution short at 95.
		int remaining = 128 - buffer.position();
		
		for (int i = 0; i < remaining; i++)
		{
			buffer.put((byte)0);
		}

		buffer.flip();
		channel.write(buffer);
 	}
 
 
	@Override
	public final void close()
	{
		finishRecord2();
	}

	/** Ends the recording (screen teardown); the same as close(). */
	public final void stop()
	{
		finishRecord2();
	}

	public final boolean isRecording()
	{
		return recording;
	}

	/**
	 * Overwrites two little-endian bytes at pos, then moves back to the file end so the next frame
	 * does not overwrite header bytes; does nothing when the channel is null or closed.
	 */
	public final void writeShortAt(int pos, short value) throws IOException
	{
		if (channel != null && channel.isOpen())
		{
			ByteBuffer buffer = ByteBuffer.allocate(2);
			
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putShort(value);
			buffer.flip();
			channel.position(pos);
			channel.write(buffer);
			channel.position(channel.size());
		}
	}

	/*
	 * frameIndex 指定写入的 channel：
	 * 1 → channel1，2 → channel2，其余 → channel0
	 */
	public final void writeFrame(int frameIndex, int data1, Consumer consumer) throws IOException
	{
		String key = this.key;
		
		if (!recording)
		{
			throw new IllegalStateException("录制未开始，请先调用 startRecord()");
		}

		if (channel == null)
		{
			throw new IllegalStateException("文件通道未初始化，录制可能已结束");
		}

		// Only the two combo keys accept channel1; channel2 is not checked against the key and
		// relies on channel2Rows being nonzero.
		int channelIndex = (frameIndex == 1) ? 1 : 0;
		int channelIndex2 = (frameIndex == 2) ? 1 : 0;

		if (channelIndex != 0
			&& !"KEY_LIVEMINI_COMBO".equals(key)
			&& !"KEY_BEAM_COMBO".equals(this.key))
		{
			throw new IllegalArgumentException("当前视图类型不支持 channel1");
		}

		int rows;
		int cols;
		if (channelIndex != 0)
		{
			rows = channel1Rows;

			if (rows == 0)
			{
				throw new IllegalStateException("channel1 行数未初始化");
			}

			if (!channel1Configured)
			{
				// Checked again under this lock so only one caller derives the columns and patches
				// the header. Example: rows 2 and data1 1000 give 500 columns written at offset
				// 78, while data1 1001 throws because 1001 % 2 is 1.
				synchronized (this)
				{
					if (!channel1Configured)
					{
						if (data1 % rows != 0)
						{
							throw new IllegalArgumentException("图像数据长度无法被行数整除");
						}

						cols = data1 / rows;
						channel1Cols = cols;
						writeShortAt(78, (short)cols);
						channel1Configured = true;
					}
				}
			}

			cols = channel1Cols;
		}
		else
		{
			if (channelIndex2 != 0)
			{
				rows = channel2Rows;

				if (rows == 0)
				{
					throw new IllegalStateException("channel2 行数未初始化");
				}

				if (!channel2Configured)
				{
					synchronized (this)
					{
						if (!channel2Configured)
						{
							if (data1 % rows != 0)
							{
								throw new IllegalArgumentException("图像数据长度无法被行数整除");
							}

							cols = data1 / rows;
							channel2Cols = cols;
							writeShortAt(80, (short)cols);
							channel2Configured = true;
						}
					}
				}

				cols = channel2Cols;
			}
			else
			{
				rows = channel0Rows;

				if (rows == 0)
				{
					throw new IllegalStateException("channel0 行数未初始化");
				}

				if (!channel0Configured)
				{
					synchronized (this)
					{
						if (!channel0Configured)
						{
							if (data1 % rows != 0)
							{
								throw new IllegalArgumentException("图像数据长度无法被行数整除");
							}

							cols = data1 / rows;
							channel0Cols = cols;
							// channel0 columns patch offset 36, the slot filled from channel0Cols
							// when the header was written.
							writeShortAt(36, (short)cols);
							channel0Configured = true;
						}
					}
				}

				cols = channel0Cols;
			}
		}

		// Every frame of a channel must hold exactly rows*cols samples; with 2 rows and 500
		// columns only 1000 is accepted.
		int expected = rows * cols;

		if (data1 != expected)
		{
			throw new IllegalArgumentException(
					"图像数据长度错误，应为 " + expected + "，实际为 " + data1);
		}

		// 每帧：64字节帧头 + data1*2 字节数据
		ByteBuffer buffer = ByteBuffer.allocate(data1 * 2 + 64);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		long elapsedMs;
		// Wrap example: base 0xFFFFF000 and sensor 0x1000 give 0x1000 + 0x1000 = 8192 µs, stored
		// as 8 ms.
		if (useSensorClock)
		{
			long sensorUs = 0;
			FpgaSensorBean fpgaSensorBean = SonarTypeHandler.getInstance().getFpgaSensor(this.deviceId);
			if (fpgaSensorBean != null)
			{
				sensorUs = fpgaSensorBean.getLatestSensorTimestampUs();
			}
			// the sensor timestamp is a 32-bit counter; handle wrap-around
			long diffUs = sensorUs >= this.baseSensorTimestampUs
			        ? sensorUs - this.baseSensorTimestampUs
			        : sensorUs + (0x100000000L - this.baseSensorTimestampUs);
			elapsedMs = diffUs / 1000L;
		}
		else
		{
			elapsedMs = System.currentTimeMillis() - startTimeMs;
		}
		// Frame header: elapsed ms at 0, water temperature at 4, voltage at 8, pitch at 12,
		// frameIndex byte at 16, rounded sound speed short at 17, then 45 zero bytes pad it to 64.
		buffer.putInt((int) elapsedMs);
		buffer.putFloat(SonarTypeHandler.getInstance().getFpgaSensor(this.deviceId).getWaterTemp());
		buffer.putFloat(SonarTypeHandler.getInstance().getFpgaSensor(this.deviceId).getPowerVoltage());
		buffer.putFloat(SonarTypeHandler.getInstance().getFpgaSensor(this.deviceId).getPitch());
		buffer.put((byte) frameIndex);

		float soundSpeed = SoundSpeedCache.getSpeed(this.deviceId, this.key);
		buffer.putShort((short) Math.round(soundSpeed));

		for (int i = 0; i < 45; i++) {
			buffer.put((byte) 0);
		}

		// The consumer must write exactly data1 shorts: more raises BufferOverflowException, fewer
		// leave the frame short after flip.
		consumer.accept(buffer);
		buffer.flip();

		channel.write(buffer);
		frameCount++;

		// Measured on the wall clock from start in every mode: after 180000 ms the recording is
		// finished and a ReadyNotifier is posted to the main looper even if finishing throws, and
		// later writeFrame calls fail because recording is false.
		if (System.currentTimeMillis() - startTimeMs >= 180000L)
		{
			try
			{
				finishRecord2();
			}
			finally
			{
				new Handler(Looper.getMainLooper()).post(new ReadyNotifier(1));
			}
		}
	}
}
