/*
 * Backs a settings list in one of two modes, fixed by the constructor used. The no-argument
 * constructor gives mode 0, an engineer list where each row edits one OptionEnginnerBean's key,
 * value or boolean through edit boxes, a switch or an icon, with the category deciding which of
 * these show. The other constructor gives mode 1, a list of strings. Entries also found in beans
 * become text rows labelled through labelMap, all others become image rows looked up by name, and
 * the entry equal to category is highlighted. Mode 0 counts and reads beans; mode 1 counts and
 * reads items.
 */
package settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltelio.common.model.OptionEnginnerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.sonar.binding.EventPoster;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.ClickDispatcher;
import recycler.BaseAdapter;
import recycler.BaseViewHolder;

public final class SettingsAdapter2 extends BaseAdapter {

    /** 對應的解析資料物件列表 */
    public List beans;
    
    /** 上下文環境；工程模式下存放目前勾選的項目 */
    public Object context;

    /** 資料集合物件 */
    public Object items;

    /** 交互行為回呼 */
    public Object listener;

    /** 識別目前所屬分類的代碼 */
    public String category;

    /** 快取標籤文字的對應表 */
    public Serializable labelMap;

    /** 適配器模式：0 為工程模式選項，1 為文字與圖片項目 */
    public final int mode;

    /**
     * 初始化適配器
     * @param context 環境參考
     * @param items 選項項目
     * @param beans 資料 Bean 列表
     * @param host 介面回呼
     * @param labelMap 對應的標籤表
     */
    public SettingsAdapter2(Context context, ArrayList items, List beans, ActivityCallbacks host, HashMap labelMap) {

        // In this mode, context holds an Android Context, which image rows cast back to read
        // resources.
        mode = 1;
        this.context = context;
        this.items = items;
        this.beans = beans;
        this.listener = host;
        this.labelMap = labelMap;

        
    }

    /**
     * 初始化空適配器
     */
    public SettingsAdapter2() {

        // Mode 0 sets nothing else. Because getItemCount reads beans in this mode, beans has to be
        // assigned before the list asks for its size.
        mode = 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder holder;
        OptionEngineerHolder sonarNETHolder;

        switch (mode) {

            case 0:

                // The holder's view fields are filled in here rather than in its constructor.
                view = EventPoster.inflate(parent, 2131492939, parent, false);

                sonarNETHolder = new OptionEngineerHolder(view);

                sonarNETHolder.title = view.findViewById(2131296908);

                sonarNETHolder.keyEdit = view.findViewById(2131296448);

                sonarNETHolder.valueEdit = view.findViewById(2131296451);

                sonarNETHolder.toggle = view.findViewById(2131296363);

                sonarNETHolder.icon = view.findViewById(2131296539); 

                return sonarNETHolder;

            default:

                

                // TextItemHolder.viewType is 0, the value getItemViewType returns for string
                // entries that beans also contains.
                if (viewType == TextItemHolder.viewType) {

                    view = EventPoster.inflate(parent, 2131492942, parent, false);

                    holder = new TextItemHolder(view);

                } else {

                    view = EventPoster.inflate(parent, 2131492941, parent, false);

                    holder = new ImageItemHolder(this, view);
                }

                return holder;
        }
    }

    /** 取得項目類型代碼 */
    @Override
    public int getItemViewType(int position) {
        Object object;

        switch (mode) {
            default:
                return super.getItemViewType(position);

            case 1:
                // Example: items ["a", "b"] with beans containing "a" give types 0 and 1, so "a"
                // becomes a text row and "b" an image row. A non-string entry is always type 1.
                object = ((ArrayList) items).get(position);
                return (object instanceof String) && beans.contains(object) ? 0 : 1;
        }
    }

    @Override
    public int getItemCount() {
        switch (mode) {

            case 0:
                return beans.size();

            default:

                return ((ArrayList) items).size();
        }
    }

    /**
     * {@inheritDoc} <br>
     * 初始化工程模式列表時執行，將資料模型綁定到視圖持有者，並設定輸入框的編輯監聽器以實現即時數據回存。
     */

    @Override

