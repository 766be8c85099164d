/*
 * Activity where the user builds a custom split-screen combination: pick one of four layout
 * formats, fill each slot with a device/view choice, then confirm. onCreate builds the lists and
 * adapters, inflates the default two-slot template into slotContainer and loads the slot choices.
 * Each slot's options come from either the fixed simulator mode keys or the connected TCP clients,
 * always ending with a map entry. refreshSlotChoices narrows one slot's list by what the other
 * slots already hold. Clicks and list selections go to CombActionClickListener and
 * TypeSelectCallback, which get this activity plus an integer code and call back into the public
 * methods here.
 */
package com.caltelio.sonar.view.ui;

import base.HostActivity;

import G2.MenuHelper;

import app.device.ClientManager;
import app.device.TcpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sonar.ui2.LayoutListAdapter;
import app.sonar.ui2.ModelAdapter;

import app.combo.CombActionClickListener;
import app.combo.ComboPredicate;
import app.combo.TypeSelectCallback;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.LayoutBean;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.model.ViewTyepInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加自定义组合视图
 *
 * 流程：1.选择布局格式 → 2.配置左侧内容 → 3.配置右侧内容（上下布局时为上下两个）→ 4.确认
 */

public class AddCustomCombActivity extends HostActivity {

    //模拟器
    public static final List<String> modeKeys = Arrays.asList(
            "KEY_MODE_LIVE",
            "KEY_MODE_LIVEMINI",
            "KEY_MODE_BEAM",
            "KEY_MODE_MAP"
    );

    public Toolbar toolbar;

    public TextView statusText;
    /**
     * The two-column grid of layout formats shown in step one; the three slot lists below are
     * hidden until showSlotList picks one.
     */
    public RecyclerView layoutList;        // 布局格式选择列表
    public RecyclerView firstSlotList;         // 第一个槽位列表
    public RecyclerView secondSlotList;        // 第二个槽位列表
    public RecyclerView thirdSlotList;           // 第三个槽位列表（三槽位模式）
    /**
     * One adapter per slot, each holding a list of ModelBean groups; refreshSlotChoices replaces
     * the items of only the slot it is given.
     */
    public ModelAdapter firstSlotAdapter;
    public ModelAdapter secondSlotAdapter;
    public ModelAdapter thirdSlotAdapter;
    public Button confirmButton;
    public Button addButton;
    /**
     * Read once in onCreate; getSimulator() decides whether choices come from the fixed modeKeys
     * list or from ClientManager's connected clients.
     */
    public GlobalConfigBean config;


    // 动态布局容器
    public FrameLayout slotContainer; // 选择完布局 inflate 到这里
    /**
     * These slot views are looked up again on every inflateLayout call, so they always point into
     * the current template; a field is null when the template has no view with that id.
     */
    public ConstraintLayout firstSlotLayout;
    public ConstraintLayout secondSlotLayout;
    public ConstraintLayout thirdSlotLayout;
    public ImageView firstSlotIcon;
    public ImageView secondSlotIcon;
    public ImageView thirdSlotIcon;
    public TextView firstSlotLabel;
    public TextView secondSlotLabel;
    public TextView thirdSlotLabel;

    /**
     * Read by loadChoices, refreshSlotChoices and updateConfirmState to decide between two and
     * three slots; inflateLayout takes its own parameter of the same name and does not write this
     * field.
     */
    public String layoutKey = "KEY_LAYOUT_LR";
    /**
     * A null selection means the slot is still empty; resetSelections clears all three, and
     * updateConfirmState needs every slot of the current layout to be non-null.
     */
    public SplitObj firstSelection;
    public SplitObj secondSelection;
    public SplitObj thirdSelection;

    //槽位对应的 clientId
    public String firstClientId;
    /**
     * In real-device mode these IDs, matched to the selections by object identity, are what
     * refreshSlotChoices excludes from other slots.
     */
    public String secondClientId;
    public String thirdClientId;


    //判断是否是3槽位布局
    public static boolean isThreeSlotLayout(String layoutKey) {
        // Only the LTB and TBR keys give three slots; any other value, null included, counts as a
        // two-slot layout.
        return "KEY_LAYOUT_LTB".equals(layoutKey) || "KEY_LAYOUT_TBR".equals(layoutKey);
    }

