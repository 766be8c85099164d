/*
 * Sets up a settings screen with a toolbar, a title, an on/off switch and a vertical option list
 * built by MenuHelper.buildMultiTerminalOptions. The multi-terminal mode in the shared global
 * config sets both the switch's starting state and whether the list shows: the list is hidden only
 * when that mode equals MultiTerminalMode.OFF. Navigation taps go to ActionClickListener and
 * switch changes to SettingSwitchListener, each given this activity and the selector 4.
 */
package com.caltelio.sonar.view.ui;

import base.HostActivity;

import G2.MenuHelper;

import settings.SettingSwitchListener;
import settings.ActionClickListener;
import settings.OptionsAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import app.sonar.binding.MultiTypeHolder;

import app.router.ARouterHelper;

import java.util.ArrayList;

public class SettingMultiTerminalActivity extends HostActivity {
    private Toolbar toolbar;
    private TextView titleView;
    public RecyclerView recyclerView;
    public OptionsAdapter adapter;
    public ArrayList<OptionBean> items = new ArrayList<>();
    private Switch multiTerminalSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_multi_terminal);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recyclerView);
        multiTerminalSwitch = findViewById(R.id.multi_terminal_switch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OptionsAdapter(items, this);
        recyclerView.setAdapter(adapter);
        adapter.config = new ARouterHelper(18);
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 4));
        // The listener is attached before the initial setChecked below. For an unchecked switch,
        // setChecked(true) changes its state and so calls this listener, while setChecked(false)
        // does not.
        multiTerminalSwitch.setOnCheckedChangeListener(new SettingSwitchListener(this, 4));
        titleView.setText(R.string.settings_multi_terminal);

        // items now refers to a new list, not the empty one given to the constructor, so setItems
        // is needed to hand it to the adapter.
        items = MenuHelper.buildMultiTerminalOptions();
        adapter.setItems(items);
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        // OFF's value is the receiver, so a null mode in the config counts as on: the switch is
        // checked and the list is visible.
        if (MultiTerminalMode.OFF.getValue().equals(config.getMultiTerminalMode())){
            multiTerminalSwitch.setChecked(false);
            recyclerView.setVisibility(View.GONE);
        }else {
            multiTerminalSwitch.setChecked(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
