/*
 * Binds one of two kinds of option row, chosen by the mode given at construction. In mode 0 the
 * row has a value label, an expandable nested list of sub options, an arrow and an info icon,
 * backed by an info popup. In mode 1 the value is shown as a percentage beside a seek bar, with a
 * tappable block, a status icon and a tip popup whose texts carry depth thresholds in the current
 * unit system. The constructor picks the views and builds the popup, and bind reads the same mode,
 * so both must agree on which view each field holds.
 */
package settings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.widget.SeekBarView;

import java.util.List;

import app.map.view.InfoPopup;
import app.map.view.TipPopup;
import app.sonar.ui.SonarMotionClassifierManager;
import app.sonar.ui.UnitUtils;
import app.ui.OptionsHelper;

/**
 * 支援多種類型的持有者，由類別代碼決定所採用的子表單與行為
 */
public final class MultiOptionHolder extends OptionHolder{
    /** 宣告這份持有者所屬的項次類別碼 */
    public final int mode;
    /** 子選項清單（模式 0）或 TVG 區塊（模式 1）的容器 */
    public final ViewGroup childContainer;
    
    public final OptionListAdapter host;
    
    /** 當前所選值的文字框 */
    public final TextView valueText;

    /** 展開箭頭（模式 0）或 TVG 狀態圖示（模式 1） */
    public final ImageView arrow;

    /** 說明用的快顯視窗 */
    public final PopupWindow popup;

    /** 資訊圖示（模式 0）或 SeekBar（模式 1） */
    public final View clickArea;

    /**
     * The c value is kept as mode, and every value other than 1 takes the mode 0 set of views and
     * the info popup.
     */
    public MultiOptionHolder(OptionListAdapter host, View layout, int c) {
        super(layout);
        this.mode = c;

        this.host = host;
        

        switch (c) {
            default:
                valueText = layout.findViewById(2131296937);
                arrow = layout.findViewById(2131296531);
                childContainer = layout.findViewById(2131296748);
                clickArea = layout.findViewById(2131296540);
                popup = new InfoPopup(host.context);
                break;

            case 1:
                valueText = layout.findViewById(2131296937);
                clickArea = layout.findViewById(2131296784);
                childContainer = layout.findViewById(2131296587);
                arrow = layout.findViewById(2131296540);

                Context context = host.context;

                TipPopup popupView = new TipPopup(context);
                
                // ActionClickListener mode 0 reads this context to get the display metrics and the
                // Activity content view; when the context is not an Activity, the tip is never
                // shown.
                popupView.context = context;


                View contentView = LayoutInflater.from(context).inflate(2131493041, null);

                popupView.setContentView(contentView);
                popupView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // A transparent background together with outside touch lets a tap outside close
                // the popup, and because the popup is not focusable, focus stays with the window
                // behind it.
                popupView.setBackgroundDrawable(new ColorDrawable(0));

                popupView.setOutsideTouchable(true);
                popupView.setFocusable(false);

                popupView.titleView = contentView.findViewById(2131296905);
                popupView.subtitleView = contentView.findViewById(2131296906);
                popupView.detailView = contentView.findViewById(2131296907);

                // 依單位制選擇顯示的深度門檻
                String zeroDepthStr, lowTideStr;
                // Metric units give 30m and 50m, otherwise 90ft and 150ft. The first value is
                // formatted into the title and subtitle, the second into the subtitle and the
                // detail text.
                if (UnitUtils.isMetricUnits()) {
                    zeroDepthStr = "30m";
                    lowTideStr = "50m";
                } else {
                    zeroDepthStr = "90ft";
                    lowTideStr = "150ft";
                }

                popupView.titleView.setText(context.getString(2131820968, zeroDepthStr));
                popupView.subtitleView.setText(context.getString(2131820969, zeroDepthStr, lowTideStr));
                popupView.detailView.setText(context.getString(2131820970, lowTideStr));

                this.popup = popupView;
                break;
        }
    }

