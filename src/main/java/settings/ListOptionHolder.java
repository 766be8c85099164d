/*
 * Binds an option whose value can expand into a nested list of sub options. The title and value
 * come from the bean. When the bean has sub options, a SettingsAdapter for them is attached to the
 * child list, and the expanded flag decides whether that list shows and which arrow image appears.
 * A tap on the row then goes to an option click listener carrying the row position. With no sub
 * options, the child list, arrow and row click are reset.
 */
package settings;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;

import java.util.List;

import app.sonar.binding.MultiTypeHolder;

/**
 * 管理子選項配置的持有者
 */
public final class ListOptionHolder extends OptionHolder{
    
    /** 對應的適配器引用 */
    public final OptionListAdapter host;
    
    /** 當前所選值的文字框 */
    public final TextView valueText;

    /** 根據展開狀態指定向上或向下的箭頭 */
    public final ImageView arrow;
    
    /** 嵌套的多個子節點呈現 */
    public final RecyclerView childList;
    
    public ListOptionHolder(OptionListAdapter host, View layout) {
        super(layout);
        this.host = host;
        
        valueText = layout.findViewById(2131296937);
        arrow = layout.findViewById(2131296531);
        childList = layout.findViewById(2131296748);
    }
    
    /**
     * 將資料綁定到視圖物件
     */
    @Override
    public void bind(OptionBean bean, int pos) {
        title.setText(bean.getKey());
        
        valueText.setText(bean.getValue());
        
        // The layout manager is replaced on every bind, including for rows without sub options.
        childList.setLayoutManager(new LinearLayoutManager(childList.getContext(), LinearLayout.VERTICAL, false));
        
        List<OptionBean> subBeans = bean.getSubList();
        
        if(subBeans != null && subBeans.size() > 0) {
            ConfigBean config = host.config;
            Context context = host.context;
            
            SettingsAdapter adapter = new SettingsAdapter(2);
            adapter.host = null;
            adapter.location = context;
            adapter.config = config;
            adapter.items = subBeans;
            childList.setAdapter(adapter);
            
            // 交互事件的回調設定
            adapter.host = new MultiTypeHolder(this, bean, 9, false);
            
            // When expanded, the child list shows with one arrow image; when collapsed, it is
            // hidden as GONE, taking no space, and the other image is used.
            boolean expanded = bean.isExpanded();
            if(expanded) {
                childList.setVisibility(android.view.View.VISIBLE);
                arrow.setImageResource(2131165329);
            } else {
                childList.setVisibility(android.view.View.GONE);
                arrow.setImageResource(2131165328);
            }
            
            View.OnClickListener clickListener = new OptionClickListener(pos, 2, this, bean);
            this.itemView.setOnClickListener(clickListener);
        } else {
            // Clearing the adapter and the click listener keeps a recycled row from showing, or
            // reacting to, the sub options of a previously bound bean.
            childList.setAdapter(null);
            childList.setVisibility(android.view.View.GONE);
            arrow.setImageResource(2131165328);
            this.itemView.setOnClickListener(null);
        }
    }
    
}
