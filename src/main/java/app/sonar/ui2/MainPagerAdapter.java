/*
 * The constructor fills tabs once, and the order in which they are added sets each page's
 * position. getItemCount follows the size of tabs. createFragment uses the fragment stored in a
 * tab only for its class and builds a new instance of that class for the page.
 */
package app.sonar.ui2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TabBean;

import java.util.ArrayList;

import app.combo.DeviceListFragment;
import app.combo.OptionFragment;
import app.combo.OptionsFragment;

/**
 * Pages of the main screen: settings (0), device list (1) and map (2). Each tab keeps its page's
 * fragment with the title and icon of its tab view.
 */
public class MainPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<TabBean> tabs = new ArrayList<>();
    public final Context context;

    public MainPagerAdapter(FragmentActivity activity, Context context) {
        super(activity);
        this.context = context;
        // Titles come from the given context's string resources when the adapter is built, so they
        // do not change later.
        tabs.add(new TabBean(new OptionsFragment(), context.getString(R.string.tab_settings), R.drawable.ic_tab_settings));
        tabs.add(new TabBean(new DeviceListFragment(), context.getString(R.string.tab_devices), R.drawable.ic_tab_devices));
        tabs.add(new TabBean(new OptionFragment(), context.getString(R.string.tab_map), R.drawable.ic_tab_map));
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Fragment.instantiate needs a public no-argument constructor. The page shows this new
        // instance, not the TabBean's fragment, and a position outside tabs throws
        // IndexOutOfBoundsException.
        return Fragment.instantiate(context, tabs.get(position).getFragment().getClass().getName());
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
