/*
 * Shows the outcome of a map import as a toast chosen by step: 0 for a missing file name, 1 for a
 * file that is not .acc, and any other value for success, which also reloads the activity's map
 * file list.
 */
package app.combo;

import android.widget.Toast;

import com.caltelio.sonar.view.ui.MapManagerActivity;

public final class MapImportRunnable implements Runnable {
    public final int step;
    public final MapManagerActivity activity;

    public MapImportRunnable(MapManagerActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                Toast.makeText(activity, "无法获取文件名", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(activity, "仅支持 .acc 文件", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "导入成功", Toast.LENGTH_SHORT).show();
                activity.loadMapFiles();
        }
    }
}