    /**
     * 將資料綁定到獨立項目視圖上
     */
    @Override
    public void bind(OptionBean bean, int itemPosition) {
        // Mode 0 takes case 0; every other mode takes the seek bar branch, which casts the click
        // area to SeekBarView.
        switch (mode) {
            default:
                
                SeekBarView sb2 = (SeekBarView) clickArea;

                ConfigBean config2 = host.config;

                OptionBean tvg = bean;

                View layoutTVG = childContainer;

                title.setText(tvg.getKey());
                
                // Only the KEY_TVG option shows the status icon and lets a tap on its block toggle
                // the tip popup to the left of the row.
                if ("KEY_TVG".equals(tvg.getTag())) {

                    arrow.setVisibility(android.view.View.VISIBLE);
                    layoutTVG.setOnClickListener(new ActionClickListener(this, 0));
                } else {
                    arrow.setVisibility(android.view.View.GONE);
                    layoutTVG.setOnClickListener(null);
                }

                // For the four tags below the value string is parsed as a float, so a non-numeric
                // value throws NumberFormatException; any other tag shows 0%. Example:
                // KEY_CONTRAST with value "5" gives 105 - 5 = 100, shown as "100%".
                // KEY_NOISEREJECT divides the value by UnitUtils.getIconSize for the config type.
                float progress = 0.0f;
                if ("KEY_CONTRAST".equals(tvg.getTag())) {
                    progress = 105.0f - Float.parseFloat(tvg.getValue());
                } 
                else if ("KEY_NOISEREJECT".equals(tvg.getTag())) {
                    progress = Float.parseFloat(tvg.getValue()) / UnitUtils.getIconSize(config2.getType());
                } 
                else if ("KEY_VIEWPOSITION".equals(tvg.getTag())) {
                    progress = Float.parseFloat(tvg.getValue());
                }
                else if ("KEY_TVG".equals(tvg.getTag())) {
                    progress = Float.parseFloat(tvg.getValue());
                }

                // 格式化顯示百分比數值
                String displayText = String.format("%.0f", progress) + "%";
                // The %.0f format rounds to a whole number, so 42.6 shows as "43%".
                valueText.setText(displayText);

                // 設置 SeekBar 對外回調事件
                sb2.setViewBtnClick(new SettingsCallbacks(this, 0));
                
                // 綁定 Config 數值到 SeekBar
                sb2.bindConfig(config2, tvg);
                return;

            case 0:

                OptionListAdapter host2 = host;

                ConfigBean config = host2.config;

                RecyclerView recyclerView = (RecyclerView) childContainer;

                OptionBean item = bean;

                ImageView image = (ImageView) clickArea;

                title.setText(item.getKey());
                // The info icon is shown and tappable only for the interference, fishing mode and
                // frequency options; its listener gets this holder and the option.
                if ("KEY_INTERFERENCE".equals(item.getTag()) || "KEY_FISHINGMODE".equals(item.getTag()) || "KEY_FREQUENCY".equals(item.getTag())) {
                    image.setVisibility(android.view.View.VISIBLE);
                    image.setOnClickListener(new OptionActionListener(1, this, item));
                } else {
                    image.setVisibility(android.view.View.GONE);
                    image.setOnClickListener(null);
                }

                if ("KEY_FISHINGMODE".equals(item.getTag())) {

                    // For the fishing mode option, the label comes from
                    // SonarMotionClassifierManager, using the host's title and config, instead of
                    // the stored value.
                    valueText.setText(SonarMotionClassifierManager.getInstance().getModeLabelResId(host2.title, config));
                } else {
                    valueText.setText(item.getValue());
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayout.VERTICAL, false));

                List<OptionBean> subList = item.getSubList();
                // With a null or empty sub list the child list, arrow and row click are cleared
                // before the method returns.
                if (subList != null && subList.size() > 0) {
                    // A new OptionsAdapter is built for the sub options on every bind. Its context
                    // stays null until the OptionsHelper below is ready.
                    OptionsAdapter adapter = new OptionsAdapter(1);
                    adapter.context = null;
                    adapter.config = config;
                    adapter.items = subList;
                    recyclerView.setAdapter(adapter);
                    boolean expanded = item.isExpanded();
                    ImageView view = arrow;
                    // The arrow is made visible here because the empty-list path hides it. The
                    // expanded flag then decides whether the list shows and which arrow image is
                    // used.
                    view.setVisibility(android.view.View.VISIBLE);
                    if (expanded) {
                        recyclerView.setVisibility(android.view.View.VISIBLE);
                        view.setImageResource(2131165329);
                    } else {
                        recyclerView.setVisibility(android.view.View.GONE);
                        view.setImageResource(2131165328);
                    }
                    // The helper gathers this holder, the sub list, the parent option and the
                    // adapter, and becomes the adapter's context only after the adapter is
                    // attached to the list.
                    OptionsHelper optionsHelper = new OptionsHelper();
                    optionsHelper.context = this;
                    optionsHelper.callback = subList;
                    optionsHelper.factory = item;
                    optionsHelper.extras = adapter;
                    adapter.context = optionsHelper;
                    // A row tap goes to an option click listener with the position fixed at bind
                    // time, mode 1, this holder and the option.
                    OptionClickListener itemView = new OptionClickListener(itemPosition, 1, this, item);
                    this.itemView.setOnClickListener(itemView);
                    return;
                }
                recyclerView.setAdapter(null);
                recyclerView.setVisibility(android.view.View.GONE);
                arrow.setVisibility(android.view.View.GONE);
                this.itemView.setOnClickListener(null);
                return;
        }
    }

    
}
