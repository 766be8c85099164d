/*
 * Reacts to switch changes in one of two ways, chosen by mode. Mode 0 writes the new state into
 * the engineer option at the holder's current adapter position. Any other mode updates the config
 * field that matches the option's tag, saves the config to ConfigCache, sets the option's flag and
 * posts a MessageEvent with the config type. Tags other than the three handled are ignored.
 */
package settings;

import android.widget.CompoundButton;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.OptionEnginnerBean;

import org.greenrobot.eventbus.EventBus;
import config.ConfigCache;

public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    /** 判別目前監聽器是指向哪種物件 */
    public final int mode;
    
    /** 對應的 Adapter 或 ViewHolder 實例 */
    public final Object owner;
    
    /** 工程模式持有者或選項資料 */
    public final Object source;

    /**
     * 初始化多型監聽器
     * @param holder 監聽模式
     * @param self 擁有者（適配器或持有者）
     * @param switchView 工程模式持有者或選項資料
     */
    public OptionCheckListener(int holder, Object self ,Object switchView) {

        this.mode = holder;
        this.owner = self;
        this.source = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int pos;
        OptionBean sub;

        switch (mode) {

            case 0:
            {
                SettingsAdapter2 adapter = (SettingsAdapter2) owner;
                OptionEngineerHolder holder = (OptionEngineerHolder) source;
                
                // The position is read when the switch changes, not when the listener is built, so
                // it follows the row. A position of -1 (no position) or an index past the end of
                // the list is skipped.
                pos = holder.getAdapterPosition();
                if (pos!=-1 && pos < adapter.beans.size()) {
                    ((OptionEnginnerBean) adapter.beans.get(pos)).setBvalue(isChecked);
                }
            }
            return;

            default:
            {
                SwitchViewHolder2 holder = (SwitchViewHolder2) owner;
                sub = (OptionBean) source;
                // Each branch keeps the same order: change the config field, save the config,
                // mirror the state in the option's flag, then post event code 7004 for the
                // transmit option or 7001 for the other two.
                if ("KEY_TRANSMIT".equals(sub.getTag())) {
                    holder.host.config.setIsVddEn(isChecked);
                    ConfigCache.getInstance().save(holder.host.config);
                    sub.setFlag(isChecked);
                    EventBus.getDefault().post(new MessageEvent(7004, holder.host.config.getType()));
                } else if ("KEY_ASCAN".equals(sub.getTag())) {
                    holder.host.config.setAScanEnable(isChecked);
                    ConfigCache.getInstance().save(holder.host.config);
                    sub.setFlag(isChecked);
                    EventBus.getDefault().post(new MessageEvent(7001, holder.host.config.getType()));
                } else if ("KEY_FLIP".equals(sub.getTag())) {
                    holder.host.config.setFlipped(isChecked);
                    ConfigCache.getInstance().save(holder.host.config);
                    sub.setFlag(isChecked);
                    EventBus.getDefault().post(new MessageEvent(7001, holder.host.config.getType()));
                }
            }
            return;

        }
    }
}
