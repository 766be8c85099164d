/*
 * Holds one image row: an image view, a highlight view and the adapter that created it. Binding
 * reads that adapter's context as an Android Context to look the image up by name.
 */
package settings;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import recycler.BaseViewHolder;

/**
 * 圖片選項的視圖持有者
 */
public final class ImageItemHolder extends BaseViewHolder{
    
    /** 顯示圖片 */
    public final ImageView image;

    /** 高亮顯示背景 */
    public final View highlight;

    /** 關聯的適配器 */
    public final SettingsAdapter2 adapter;

    /**
     * 初始化圖標持有者
     * @param adapter 父適配器
     * @param view 掛載實體
     */
    public ImageItemHolder(@NonNull SettingsAdapter2 adapter, View view) {
        super(view);
        this.adapter = adapter;

        image = view.findViewById(2131296539);

        highlight = view.findViewById(2131296945);
        
    }
}
