/*
 * Serves as one click listener class for several buttons of the map manager screen, with the
 * action value choosing the behaviour. Action 0 closes the activity, and 1 opens the system
 * document picker for any file type with multiple selection. Any other value copies a fixed
 * download link to the clipboard and confirms with a toast.
 */
package app.combo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.caltelio.sonar.view.ui.MapManagerActivity;

public final class MapActionClickListener implements View.OnClickListener {
    /**
     * Fixed for each instance; every value other than 0 and 1 takes the clipboard path.
     */
    public final int action;
    public final MapManagerActivity activity;

    public MapActionClickListener(MapManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1:
                // 文件选择器唤起逻辑
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Request code 1001 lets the activity's onActivityResult recognise this picker's
                // result.
                activity.startActivityForResult(intent, 1001);
                return;
            default:
                // 剪贴板复制逻辑
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Download Link", "https://www.sonar-vendor.example/resources/data/");
                cm.setPrimaryClip(clip);
                Toast.makeText(activity, 2131820748, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
