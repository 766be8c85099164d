/*
 * Binds one of three different lists depending on the mode given at construction. Mode 0 shows
 * expandable groups of engineer options, each with its own nested SettingsAdapter2. Mode 1 shows
 * saved configurations with a thumbnail or a coloured icon, the save time, coordinates and the
 * distance from a given location. Any other mode shows option rows with an on/off switch or an
 * action button, plus extra grid controls for the overlay grid. The untyped config, location and
 * host fields hold different objects per mode, so listeners must cast them to what that mode
 * stored. The view type is ignored; the mode alone picks the layout.
 */
package settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.map.view.ConfigSelectionCallback;
import listener.UploadProgressListener;
import base.HostActivity;
import app.sonar.ui.UnitUtils;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.widget.SeekBarView;
import com.caltelio.sonar.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import recycler.BaseAdapter;
import recycler.BaseViewHolder;

public final class SettingsAdapter extends BaseAdapter {
    /**
     * Fixed for the adapter's lifetime; it chooses both the layout in onCreateViewHolder and the
     * binding in onBindViewHolder.
     */
    public final int mode;
    /**
     * Holds a ConfigBean in mode 0 and in the other modes, and a SimpleDateFormat in mode 1.
     */
    public Object config;
    /**
     * Row beans: OptionEnginnerBean in mode 0, ConfigBean in mode 1, and OptionBean otherwise.
     */
    public List items;
    /**
     * Holds a String key in mode 0, a Location that may be null in mode 1, and a Context for the
     * calibration toast in the other modes.
     */
    public Object location;
    /**
     * Holds a HostActivity in mode 0 and the ConfigSelectionCallback in mode 1.
     */
    public Object host;

    /**
     * Leaves config, items, location and host null; the caller must set them before the list is
     * shown, because binding and the item count read them.
     */
    public SettingsAdapter(int i) {
        this.mode = i;
    }

    /**
     * Builds the mode 1 list; the date format takes the default locale at the moment of
     * construction.
     */
    public SettingsAdapter(List list, Location location, ConfigSelectionCallback configSelectionCallback) {
        this.mode = 1;
        this.config = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        this.items = list;
        this.location = location;
        this.host = configSelectionCallback;
    }

