/*
 * Routes a tap, carrying a position fixed at construction, to one of three targets chosen by mode.
 * Mode 0 passes the position to a settings adapter's selection callback. Mode 1 makes it the
 * selected color of an icon picker and redraws the strokes and preview. Any other mode selects a
 * layout in a layout list and has the callback's activity inflate it.
 */
package settings;

import android.view.View;

import com.caltelio.sonar.model.LayoutBean;

import app.combo.TypeSelectCallback;
import app.map.view.ConfigSelectionCallback;
import app.map.view.IconPickerFragment;
import app.sonar.ui2.LayoutListAdapter;

/** 依模式將點擊的位置索引轉交給目標物件 */
public final class PositionClickListener implements View.OnClickListener {

    /** 適配器在清單中的位置索引 */
    public final int position;

    /** 目標控制對象 */
    public final Object target;

    /** 識別控制類別的代碼 */
    public final int mode;

    /**
     * 初始化控制監聽器
     * @param position 索引位置
     * @param holder 匹配型別
     * @param cont 包裝物件
     */
    public PositionClickListener(int position, int holder, Object cont) {

        this.position = position;
        this.target = cont;

        this.mode = holder;
    }

    @Override
    public void onClick(View view) {
    
        
        int position = this.position;

        Object object;

        SettingsAdapter settingsAdapter;

        IconPickerFragment iconPickerFragment;

        String string;

        LayoutListAdapter adapter;

        switch (mode) {

            case 0:

                settingsAdapter = ((SettingsAdapter) this.target);

                object = settingsAdapter.host;

                // With no callback set on the adapter, the tap is ignored.
                if (object != null) {
                    
                    ((ConfigSelectionCallback) object).onValue(position);
                }
                break;

            case 1:

                iconPickerFragment =  ((IconPickerFragment) target);

                iconPickerFragment.selectedColor = position;

                iconPickerFragment.updateColorStrokes();
                iconPickerFragment.updatePreview();

                break;

            default:

                adapter = (LayoutListAdapter) target;

                // The list is refreshed only when the selection changes, but the layout is still
                // applied below when the same row is tapped again.
                if (adapter.selectedPosition != position) {

                    adapter.selectedPosition = position;

                    adapter.refresh();
                }

                object = adapter.callback;

                if (object != null) {

                    // The tag of the layout at this position becomes the activity's layout key and
                    // is the name passed to inflateLayout.
                    LayoutBean layoutBean = (LayoutBean) adapter.layouts.get(position);

                    string = layoutBean.getTag();

                    ((TypeSelectCallback) object).activity.layoutKey = string;
                    ((TypeSelectCallback) object).activity.inflateLayout(string);
                }
        }
    }
}
