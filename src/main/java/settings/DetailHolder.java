/*
 * Holds the title, value, unit, icon, arrow and min/max views of a detail row. The constructor
 * assigns none of them, so each stays null until the code that creates the holder sets it.
 */
package settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import recycler.BaseViewHolder;

public final class DetailHolder extends BaseViewHolder{

    /** 選項標題顯示標籤 */
    public TextView titleText;

    /** 選項對應的數值顯示標籤 */
    public TextView valueText;

    /** 單位說明標籤 */
    public TextView unitText;

    public ImageView iconView;

    /** 選項相關聯的箭頭圖示 */
    public ImageView arrowView;

    public TextView minText;

    public TextView maxText;

    /**
     * 初始化詳細選單持有者
     * @param view 掛載的實體物件
     */
    public DetailHolder(@NonNull View view) {
        super(view);
    }
}
