/*
 * Binds an option as a plain row: the title shows the option key, and a tap anywhere on the row
 * goes to the option action listener in mode 2 with this holder and the bean.
 */
package settings;

import android.view.View;

import com.caltelio.common.model.OptionBean;

public final class ButtonOptionHolder extends OptionHolder {
    
    /** 關聯的適配器 */
    public final OptionListAdapter host;

    public ButtonOptionHolder(OptionListAdapter host, View layout) {
        super(layout);
        this.host = host;
    }
    
    /**
     * {@inheritDoc} <br>
     * 點擊整個項目時交由選項動作監聽器處理。
     */
    @Override
    public void bind(OptionBean bean, int pos) {
        title.setText(bean.getKey());
        
        this.itemView.setOnClickListener(new OptionActionListener(2, this, bean));
    }
}
