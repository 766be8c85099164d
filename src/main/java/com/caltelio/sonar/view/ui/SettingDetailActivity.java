package com.caltelio.sonar.view.ui;

import base.HostActivity;

import install.AppInstallHelper;

import app.update.UpdateChecker;

import app.sonar.ui.SonarMotionClassifierManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import settings.ActionClickListener;
import settings.SettingsCallbacks;
import settings.OptionsAdapter;

import app.map.view.OptionDialogFragment;

import G2.MenuHelper;

/* AppCompat internals, replaced by AppCompatDelegate.getApplicationLocales():
import locale.LocaleSet;
import locale.LocaleListWrapper;

import compat.AppLocales;
import compat.LocaleListHelper;
*/
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置信息详情界面
 */
public class SettingDetailActivity extends HostActivity {
    private Toolbar toolbar;
    private TextView titleView;
    public RecyclerView recyclerView;
    public OptionsAdapter adapter;
    /**
     * Starts empty. The adapter is built on this list before the tag is known, and onCreate swaps
     * in the real rows with setItems. A tag with no branch below leaves the screen with no rows.
     */
    public ArrayList<OptionBean> items = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decides mainly from the current install permission, not from resultCode, so every
        // returning result is handled here. With permission it hands the install to the shared
        // AppInstallHelper. Without it, the unknown-sources settings screen for this package is
        // opened, unless this result came back from that screen (request code 1).
        if (getPackageManager().canRequestPackageInstalls()){
            // Created on first use and then shared. onEvent creates it the same way, so whichever
            // runs first builds it.
            if (AppInstallHelper.instance == null) {
                AppInstallHelper.instance = new AppInstallHelper(14);
            }
            AppInstallHelper instance = AppInstallHelper.instance;
            instance.requestInstall(this);
        }else if (requestCode != 1) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_detail);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OptionsAdapter(items, this);
        recyclerView.setAdapter(adapter);
        SonarMotionClassifierManager manager = new SonarMotionClassifierManager(this);
        adapter.config = manager;
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 3));
        // Registered for the activity's whole life. onDestroy unregisters it, otherwise the bus
        // would keep delivering events to a destroyed activity.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // The KEY extra must be a serialized OptionBean. Its tag chooses the rows and its key
        // becomes the title.
        OptionBean bean = (OptionBean) intent.getSerializableExtra("KEY");
        String tag = bean.getTag();
        titleView.setText(bean.getKey());
        if ("KEY_UNITS".equals(tag)) {
            items = MenuHelper.buildUnitsOptions();
        } else if ("KEY_WATERTYPE".equals(tag)) {
            items = MenuHelper.buildWaterTypeOptions();
        }else if ("KEY_LANGUAGE".equals(tag)){
            ArrayList<OptionBean> list = new ArrayList<>();
            list.add(new OptionBean("en", R.string.language_en));
            list.add(new OptionBean("zh", R.string.language_zh));
            list.add(new OptionBean("fr", R.string.language_fr));
            list.add(new OptionBean("ru", R.string.language_ru));
            list.add(new OptionBean("ja", R.string.language_ja));
            list.add(new OptionBean("de", R.string.language_de));
            list.add(new OptionBean("pl", R.string.language_pl));
            list.add(new OptionBean("sr", R.string.language_sr));
            // Application locales: from the system locale manager on API 33+, else the ones requested in-app
            LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
            /* The library's own body of getApplicationLocales (its internals are private), kept out of the build:
            LocaleSet locales;
            if (Build.VERSION.SDK_INT >= 33) {
                Object localeManager = AppLocales.getLocaleManager();
                if (localeManager != null) {
                    LocaleList localeList = LocaleListHelper.getApplicationLocales(localeManager);
                    locales = new LocaleSet(new LocaleListWrapper(localeList));
                } else {
                    locales = LocaleSet.EMPTY;
                }
            } else {
                locales = AppLocales.requestedLocales;
                if (locales == null) {
                    locales = LocaleSet.EMPTY;
                }
            }
            */
            // With no app-specific locales the app follows the system, so the device language (for
            // example "fr") is matched. Otherwise toLanguageTags joins every tag with commas, and
            // the check mark goes only to the row whose tag equals that whole string.
            String tag1 = locales.isEmpty() ? Locale.getDefault().getLanguage() : locales.toLanguageTags();
            for (OptionBean option : list) {
                if (option.getTag().equals(tag1)){
                    option.setIcon(R.drawable.check);
                }
            }
            items = list;
        }else if ("KEY_ABOUT".equals(tag)) {
            // Read once here, so a change while the screen is open does not redraw the dot.
            boolean isShowSmallDot = UpdateChecker.getInstance().enabled;

            ArrayList<OptionBean> list = new ArrayList<>();
            list.add(new OptionBean("KEY_ABOUT_US", R.string.about_us, R.drawable.ic_arrow_right, "https://www.vendor.example/about/"));
            list.add(new OptionBean("KEY_ABOUT_HELP", R.string.help, R.drawable.ic_arrow_right,"https://www.vendor.example/resources/"));
            list.add(new OptionBean("KEY_ABOUT_FEEDBACK", R.string.feedback, R.drawable.ic_arrow_right,"https://www.vendor.example/feedback/"));
            list.add(new OptionBean("KEY_ABOUT_POLICY", R.string.policy, R.drawable.ic_arrow_right,"https://www.vendor.example/android-privacy/"));
            OptionBean updateOption = new OptionBean("KEY_ABOUT_UPDATE", R.string.option_upgrade, R.drawable.ic_arrow_right);
            updateOption.setValue(MenuHelper.getVersionLabel());
            updateOption.setShowDot(isShowSmallDot);
            list.add(updateOption);
            items = list;
        } else if ("KEY_RESOLUTION".equals(tag)){
            items = MenuHelper.buildResolutionOptions();
        }
        // Needed because the adapter still holds the list it was built with. Reassigning items
        // alone does not reach it.
        adapter.setItems(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so the handler can show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent msg) {
        int code = msg.getCode();
        if (8008 == code) {
            OptionDialogFragment dialogFragment = OptionDialogFragment.newInstance(
                    R.string.title_have_update,
                    msg.getStr(),
                    R.string.btn_install,
                    true,
                    false
            );
            dialogFragment.show(getSupportFragmentManager(), "dialog");
            dialogFragment.callback = new SettingsCallbacks(this, 3);
        } else if (8009 == code) {
            if (AppInstallHelper.instance == null) {
                AppInstallHelper.instance = new AppInstallHelper(14);
            }
            AppInstallHelper instance = AppInstallHelper.instance;
            // Installs against the app's current foreground activity, which need not be this one.
            HostActivity activity = App.currentActivity;
            instance.requestInstall(activity);
        }
    }
}