    public void onBindViewHolder(@NonNull BaseViewHolder holder, int innerHolder) {

        OptionEngineerHolder sonarNETHolder;

        OptionEnginnerBean option;
        
        Object object;

        switch (mode) {

            case 0:

                sonarNETHolder = ((OptionEngineerHolder)holder);

                option  = (OptionEnginnerBean) beans.get(innerHolder);

                // The watchers and switch listener from a previous bind are detached first, so the
                // setText and setChecked calls below do not fire them.
                if (sonarNETHolder.valueWatcher != null) {

                    sonarNETHolder.valueEdit.removeTextChangedListener(sonarNETHolder.valueWatcher);
                }

                if (sonarNETHolder.keyWatcher != null) {

                    sonarNETHolder.keyEdit.removeTextChangedListener(sonarNETHolder.keyWatcher);    
                }
                
                if (sonarNETHolder.checkListener != null) {

                    sonarNETHolder.toggle.setOnCheckedChangeListener(null);
                }

                sonarNETHolder.title.setText(option.getKey());

                sonarNETHolder.keyEdit.setText(option.getKey());
                
                sonarNETHolder.valueEdit.setText(option.getValue());

                sonarNETHolder.toggle.setChecked(option.isBvalue());

                // In the sound_velocity category, a set boolean shows the icon image and stores
                // this option in context. After binding, context therefore holds the last bound
                // option whose flag is set. Every row in this category is tappable.
                if ("sound_velocity".equals(category)) {

                    if (option.isBvalue()) {

                        sonarNETHolder.icon.setImageResource(2131165377);

                        context = option;
                    } else {

                        // Resource 0 clears the image, so a recycled row does not keep the
                        // previous row's icon.
                        sonarNETHolder.icon.setImageResource(0);
                    }

                    sonarNETHolder.itemView.setOnClickListener(new OptionActionListener(0, this, option));

                } else {

                    sonarNETHolder.itemView.setOnClickListener(null);
                }


                // The branches are checked in order, so the bw_gain category wins over the toggle
                // keys: a txPwrEn option there still shows the key and value edit boxes. The
                // toggle keys, or the sensor_read_enable category, show the title and switch. The
                // sound_velocity category shows the title and icon. Everything else shows the
                // title and the value box.
                if ("bw_gain".equals(category)) {

                    sonarNETHolder.title.setVisibility(android.view.View.GONE);

                    sonarNETHolder.keyEdit.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.valueEdit.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.toggle.setVisibility(android.view.View.GONE);

                    sonarNETHolder.icon.setVisibility(android.view.View.GONE);

                } else if ("txPwrEn".equals(option.getKey()) ||
                           "txCh1En".equals(option.getKey()) ||
                           "txCh2En".equals(option.getKey()) || 
                           "sensor_read_enable".equals(category) || 
                           "enableBottomDetect".equals(option.getKey()) ||
                           "drawLayer".equals(option.getKey())) {

                    sonarNETHolder.title.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.keyEdit.setVisibility(android.view.View.GONE);

                    sonarNETHolder.valueEdit.setVisibility(android.view.View.GONE);

                    sonarNETHolder.toggle.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.icon.setVisibility(android.view.View.GONE);

                } else if ("sound_velocity".equals(category)) {

                    sonarNETHolder.title.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.keyEdit.setVisibility(android.view.View.GONE);

                    sonarNETHolder.valueEdit.setVisibility(android.view.View.GONE);

                    sonarNETHolder.toggle.setVisibility(android.view.View.GONE);

                    sonarNETHolder.icon.setVisibility(android.view.View.VISIBLE);

                } else {

                    sonarNETHolder.title.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.valueEdit.setVisibility(android.view.View.VISIBLE);

                    sonarNETHolder.keyEdit.setVisibility(android.view.View.GONE);

                    sonarNETHolder.toggle.setVisibility(android.view.View.GONE);

                    sonarNETHolder.icon.setVisibility(android.view.View.GONE);
                }

                // New listeners are attached only after all text and checked state are set, and
                // they are kept in the holder for the next bind to detach. The watchers get mode 0
                // for the value and mode 1 for the key.
                sonarNETHolder.valueEdit.addTextChangedListener(sonarNETHolder.valueWatcher = new OptionTextWatcher(this, sonarNETHolder, 0));

                sonarNETHolder.keyEdit.addTextChangedListener(sonarNETHolder.keyWatcher = new OptionTextWatcher(this, sonarNETHolder, 1));

                sonarNETHolder.toggle.setOnCheckedChangeListener(sonarNETHolder.checkListener = new OptionCheckListener(0, this, sonarNETHolder));

                break;

            default:

                object = ((ArrayList) items).get(innerHolder);

                if (holder instanceof TextItemHolder) {

                    // A string with no entry in labelMap is shown as it is.
                    String label = (String) ((HashMap) labelMap).get(object);

                    TextView textView = ((TextItemHolder) holder).text;

                    textView.setText(label == null ? (String) object : label);

                } else if (holder instanceof ImageItemHolder) {

                    String str = (String) object;

                    ImageItemHolder imageHolder = (ImageItemHolder) holder;

                    boolean selected = str.equals(category);

                    View highlight = imageHolder.highlight;

                    Context ctx = (Context) imageHolder.adapter.context;

                    // The string is looked up by name among the app's mipmap resources.
                    // getIdentifier returns 0 when there is no match, and the platform gallery
                    // icon is shown instead.
                    int identifier = ctx.getResources().getIdentifier(str, "mipmap", ctx.getPackageName());

                    imageHolder.image.setImageResource(identifier == 0 ? android.R.drawable.ic_menu_gallery : identifier);

                    // The highlight background is set for the selected entry and a transparent
                    // color for all others, so a recycled row loses any old highlight.
                    if (selected) {

                        highlight.setBackgroundResource(2131165321);
                    } else {

                        highlight.setBackgroundColor(0);
                    }

                    // A tap passes this holder and the entry's string to the click dispatcher in
                    // mode 2.
                    imageHolder.itemView.setOnClickListener(new ClickDispatcher(2, imageHolder, str));
                }

                break;       
        }
    }
}
