/*
 * Fragment that feeds live or recorded sonar frames to the decoders and records incoming samples.
 * onCreate derives modeKey, deviceAddress, frameSize and channelIndex; onViewCreated starts either
 * file playback (simulator) or a one-second timer, creates the recorder and decoders, and
 * registers with EventBus and both listener lists. onDestroyView undoes all of this. Packets
 * arrive through onPacket and are routed to a decoder, decoded samples come back through
 * onIndexedData for recording, and EventBus messages switch playback files or toggle recording.
 * Playback reschedules itself on playbackHandler one frame at a time.
 */
package app.live;

import app.ui.listeners.ObserverDispatcher;

import app.device.ActivityRegistry;
import app.device.DialogCallback;
import app.device.ListenerRegistryB;
import app.device.PacketConsumer;
import app.device.PacketListener;

import app.live.sensor.FpgaConfigWriter;
import app.live.sensor.UdpFrameDecoder;

import app.sonar2.ShortBufferWriter;
import app.sonar2.SonarFileReader;
import app.sonar2.SonarFiles;
import app.sonar2.SonarRecorder;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.ViewBinder;

import app.support.AppUtils;

import app.sonar.binding.MultiTypeHolder;

import tasks.ActionTask;

import viewmodel.BeamViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarFileBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class RecordPresenter extends Fragment implements PacketConsumer, PacketListener {
    /**
     * paused stops both packet decoding and playback scheduling until it is cleared.
     */
    public boolean paused = false;
    /**
     * Frame index that startPlayback begins from.
     */
    public static final int initialMode = 0;
    public Disposable timerDisposable;
    public String modeKey, deviceAddress;

    public BeamViewModel liveViewModel;
    public GlobalConfigBean globalConfig;
    /**
     * Handed to FpgaConfigWriter on every timer tick; stays 0 when the mode prefix matches none of
     * the cases.
     */
    public int frameSize;
    public UdpFrameDecoder downChannel, forwardChannel;
    public SonarFileReader sonarReader;
    /**
     * Volatile because isPlaybackReady reads it from onPacket as well as from main-thread
     * callbacks; cleared first in onDestroyView.
     */
    public volatile boolean active = true;
    public final Handler playbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Compared with the high nibble of byte 8 of each non-COMBO packet when the parent page is
     * split.
     */
    public int channelIndex;
    public SonarRecorder recorder;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public BeamViewModel sharedViewModel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // liveViewModel is scoped to the parent fragment when there is one, otherwise to the
        // activity, while sharedViewModel is always activity scoped.
        liveViewModel = (BeamViewModel) new ViewModelProvider(getParentFragment() != null ? getParentFragment() : requireActivity())
                .get(BeamViewModel.class);
        sharedViewModel = (BeamViewModel) new ViewModelProvider(requireActivity()).get(BeamViewModel.class);
        this.modeKey = (String) liveViewModel.modeKeyLiveData.getValue();
        this.deviceAddress = (String) liveViewModel.deviceAddressLiveData.getValue();

        boolean isLiveMini = "KEY_LIVEMINI_COMBO".equals(modeKey);
        String modePrefix = ModeConfigs.getModeKey(modeKey);
        switch (modePrefix) {
            case "KEY_MODE_LIVE":
            case "KEY_MODE_LIVELITE":
                frameSize = 8;
                break;

            case "KEY_MODE_LIVEMINI":
                // Example: KEY_LIVEMINI_COMBO gives 8, KEY_LIVEMINI_FORWARD gives 10, and any
                // other LiveMini key gives 14.
                int size = isLiveMini ? 8 : (modeKey.equals("KEY_LIVEMINI_FORWARD") ? 10 : 14);
                frameSize = size;
                break;

            default:
                break;
        }

        // deviceAddress must be non-null here, because a switch on a null String throws
        // NullPointerException; an address matching neither case gets channel 10.
        switch (this.deviceAddress) {
            case "192.168.10.2:10260":
                channelIndex = 6;
                break;
            case "192.168.20.2:10260":
                channelIndex = 8;
                break;
            default:
                channelIndex = 10;
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        active = true;
        sharedViewModel.statusData.observe(getViewLifecycleOwner(), new ObserverDispatcher(this, 1));
        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();

        if (globalConfig != null && globalConfig.getSimulator()) {
            SonarFileBean bean;
            if (SonarFiles.hasLocalFile(modeKey)) {
                bean = SonarFiles.loadLocalBean(modeKey);
            } else {
                bean = (SonarFileBean) SonarFiles.getCachedList(modeKey).get(0);
            }
            if (bean != null) {
                startPlayback(bean);
                EventBus.getDefault().post(new MessageEvent(3008, modeKey, bean));
            }
        } else {
            startTimer();
        }

        recorder = new SonarRecorder(deviceAddress, modeKey);
        // Both listener lists are copy-on-write, so they can be iterated while this fragment adds
        // or removes itself; onDestroyView removes it from the same two lists.
        EventBus.getDefault().register(this);
        ((CopyOnWriteArrayList) ActivityRegistry.getInstance().listeners).add(this);
        ((CopyOnWriteArrayList) DialogCallback.getInstance().listeners).add(this);

        // COMBO 模式下分别解码前视与下视通道
        if (modeKey.equals("KEY_LIVEMINI_COMBO")) {
            // Both COMBO decoders share the device address but get separate protocol keys,
            // matching the two header values that onPacket separates.
            forwardChannel = new UdpFrameDecoder(deviceAddress, "KEY_LIVEMINI_FORWARD");
            downChannel = new UdpFrameDecoder(deviceAddress, "KEY_LIVEMINI_DOWN");
        } else {
            downChannel = new UdpFrameDecoder(deviceAddress, modeKey);
        }
    }

    /**
     * UDP按模式处理
     */
    @Override
    public void onPacket(byte[] packet) {
        if (!isPlaybackReady() || paused) return;

        if (modeKey.equals("KEY_LIVEMINI_COMBO")) {
            // COMBO 模式下按包头区分通道
            try {
                // Packets shorter than 16 bytes are dropped before the header bytes are read.
                if (packet.length < 16) return;

                // Bytes 12 and 13 form a little-endian 16-bit value whose top two bits pick the
                // channel. For example, byte 13 = 0x40 gives v0 = 0x4000, v1 = 1 and mt = 1, so
                // the down decoder gets the packet; mt 2 and 3 are ignored.
                short v0 = (short) ((packet[12] & 0xFF) | ((packet[13] & 0xFF) << 8));
                short v1 = (short) (v0 >>> 14);
                short mt = (short) (v1 & 3);

                if (mt == 0) {
                    forwardChannel.decodePacket(packet);
                } else if (mt == 1) {
                    downChannel.decodePacket(packet);
                }
            } catch (Exception e) {
                Log.e("b", "Error parsing packet header: " + e);
            }
        } else {  // 非 COMBO 模式

            // Outside split mode every packet is decoded; in split mode only packets whose byte 8
            // high nibble equals channelIndex are decoded, e.g. 0x60 matches channel 6.
            int packetChannel = (packet[8] >> 4) & 0x0F;
            boolean splitMode = false;
            Fragment parent = getParentFragment();

            if (parent instanceof LiveContentFragment) {
                LiveContentFragment livePage = (LiveContentFragment) getParentFragment();
                splitMode = livePage.split;
            }
            if (channelIndex == packetChannel || !splitMode) {
                downChannel.decodePacket(packet);
            }
        }
    }

    /**
     * 开始播放录制文件
     *
     * @param bean 录制文件信息
     */
    public final void startPlayback(SonarFileBean bean) {
        // The previous reader and any queued playback callbacks are cleared first, so a new file
        // does not run alongside an old playback chain.
        closeRecordReader();
        try {
            sonarReader = new SonarFileReader(deviceAddress, bean);
            playNextFrame(initialMode);
        } catch (IOException e) {
            Log.e("b", "Failed to open record file: " + e.getMessage());
        }
    }

    public final boolean isPlaybackReady() {
        // Requires active, attachment and an activity that is present and not finishing; onPacket,
        // playNextFrame and onEvent all return early when this is false.
        return active && isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void onPlaybackToggled(boolean active) {
        // 子类可覆写
    }

    @Override
    public final void onIndexedData(String ip, String protocolKey, int[] sample) {
        try {
            // Frames are written only while recording and only for this fragment's own address;
            // exceptions are logged so one bad frame does not break delivery.
            if (recorder.recording && deviceAddress.equals(ip)) {
                // Channel 1 is written only for the down key in COMBO mode; every other case,
                // including all non-COMBO modes, writes channel 0.
                boolean channel = false;
                if (modeKey.equals("KEY_LIVEMINI_COMBO")) {
                    if (!"KEY_LIVEMINI_FORWARD".equals(protocolKey)) {
                        channel = "KEY_LIVEMINI_DOWN".equals(protocolKey);
                    }
                }
                SonarRecorder recorder = this.recorder;
                recorder.writeFrame(channel ? 1 : 0, sample.length, new ShortBufferWriter(sample, 0));
            }
        } catch (Exception e) {
            Log.e("b", "recorder onDataReceived:" + e.toString());
        }
    }

    public final void closeRecordReader() {
        if (sonarReader != null) {
            try {
                sonarReader.close();
            } catch (IOException e) {
                Log.e("b", "close sonarReader error: " + e.getMessage());
            }
            sonarReader = null;
        }
        // Passing null removes every pending callback on playbackHandler, which is what ends a
        // running playback loop.
        playbackHandler.removeCallbacksAndMessages(null);
    }

    // 发送下一帧 下发一帧模式数据
    public final void playNextFrame(int frameIndex) {
        if (sonarReader == null || paused || !isPlaybackReady()) return;
        try {
            int[] frame = sonarReader.readFrame();
            int type = sonarReader.channelType;
            if (modeKey.equals("KEY_LIVEMINI_COMBO")) {
                String mode = type == 0 ? "KEY_LIVEMINI_FORWARD" : "KEY_LIVEMINI_DOWN";
                DialogCallback.getInstance().sendConfig(deviceAddress, mode, frame);
            } else if ("KEY_LIVEMINI_LIVEFLASHER".equals(modeKey)) {
                DialogCallback.getInstance().sendConfig(deviceAddress, modeKey, frame);
                // LiveFlasher mode also sums the frame per column, using the column count bound to
                // this address, and forwards the result to ListenerRegistryB.
                short[] result = AppUtils.extractColumnSums(deviceAddress, modeKey, frame,
                        ViewBinder.getInstance().getBean(deviceAddress).getCols());
                ListenerRegistryB.getInstance().sendShortData(modeKey, result);
            } else {
                DialogCallback.getInstance().sendConfig(deviceAddress, modeKey, frame);
            }
            // The index wraps so playback loops. The delay is the difference between the next and
            // current frame ids, capped at 1000 and replaced by 40 when zero or negative: ids 100
            // and 140 give 40 ms, and a wrap from 500 to 0 gives -500, so 40.
            int nextIndex = (frameIndex + 1) % sonarReader.frameCount;
            int currentId = sonarReader.frameIds[frameIndex];
            int nextId = sonarReader.frameIds[nextIndex];

            int delay = nextId - currentId;
            if (delay > 1000) delay = 1000;
            if (delay <= 0) delay = 40;
            playbackHandler.postDelayed(new ActionTask(nextIndex, 2, this), delay);
        } catch (IOException e) {
            Log.e("b", "\u64ad\u653e\u5f55\u5236\u6587\u4ef6\u51fa\u9519: " + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // active is cleared before anything else so packets or events arriving during teardown
        // fail isPlaybackReady.
        active = false;
        FpgaConfigWriter.writeModeForType(modeKey, deviceAddress);
        EventBus.getDefault().unregister(this);
        ((CopyOnWriteArrayList) ActivityRegistry.getInstance().listeners).remove(this);
        ((CopyOnWriteArrayList) DialogCallback.getInstance().listeners).remove(this);

        stopTimer();
        disposables.clear();
        closeRecordReader();
        mainHandler.removeCallbacksAndMessages(null);
        // A recording still open when the view goes away is finished here.
        if (recorder.recording) {
            recorder.finishRecord2();
        }
        // 取消注册
        if (downChannel != null && EventBus.getDefault().isRegistered(downChannel)) {
            EventBus.getDefault().unregister(downChannel);
        }
        if (forwardChannel != null && EventBus.getDefault().isRegistered(forwardChannel)) {
            EventBus.getDefault().unregister(forwardChannel);
        }
    }


    // 消息监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (!isPlaybackReady()) return;
        // Code 5004 calls onPlaybackToggled(true), 3004 restarts playback with the event's file
        // for this address, and 3003 toggles recording for this address; all other codes are
        // ignored.
        if (5004 == messageEvent.getCode()) {
            onPlaybackToggled(true);
        } else if (3004 == messageEvent.getCode()) {
            if (deviceAddress.equals(messageEvent.getClientId())) {
                SonarFileBean bean = (SonarFileBean) messageEvent.getObject();
                startPlayback(bean);
            }
        } else if (3003 == messageEvent.getCode()) {
            if (!deviceAddress.equals(messageEvent.getClientId())) return;
            try {
                SonarRecorder recorder = this.recorder;
                if (recorder.recording) {
                    recorder.finishRecord2();
                } else {
                    recorder.startRecord2();
                }
            } catch (IOException e) {
                // A failure to start or finish a recording is rethrown unchecked on the main
                // thread.
                throw new RuntimeException(e);
            }
        }
    }

    public final void startTimer() {
        stopTimer();
        // Emits at once and then every 1000 ms on the io scheduler, handled on the main thread by
        // LiveConsumer case 0. Calling stopTimer first keeps at most one timer alive.
        timerDisposable = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LiveConsumer(this, 0));
    }

    /** The pause/resume names the shared view model's observer (ObserverDispatcher 1) calls. */
    public final void showPaused(boolean paused) {
        // Both true and false reach onPlaybackToggled, which does nothing here unless a subclass
        // overrides it.
        onPlaybackToggled(paused);
    }

    public final void startLive() {
        startTimer();
    }

    public final void stopLive() {
        stopTimer();
    }

    public final void playFrom(int frameIndex) {
        playNextFrame(frameIndex);
    }

    public final void stopTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // Nulled in every case so startTimer always begins from a fresh subscription.
        timerDisposable = null;
    }
}
