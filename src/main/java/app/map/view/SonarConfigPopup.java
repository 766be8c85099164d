/*
 * A side popup that shows sonar settings. It holds a tab list (pageAdapter over pages built by
 * MenuHelper) and an option list for the current ConfigBean, plus an optional title bar and a
 * two-tab switcher between configs. The constructor sizes and wires everything. PopupClickListener
 * and selectConfig switch or reset configs. Once shown, the popup listens on EventBus to rebuild
 * options, update renamed or reloaded record files, or dismiss itself. configs and titles are
 * parallel lists read with the same index.
 */
package app.map.view;

import settings.SonarFileAdapter;
import settings.TabAdapter;
import settings.OptionListAdapter;

import base.HostActivity;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sonar.ui.UnitUtils;
import app.sonar.ui.ViewBinder;
import app.sonar2.SonarFiles;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.RecordRenamedEvent;
import com.caltelio.common.model.SonarFileBean;

import G2.MenuHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public final class SonarConfigPopup extends PopupWindow {
    /**
     * Configs the switcher chooses from. Tab 0 and tab 1 select entries 0 and 1 here.
     */
    public final List configs;
    public final RecyclerView configList;
    public final LinearLayout switchBar;
    public ArrayList pages;
    public final TabAdapter pageAdapter;
    public OptionListAdapter configAdapter;
    /**
     * Config whose options are listed; selectConfig replaces it.
     */
    public ConfigBean config;
    public String currentTitle;
    public final LinearLayout progressLayout;
    public final boolean isEditable;
    public final boolean hasSwitcher;
    public final LinearLayout tabFirst;
    public final LinearLayout tabSecond;
    public final HostActivity activity;
    public final String filePath;
    public final ImageView iconLeft;
    public final ImageView iconRight;
    public final LinearLayout titleBar;
    public final TextView titleView;
    public final RecyclerView fileList;
    /**
     * Option pages that PopupClickListener's default branch fills with default values.
     */
    public List pageList;
    public SonarFileAdapter fileAdapter;
    public final List titles;
    /**
     * Record files shown by fileAdapter. Event 3007 updates an entry in place, and event 8005
     * replaces index 0.
     */
    public ArrayList sonarFiles;

    public SonarConfigPopup(List titles, List configs, HostActivity activity, boolean isEditable, String filePath, boolean hasSwitcher, int leftIcon, int rightIcon) {
        super(activity);
        this.titles = titles;
        this.configs = configs;
        // Index 0 of both lists is shown first, so both lists need at least one entry.
        this.config = (ConfigBean) configs.get(0);
        this.currentTitle = (String) titles.get(0);
        this.activity = activity;
        this.isEditable = isEditable;
        this.hasSwitcher = hasSwitcher;
        this.filePath = filePath;
        View view = LayoutInflater.from(activity).inflate(2131493040, null);
        setContentView(view);
        WindowManager wm = (WindowManager) App.appContext.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        float height = (float) displayMetrics.heightPixels;
        // Very wide screens get no extra bottom padding
        float bottomPadding = ((float) displayMetrics.widthPixels) / height > 2.0f ? 0.0f : 0.03f * height;
        setWidth(-2);
        // Height is the real display height minus a dimension resource and the bottom padding. On
        // a 1920×1080 landscape screen the ratio is 1.78, so 32.4 px of padding is subtracted; the
        // width wraps its content.
        setHeight((int) ((height - App.appContext.getResources().getDimension(2131100487)) - bottomPadding));
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches can dismiss the popup, and because it is not focusable, the activity
        // keeps focus and key handling.
        setOutsideTouchable(true);
        setFocusable(false);
        this.fileList = (RecyclerView) view.findViewById(2131296759);
        this.configList = (RecyclerView) view.findViewById(2131296752);
        this.titleBar = (LinearLayout) view.findViewById(2131296600);
        this.titleView = (TextView) view.findViewById(2131296933);
        this.switchBar = (LinearLayout) view.findViewById(2131296580);
        this.tabFirst = (LinearLayout) view.findViewById(2131296578);
        this.tabSecond = (LinearLayout) view.findViewById(2131296579);
        this.progressLayout = (LinearLayout) view.findViewById(2131296583);
        this.iconLeft = (ImageView) view.findViewById(2131296535);
        this.iconRight = (ImageView) view.findViewById(2131296536);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, 1, false);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity, 1, false);
        this.fileList.setLayoutManager(linearLayoutManager);
        this.configList.setLayoutManager(linearLayoutManager2);
        // The tabs start untruncated, the same result as reloadPages(false).
        this.pages = MenuHelper.buildTabs(isEditable, this.filePath, false);
        this.pageAdapter = new TabAdapter(this.pages, activity);
        ArrayList options = MenuHelper.buildSettingsOptions(this.config, isEditable);
        this.configAdapter = new OptionListAdapter(this.currentTitle, this.config, options, activity);
        // fileList shows the tab adapter and configList shows the options. reloadPages refills
        // this same tab adapter in place, so its tabSelector stays attached.
        this.fileList.setAdapter(this.pageAdapter);
        this.configList.setAdapter(this.configAdapter);
        // In edit mode, or with a switcher, the title bar shows the label for the current config's
        // mode.
        if (isEditable || hasSwitcher) {
            this.titleBar.setVisibility(0);
            this.titleView.setText(UnitUtils.getModeIconRes(this.config.getType()));
        }
        // The switcher bar needs at least two configs, because tab 1 reads configs.get(1).
        if (hasSwitcher && configs.size() >= 2) {
            this.switchBar.setVisibility(0);
            this.iconLeft.setImageResource(leftIcon);
            this.iconRight.setImageResource(rightIcon);
        }
        this.pageAdapter.tabSelector = new ViewBinder(this);
        setOnDismissListener(new PopupDismissListener(this, 0));
        this.tabFirst.setOnClickListener(new PopupClickListener(this, 0));
        this.tabSecond.setOnClickListener(new PopupClickListener(this, 1));
        View resetSettings = (Button) view.findViewById(2131296353);
        View setDefaultSettings = (Button) view.findViewById(2131296358);
        resetSettings.setOnClickListener(new PopupClickListener(this, 2));
        setDefaultSettings.setOnClickListener(new PopupClickListener(this, 3));
        setAnimationStyle(2131886091);
        setClippingEnabled(false);
        // Immersive full-screen flags
        view.setSystemUiVisibility(5378);
    }

    /**
     * In edit mode only config changes, and currentTitle stays as it was. In switcher mode the
     * title also follows titles at that index. With neither flag, config is unchanged but the
     * option list is still rebuilt and the progress layout is hidden. index must be valid for
     * configs, and also for titles in switcher mode.
     */
    public static void selectConfig(SonarConfigPopup popup, int index) {
        if (popup.isEditable) {
            popup.titleBar.setVisibility(0);
            popup.config = (ConfigBean) popup.configs.get(index);
            popup.titleView.setText(UnitUtils.getModeIconRes(popup.config.getType()));
        } else if (popup.hasSwitcher) {
            popup.titleBar.setVisibility(0);
            popup.config = (ConfigBean) popup.configs.get(index);
            popup.currentTitle = (String) popup.titles.get(index);
            popup.titleView.setText(UnitUtils.getModeIconRes(popup.config.getType()));
        }
        ArrayList options = MenuHelper.buildSettingsOptions(popup.config, popup.isEditable);
        popup.configAdapter = new OptionListAdapter(popup.currentTitle, popup.config, options, popup.activity);
        popup.configList.setAdapter(popup.configAdapter);
        popup.progressLayout.setVisibility(8);
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The check stops a repeated show from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * isTruncated is passed to MenuHelper.buildTabs. The option adapter is set on configList again
     * after the tab list changes.
     */
    public final void reloadPages(boolean isTruncated) {
        ArrayList buildTabs = MenuHelper.buildTabs(this.isEditable, this.filePath, isTruncated);
        this.pages = buildTabs;
        TabAdapter adapter = this.pageAdapter;
        adapter.tabs.clear();
        adapter.tabs.addAll(this.pages);
        adapter.notifyDataSetChanged();
        this.configList.setAdapter(this.configAdapter);
    }

    /** Rebuilds the pages when recording starts or stops (the records page is left out while recording). */
    public final void setRecordingState(boolean recording) {
        reloadPages(recording);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (3007 == event.getCode()) {
            Object object = event.getObject();
            RecordRenamedEvent renamedEvent = (RecordRenamedEvent) object;
            if (this.sonarFiles != null) {
                int index = 0;
                ArrayList<SonarFileBean> list = this.sonarFiles;
                int size = list.size();
                while (true) {
                    if (index >= size) {
                        break;
                    }
                    Object o = list.get(index);
                    SonarFileBean it = (SonarFileBean) o;
                    // Matches on the old display name and updates only the first hit. The adapter
                    // is refreshed even when nothing matched.
                    if (it.getDisplayName() != null && it.getDisplayName().equals(renamedEvent.oldFileName)) {
                        it.setFileUri(renamedEvent.newUri);
                        it.setDisplayName(renamedEvent.newFileName);
                        break;
                    }
                    index++;
                }
                this.fileAdapter.notifyDataSetChanged();
            }
        } else if (8005 == event.getCode()) {
            ArrayList nextList = this.sonarFiles;
            // Index 0 is reloaded from filePath. This path does not check sonarFiles for null, so
            // the file list must already hold at least one entry.
            nextList.set(0, SonarFiles.loadLocalBean(this.filePath));
            this.fileAdapter.notifyDataSetChanged();
        } else if (6006 == event.getCode()) {
            this.configAdapter.notifyDataSetChanged();
        } else if (9002 == event.getCode()) {
            dismiss();
        }
    }

    /**
     * Sticky events are also delivered at registration. A 4004 or 6005 event posted before the
     * popup was shown therefore still rebuilds the option list once it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventSticky(MessageEvent event) {
        // Acts only while configList holds an OptionListAdapter. Event 4004 rebuilds only when its
        // string matches the current config type; 6005 rebuilds regardless.
        if (this.configList.getAdapter() instanceof OptionListAdapter) {
            if (4004 == event.getCode()) {
                if (this.config.getType().equals(event.getStr())) {
                    ArrayList options = MenuHelper.buildSettingsOptions(this.config, this.isEditable);
                    this.configAdapter = new OptionListAdapter(this.currentTitle, this.config, options, this.activity);
                    this.configList.setAdapter(this.configAdapter);
                }
            }
            if (6005 == event.getCode()) {
                ArrayList options2 = MenuHelper.buildSettingsOptions(this.config, this.isEditable);
                this.configAdapter = new OptionListAdapter(this.currentTitle, this.config, options2, this.activity);
                this.configList.setAdapter(this.configAdapter);
            }
        }
    }
}
