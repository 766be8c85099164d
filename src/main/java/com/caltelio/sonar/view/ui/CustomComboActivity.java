/*
 * Hosts a split-screen sonar view of two or three panes, chosen by the TypeBean in the launching
 * intent. onCreate picks the layout, checks that the pane count fits it, routes one fragment into
 * each numbered container, and wires the bottom buttons, a config popup and draggable dividers.
 * The panes other than the custom combination map fill viewKeys and configs, and the popup and the
 * alert logic both read those lists. EventBus messages then drive the recording state, the rename
 * dialog and the alert button, and stopBlinking and updateAlertVisibility keep the button's look
 * and visibility in step.
 */
package com.caltelio.sonar.view.ui;

import app.sonar.binding.MultiTypeHolder;

import base.HostActivity;
import base.AioBaseFragment;

import config.ConfigCache;

import app.device.ActivityRegistry;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import androidx.core.view.ViewCompat;

import viewmodel.BeamViewModel;

import app.map.view.SonarConfigPopup;
import app.map.view.RenameDialogFragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.combo.GuidelineTouchListener;
import app.combo.CustomComboClickListener;

import app.sonar.ui.UnitUtils;
import app.router.ARouterHelper;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/CustomComboActivity")
public class CustomComboActivity extends HostActivity {

    public static final int DEFAULT_INDEX = 0x00;

    public ImageButton recordButton, leftButton, rightButton,alertButton,menuButton;
    public FrameLayout contentFrame;
    public LinearLayout bottomBar;

    /**
     * Layout key from the TypeBean. It selects the XML layout, the expected pane count, the
     * container ids, the thumbnail images and the drag handles.
     */
    public String layoutType;
    public TypeBean typeInfo;
    public GlobalConfigBean globalConfig;

    /**
     * recording is set by the recording event and pushed to the view model. blinking is cleared by
     * stopBlinking and read by updateAlertVisibility to decide whether to animate.
     */
    public boolean recording = false, blinking = false;
    public int selectedIndex = DEFAULT_INDEX;

    public BeamViewModel viewModel;
    public SonarConfigPopup combView;

    /**
     * Filled in pane order during onCreate, one entry per container. It stays empty when the
     * container count and the pane count disagree.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * viewKeys and configs run in parallel, one entry per pane that is not the custom combination
     * map, in pane order. Both lists go to the config popup.
     */
    public final ArrayList<String> viewKeys = new ArrayList<>();
    public final ArrayList<ConfigBean> configs = new ArrayList<>();
    public final ArrayList<SplitObj> splitObjs = new ArrayList<>();

    /**
     * Maps a pane's position in the layout to that pane's thumbnail image. Three-pane layouts know
     * positions 0 to 2 and return 0 for anything else. Two-pane layouts give the first image for 0
     * and the second for every other value. An unknown layout type returns 0. Example: LTB panes
     * [custom map, A, B] give A index 1, so combo_config_ltb_two.
     */
    public static int getPositionResId(int pos, String type) {
        if ("KEY_LAYOUT_LTB".equals(type)) {
            if (pos == 0x00) {
                return R.mipmap.combo_config_ltb_one;
            } else if (pos == 0x01) {
                return R.mipmap.combo_config_ltb_two;
            } else if (pos == 0x02) {
                return R.mipmap.combo_config_ltb_three;
            }
        } else if ("KEY_LAYOUT_TBR".equals(type)) {
            if (pos == 0x00) {
                return R.mipmap.combo_config_tbr_one;
            } else if (pos == 0x01) {
                return R.mipmap.combo_config_tbr_two;
            } else if (pos == 0x02) {
                return R.mipmap.combo_config_tbr_three;
            }
        } else if ("KEY_LAYOUT_LR".equals(type)) {
            if (pos == 0x00) {
                return R.mipmap.combo_config_lr_one;
            } else {
                return R.mipmap.combo_config_lr_two;
            }
        } else if ("KEY_LAYOUT_TB".equals(type)) {
            if (pos == 0x00) {
                return R.mipmap.combo_config_tb_one;
            } else {
                return R.mipmap.combo_config_tb_two;
            }
        }
        return 0x00;
    }