    // ─── 生命周期 ────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, so the layout must be set before initView
        // runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comb);
        config = MultiTypeHolder.getInstance().getGlobalConfig();

        // initView must run before inflateLayout, because inflateLayout needs slotContainer and
        // resets the slot adapters, which initView creates.
        initView();
        initListener();
        inflateLayout("KEY_LAYOUT_LR");         //先初始化布局 格式
        // Registered after the views and adapters exist, so a delivered event never finds them
        // null.
        EventBus.getDefault().register(this);
        loadChoices();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering lets EventBus drop its reference to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent msg) {
        // 暂不处理任何事件
    }

    // ─── 初始化 ─────────────────────────────────
    private void initView() {
        toolbar=findViewById(R.id.vip_toolbar);

        //设置标题
        TextView title = findViewById(R.id.vip_toolbar_title);
        title.setText(R.string.function_comb);


        // Integer codes passed to CombActionClickListener pick the action: 0 here for navigation,
        // 1 and 2 for the add and confirm buttons, 3 to 5 for the three slot views.
        toolbar.setNavigationOnClickListener(new CombActionClickListener(this, 0));

        layoutList = findViewById(R.id.layout_list);
        firstSlotList = findViewById(R.id.slot_first_list);
        secondSlotList = findViewById(R.id.slot_second_list);
        thirdSlotList = findViewById(R.id.slot_third_list);
        confirmButton = findViewById(R.id.confirm_button);
        statusText = findViewById(R.id.status_text);
        addButton = findViewById(R.id.add_slot_button);

        slotContainer = findViewById(R.id.fl_slot_container);

        // 布局格式列表（2列网格）
        GridLayoutManager gridLM = new GridLayoutManager(this, 2);
        layoutList.setLayoutManager(gridLM);
        ArrayList<LayoutBean> layoutBeans = new ArrayList<>();
        layoutBeans.add(new LayoutBean("KEY_LAYOUT_LR", -1));
        layoutBeans.add(new LayoutBean("KEY_LAYOUT_TB", -1));
        layoutBeans.add(new LayoutBean("KEY_LAYOUT_LTB", -1));
        layoutBeans.add(new LayoutBean("KEY_LAYOUT_TBR", -1));
        LayoutListAdapter adapter = new LayoutListAdapter();
        // The callback is attached only after setAdapter; the -1 passed with each LayoutBean is
        // kept as given.
        adapter.callback = null;
        adapter.selectionMode = 0;
        adapter.layouts = layoutBeans;
        adapter.context = this;
        adapter.selectedColor = getColor(R.color.yellow_B7); // 选中背景色
        adapter.unselectedColor = getColor(R.color.gray_41); // 未选中背景色
        layoutList.setAdapter(adapter);
        // Code 1 routes layout-format picks back to this activity; the slot adapters use codes 2,
        // 3 and 4.
        adapter.callback = new TypeSelectCallback(this, 1);


        // 槽位1列表（单列） 本质是 模型选择
        LinearLayoutManager firstLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        firstSlotList.setLayoutManager(firstLM);
        // Each slot gets its own adapter, so selectedKey and the item list stay separate per slot.
        firstSlotAdapter = new ModelAdapter(this, true);
        firstSlotList.setAdapter(firstSlotAdapter);
        firstSlotAdapter.itemListener = new TypeSelectCallback(this, 2);

        // 槽位2列表
        LinearLayoutManager secondLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        secondSlotList.setLayoutManager(secondLM);
        secondSlotAdapter = new ModelAdapter(this, true);
        secondSlotList.setAdapter(secondSlotAdapter);
        secondSlotAdapter.itemListener = new TypeSelectCallback(this, 3);

        // 槽位3列表（三槽位模式）
        LinearLayoutManager thirdLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        thirdSlotList.setLayoutManager(thirdLM);
        thirdSlotAdapter = new ModelAdapter(this, true);
        thirdSlotList.setAdapter(thirdSlotAdapter);
        thirdSlotAdapter.itemListener = new TypeSelectCallback(this, 4);

    }

    private void initListener() {

        // Listeners are set here rather than in initView because both buttons must already be
        // found.
        addButton.setOnClickListener(new CombActionClickListener(this, 1));
        confirmButton.setOnClickListener(new CombActionClickListener(this, 2));

    }

    public final void loadChoices(){
        // Simulator mode builds one model per fixed mode key and skips any key that MenuHelper
        // returns null for. Real mode uses one model per connected client plus the trailing map
        // entry.
        if (config.getSimulator()) {
            ArrayList<String> clientList = new ArrayList<>(modeKeys);
            ArrayList<ModelBean> modelList = new ArrayList<>();
            for (String type : clientList) {
                ModelBean mb = MenuHelper.buildModelBean(type);
                if (mb != null) modelList.add(mb);
            }
            // The same ArrayList instance goes to each adapter. The third adapter is filled only
            // for a three-slot layoutKey; otherwise it keeps whatever items it had.
            firstSlotAdapter.setItems(modelList);
            secondSlotAdapter.setItems(modelList);
            if (isThreeSlotLayout(layoutKey)) thirdSlotAdapter.setItems(modelList);
        } else {
            ArrayList<TcpClient> tcpList = ClientManager.getInstance().getConnectedClients();
            ArrayList<ModelBean> modelList = buildModelList(tcpList);
            firstSlotAdapter.setItems(modelList);
            secondSlotAdapter.setItems(modelList);
            if (isThreeSlotLayout(layoutKey)) thirdSlotAdapter.setItems(modelList);
        }
        // Fresh choices mean no slot is confirmed yet, so confirm stays off until
        // updateConfirmState enables it.
        confirmButton.setEnabled(false);
    }
    public final void refreshSlotChoices(int triggerSlot) {
        // ── 收集当前各槽位已选的 SplitObj（去掉 triggerSlot 自身）────────────────
        List<SplitObj> alreadySelected = new ArrayList<>();
        // The slot being refreshed is left out so its own current choice stays in its list. For
        // example, with trigger 2 only the first and third selections are collected.
        if (triggerSlot != 1 && firstSelection  != null) alreadySelected.add(firstSelection);
        if (triggerSlot != 2 && secondSelection != null) alreadySelected.add(secondSelection);
        if (triggerSlot != 3 && thirdSelection  != null) alreadySelected.add(thirdSelection);

        // ── 构建排除集合 ──────────────────────────────────────────────────────────
        Set<String> excludedKeys    = new HashSet<>(); // "hardMode:viewType"
        Set<String> excludedHardModes = new HashSet<>(); // simulator 模式排除
        Set<String> excludedClientIds = new HashSet<>(); // 真机模式排除

        boolean simulator   = config.getSimulator();
        boolean hasMapFirst = false;

        for (SplitObj s : alreadySelected) {
            // Keys look like hardMode + ":" + viewType, so two choices clash only when both parts
            // match.
            excludedKeys.add(s.getHardMode() + ":" + s.getViewType());
            if (simulator) {
                excludedHardModes.add(s.getHardMode());
            } else {
                // 真机：判断这个 SplitObj 属于哪个槽位的 client
                // firstSelection → firstClientId，以此类推
                if (s == firstSelection)  excludedClientIds.add(firstClientId);
                else if (s == secondSelection) excludedClientIds.add(secondClientId);
                else if (s == thirdSelection)  excludedClientIds.add(thirdClientId);
            }
            // Remembers whether any other slot already holds the map mode; this decides the extra
            // map filter and the three-slot lock below.
            if ("KEY_MODE_MAP".equals(s.getHardMode())) {
                hasMapFirst = true;
            }
        }

        // ── 过滤 ModelBean 列表 ───────────────────────────────────────────────────
        ArrayList<ModelBean> source;
        // The source is rebuilt from scratch on every call, so earlier filtering never builds up
        // between refreshes.
        if (simulator) {
            ArrayList<String> keys = new ArrayList<>(modeKeys);
            source = new ArrayList<>();
            for (String key : keys) {
                ModelBean mb = MenuHelper.buildModelBean(key);
                if (mb != null) source.add(mb);
            }
        } else {
            source = buildModelList(ClientManager.getInstance().getConnectedClients());
        }

        // 已选 Map 时过滤列表
        if (hasMapFirst) {
            // Applied only when another slot already holds the map mode; the predicate gets this
            // activity and code 2.
            source.removeIf(new ComboPredicate(this, 2));
        }

        // 移除整个 clientId / hardMode 已被占用的 ModelBean
        if (simulator) {
            // The predicate gets the set of occupied hard modes (code 0) in simulator mode, or the
            // set of occupied client IDs (code 1) on real devices.
            source.removeIf(new ComboPredicate(excludedHardModes, 0));
        } else {
            source.removeIf(new ComboPredicate(excludedClientIds, 1));
        }

        // 过滤 TypeBean（hardMode:viewType 组合已被占用的）
        ArrayList<ModelBean> filtered = new ArrayList<>();
        for (ModelBean model : source) {
            List<TypeBean> beans = model.getList();
            ArrayList<TypeBean> filteredBeans = new ArrayList<>();
            for (TypeBean tb : beans) {
                SplitObj obj = tb.getSplitObj1();
                // Each TypeBean is checked through its getSplitObj1() hardMode:viewType key. For
                // example, if slot one holds a LIVE mode view, that exact view drops out of the
                // other slots while other views of the same model remain.
                if (!excludedKeys.contains(obj.getHardMode() + ":" + obj.getViewType())) {
                    filteredBeans.add(tb);
                }
            }
            // Models left with no options are dropped. Survivors are new ModelBeans that keep the
            // title and client ID, so the source models are not changed.
            if (!filteredBeans.isEmpty()) {
                ModelBean fb = new ModelBean(model.getTitleRes(), filteredBeans);
                fb.setClientId(model.getClientId());
                filtered.add(fb);
            }
        }
        // ── 三分屏：已选两个屏幕选项后，第三个位置锁定只显示 Map ────────────────────
        if (isThreeSlotLayout(layoutKey)) {
            // 统计已选的非 Map 屏幕选项数量（Map 不算屏幕选项）
            int selectedScreenCount = 0;
            for (SplitObj s : alreadySelected) {
                // Map choices are not counted. For example, first = LIVE and second = BEAM gives a
                // count of 2 when refreshing slot 3, but first = LIVE and second = MAP gives 1.
                if (!"KEY_MODE_MAP".equals(s.getHardMode())) {
                    selectedScreenCount++;
                }
            }

            // 已有至少两个屏幕选项时，当前槽位只允许选 Map
            if (selectedScreenCount >= 2) {
                // 清空现有列表，未选 Map 时只保留 Map
                filtered = new ArrayList<>();
                // With two screen choices taken, the slot may only hold map. If another slot
                // already has map, the list is left empty.
                if (!hasMapFirst) {
                    ModelBean mapBean = MenuHelper.buildModelBean("KEY_MODE_MAP");
                    if (mapBean != null) filtered.add(mapBean);
                }
            }
        }

        // ── 推送到对应 Adapter（本质是 ModelBean）────────────────────────────────────
        switch (triggerSlot) {
            // Trigger values other than 1 to 3 build the list but push it to no adapter.
            case 1: firstSlotAdapter.setItems(filtered);  break;
            case 2: secondSlotAdapter.setItems(filtered); break;
            case 3: thirdSlotAdapter.setItems(filtered);  break;
        }
    }
    // ─── 步骤切换 ────────────────────────────────
    // Step1: 显示布局格式列表，隐藏槽位列表
    public final void showLayoutList() {
        // Step one: only the format grid is visible, and add and confirm stay disabled until a
        // slot is being filled.
        statusText.setText(R.string.select_layout_format);
        layoutList.setVisibility(View.VISIBLE);
        firstSlotList.setVisibility(View.GONE);
        secondSlotList.setVisibility(View.GONE);
        thirdSlotList.setVisibility(View.GONE);
        addButton.setEnabled(false);
        confirmButton.setEnabled(false);
        clearSlotHighlights();
    }

    // Step2: 显示指定槽位列表，隐藏其他
    public final void showSlotList(int slotLabel) {
        statusText.setText(R.string.select_device_and_view);
        layoutList.setVisibility(View.GONE);
        // All lists are hidden first so exactly one slot list shows. A slotLabel outside 1 to 3
        // leaves every list hidden and no slot highlighted, yet still enables add.
        firstSlotList.setVisibility(View.GONE);
        secondSlotList.setVisibility(View.GONE);
        thirdSlotList.setVisibility(View.GONE);


        ConstraintLayout currentSlotLayout=null;

        switch (slotLabel){
            case 1:
                firstSlotList.setVisibility(View.VISIBLE);
                currentSlotLayout=firstSlotLayout;
                // Highlights are cleared before the chosen slot gets the bg_split_obj background,
                // so only one slot looks active.
                clearSlotHighlights();
                break;
            case 2:
                secondSlotList.setVisibility(View.VISIBLE);
                currentSlotLayout=secondSlotLayout;
                clearSlotHighlights();
                break;
            case 3:
                thirdSlotList.setVisibility(View.VISIBLE);
                currentSlotLayout=thirdSlotLayout;
                clearSlotHighlights();
                break;
        }

        if (currentSlotLayout != null) currentSlotLayout.setBackgroundResource(R.drawable.bg_split_obj);
        addButton.setEnabled(true);
    }

    /**
     * 动态把 R.layout.activity_add_comb_lr/tb/ltb/tbr 填充进容器。
     */
    public final void inflateLayout(String layoutKey) {
        // Without the container there is nothing to inflate into, so the slot fields keep their
        // old values.
        if (slotContainer == null) return;
        slotContainer.removeAllViews();

        int resId;
        switch (layoutKey) {
            case "KEY_LAYOUT_TB":  resId = R.layout.activity_add_comb_tb;  break;
            case "KEY_LAYOUT_LTB": resId = R.layout.activity_add_comb_ltb; break;
            case "KEY_LAYOUT_TBR": resId = R.layout.activity_add_comb_tbr; break;
            // Any unknown key, "KEY_LAYOUT_LR" included, falls back to the left-right template.
            default:                    resId = R.layout.activity_add_comb_lr;  break;
        }

        // Inflating with attachToRoot false and then calling addView puts the template in the
        // container with the container's layout params.
        android.view.View inflated = getLayoutInflater()
                .inflate(resId, slotContainer, false);
        slotContainer.addView(inflated);

        // 从容器里用统一的固定 id 查找，四种格式保持一致
        firstSlotIcon   = slotContainer.findViewById(R.id.first_slot_icon);
        secondSlotIcon  = slotContainer.findViewById(R.id.second_slot_icon);
        thirdSlotIcon   = slotContainer.findViewById(R.id.third_slot_icon);
        firstSlotLabel  = slotContainer.findViewById(R.id.first_slot_label);
        secondSlotLabel = slotContainer.findViewById(R.id.second_slot_label);
        thirdSlotLabel  = slotContainer.findViewById(R.id.third_slot_label);
        firstSlotLayout  = slotContainer.findViewById(R.id.first_slot_layout);
        secondSlotLayout = slotContainer.findViewById(R.id.second_slot_layout);
        thirdSlotLayout  = slotContainer.findViewById(R.id.third_slot_layout);

        // 重新绑定点击到新的槽位 View
        if (firstSlotLayout != null) firstSlotLayout.setOnClickListener(new CombActionClickListener(this, 3));
        if (secondSlotLayout != null) secondSlotLayout.setOnClickListener(new CombActionClickListener(this, 4));
        if (thirdSlotLayout  != null) thirdSlotLayout.setOnClickListener(new CombActionClickListener(this, 5));

        // 重置所有 icon 为加号 + label 为"添加"
        resetSelections();   //同时重置图标和选择列表

        // 重置步骤，显示布局列表
        showLayoutList();

        // Reloads the slot choices with the field layoutKey, which decides whether the third
        // adapter is filled.
        loadChoices(); //重新加载模型列表


        // 恢复确认按钮状态
        confirmButton.setEnabled(false);
    }
    public final void resetSelections() {
        firstSelection = null;
        secondSelection = null;
        thirdSelection = null;

        // Only the icon is null-checked; each template is assumed to hold a slot's icon and label
        // together.
        if (firstSlotIcon  != null) { firstSlotIcon.setImageResource(R.mipmap.add); firstSlotLabel.setText(R.string.add); }
        if (secondSlotIcon != null) { secondSlotIcon.setImageResource(R.mipmap.add); secondSlotLabel.setText(R.string.add); }
        if (thirdSlotIcon  != null) { thirdSlotIcon.setImageResource(R.mipmap.add); thirdSlotLabel.setText(R.string.add); }

        // 清除各槽位列表的选中项
        if (firstSlotAdapter  != null) { firstSlotAdapter.selectedKey = null; firstSlotAdapter.notifyDataSetChanged(); }
        if (secondSlotAdapter != null) { secondSlotAdapter.selectedKey = null; secondSlotAdapter.notifyDataSetChanged();}
        if (thirdSlotAdapter  != null) { thirdSlotAdapter.selectedKey = null; thirdSlotAdapter.notifyDataSetChanged(); }

        clearSlotHighlights();
        confirmButton.setEnabled(false);
    }

    /**
     * 更新选项 组合
     *
     */
    public final void showSelectedItem(int slotLabel, SplitObj splitObj) {
        //根据功能栏视图类型  获取图片 文字
        ViewTyepInfo typeInfo = ViewTyepInfo.getViewTypeInfoData(splitObj.getViewType());
        // View types with no ViewTyepInfo entry leave the slot's icon and label unchanged.
        if (typeInfo == null) return;

        // slotLabel uses the same 1 to 3 numbering as refreshSlotChoices and showSlotList; other
        // values change nothing.
        switch (slotLabel){
            case 1:
                if (firstSlotIcon != null) {
                    firstSlotIcon.setImageResource(typeInfo.getImgResId());
                    firstSlotLabel.setText(typeInfo.getNameResId());
                }
                break;
            case 2:
                if (secondSlotIcon != null) {
                    secondSlotIcon.setImageResource(typeInfo.getImgResId());
                    secondSlotLabel.setText(typeInfo.getNameResId());
                }
                break;
            case 3:
                if (thirdSlotIcon != null) {
                    thirdSlotIcon.setImageResource(typeInfo.getImgResId());
                    thirdSlotLabel.setText(typeInfo.getNameResId());
                }
                break;
        }

    }

    public final void updateConfirmState() {
        // Three-slot layouts need all three selections; two-slot layouts ignore thirdSelection
        // even if it is set.
        if (isThreeSlotLayout(layoutKey)) {
            confirmButton.setEnabled(firstSelection != null && secondSelection != null && thirdSelection != null);
        } else {
            confirmButton.setEnabled(firstSelection != null && secondSelection != null);
        }
    }


    /**
     * 设备列表构造器：每个已连接设备生成一个 ModelBean，末尾追加 Map
     */

    public static ArrayList<ModelBean> buildModelList(ArrayList<TcpClient> tcpClientList) {
        ArrayList<ModelBean> modelBeanList = new ArrayList<>();

        for (TcpClient tcpClient : tcpClientList) {
            // The client's hardware mode and endpoint pick the model's contents, and the endpoint
            // is stored as its clientId.
            String hardMode = tcpClient.deviceInfo.getHardwareMode();
            String id = tcpClient.endpoint;
            tcpClient.deviceInfo.getPcbRev();

            ModelBean modelBean = MenuHelper.buildModelBeanForClient(hardMode, id);
            // ModelBean 带上 clientId，供 refreshSlotChoices 判重用
            modelBean.setClientId(id);
            modelBeanList.add(modelBean);
        }

        // Map 永远追加在末尾（id 固定为 "map"），且只追加一条
        ModelBean mapBean = MenuHelper.buildModelBeanForClient("KEY_MODE_MAP", "map");
        if (mapBean != null) {
            modelBeanList.add(mapBean);
        }

        return modelBeanList;
    }


    public final void clearSlotHighlights() {

        // Setting the background to null removes the bg_split_obj highlight; slots missing from
        // the current template are skipped.
        if (firstSlotLayout!=null) firstSlotLayout.setBackground(null);
        if (secondSlotLayout!=null) secondSlotLayout.setBackground(null);
        if (thirdSlotLayout!=null) thirdSlotLayout.setBackground(null);
    }
}
