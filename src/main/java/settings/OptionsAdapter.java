/*
 * Shows a list of OptionBean rows in a RecyclerView in one of three layout families, fixed by kind
 * at construction. Kind 0 picks a view type per row tag and binds title, seek-bar and
 * target-enhance rows against the shared config. Kind 1 shows seekbar_item rows whose inline
 * SeekBarView appears only for install depth and angle. Any other kind, including the 2 set by the
 * list constructor, shows type_item rows with a click listener on each. onCreateViewHolder and
 * onBindViewHolder switch on the same kind, so the holder created must match the cast made when
 * binding.
 */
package settings;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.widget.SeekBarView;
import com.caltelio.sonar.R;

import java.util.ArrayList;
import java.util.List;

import base.HostActivity;
import app.map.view.InfoPopup;
import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.UnitUtils;
import app.sonar.ui2.TypeViewHolder;
import app.ui.listeners.ClickDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

public final class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chooses the layout family for the adapter's whole life; being final, one adapter never mixes
     * families.
     */
    public final int kind;

    /**
     * Typed as Object but cast to ConfigBean when binding kind 0 rows and kind 1 install rows; the
     * list constructor leaves it null, and the default family never reads it.
     */
    public Object config;
    public List items;
    /**
     * Cast to HostActivity by drawLevels and when enhance holders are created, and to
     * OptionsHelper by PositionClickListener2 for kind 1 rows, so its real type must suit the kind
     * in use.
     */
    public Object context;

    public OptionsAdapter(ArrayList options, HostActivity hostActivity) {
        this.kind = 2;
        this.config = null;
        this.items = options;
        this.context = hostActivity;
    }

    /**
     * Leaves config, items and context unassigned; the caller must set them before the adapter
     * counts or binds rows.
     */
    public OptionsAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Metric mode only rounds the value; otherwise it is scaled by 0.3937 before rounding.
     * Example: 25.4 scales to about 10.0 and shows "10", while in metric mode it shows "25".
     */
    public static String formatLength(float value) {
        int rounded;
        if (UnitUtils.isMetricUnits()) {
            rounded = Math.round(value);
        } else {
            rounded = Math.round(value * 0.3937f);
        }
        return String.valueOf(rounded);
    }

    /**
     * Only the two install tags get a unit; any other tag gets an empty string, so its value shows
     * bare. Depth checks the same metric switch as formatLength, so the number and its unit agree.
     */
    public static String unitSuffix(String str) {
        if ("INSTALL_DEPTH".equals(str)) {
            if (UnitUtils.isMetricUnits()) {
                return "cm";
            }
            return "in";
        }
        if ("INSTALL_ANGLE".equals(str)) {
            return "°";
        }
        return "";
    }

    @Override
    public final int getItemCount() {
        // Every kind counts the same list; kind 0 casts it to ArrayList, which fails if items
        // holds another List type.
        switch (this.kind) {
            case 0:
                return ((ArrayList) this.items).size();

            case 1:
                return this.items.size();

            default:
                return this.items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only kind 0 has several view types; other kinds return the base adapter's type, which
        // onCreateViewHolder ignores for them.
        switch (this.kind) {
            case 0:
                String tag = ((OptionBean) ((ArrayList) this.items).get(position)).getTag();
                // A null tag throws here. KEY_TARGETENHANCE maps to 4, the install depth and angle
                // tags to 2 and KEY_RESET to 1, matching the cases in onCreateViewHolder.
                tag.getClass();
                switch (tag) {
                    case "KEY_TARGETENHANCE":
                        return 4;
                    case "INSTALL_DEPTH":
                    case "INSTALL_ANGLE":
                        return 2;
                    case "KEY_RESET":
                        return 1;
                    default:
                        return 0;
                }
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        switch (this.kind) {
            case 0:
                ConfigBean cfg = (ConfigBean) this.config;
                OptionBean optionBean = (OptionBean) ((ArrayList) this.items).get(position);
                // The holder's class, not the tag, picks the branch; a holder of any other type is
                // left unbound.
                if (baseViewHolder instanceof TitleViewHolder) {
                    ((TitleViewHolder) baseViewHolder).title.setText(optionBean.getKey());
                    baseViewHolder.itemView.setOnClickListener(new ActionClickListener(this, 1));
                    return;
                } else if (baseViewHolder instanceof SeekBarViewHolder2) {
                    SeekBarViewHolder2 seekBarViewHolder2 = (SeekBarViewHolder2) baseViewHolder;
                    SeekBarView seekBarView = seekBarViewHolder2.seekBar;
                    TextView textView = seekBarViewHolder2.value;
                    seekBarViewHolder2.title.setText(optionBean.getKey());
                    // Only depth goes through formatLength for the unit switch; other values are
                    // rounded as stored. Example: "37.6" under INSTALL_ANGLE shows "38°". getValue
                    // must parse as a float, or parseFloat throws.
                    if ("INSTALL_DEPTH".equals(optionBean.getTag())) {
                        textView.setText(formatLength(Float.parseFloat(optionBean.getValue())) + unitSuffix(optionBean.getTag()));
                    } else {
                        textView.setText(Math.round(Float.parseFloat(optionBean.getValue())) + unitSuffix(optionBean.getTag()));
                    }
                    seekBarView.bindConfig(cfg, optionBean);
                    seekBarView.setViewBtnClick(new MultiTypeHolder(10, optionBean, seekBarViewHolder2));
                    return;
                } else if (baseViewHolder instanceof EnhanceViewHolder) {
                    EnhanceViewHolder enhanceViewHolder = (EnhanceViewHolder) baseViewHolder;
                    ImageView imageView = enhanceViewHolder.helpIcon;
                    SeekBar seekBar = enhanceViewHolder.seekBar;
                    String tag2 = optionBean.getTag();
                    enhanceViewHolder.title.setText(optionBean.getKey());
                    // The order of these four names sets seek-bar positions 0 to 3, and the same
                    // array goes to the listener so a drag maps back to the stored string.
                    String[] enhanceLevels = new String[]{"Off", "Low", "Medium", "High"};
                    String currentLevel = cfg.getTargetEnhanceLevel();
                    // Stays 0, the first name, when the stored level is null or matches no name;
                    // equals is called on the array entry, so a null level does not throw.
                    // Example: "Medium" gives index 2.
                    int currentIndex = 0;
                    for (int i = 0; i < 4; i++) {
                        if (enhanceLevels[i].equals(currentLevel)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    // A max of 3 gives exactly four positions, one for each level and each dot
                    // drawLevels draws.
                    seekBar.setMax(3);
                    // setProgress runs before the new listener is attached, and
                    // EnhanceLevelListener ignores changes not made by the user, so binding never
                    // saves the config again.
                    seekBar.setProgress(currentIndex);
                    drawLevels(enhanceViewHolder.levelContainer, currentIndex);
                    // A new listener on each bind captures this holder, so a recycled row redraws
                    // its own level container.
                    EnhanceLevelListener listener = new EnhanceLevelListener(this, enhanceViewHolder, enhanceLevels);
                    seekBar.setOnSeekBarChangeListener(listener);
                    // 0 is View.VISIBLE, so the help icon is made visible on every bind, and its
                    // click goes to ClickDispatcher with the holder and tag.
                    imageView.setVisibility(0);
                    imageView.setOnClickListener(new ClickDispatcher(3, enhanceViewHolder, tag2));
                    return;
                } else {
                    return;
                }

            case 1: {
                SeekBarViewHolder seekBarViewHolder = (SeekBarViewHolder) baseViewHolder;
                TextView valueText = seekBarViewHolder.subtitleText;
                TextView titleText = seekBarViewHolder.titleText;
                SeekBarView seekBarView = seekBarViewHolder.seekBar;
                List list = this.items;
                OptionBean bean = (OptionBean) list.get(position);
                // Only the install depth and angle rows carry an inline seek bar
                if (!"INSTALL_DEPTH".equals(bean.getTag()) && !"INSTALL_ANGLE".equals(bean.getTag())) {
                    // 8 is View.GONE. Rows without a seek bar react to a row click through
                    // PositionClickListener2 kind 0, which passes this position to the context as
                    // an OptionsHelper.
                    seekBarView.setVisibility(8);
                    seekBarViewHolder.itemView.setOnClickListener(new PositionClickListener2(this, position, 0));
                } else {
                    seekBarView.setVisibility(0);
                    seekBarView.setViewBtnClick(new MultiTypeHolder(11, bean, seekBarViewHolder));
                    seekBarView.bindConfig((ConfigBean) this.config, bean);
                }
                // getKey is a string resource id, where 0 means none, so the plain-string keyS is
                // used instead; when both are empty the title text is not set in this bind.
                if (bean.getKey() != 0) {
                    titleText.setText(bean.getKey());
                } else if (!TextUtils.isEmpty(bean.getKeyS())) {
                    titleText.setText(bean.getKeyS());
                }
                // The value text is updated only for non-empty values, which also keeps parseFloat
                // from seeing an empty string.
                if (!TextUtils.isEmpty(bean.getValue())) {
                    if ("INSTALL_DEPTH".equals(bean.getTag())) {
                        valueText.setText(formatLength(Float.parseFloat(bean.getValue())) + unitSuffix(bean.getTag()));
                    } else {
                        valueText.setText(Math.round(Float.parseFloat(bean.getValue())) + unitSuffix(bean.getTag()));
                    }
                }
                ImageView iconView = seekBarViewHolder.iconView;
                View divider = seekBarViewHolder.divider;
                iconView.setImageResource(bean.getIcon());
                // The divider is hidden only on the final row and shown on every other row, so
                // recycled views are reset either way.
                if (position == list.size() - 1) {
                    divider.setVisibility(8);
                } else {
                    divider.setVisibility(0);
                }
                return;
            }

            default: {
                // Serves the list constructor's kind 2 and any kind other than 0 and 1.
                TypeViewHolder typeViewHolder = (TypeViewHolder) baseViewHolder;
                TextView titleText = typeViewHolder.titleText;
                List list = this.items;
                OptionBean bean = (OptionBean) list.get(position);
                if (bean.getKey() != 0) {
                    titleText.setText(bean.getKey());
                } else if (!TextUtils.isEmpty(bean.getKeyS())) {
                    titleText.setText(bean.getKeyS());
                }
                ImageView iconView = typeViewHolder.iconView;
                View rightDivider = typeViewHolder.rightDivider;
                View leftDivider = typeViewHolder.leftDivider;
                iconView.setImageResource(bean.getIcon());
                // The value is shown as stored, without the rounding or units the seek-bar rows
                // apply.
                typeViewHolder.subtitleText.setText(bean.getValue());
                typeViewHolder.itemView.setOnClickListener(new OptionClickListener(position, 5, this, bean));
                // leftDivider is the view found as topDivider and rightDivider the one found as
                // rightDot, so the dot shows only when isShowDot is true and the divider hides on
                // the last row.
                if (position == list.size() - 1) {
                    leftDivider.setVisibility(8);
                } else {
                    leftDivider.setVisibility(0);
                }
                if (bean.isShowDot()) {
                    rightDivider.setVisibility(0);
                } else {
                    rightDivider.setVisibility(8);
                }
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.kind) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                switch (viewType) {
                    case 1:
                        TitleViewHolder titleViewHolder = new TitleViewHolder(inflater.inflate(R.layout.option_header_layout, viewGroup, false));
                        // Child views are looked up once at creation and cached on the holder, so
                        // binding needs no further findViewById calls.
                        titleViewHolder.title = (TextView) titleViewHolder.itemView.findViewById(R.id.headerTitle);
                        return titleViewHolder;
                    case 2:
                        SeekBarViewHolder2 seekBarViewHolder2 = new SeekBarViewHolder2(inflater.inflate(R.layout.option_seekbar_layout, viewGroup, false));
                        seekBarViewHolder2.title = (TextView) seekBarViewHolder2.itemView.findViewById(R.id.headerTitle);
                        seekBarViewHolder2.value = (TextView) seekBarViewHolder2.itemView.findViewById(R.id.headerValue);
                        seekBarViewHolder2.seekBar = (SeekBarView) seekBarViewHolder2.itemView.findViewById(R.id.seekBarValue);
                        return seekBarViewHolder2;
                    case 4:
                        EnhanceViewHolder enhanceViewHolder = new EnhanceViewHolder(inflater.inflate(R.layout.option_enhance_layout, viewGroup, false));
                        enhanceViewHolder.title = (TextView) enhanceViewHolder.itemView.findViewById(R.id.headerTitle);
                        TextView textView = (TextView) enhanceViewHolder.itemView.findViewById(R.id.headerValue);
                        enhanceViewHolder.seekBar = (SeekBar) enhanceViewHolder.itemView.findViewById(R.id.levelSeekBar);
                        enhanceViewHolder.levelContainer = (LinearLayout) enhanceViewHolder.itemView.findViewById(R.id.level_container);
                        enhanceViewHolder.helpIcon = (ImageView) enhanceViewHolder.itemView.findViewById(R.id.option_help_icon);
                        // Each enhance holder gets its own InfoPopup, and this cast needs context
                        // to be a HostActivity.
                        enhanceViewHolder.helper = new InfoPopup((HostActivity) this.context);
                        return enhanceViewHolder;
                    default:
                        return null;
                }
            case 1:
                View itemView = EventPoster.inflate(viewGroup, R.layout.seekbar_item, viewGroup, false);
                SeekBarViewHolder seekBarViewHolder = new SeekBarViewHolder(itemView);
                seekBarViewHolder.titleText = (TextView) itemView.findViewById(R.id.headerTitle);
                seekBarViewHolder.subtitleText = (TextView) itemView.findViewById(R.id.headerValue);
                seekBarViewHolder.iconView = (ImageView) itemView.findViewById(R.id.iconView);
                // The topDivider view becomes the holder's divider, which binding hides on the
                // final row.
                seekBarViewHolder.divider = itemView.findViewById(R.id.topDivider);
                seekBarViewHolder.seekBar = (SeekBarView) itemView.findViewById(R.id.seekBarValue);
                return seekBarViewHolder;

            default:
                View itemView2 = EventPoster.inflate(viewGroup, R.layout.type_item, viewGroup, false);
                TypeViewHolder typeViewHolder = new TypeViewHolder(itemView2);
                typeViewHolder.titleText = (TextView) itemView2.findViewById(R.id.headerTitle);
                typeViewHolder.subtitleText = (TextView) itemView2.findViewById(R.id.headerValue);
                typeViewHolder.iconView = (ImageView) itemView2.findViewById(R.id.iconView);
                typeViewHolder.leftDivider = itemView2.findViewById(R.id.topDivider);
                typeViewHolder.rightDivider = itemView2.findViewById(R.id.rightDot);
                return typeViewHolder;
        }
    }

    /** Rebinds every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Both branches replace the contents of the existing list in place, so items must be mutable.
     * With the list constructor that list is the caller's own ArrayList, which changes too.
     * Passing the adapter's own list empties it, because clear runs before addAll.
     */
    public void setItems(ArrayList arrayList) {
        switch (this.kind) {
            case 1:
                List list = this.items;
                list.clear();
                list.addAll(arrayList);
                notifyDataSetChanged();
                return;
            default:
                List list2 = this.items;
                list2.clear();
                list2.addAll(arrayList);
                notifyDataSetChanged();
                return;
        }
    }

    // Draws four dots spread across the container, the active one in white
    public void drawLevels(LinearLayout container, int activeIndex) {
        // Clearing first lets every bind or drag redraw from scratch instead of adding more dots.
        container.removeAllViews();
        int n = 4;
        AppCompatActivity activity = (HostActivity) this.context;
        float density = activity.getResources().getDisplayMetrics().density;
        // The 6dp size is converted to pixels and truncated: a density of 2.75 gives 16.5, so
        // 16px.
        int dotSize = (int) (6.0f * density);
        for (int i = 0; i < n; i++) {
            // A zero-size spacer with weight 1 goes before every dot but the first, so three equal
            // gaps put the outer dots at the container's ends and spread the four dots evenly.
            if (i > 0) {
                View gap = new View(activity);
                gap.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
                container.addView(gap);
            }
            View dot = new View(activity);
            dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            int color;
            // Only the dot at activeIndex gets -1, opaque white as an ARGB int; an index outside 0
            // to 3 leaves all four dots in the other color.
            if (i == activeIndex) {
                color = -1;
            } else {
                color = Color.parseColor("#4DFFFFFF");
            }
            drawable.setColor(color);
            dot.setBackground(drawable);
            container.addView(dot);
        }
    }
}