    @Override
    public final int getItemCount() {
        // Every mode counts the same list, so items must not be null.
        switch (this.mode) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        Bitmap bitmap;
        switch (this.mode) {
            case 0:
                GroupViewHolder groupViewHolder = (GroupViewHolder) baseViewHolder;
                HostActivity hostActivity = (HostActivity) this.host;
                OptionEnginnerBean optionEnginnerBean = (OptionEnginnerBean) this.items.get(i);
                TextView textView = groupViewHolder.titleView;
                ImageView imageView = groupViewHolder.iconView;
                RecyclerView recyclerView = groupViewHolder.subItemList;
                textView.setText(optionEnginnerBean.getKey());
                // The bean's expanded flag, which OptionClickListener kind 0 toggles, shows or
                // hides the nested list and picks the arrow icon.
                if (optionEnginnerBean.isExpanded()) {
                    recyclerView.setVisibility(0);
                    imageView.setImageResource(R.drawable.ic_arrow_open);
                } else {
                    recyclerView.setVisibility(8);
                    imageView.setImageResource(R.drawable.ic_arrow_close);
                }
                // A new vertical layout manager and a new SettingsAdapter2 are built on every
                // bind. They replace whatever an earlier bind left on a recycled holder.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
                String str = (String) this.location;
                String key = optionEnginnerBean.getKey();
                List<OptionEnginnerBean> subItems = optionEnginnerBean.getSubItems();
                ConfigBean configBean = (ConfigBean) this.config;
                // The nested adapter gets this group's key as its category and the sub-items as
                // its beans. Its items, listener and labelMap fields receive the host activity,
                // the config and the string key, which OptionActionListener action 0 and
                // OptionTextWatcher later read.
                SettingsAdapter2 settingsAdapter2 = new SettingsAdapter2();
                settingsAdapter2.category = key;
                settingsAdapter2.beans = subItems;
                settingsAdapter2.items = hostActivity;
                settingsAdapter2.listener = configBean;
                settingsAdapter2.labelMap = str;
                recyclerView.setAdapter(settingsAdapter2);
                // Clicking the group header toggles expansion for this position.
                groupViewHolder.itemView.setOnClickListener(new OptionClickListener(i, 0, this, optionEnginnerBean));
                return;
            case 1:
                DetailHolder detailHolder = (DetailHolder) baseViewHolder;
                ConfigBean configBean2 = (ConfigBean) this.items.get(i);
                String name = configBean2.getName();
                TextView textView2 = detailHolder.titleText;
                ImageView imageView2 = detailHolder.arrowView;
                ImageView imageView3 = detailHolder.iconView;
                // A null name is shown as empty text.
                if (name == null) {
                    name = "";
                }
                textView2.setText(name);
                // Rows without a screenshot file name show a round icon; rows with one show the
                // decoded screenshot instead.
                if (TextUtils.isEmpty(configBean2.getScreenFileName())) {
                    imageView3.setVisibility(0);
                    imageView2.setVisibility(8);
                    // A zero icon resource or colour falls back to a fixed default. Shape 1 is
                    // GradientDrawable.OVAL, so the icon sits on a filled circle and is tinted by
                    // colour filter -1.
                    int iconResId = configBean2.getIconResId() != 0 ? configBean2.getIconResId() : 0;
                    int iconArgb = configBean2.getIconArgb() != 0 ? configBean2.getIconArgb() : -16745729;
                    int i3 = iconResId != 0 ? iconResId : 2131623993;
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(1);
                    gradientDrawable.setColor(iconArgb);
                    imageView3.setImageResource(i3);
                    imageView3.setBackground(gradientDrawable);
                    imageView3.setColorFilter(-1);
                } else {
                    imageView2.setVisibility(0);
                    imageView3.setVisibility(8);
                    // The image is cleared first, so a recycled row does not keep the previous
                    // row's screenshot when this file is missing or fails to decode.
                    imageView2.setImageDrawable(null);
                    String screenFileName = configBean2.getScreenFileName();
                    File filesDir = App.instance.getFilesDir();
                    // Screenshots live in files/screen. If the file is missing or cannot be
                    // decoded, the image view is left empty.
                    File file = new File(new File(filesDir, "screen"), screenFileName);
                    if (file.exists()) {
                        // The target thumbnail size is 100 dp converted to pixels, for example 200
                        // px at density 2.0.
                        int i4 = (int) (App.instance.getResources().getDisplayMetrics().density * 100.0f);
                        String absolutePath = file.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the bounds and allocates no pixels. Bounds
                        // that are not positive mean the file did not decode, and no bitmap is
                        // made.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(absolutePath, options);
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            bitmap = null;
                        } else {
                            // Halve the sample size until the thumbnail fits the target size
                            int i5 = 1;
                            // The loop stops once either side fits the target. For a 1600x1200
                            // file and a 200 px target, the sample goes 1, 2, 4, 8 and stops at 8
                            // because 1600/8 = 200 is not above 200, so the decode comes out about
                            // 200x150.
                            while (options.outWidth / i5 > i4 && options.outHeight / i5 > i4) {
                                i5 *= 2;
                            }
                            options.inSampleSize = i5;
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(absolutePath, options);
                        }
                        if (bitmap != null) {
                            imageView2.setImageBitmap(bitmap);
                        }
                    }
                }
                // The stored date is in seconds and the formatter expects milliseconds; the 1000L
                // literal makes the multiplication a long one.
                String format = ((SimpleDateFormat) this.config).format(Long.valueOf(configBean2.getDate() * 1000L));
                TextView textView3 = detailHolder.valueText;
                textView3.setText(format);
                StringBuilder sb = new StringBuilder("Lat:");
                sb.append(UnitUtils.formatCoordinate(configBean2.getLatitude(), true));
                detailHolder.minText.setText(sb.toString());
                StringBuilder sb2 = new StringBuilder("Lon:");
                sb2.append(UnitUtils.formatCoordinate(configBean2.getLongitude(), false));
                detailHolder.maxText.setText(sb2.toString());
                // Without a location the distance column shows "-". Otherwise distanceBetween
                // writes the distance in metres into fArr[0], and UnitUtils formats it.
                String str2 = "-";
                if (((Location) this.location) != null) {
                    float[] fArr = new float[1];
                    Location.distanceBetween(((Location) this.location).getLatitude(), ((Location) this.location).getLongitude(), configBean2.getLatitude(), configBean2.getLongitude(), fArr);
                    str2 = UnitUtils.formatDistance(fArr[0]);
                }
                detailHolder.unitText.setText(str2);
                // PositionClickListener receives this row's position and the adapter.
                detailHolder.itemView.setOnClickListener(new PositionClickListener(i, 0, this));
                return;
            default:
                SwitchViewHolder switchViewHolder = (SwitchViewHolder) baseViewHolder;
                ConfigBean configBean3 = (ConfigBean) this.config;
                List list = this.items;
                OptionBean optionBean = (OptionBean) list.get(i);
                TextView textView4 = switchViewHolder.titleText;
                View view = switchViewHolder.dividerLine;
                SeekBarView seekBarView = switchViewHolder.seekBar;
                Switch r5 = switchViewHolder.toggleSwitch;
                View view2 = switchViewHolder.rootLayout;
                View view3 = switchViewHolder.contentLayout;
                View view4 = switchViewHolder.actionButton;
                Switch r7 = switchViewHolder.enableSwitch;
                textView4.setText(optionBean.getKey());
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire a listener that was set for another row.
                r7.setOnCheckedChangeListener(null);
                // A null flag means the row has no switch and shows the action button instead.
                if (optionBean.isFlag() == null) {
                    view4.setVisibility(0);
                    r7.setVisibility(8);
                } else {
                    r7.setChecked(optionBean.isFlag().booleanValue());
                    r7.setVisibility(0);
                    view4.setVisibility(8);
                }
                // The grid settings block is shown only for the OVERLAY_GRID row while range lines
                // are on.
                if (!"OVERLAY_GRID".equals(optionBean.getTag()) || !configBean3.getIsRangeLinesShow()) {
                    view3.setVisibility(8);
                } else {
                    view3.setVisibility(0);
                    // The fine grid row appears only with metric units and a config type that does
                    // not contain "BEAM".
                    if (!"KEY_UNITS_VALUE_METRIC".equals(MultiTypeHolder.getInstance().getGlobalConfig().getUnits()) || configBean3.getType().contains("BEAM")) {
                        view2.setVisibility(8);
                    } else {
                        view2.setVisibility(0);
                    }
                    r5.setChecked(configBean3.getFineGrid());
                    configBean3.getGridBrightness();
                    // The brightness goes to UnitUtils.mapRange with the 0.2 to 0.5 range and the
                    // 0 to 100 bounds, and the result is printed with no decimals and a percent
                    // sign.
                    switchViewHolder.valueText.setText(String.format("%.0f", Float.valueOf(UnitUtils.mapRange(configBean3.getGridBrightness(), 0.2f, 0.5f, 0, 100))) + "%");
                    seekBarView.setViewBtnClick(new UploadProgressListener(switchViewHolder));
                    seekBarView.bindConfig(configBean3, optionBean);
                    r5.setOnCheckedChangeListener(new SettingSwitchListener(this, 0));
                }
                // Every row gets a new overlay toggle listener for its bean and position. Its
                // action button goes to OptionActionListener action 3, which reacts only to the
                // calibration tag.
                r7.setOnCheckedChangeListener(new OverlayToggleListener(this, optionBean, i));
                view4.setOnClickListener(new OptionActionListener(3, this, optionBean));
                // The last row hides its divider line; every other row shows it.
                if (i == list.size() - 1) {
                    view.setVisibility(8);
                    return;
                } else {
                    view.setVisibility(0);
                    return;
                }
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout and holder type depend only on the mode, matching the casts in
        // onBindViewHolder. Rows are inflated through EventPoster.inflate without attaching them
        // to the parent.
        switch (this.mode) {
            case 0:
                View b = EventPoster.inflate(viewGroup, R.layout.item_group, viewGroup, false);
                GroupViewHolder groupViewHolder = new GroupViewHolder(b);
                groupViewHolder.titleView = (TextView) b.findViewById(R.id.item_title);
                groupViewHolder.iconView = (ImageView) b.findViewById(R.id.item_icon);
                groupViewHolder.subItemList = (RecyclerView) b.findViewById(R.id.sub_item_list);
                return groupViewHolder;
            case 1:
                View b2 = EventPoster.inflate(viewGroup, R.layout.list_item_setting_item, viewGroup, false);
                DetailHolder detailHolder = new DetailHolder(b2);
                detailHolder.titleText = (TextView) b2.findViewById(R.id.text_title);
                detailHolder.iconView = (ImageView) b2.findViewById(2131296539);
                detailHolder.arrowView = (ImageView) b2.findViewById(R.id.arrow_image);
                detailHolder.valueText = (TextView) b2.findViewById(2131296894);
                detailHolder.minText = (TextView) b2.findViewById(R.id.text_location);
                detailHolder.maxText = (TextView) b2.findViewById(R.id.text_location1);
                detailHolder.unitText = (TextView) b2.findViewById(R.id.text_unit);
                return detailHolder;
            default:
                View b3 = EventPoster.inflate(viewGroup, R.layout.item_checkbox_config, viewGroup, false);
                SwitchViewHolder switchViewHolder = new SwitchViewHolder(b3);
                switchViewHolder.titleText = (TextView) b3.findViewById(R.id.item_title);
                switchViewHolder.actionButton = (Button) b3.findViewById(R.id.item_button);
                switchViewHolder.enableSwitch = (Switch) b3.findViewById(R.id.item_checkbox);
                switchViewHolder.dividerLine = b3.findViewById(R.id.view_line);
                switchViewHolder.contentLayout = (LinearLayout) b3.findViewById(R.id.laySetting);
                switchViewHolder.rootLayout = (RelativeLayout) b3.findViewById(R.id.minor_grid_layout3);
                switchViewHolder.toggleSwitch = (Switch) b3.findViewById(R.id.minor_grid);
                switchViewHolder.valueText = (TextView) b3.findViewById(2131296492);
                switchViewHolder.seekBar = (SeekBarView) b3.findViewById(R.id.seek_bar);
                return switchViewHolder;
        }
    }
}
