/*
 * Turns a tap on a settings row into navigation. The adapter reports the tapped position, which
 * indexes the list given at construction; the row's tag then picks a dedicated screen, the system
 * settings, nothing, or a generic detail screen that receives the whole row. Type 0 applies the
 * top-list tags and any other type the bottom-list tags.
 */
package app.combo;

import android.content.Intent;

import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.view.ui.FirmwareActivity;
import com.caltelio.sonar.view.ui.MapManagerActivity;
import com.caltelio.sonar.view.ui.PlayBackInfoActivity;
import com.caltelio.sonar.view.ui.SettingDetailActivity;
import com.caltelio.sonar.view.ui.SettingMultiTerminalActivity;

import java.io.Serializable;
import java.util.ArrayList;

import listeners.IntCallback;

public final class SettingsItemClickListener implements IntCallback {
    public final OptionsFragment fragment;
    /**
     * Must be the list the adapter shows, so a position from onValue refers to the same row; an
     * index outside it throws IndexOutOfBoundsException.
     */
    public final ArrayList options;
    public final int type;

    public SettingsItemClickListener(OptionsFragment fragment, ArrayList options, int type) {
        this.type = type;
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public final void onValue(int i) {
        switch (this.type) {
            case 0:
                ArrayList arrayList = this.options;
                // Tags are compared with the constant first, so a null tag just falls through to
                // the detail branch.
                if ("KEY_SIMULATOR".equals(((OptionBean) arrayList.get(i)).getTag())) {
                    this.fragment.startActivity(new Intent(this.fragment.getContext(), PlayBackInfoActivity.class));
                    return;
                } else if ("KEY_FIRMWAREUPDATE".equals(((OptionBean) arrayList.get(i)).getTag())) {
                    this.fragment.startActivity(new Intent(this.fragment.getContext(), FirmwareActivity.class));
                    return;
                } else if ("KEY_MULTITERMINAL".equals(((OptionBean) arrayList.get(i)).getTag())) {
                    this.fragment.startActivity(new Intent(this.fragment.getContext(), SettingMultiTerminalActivity.class));
                    return;
                } else if ("KEY_MAXBRIGHTNESS".equals(((OptionBean) arrayList.get(i)).getTag())) {
                    // The max-brightness row opens nothing on tap.
                    return;
                } else {
                    Intent intent = new Intent(this.fragment.getContext(), SettingDetailActivity.class);
                    // The row itself travels under extra KEY; the cast means the row object must
                    // implement Serializable or a ClassCastException is thrown.
                    intent.putExtra("KEY", (Serializable) arrayList.get(i));
                    this.fragment.startActivity(intent);
                    return;
                }
            default:
                ArrayList arrayList2 = this.options;
                if ("KEY_MAPMANAGER".equals(((OptionBean) arrayList2.get(i)).getTag())) {
                    this.fragment.startActivity(new Intent(this.fragment.getContext(), MapManagerActivity.class));
                    return;
                } else if ("KEY_SYSTEM".equals(((OptionBean) arrayList2.get(i)).getTag())) {
                    // Opens the device's own settings screen through the platform action rather
                    // than an in-app activity.
                    this.fragment.startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                } else {
                    Intent intent2 = new Intent(this.fragment.getContext(), SettingDetailActivity.class);
                    intent2.putExtra("KEY", (Serializable) arrayList2.get(i));
                    this.fragment.startActivity(intent2);
                    return;
                }
        }
    }
}
