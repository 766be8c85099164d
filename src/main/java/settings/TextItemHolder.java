/*
 * Holds a single text view for a text row. Its viewType 0 is the type SettingsAdapter2 returns for
 * string entries listed in its beans.
 */
package settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import recycler.BaseViewHolder;

/**
 * 文字選項的視圖持有者
 */
public final class TextItemHolder extends BaseViewHolder{ 

    /** 階層描述視圖類型代碼 */
    public static final int viewType = 0;
    
    /** 顯示描述文字的文字框 */
    public final TextView text;

    /**
     * 初始化文字項目持有者
     * @param view 項目視圖
     */
    public TextItemHolder(@NonNull View view) {
        super(view);

        text = view.findViewById(2131296903);
    }
}