    /**
     * 根据类型初始化ui，重置缓存，新建ui，创建ui展示窗口
     *
     * @param savedInstanceState 是否当前页面重建
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        // The launching intent must carry the TypeBean under KEY, and its layout type drives every
        // later choice.
        this.typeInfo = (TypeBean) getIntent().getSerializableExtra("KEY");
        this.layoutType = this.typeInfo.getLayoutType();

        // Any layout type not matched below, LR included, gets the left-right two-pane layout.
        int layoutId = R.layout.layout_split_lr;
        if ("KEY_LAYOUT_TB".equals(this.layoutType)) {
            layoutId = R.layout.layout_split_tb;
        } else if ("KEY_LAYOUT_LTB".equals(this.layoutType)) {
            layoutId = R.layout.layout_three_ltb;
        } else if ("KEY_LAYOUT_TBR".equals(this.layoutType)) {
            layoutId = R.layout.layout_three_tbr;
        }
        setContentView(layoutId);

        // Null slots are skipped, so later slots move up. This list's order is the pane order used
        // for containers and image lookups.
        this.splitObjs.clear();
        if (this.typeInfo.getSplitObj1() != null)
            this.splitObjs.add(this.typeInfo.getSplitObj1());
        if (this.typeInfo.getSplitObj2() != null)
            this.splitObjs.add(this.typeInfo.getSplitObj2());
        if (this.typeInfo.getSplitObj3() != null)
            this.splitObjs.add(this.typeInfo.getSplitObj3());

        ArrayList<SplitObj> viewSplitObjs = new ArrayList<>();
        SplitObj customSplitObj = null;
        // The custom combination map pane is split out because it gets an option fragment instead
        // of a content fragment, and it has no view key or config. If more than one pane had that
        // type, the last one is kept.
        for (SplitObj splitObj : this.splitObjs) {
            if ("KEY_CUSTOM_COMB_MAP".equals(splitObj.getViewType())) {
                customSplitObj = splitObj;
            } else {
                viewSplitObjs.add(splitObj);
            }
        }

        int expectedViewCount = 2; // 默认双视图
        if ("KEY_LAYOUT_LTB".equals(this.layoutType) || "KEY_LAYOUT_TBR".equals(this.layoutType)) {
            expectedViewCount = 3; // 三视图布局
        }
        // Example: TBR with one custom map pane and two view panes gives 1 + 2 = 3, which passes.
        // TB with three view panes gives 3 against 2, so the activity finishes before binding
        // views or registering for events.
        if ((customSplitObj != null ? 1 : 0) + viewSplitObjs.size() != expectedViewCount) {
            Log.e("CustomComboActivity", "视图数量不符合布局要求，退出");
            finish();
            return;
        }

        this.viewKeys.clear();
        this.configs.clear();
        // Index i counts only the non-custom panes, so [custom, A, B] makes A host mode 0 and B
        // host mode 1. This matches the KEY2 extra sent to each fragment below.
        for (int i = 0; i < viewSplitObjs.size(); i++) {
            SplitObj viewSplitObj = viewSplitObjs.get(i);
            this.viewKeys.add(UnitUtils.findHostForMode(i, viewSplitObj.getViewType()));
            this.configs.add(ConfigCache.getInstance().get(viewSplitObj.getViewType()));
        }

        this.globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();

        int[] containerIds;
        // Container ids are listed in pane order. The last branch handles unknown types the same
        // way the default layout does.
        if ("KEY_LAYOUT_LR".equals(this.layoutType) || "KEY_LAYOUT_TB".equals(this.layoutType)) {
            containerIds = new int[]{R.id.view_container_one, R.id.view_container_two};
        } else if ("KEY_LAYOUT_LTB".equals(this.layoutType) || "KEY_LAYOUT_TBR".equals(this.layoutType)) {
            containerIds = new int[]{R.id.view_container_one, R.id.view_container_two, R.id.view_container_three};
        } else {
            containerIds = new int[]{R.id.view_container_one, R.id.view_container_two};
        }

        // When the counts differ, no fragment is added and fragments stays empty, but the rest of
        // onCreate still runs.
        if (containerIds.length != this.splitObjs.size()) {
            Log.e("CustomComboActivity", "容器数量与视图数量不匹配");
        } else {
            FragmentManager manager;
            Fragment fragment;
            SplitObj splitObj;
            for (int i = 0; i < this.splitObjs.size(); i++) {
                splitObj = this.splitObjs.get(i);
                if ("KEY_CUSTOM_COMB_MAP".equals(splitObj.getViewType())) {
                    // The custom map pane gets the option fragment in split mode rather than a
                    // content fragment.
                    fragment = (Fragment) ARouterHelper.getInstance().build("/app/OptionFragment")
                                    .withBoolean("KEY_ISSPLIT", true)
                                    .navigation();
                } else {
                    //加入内容视图
                    String fragmentPath = "";
                    String viewType = splitObj.getViewType();
                    // The view type picks one of three content fragment routes. A type not listed
                    // keeps the empty path.
                    switch (viewType) {
                        case "KEY_LIVEMINI_FLASHER_BEAM":
                        case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                        case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                            fragmentPath = "/aio/SingleBeamContentFragment";
                            break;
                        case "KEY_BEAM_DOWN":
                        case "KEY_BEAM_SIDE":
                        case "KEY_BEAM_TRADITIONAL":
                            fragmentPath = "/aio/AioContentFragment";
                            break;
                        case "KEY_LIVE_FORWARD":
                        case "KEY_LIVELITE_FORWARD":
                        case "KEY_LIVELITE_PANORAMIC":
                        case "KEY_LIVEMINI_PANORAMIC":
                        case "KEY_LIVELITE_DOWN":
                        case "KEY_LIVE_PANORAMIC":
                        case "KEY_LIVEMINI_DOWN":
                        case "KEY_LIVE_DOWN":
                        case "KEY_LIVEMINI_LIVEFLASHER":
                        case "KEY_LIVEMINI_FORWARD":
                            fragmentPath = "/live/LiveContentFragment";
                            break;
                    }
                    // Only the second non-custom pane is flagged secondary. indexOf gives the same
                    // index that was used to build viewKeys, so KEY2 matches that pane's view key.
                    boolean isSecondary = viewSplitObjs.indexOf(splitObj) == 1;
                    fragment = (AioBaseFragment) ARouterHelper.getInstance().build(fragmentPath)
                                    .withString("KEY", splitObj.getViewType())
                                    .withString("KEY2", UnitUtils.findHostForMode(viewSplitObjs.indexOf(splitObj), splitObj.getViewType()))
                                    .withBoolean("KEY_ISSPLIT", true)
                                    .withBoolean("KEY_ISSECONDARY", isSecondary)
                                    .navigation();
                }
                // Fragments are appended in pane order. A pane restored after recreation keeps its
                // fragment; otherwise one transaction adds it.
                manager = getSupportFragmentManager();
                Fragment restored = manager.findFragmentById(containerIds[i]);
                if (restored != null) {
                    fragment = restored;
                } else {
                    manager.beginTransaction().add(containerIds[i], fragment).commit();
                }
                this.fragments.add(fragment);
            }
        }

        // Both images stay 0 unless there are at least two view panes. indexOf finds each pane's
        // slot in splitObjs, and getPositionResId turns that slot into an image. Example: TBR [A,
        // custom, B] gives slots 0 and 2, so tbr_one and tbr_three.
        int mainTypeRes = 0x00, subTypeRes = 0x00;
        if (viewSplitObjs.size() >= 0x02) {
            int mainTypeIndex = this.splitObjs.indexOf(viewSplitObjs.get(0x00));
            int subTypeIndex = this.splitObjs.indexOf(viewSplitObjs.get(0x01));
            mainTypeRes = getPositionResId(mainTypeIndex, this.layoutType);
            subTypeRes = getPositionResId(subTypeIndex, this.layoutType);
        }
        // ViewModelProvider returns the same BeamViewModel for this activity across configuration
        // changes, so state set through it outlives recreation.
        this.viewModel = new ViewModelProvider(this).get(BeamViewModel.class);

        //构建视图
        this.contentFrame = findViewById(R.id.content_frame);
        this.recordButton = findViewById(R.id.record_button);
        this.alertButton = findViewById(R.id.alert_button);
        this.leftButton = findViewById(R.id.still_photo_button);
        this.rightButton = findViewById(R.id.video_photo_button);

        // Each button gets the shared listener class with its own action code from 0 to 4. That
        // listener resolves the codes.
        this.leftButton.setOnClickListener(new CustomComboClickListener(this, 0x00));
        this.bottomBar = findViewById(R.id.bottom_bar);
        this.menuButton = findViewById(R.id.map_action_button);

        // The popup receives the same viewKeys and configs lists and the two thumbnails computed
        // above. It must exist before stopBlinking calls reloadPages on it.
        this.combView = new SonarConfigPopup(this.viewKeys, this.configs, this, false,
                "", true, mainTypeRes, subTypeRes);

        this.recordButton.setOnClickListener(new CustomComboClickListener(this, 0x01));
        this.menuButton.setOnClickListener(new CustomComboClickListener(this, 0x02));
        this.alertButton.setOnClickListener(new CustomComboClickListener(this, 0x03));
        this.rightButton.setOnClickListener(new CustomComboClickListener(this, 0x04));

        //拖动参考线
        if ("KEY_LAYOUT_LTB".equals(this.layoutType) || "KEY_LAYOUT_TBR".equals(this.layoutType)) {
            ImageView dragRow1 = findViewById(R.id.drag_row1);
            ImageView dragRow2 = findViewById(R.id.drag_row2);
            Guideline guideline1 = findViewById(R.id.guideline1);
            Guideline guideline2 = findViewById(R.id.guideline2);
            if (dragRow1 != null && guideline1 != null) {
                dragRow1.setOnTouchListener(new GuidelineTouchListener(this, true, guideline1, this.contentFrame));
            }
            if (dragRow2 != null && guideline2 != null) {
                dragRow2.setOnTouchListener(new GuidelineTouchListener(this, false, guideline2, this.contentFrame));
            }
        } else {
            Guideline guideline = findViewById(R.id.guideline);
            ImageView dragHandle = findViewById(R.id.drag_handle);
            if (guideline != null && dragHandle != null) {
                // The flag is true only for the left-right layout and false for top-bottom.
                dragHandle.setOnTouchListener(new GuidelineTouchListener(this,
                        "KEY_LAYOUT_LR".equals(this.layoutType), guideline, this.contentFrame));
            }
        }

        ActivityRegistry insetsListener = new ActivityRegistry(this, 5);
        ViewCompat.setOnApplyWindowInsetsListener(this.contentFrame, insetsListener);

        // Registration comes last, so events arrive only after all views and the popup exist.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The first call sets the alert button from the loaded configs before any event arrives.
        updateAlertVisibility();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the handlers can change views
     * directly. Codes not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (5004 == messageEvent.getCode()) {
            // Only the start of recording is handled here. This handler never sets recording back
            // to false.
            this.recording = true;
            this.recordButton.setBackgroundResource(R.drawable.image_btn_record_work);
            this.viewModel.setRecording(this.recording);
        } else if (3006 == messageEvent.getCode()) {
            // This event must carry a Uri as its object. The rename dialog is shown for that Uri,
            // and the alert stops blinking.
            Uri uri = (Uri) messageEvent.getObject();
            RenameDialogFragment mRenameDialogFragment = RenameDialogFragment.newInstance(uri, true);
            mRenameDialogFragment.show(getSupportFragmentManager(), "rename_dialog");
            stopBlinking();
        } else if (7009 == messageEvent.getCode()) {
            updateAlertVisibility();
        } else if (4002 == messageEvent.getCode()) {
            updateAlertVisibility();
        }
    }

    /**
     * Puts the alert button back to its steady look: normal background, no animation and full
     * opacity. It also re-enables controls through the view model and has the popup reload its
     * pages with false.
     */
    public final void stopBlinking() {
        this.alertButton.setBackgroundResource(R.drawable.image_btn_alert_work);
        this.alertButton.clearAnimation();
        this.alertButton.setAlpha(1.0f);
        this.viewModel.setControlsEnabled(true);
        this.blinking = false;
        this.combView.reloadPages(false);
    }

    /**
     * Shows the alert button when a pane's config has record display on and the global config is
     * not in simulator mode. Otherwise it hides the button and stops its animation. The first
     * config with the flag decides.
     */
    public final void updateAlertVisibility() {
        boolean lead = false;
        for (ConfigBean config : this.configs) {
            if (config.getIsRecordShow()) {
                // Breaking here leaves lead false, so simulator mode hides the button even though
                // a pane asked for it.
                if (this.globalConfig.getSimulator()) {
                    break;
                }
                this.alertButton.setVisibility(View.VISIBLE);
                // Example: with blinking set, alpha goes from 1.0 to 0.3 over 500 ms and back,
                // repeating until clearAnimation.
                if (this.blinking) {
                    AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
                    blink.setDuration(0x01F4);
                    blink.setRepeatMode(Animation.REVERSE);
                    blink.setRepeatCount(Animation.INFINITE);
                    this.alertButton.startAnimation(blink);
                }
                lead = true;
                break;
            }
        }
        if (!lead) {
            this.alertButton.setVisibility(View.GONE);
            this.alertButton.clearAnimation();
        }
    }
}
