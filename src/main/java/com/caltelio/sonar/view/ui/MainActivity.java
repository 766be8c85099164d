/*
 * MainActivity hosts a tabbed ViewPager2 screen and uses onCreate to start background services and
 * run one-time jobs. It hands the global config to a DispatchTask on a worker thread. It rewrites
 * version 1 .sonar recordings in the private record_data directory into version 2 layout and
 * exports each readable one to Downloads. It starts a sim-data copy task and a location monitor.
 * Flags in the "my_prefs" preferences decide which jobs still run. EventBus messages, received
 * between onCreate and onDestroy, change screen brightness, resend the config or mark the first
 * tab with a dot. The current page index survives recreation under the "KEY" bundle entry.
 */
package com.caltelio.sonar.view.ui;

import app.sonar.ui2.MainPagerAdapter;

import base.HostActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager2.widget.ViewPager2;

import com.caltelio.common.base.App;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TabBean;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.sonar.binding.MultiTypeHolder;

import app.connection.TcpServerManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import app.map.LocationDispatcher;

import app.connection.UdpReceiver;
import app.connection.UdpBroadcaster;
import app.connection.TcpClient;
import app.device.ClientManager;

import app.location.LocationHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.combo.PageChangeDispatcher;

import app.ui.listeners.ActivityCallbacks;

import tasks.DelayedTask;

import location.GpsLocationManager;

import app.sonar2.SonarFiles;

import sync.SyncManager;

import tasks.DispatchTask;

import app.update.UpdateChecker;

import G2.DateFormatter;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;

/**
 * Each instance shares the process-wide connection singletons held in its final fields, so
 * creating or recreating the activity never makes new network objects beyond the first.
 */
public class MainActivity extends HostActivity {

    public final TcpServerManager tcpServer = TcpServerManager.getInstance();

    public final UdpBroadcaster udpBroadcaster;

    public final TcpClient tcpClient;

    public final ClientManager clientManager;

    public TabLayout tabLayout;

    public ViewPager2 viewPager;

    public static final int START_PAGE = 0;
    public MainPagerAdapter tabAdapter;

    public final UdpReceiver udpReceiver;

    /**
     * The UDP broadcaster and receiver are process-wide instances created lazily with
     * running=false, so every MainActivity shares the same objects; DispatchTask kind 7 starts
     * and stops these services.
     */
    public MainActivity() {
        if (UdpBroadcaster.instance == null) {
            UdpBroadcaster state = new UdpBroadcaster();
            state.running = false;
            UdpBroadcaster.instance = state;
        }
        udpBroadcaster = UdpBroadcaster.instance;
        if (UdpReceiver.instance == null) {
            UdpReceiver state = new UdpReceiver();
            state.running = false;
            UdpReceiver.instance = state;
        }
        udpReceiver = UdpReceiver.instance;
        tcpClient = TcpClient.getInstance();
        clientManager = ClientManager.getInstance();
    }

