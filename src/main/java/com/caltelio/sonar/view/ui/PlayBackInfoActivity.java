/*
 * Shows the playback settings screen: a simulator switch bound to the global config and the folder
 * that recordings are read from. The folder picker launcher and the global config are set up when
 * the activity object is constructed, before onCreate. The choose-folder button appears only while
 * the app has no persisted access to the saved folder. Picker results go to the ActivityCallbacks
 * registered in the constructor.
 */
package com.caltelio.sonar.view.ui;

import app.sonar.binding.MultiTypeHolder;

import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.ActionClickListener;

import base.HostActivity;

import settings.SettingSwitchListener;

import app.support.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.combo.PlaybackFolderClickListener;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.sonar.R;

public class PlayBackInfoActivity extends HostActivity {
    public static final int DEFAULT_INDEX = 0;

    public Toolbar toolbar;
    public TextView titleView;
    public Switch simulatorSwitch;
    public TextView pathView;
    public Button chooseFolderButton;

    /**
     * Registered in the constructor because activity result launchers must be registered before
     * the activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> folderPicker;
    /**
     * Read once at construction; the switch shows its simulator flag in onCreate.
     */
    public final GlobalConfigBean globalConfig;
    public final String logTag = "PlayBackInfoActivity";

    public PlayBackInfoActivity() {
        this.globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        this.folderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallbacks(this, 0x07));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_playbackinfo);
        this.toolbar = findViewById(R.id.toolbar);
        this.titleView = findViewById(R.id.tv_title);
        this.simulatorSwitch = findViewById(R.id.simulator_switch);
        this.pathView = findViewById(R.id.path_text);
        this.chooseFolderButton = findViewById(R.id.choose_folder_btn);
        this.titleView.setText(R.string.playback);
        this.toolbar.setNavigationOnClickListener(new ActionClickListener(this, 0x07));
        this.chooseFolderButton.setOnClickListener(new PlaybackFolderClickListener(this, 0x00));
        // The checked state is set before the listener is attached, so the initial value does not
        // fire SettingSwitchListener.
        this.simulatorSwitch.setChecked(this.globalConfig.getSimulator());
        this.simulatorSwitch.setOnCheckedChangeListener(new SettingSwitchListener(this, 0x03));
        // Tapping the path text goes to the same listener class with code 1 instead of 0.
        this.pathView.setOnClickListener(new PlaybackFolderClickListener(this, 0x01));
        Uri savedUri = AppUtils.getSavedTreeUri(this);
        // The button is hidden while the saved tree URI still has persisted permission. Otherwise
        // the user has to pick a folder.
        if (AppUtils.hasPersistedAccess(this, savedUri)) {
            this.chooseFolderButton.setVisibility(View.GONE);
        } else {
            this.chooseFolderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the system folder picker, starting at Download/Caltelio Sonar on primary storage, the folder whose "Sonar Data" child holds the recordings. The
     * result goes to the ActivityCallbacks registered in the constructor.
     */
    public final void openFolderPicker() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // The document id is relative to the volume: primary names the primary storage volume, and
        // the path inside it follows the colon.
        Uri initialUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/Caltelio Sonar");
        intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        this.folderPicker.launch(intent);
    }
}
