package settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltelio.common.model.OptionBean;

import recycler.BaseViewHolder;

/**
 * 設定選項持有者的基礎類別
 */
public abstract class OptionHolder extends BaseViewHolder {

    /** 選項顯示標題 */
    public final TextView title;
    
    /**
     * 初始化基礎選單持有者
     * @param view 項目視圖
     */
    public OptionHolder(@NonNull View view) {
        super(view);
        // Every subclass layout must contain this view, because subclasses call title.setText
        // without a null check.
        title = view.findViewById(2131296908);
    }

    /**
     * 將資料 Bean 綁定至表單項目中
     * @param bean 資料模型
     * @param position 項目位置
     */
    public abstract void bind(OptionBean bean, int position);
}