    /**
     * The steps run in a fixed order: views and adapter come first, then event registration and
     * services, then the one-shot file and preference work, and finally the location monitor.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without saved state, currentPage keeps its field value of 1; with saved state, a missing
        // "KEY" also gives 1.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("KEY", 1);
        }
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        tabAdapter = new MainPagerAdapter(this, this);
        viewPager.setAdapter(tabAdapter);
        // The mediator callback is empty, and attach() creates one tab per adapter item;
        // refreshTabViews must run after attach so that getTabCount matches the adapter and each
        // tab can get its custom view.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

        }).attach();
        refreshTabViews();
        viewPager.registerOnPageChangeCallback(new PageChangeDispatcher(this, 0));
        // This is called after the adapter and page callback are in place, so the restored page is
        // shown and the PageChangeDispatcher sees the change.
        viewPager.setCurrentItem(currentPage);
        // Registration here is paired with the unregister in onDestroy; between the two, onEvent
        // receives MessageEvent posts on the main thread.
        EventBus.getDefault().register(this);
        SyncManager.getInstance().setEnabled(false);
        UpdateChecker.getInstance().checkUpdate(false);

        GlobalConfigBean configBean = MultiTypeHolder.getInstance().getGlobalConfig();
        configBean.getMultiTerminalMode();
        // DispatchTask kind 7 gets the current global config on a new thread, so network start or
        // stop work stays off the UI thread; event 1007 repeats the same call.
        new Thread(new DispatchTask(7, this, configBean)).start();
        SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is false only until the first conversion, so convertConfigsToUnits runs once
        // per app install and data.
        boolean isAdjustedValue = prefs.getBoolean("isAdjustedValue", false);
        // 仅首次运行时调整校准值
        if (!isAdjustedValue) {
            UnitUtils.convertConfigsToUnits();
            editor.putBoolean("isAdjustedValue", true);
            editor.apply();
        }

        SharedPreferences prefs2 = getSharedPreferences("my_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        boolean isFinishCopyRecordFile = prefs2.getBoolean("isFinishCopyRecordFile", false);
        if (!isFinishCopyRecordFile) {
            // 这个目录在私有目录内部，不需要文件权限
            File recordDataDir = new File(App.instance.getFilesDir(), "record_data");
            if (recordDataDir.exists() && recordDataDir.isDirectory()) {
                File[] files = recordDataDir.listFiles();
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        // 确保只处理 .sonar 文件
                        if (!file.isFile() || !file.getName().endsWith(".sonar")) {
                            continue;
                        }
                        // Write access is required as well as read, because a version 1 file is
                        // deleted and replaced by its converted copy.
                        if (file.exists() && file.canRead() && file.canWrite()) {
                            // 版本2可直接复制，版本1需先转换
                            short version = 0;
                            // 1. 读取文件头
                            try (RandomAccessFile raf = new RandomAccessFile(file, "r");
                                 FileChannel channel = raf.getChannel()) {
                                // The header is a fixed 128 bytes in little-endian order, and the
                                // version is the first short at offset 0.
                                ByteBuffer buffer = ByteBuffer.allocate(128);
                                buffer.order(ByteOrder.LITTLE_ENDIAN);
                                // A short read or an IOException leaves version at 0, which
                                // matches neither branch, so the file drops to the "cannot
                                // process" log at the end of the loop.
                                if (channel.read(buffer) < 128) {
                                    Log.e("a", "文件头不完整: " + file.getName());
                                } else {
                                    buffer.flip();
                                    version = buffer.getShort();
                                    if (version != 2) {
                                        if (version != 1) {
                                            Log.e("a", "未知版本号 " + version
                                                    + "，无法转换: " + file.getName());
                                        }
                                    } else {
                                        file.getName();
                                    }
                                }
                            } catch (IOException e) {
                                version = 0;
                                Log.e("a", "读取文件头失败: " + file.getAbsolutePath(), e);
                            }
                            // Only version 2 files can be exported straight away; a version 1 file
                            // reaches export only after a successful rewrite sets canCopy to true.
                            boolean canCopy = version == 2;

                            // The header is read again here, and the file is checked in three
                            // steps: image dimensions, a 64-byte parameter block, and an exact
                            // expected file size.
                            if (version == 1) {
                                // 实时数据是图像和参数块分开存储的
                                boolean isRealTime = false;
                                // a. 从文件头解析出所有关键参数
                                int totalFrames = 0;
                                int singleFrameSize = 0;
                                int pixelsLength = 0;
                                int CalibrationValueSize = 0;
                                long dataStaartOffset = 128; // 数据区起始位置总是固定的
                                long singleFrameStorageSize = 0;    // 每一帧在文件中实际占用的长度
                                try (RandomAccessFile raf = new RandomAccessFile(file, "r");
                                     FileChannel channel = raf.getChannel()) {

                                    ByteBuffer headerBuffer = ByteBuffer.allocate(128);
                                    headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    channel.read(headerBuffer);
                                    headerBuffer.flip();

                                    // 1. 读版本号 (short, offset 0)
                                    headerBuffer.getShort(); // 跳过版本号
                                    // 2. 读图像尺寸 (在 offset 34, 36)
                                    headerBuffer.position(headerBuffer.position() + 32);

                                    // Masking with 0xFFFF reads the shorts at offsets 34 and 36 as
                                    // unsigned values from 0 to 65535. After the next read the
                                    // position is 40, and skipping 8 bytes puts the frame count
                                    // read at offset 48.
                                    int rows = headerBuffer.getShort() & 0xFFFF;
                                    int cols = headerBuffer.getShort() & 0xFFFF;
                                    pixelsLength = rows * cols;

                                    // 3. 读参数块大小 (在 offset 38)
                                    CalibrationValueSize = headerBuffer.getShort() & 0xFFFF;
                                    // Any parameter block size other than 64 leaves isRealTime
                                    // false, so the file is not converted.
                                    if (CalibrationValueSize != 64) {
                                        Log.e("a", "参数块大小不匹配: " + file.getName());
                                    } else {
                                        // 4. 读总数据帧数 (在 offset 48)
                                        headerBuffer.position(headerBuffer.position() + 8);
                                        totalFrames = headerBuffer.getInt();

                                        // b. 计算各部分大小和地址
                                        singleFrameSize = pixelsLength * 2;
                                        singleFrameStorageSize = (long) CalibrationValueSize + singleFrameSize;
                                        // d. 验证文件总大小
                                        long expectedTotalFileSize = dataStaartOffset + (long) totalFrames * singleFrameStorageSize;
                                        long actualFileSize = channel.size();
                                        // The size must match exactly, so a truncated file or one
                                        // with trailing bytes is rejected and left unchanged.
                                        if (actualFileSize != expectedTotalFileSize) {
                                            // 这一步是安全检查，防止在文件损坏的情况下继续运行
                                            Log.e("a", String.format("文件大小异常: %s 期望 %d, 实际 %d",
                                                    file.getName(), expectedTotalFileSize, actualFileSize));
                                        } else {
                                            isRealTime = true;
                                        }
                                    }
                                } catch (IOException e) {
                                    isRealTime = false;
                                    Log.e("a", "解析文件头参数失败: " + file.getAbsolutePath(), e);
                                }

                                // 数据头正确，从新保存
                                if (isRealTime) {
                                    // The temporary file sits next to the source with a ".tmp"
                                    // suffix, so the later renameTo stays within the same
                                    // directory.
                                    File tempFile = new File(file.getParent(), file.getName() + ".tmp");
                                    try (RandomAccessFile srcRaf = new RandomAccessFile(file, "r");
                                         FileChannel srcChannel = srcRaf.getChannel();
                                         RandomAccessFile destRaf = new RandomAccessFile(tempFile, "rw");
                                         FileChannel destChannel = destRaf.getChannel()) {
                                        // Each break convert leaves this block with canCopy still
                                        // false, and the original file is not touched.
                                        convert:
                                        {
                                            // e. 创建新文件
                                            // 读取原文件的完整头，先复制过来
                                            ByteBuffer originalHeader = ByteBuffer.allocate(128);
                                            originalHeader.order(ByteOrder.LITTLE_ENDIAN);
                                            srcChannel.position(0); // 必须从头读
                                            ByteBuffer originalHeader2 = ByteBuffer.allocate(128);
                                            originalHeader2.order(ByteOrder.LITTLE_ENDIAN);
                                            if (srcChannel.read(originalHeader2) < 128) {
                                                Log.e("a", "重新读取文件头失败");
                                                break convert;
                                            }
                                            originalHeader2.flip();
                                            // 把这128字节写入新文件头
                                            originalHeader.put(originalHeader2);

                                            // 只有一处不同
                                            originalHeader.putShort(0, (short) 2); // 强制设为2
                                            originalHeader.flip();
                                            // The header is written first so the frames start at
                                            // offset 128 in the new file, the same
                                            // dataStaartOffset used for reading.
                                            destChannel.write(originalHeader);
                                            // All three buffers are allocated once and reused;
                                            // each is cleared before it is filled, because a
                                            // leftover position or limit would cut the next read
                                            // or put short.
                                            ByteBuffer combinedBlockBuffer = ByteBuffer.allocate(singleFrameSize);
                                            combinedBlockBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                            ByteBuffer paramsBuffer = ByteBuffer.allocate(CalibrationValueSize);
                                            paramsBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                            ByteBuffer combinedBuffer = ByteBuffer.allocate((int) singleFrameStorageSize);
                                            combinedBuffer.order(ByteOrder.LITTLE_ENDIAN);

                                            // f. 循环处理「数据重组」
                                            for (int frameIndex = 0; frameIndex < totalFrames; frameIndex++) {

                                                // --- 读取阶段 ---
                                                // 读取图像数据块
                                                long currentReadOffset = dataStaartOffset + (long) frameIndex * singleFrameStorageSize;
                                                // Each frame's offset is computed directly rather
                                                // than taken from the previous read. With 40064-byte
                                                // frames, frame 2 starts at 128 + 80128 = 80256.
                                                srcChannel.position(currentReadOffset);
                                                combinedBlockBuffer.clear();
                                                // In the version 1 layout each frame holds the image
                                                // block followed by the parameter block, and both
                                                // are read one after the other from that offset; any
                                                // short read stops the whole conversion.
                                                if (srcChannel.read(combinedBlockBuffer) != singleFrameSize) {
                                                    Log.e("a", "读取图像数据不完整，帧索引: " + frameIndex);
                                                    break convert;
                                                }
                                                combinedBlockBuffer.flip();

                                                // 读取参数块
                                                paramsBuffer.clear();
                                                if (srcChannel.read(paramsBuffer) != CalibrationValueSize) {
                                                    Log.e("a", "读取参数块不完整，帧索引: " + frameIndex);
                                                    break convert;
                                                }
                                                paramsBuffer.flip();

                                                // --- 重组阶段 ---
                                                combinedBuffer.clear();
                                                // Version 2 stores the parameter block before the
                                                // image in each frame. The frame size is unchanged
                                                // (64 + 40000 in the example), so the rewritten file
                                                // keeps the same total length.
                                                combinedBuffer.put(paramsBuffer);
                                                combinedBuffer.put(combinedBlockBuffer);
                                                combinedBuffer.flip();

                                                // --- 写入阶段 ---
                                                destChannel.write(combinedBuffer);
                                            }

                                            // The data is forced to storage before the original is
                                            // deleted, so the replacement content is persisted
                                            // before the only other copy goes away.
                                            destChannel.force(true);
                                            srcChannel.close();
                                            destChannel.close();

                                            // e. 【关键】用新文件替换旧文件
                                            if (file.delete()) {
                                                if (!tempFile.renameTo(file)) {
                                                    Log.e("a", "重命名临时文件失败: " + file.getName());
                                                } else {
                                                    file.getName();
                                                    canCopy = true;
                                                }
                                            } else {
                                                Log.e("a", "删除原文件失败: " + file.getName());
                                            }
                                        }
                                    } catch (IOException e) {
                                        // An IOException during copying or replacement marks the
                                        // file as not exportable and removes any partial temporary
                                        // file.
                                        canCopy = false;
                                        Log.e("a", "转换失败: " + file.getAbsolutePath(), e);
                                        // 失败时，tempFile可能不完整，最好删除它
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                    }
                                }
                            }

                            if (canCopy) {
                                // The header is parsed again from the file's URI; a null result or
                                // an empty view type skips export for that file.
                                SonarFileBean bean = SonarFiles.readSonarHeader(Uri.fromFile(file));
                                if (bean == null || TextUtils.isEmpty(bean.getViewType())) {
                                    Log.e("a", "解析文件头失败，跳过复制: " + file.getName());
                                    continue;
                                }
                                // The export name is built from the mode title of the view type's
                                // mode key, a display name and the recording date. When
                                // getModeIconRes returns a non-zero id it is resolved as a string;
                                // 0 keeps the raw view type.
                                String deviceTypeStr = ModeConfigs.getModeTitle(ModeConfigs.getModeKey(bean.getViewType()));
                                String viewTypeCn = bean.getViewType();
                                int resId = UnitUtils.getModeIconRes(bean.getViewType());
                                if (resId != 0) {
                                    viewTypeCn = App.instance.getString(resId);
                                }
                                // The file is copied to Downloads under a name such as
                                // "<mode>_<view>_<date>.sonar"; the private copy stays in place,
                                // and a null URI only logs a failure.
                                Uri nameStr = SonarFiles.exportToDownloads(file, deviceTypeStr + "_" + viewTypeCn + "_" + DateFormatter.formatDate(bean.getDate()) + ".sonar");
                                if (nameStr != null) {
                                    file.getName();
                                    nameStr.toString();
                                } else {
                                    Log.e("a", "复制失败: " + file.getName());
                                }
                                // After an export attempt, continue skips the generic log below,
                                // so that log appears only for files that could not be read,
                                // converted or exported.
                                continue;
                            }
                        } else {
                            Log.e("a", "文件不可读写: " + file.getAbsolutePath());
                        }
                        Log.e("a", "转换失败（或文件无法处理），跳过复制: " + file.getName());
                    }
                }
            } else {
                // A missing directory still counts as finished, because the flag is set just
                // below.
                Log.e("a", "内部目录不存在: " + recordDataDir.getAbsolutePath());
            }
            editor2.putBoolean("isFinishCopyRecordFile", true);
            editor2.apply();
        }
        SharedPreferences prefs3 = getSharedPreferences("my_prefs", MODE_PRIVATE);
        boolean isFinishCopySimData = prefs3.getBoolean("isFinishCopySimData", false);
        // This code never writes the flag, so the copy task starts on every creation until some
        // other code sets isFinishCopySimData.
        if (!isFinishCopySimData) {
            Context context = App.instance;
            SharedPreferences sharedPreferences = prefs3;
            // DispatchTask kind 3 runs on its own thread with the application context and a
            // DelayedTask wrapping the preferences, so it does not depend on this activity staying
            // alive.
            Thread thread = new Thread(new DispatchTask(3, context, new DelayedTask(sharedPreferences, 16)));
            thread.start();
        }
        // 注册状态结果回调
        final GpsLocationManager statusManager = GpsLocationManager.getInstance();
        // The launcher is stored on the StatusManager singleton and registered by each created
        // activity, as a destroyed one's launcher is unregistered. registerForActivityResult has to
        // be called while the activity is being created.
        statusManager.replayCallback = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityCallbacks(statusManager, 3));
        // 启动状态监听，5秒后执行延迟任务
        if (LocationHolder.instance == null) {
            // The holder is created lazily as a process-wide instance, so activity recreation
            // reuses the same monitor state.
            LocationHolder.instance = new LocationHolder(1);
        }
        LocationHolder monitor = LocationHolder.instance;
        // The started flag makes listener registration and the delayed start happen only once per
        // process, even when the activity is recreated.
        if (!monitor.started) {
            if (monitor.listener == null) {
                monitor.listener = new LocationDispatcher(monitor, 0);
            }
            ((GpsLocationManager) monitor.statusManager).addListener((LocationDispatcher) monitor.listener);
            if (monitor.handler == null) {
                // The handler is bound to the main looper, so the delayed task runs on the UI
                // thread.
                monitor.handler = new Handler(Looper.getMainLooper());
            }
            // started is set before the post, so a second onCreate within the 5000 ms wait does
            // not queue another task.
            monitor.started = true;
            DelayedTask delayedTask = new DelayedTask(monitor, 2);
            ((Handler) monitor.handler).postDelayed(delayedTask, 5000L);
        }
    }

    /**
     * The EventBus subscription is removed and sync is left disabled; the UDP, TCP and location
     * singletons are not stopped here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // This writes the field directly; onCreate turns sync off through setEnabled(false).
        SyncManager.getInstance().enabled = false;
    }

    /**
     * Only codes 1006, 1007 and 8007 are handled; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent.getCode()) {
            // A brightness of 1f forces full brightness, while -1f means no override, so the
            // system setting applies again.
            case 1006: // 屏幕亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (messageEvent.getObject() != null) {
                    // The payload is unboxed as a Boolean, so a non-Boolean object throws a
                    // ClassCastException here.
                    boolean keepScreenOn = (boolean) messageEvent.getObject();
                    if (keepScreenOn) {
                        lp.screenBrightness = 1f;
                    } else {
                        lp.screenBrightness = -1f;
                    }
                } else {
                    lp.screenBrightness = -1f; // 恢复系统默认
                }
                getWindow().setAttributes(lp);
                break;
            case 1007: // 全局配置变更
                GlobalConfigBean configBean = MultiTypeHolder.getInstance().getGlobalConfig();
                configBean.getMultiTerminalMode();
                // This repeats the onCreate dispatch, so kind 7 can start or stop the UDP services
                // to match the changed config.
                new Thread(new DispatchTask(7, this, configBean)).start();
                break;
            case 8007: // 第一个标签显示红点
                ArrayList<TabBean> tabs = tabAdapter.tabs;
                int size = tabs.size();
                // The guard avoids an IndexOutOfBoundsException when the adapter has no tabs. The
                // dot is only ever set here, never cleared, and refreshTabViews then redraws every
                // tab.
                if (size > 0) {
                    tabs.get(0).setShowDot(true);
                }
                refreshTabViews();
                break;
        }
    }

    //页面刷新方法
    public final void refreshTabViews() {
        // Every call inflates a new custom view for every tab and replaces the old one, reading
        // title, icon and dot state from adapter.tabs at the same index. The tabs list must hold
        // at least getTabCount() entries.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            MainPagerAdapter adapter = tabAdapter;
            // The view is inflated with a null parent, so it has no layout params until
            // setCustomView attaches it.
            View customView = LayoutInflater.from(adapter.context).inflate(2131492959, null);
            TextView titleView = customView.findViewById(2131296933);
            ImageView iconView = customView.findViewById(2131296539);
            View dotView = customView.findViewById(2131296728);
            ArrayList<TabBean> tabs = adapter.tabs;
            titleView.setText(tabs.get(i).getTitle());
            iconView.setImageResource(tabs.get(i).getIconId());
            // Hidden dots use GONE rather than INVISIBLE, so they take no space in the tab layout.
            if (tabs.get(i).isShowDot()) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
            tab.setCustomView(customView);
        }
    }

    /**
     * The page saved under "KEY" is read back in onCreate, so recreation after rotation or process
     * death returns to the same tab.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前页
        outState.putInt("KEY", viewPager.getCurrentItem());
    }

    // 当前页
    public int currentPage = 1;
}
