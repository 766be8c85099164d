/*
 * Shows two vertical option lists and routes their taps and app-wide events. onViewCreated fills
 * the top list with the simulator options and the bottom list with the general options, attaches a
 * SettingsItemClickListener to each (type 0 for top, 1 for bottom), and only then registers with
 * EventBus. onEvent rebuilds one or both lists in place for codes 1003 and 8007, and code 1004
 * resets the unit setting from the device language. The subscription lasts from onViewCreated
 * until onDestroyView.
 */
package app.combo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapters.OptionAdapter;
import app.sonar.binding.MultiTypeHolder;
import G2.MenuHelper;
import app.sonar.ui.UnitUtils;
import app.update.UpdateChecker;

public class OptionsFragment extends Fragment {
    public RecyclerView topRecycler;
    public RecyclerView bottomRecycler;
    public OptionAdapter topAdapter;
    public OptionAdapter bottomAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131492935, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call at the end of onViewCreated, so events stop arriving once
        // the adapters' views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because every branch changes adapters and calls
     * notifyDataSetChanged, which must happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (1003 == event.getCode()) {
            OptionAdapter adapter = this.topAdapter;
            ArrayList simulatorOptions = MenuHelper.buildSimulatorOptions();
            // The adapter's own list is cleared and refilled rather than replaced, then
            // notifyDataSetChanged redraws every row.
            adapter.items.clear();
            adapter.items.addAll(simulatorOptions);
            adapter.notifyDataSetChanged();
            OptionAdapter adapter2st = this.bottomAdapter;
            // Unlike onViewCreated, which always passes false, the rebuilt general list uses the
            // update checker's current enabled flag.
            ArrayList generalOptions = MenuHelper.buildGeneralOptions(UpdateChecker.getInstance().enabled);
            adapter2st.items.clear();
            adapter2st.items.addAll(generalOptions);
            adapter2st.notifyDataSetChanged();
        } else if (1004 == event.getCode()) {
            GlobalConfigBean globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
            // Only a default language of zh selects metric; any other, such as en, selects
            // imperial.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                globalConfig.setUnits("KEY_UNITS_VALUE_METRIC");
            } else {
                globalConfig.setUnits("KEY_UNITS_VALUE_IMPERIAL");
            }
            MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
            // Posts 1003 so subscribers, this fragment included, rebuild both option lists to
            // reflect the new units.
            EventBus.getDefault().post(new MessageEvent(1003));
            UnitUtils.convertConfigsToUnits();
        } else if (8007 == event.getCode()) {
            // Code 8007 refreshes only the bottom list; the top list is left as it is.
            ArrayList generalOptions = MenuHelper.buildGeneralOptions(UpdateChecker.getInstance().enabled);
            OptionAdapter adapter2st = this.bottomAdapter;
            adapter2st.items.clear();
            adapter2st.items.addAll(generalOptions);
            adapter2st.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.topRecycler = view.findViewById(2131296756);
        this.bottomRecycler = view.findViewById(2131296758);
        this.topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        this.bottomRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ArrayList<OptionBean> topList = MenuHelper.buildSimulatorOptions();
        this.topAdapter = new OptionAdapter(topList);
        this.topRecycler.setAdapter(this.topAdapter);
        ArrayList<OptionBean> bottomList = MenuHelper.buildGeneralOptions(false);
        this.bottomAdapter = new OptionAdapter(bottomList);
        this.bottomRecycler.setAdapter(this.bottomAdapter);
        // Each listener keeps the same list passed to its adapter here and indexes it by tapped
        // position.
        this.topAdapter.onItemClickListener = new SettingsItemClickListener(this, topList, 0);
        this.bottomAdapter.onItemClickListener = new SettingsItemClickListener(this, bottomList, 1);
        // Registered last because onEvent dereferences both adapters; an event delivered before
        // they exist would hit null fields.
        EventBus.getDefault().register(this);
    }
}
