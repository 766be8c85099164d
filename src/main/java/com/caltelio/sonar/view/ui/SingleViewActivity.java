/*
 * Hosts one sonar view. The "KEY" extra picks a content-fragment route, and the router builds that
 * fragment with "KEY" and "KEY2" passed on. A SonarConfigPopup holds the one config cached under
 * that key, and the back, play, share, record and menu buttons share SingleViewClickListener with
 * selectors 0 to 4. EventBus events delivered on the main thread drive the recording UI: 5004
 * marks recording, 3006 opens a rename dialog for a Uri and resets the record button, and 7009 or
 * 4002 recheck whether the record button shows. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.caltelio.sonar.view.ui;

import app.sonar.binding.MultiTypeHolder;

import base.HostActivity;
import base.AioBaseFragment;

import config.ConfigCache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import androidx.core.view.ViewCompat;

import viewmodel.BeamViewModel;

import app.map.view.SonarConfigPopup;
import app.map.view.RenameDialogFragment;

import upload.UploadProgressListener;

import app.combo.SingleViewClickListener;

import app.router.ARouterHelper;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 单独aio界面
 */
@Route(path = "/app/SingleViewActivity")
public class SingleViewActivity extends HostActivity {
    private AioBaseFragment fragment;
    public ImageButton recordButton, shareButton, playButton;
    private ImageButton backButton;
    private ImageButton menuButton;
    public BeamViewModel viewModel;
    public SonarConfigPopup itemAdapter;
    public boolean isRecordActive = false;
    private static final int defaultValue = 0;
    public boolean isBlinking = false;
    private ConfigBean config;
    private GlobalConfigBean globalConfig;
    public FrameLayout fragmentContainer;
    public int state = 0; // 初始状态
    public LinearLayout bottomBar;

    public String secondKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initBase runs before super.onCreate, so it comes ahead of the base activity's own
        // creation steps.
        initBase();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_view);

        String keyString = getIntent().getStringExtra("KEY");
        secondKey = getIntent().getStringExtra("KEY2");
        String fragmentType = "";
        // Only the fragment route depends on this switch. For example, "KEY_BEAM_SIDE" maps to
        // "/aio/AioContentFragment", and every LIVEMINI single-beam key maps to
        // "/aio/SingleBeamContentFragment".
        switch (keyString){
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVEMINI_PANORAMIC":
            case "KEY_LIVELITE_PANORAMIC":
            case "KEY_LIVEMINI_LIVEFLASHER":
            case "KEY_LIVE_DOWN":
            case "KEY_LIVELITE_DOWN":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVEMINI_FORWARD":
            case "KEY_LIVELITE_FORWARD":
                fragmentType = "/live/LiveContentFragment";
                break;
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
            case "KEY_LIVEMINI_FLASHER_BEAM":
                fragmentType = "/aio/SingleBeamContentFragment";
                break;
            case "KEY_BEAM_TRADITIONAL":
            case "KEY_BEAM_SIDE":
            case "KEY_BEAM_DOWN":
                fragmentType = "/aio/AioContentFragment";
                break;
        }
        // The config is looked up under the same key as the route. It must be present, because
        // config.getType() and config.getIsRecordShow() are called on it later.
        config = ConfigCache.getInstance().get(keyString);
        globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();

        ARouterHelper routerHelper = ARouterHelper.getInstance();
        fragment = (AioBaseFragment) routerHelper.buildPostcard(fragmentType)
                .withString("KEY",keyString)
                .withString("KEY2",secondKey)
                .navigation();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A replace under the tag "fragment" puts the new fragment in place of whatever
        // fragment_content held, instead of stacking a second one on top.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "fragment").commit();
        ViewModelProvider provider = new ViewModelProvider(this);
        // The provider is scoped to this activity, so the same BeamViewModel instance survives
        // configuration changes.
        viewModel = provider.get(BeamViewModel.class);
        fragmentContainer = findViewById(R.id.container);
        playButton = findViewById(R.id.play_button);
        recordButton = findViewById(R.id.record_button);
        backButton = findViewById(R.id.back_button);
        menuButton = findViewById(R.id.menu_button);
        backButton.setOnClickListener(new SingleViewClickListener(this, 0));
        bottomBar = findViewById(R.id.bottom_bar);
        shareButton = findViewById(R.id.share_button);
        // The popup gets single-element lists that pair secondKey with its config, and it takes
        // its type from that config.
        itemAdapter = new SonarConfigPopup(Collections.singletonList(secondKey), Collections.singletonList(config), this, false, config.getType(), false, -1, -1);
        playButton.setOnClickListener(new SingleViewClickListener(this, 1));
        shareButton.setOnClickListener(new SingleViewClickListener(this, 2));
        recordButton.setOnClickListener(new SingleViewClickListener(this, 3));
        menuButton.setOnClickListener(new SingleViewClickListener(this, 4));
        ViewCompat.setOnApplyWindowInsetsListener(fragmentContainer, new UploadProgressListener((Object) this));
        // Registration comes after every button and the view model are assigned, because the event
        // handlers use them.
        EventBus.getDefault().register(this);
        // isBlinking is still false at this point, so this first call only sets the record
        // button's visibility and starts no animation.
        updateRecordButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent msg) {
        int code = msg.getCode();
        if (5004 == code) {
            isRecordActive = true;
            // This sets the stop drawable on the play button, not the record button, and passes
            // the recording flag to the view model.
            playButton.setBackgroundResource(R.drawable.stop_recording);//开始录制
            viewModel.setRecording(isRecordActive);
        }else if (3006 == code) {
            Object msgObject = msg.getObject();
            // The event's object is cast to Uri, so a 3006 event that carries any other type
            // throws ClassCastException.
            RenameDialogFragment dialogFragment = RenameDialogFragment.newInstance((Uri) msgObject, true);
            dialogFragment.show(getSupportFragmentManager(),"rename_dialog");
            stopRecordingUi();
        } else if (7009 == code) {
            updateRecordButton();
        } else if (4002 == code) {
            updateRecordButton();
        }
    }
    /**
     * Puts the record button back to idle: start drawable, any blink cleared, full alpha restored.
     * It also marks the view model idle and reloads the popup's pages. Clearing isBlinking keeps
     * later updateRecordButton calls from restarting the blink.
     */
    public void stopRecordingUi() {
        recordButton.setBackgroundResource(R.drawable.start_recording);//停止录制
        recordButton.clearAnimation();
        recordButton.setAlpha(1.0F);
        viewModel.markIdle(true);
        isBlinking = false;
        itemAdapter.reloadPages(false);
    }
    /**
     * The button shows only when the config allows recording and the global config is not a
     * simulator. When blinking, alpha goes from 1.0 to 0.3 in 500 ms and reverses, so each
     * fade-out and fade-in cycle takes 1000 ms and repeats forever.
     */
    private void updateRecordButton() {
        if (config.getIsRecordShow() && !globalConfig.getSimulator()) {
            recordButton.setVisibility(View.VISIBLE);
            if (isBlinking){
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.3F);
                animation.setDuration(500L);
                animation.setRepeatMode(Animation.REVERSE);//反转播放效果
                animation.setRepeatCount(Animation.INFINITE);// 永远循环执行
                recordButton.startAnimation(animation);
            }
        }else {
            // Clearing the animation when the button is hidden stops any blink that is still
            // running.
            recordButton.setVisibility(View.GONE);
            recordButton.clearAnimation();
        }
    }
}
