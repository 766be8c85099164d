/*
 * Builds the leading strip of a TextInputLayout: a horizontal row holding a checkable start icon
 * and a prefix text view. Both children are configured at construction from a styled attribute
 * array. The row hides itself when neither child is visible, and it calls the layout's q after
 * each visibility update. The prefix padding follows the layout's EditText and is recomputed on
 * every measure and whenever the icon is shown or hidden. getPrefixOffsetWidth reports how far
 * from the row's start the prefix text begins.
 */
package app.ui2;

import views.ViewCompat;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

import app.connection.ActivityBinding;
import app.util.TintModeUtils;
import G2.DateFormatter;
import app.widget.AccessibilityUtils;
import app.text.PrefixTextView;

public final class StartIconLayout extends LinearLayout {
    public final CheckableImageButton startIconView;
    public final TextInputLayout textInputLayout;
    public final PrefixTextView prefixTextView;


    /**
     * Null when the attribute gives no text or empty text, and updateVisibility treats null as
     * having no prefix.
     */
    public CharSequence prefixText;

    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;

    public int startIconSize;
    public ImageView.ScaleType startIconScaleType;
    public View.OnLongClickListener startIconLongClickListener;

    /**
     * While true, the prefix stays hidden even when prefixText is set; the icon is not affected.
     */
    public boolean hintHidden;

    public StartIconLayout(TextInputLayout textInputLayout, ActivityBinding activityBinding) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the row is as wide as its children,
        // fills the parent's height and sits at the start edge.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, Gravity.START));

        // Inflated without attaching, so the children can be added in order at the end of the
        // constructor: icon first, then prefix.
        startIconView = (CheckableImageButton) LayoutInflater.from(getContext()).inflate(2131492926, this, false);
        prefixTextView = new PrefixTextView(getContext(), null);

        // Zeroing the icon's end margin also removes that margin from getPrefixOffsetWidth.
        if (DateFormatter.shouldRemoveMargin(getContext())) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) startIconView.getLayoutParams();
            lp.setMarginEnd(0);
        }

        // On a new object the long-click field is still null, so both applyLongClickListener calls
        // receive null and the icon starts with no handlers.
        View.OnLongClickListener oldListener = this.startIconLongClickListener;
        startIconView.setOnClickListener(null);
        AccessibilityUtils.applyLongClickListener(startIconView, oldListener);
        this.startIconLongClickListener = null;
        startIconView.setOnLongClickListener(null);
        AccessibilityUtils.applyLongClickListener(startIconView, null);


        TypedArray a = (TypedArray) activityBinding.attributes;

        // The tint list and mode are read before the drawable, because setStartIconDrawable
        // applies them. Each optional attribute is read only when present, so a missing one leaves
        // its field null.
        if (a.hasValue(69)) {
            this.startIconTintList = DateFormatter.getColorStateList(getContext(), activityBinding, 69);
        }
        if (a.hasValue(70)) {
            this.startIconTintMode = TintModeUtils.parseTintMode(a.getInt(70, -1), null);
        }
        if (a.hasValue(66)) {
            // A non-null drawable makes the icon visible and tints it. The content description and
            // the checkable flag are read only when a drawable attribute exists, and checkable
            // defaults to true.
            setStartIconDrawable(activityBinding.getDrawable(66));
            if (a.hasValue(65)) {
                CharSequence contentDescription = a.getText(65);
                if (startIconView.getContentDescription() != contentDescription)
                    startIconView.setContentDescription(contentDescription);
            }
            startIconView.setCheckable(a.getBoolean(64, true));

        }

        Resources res = getResources();
        // Falls back to a dimension resource when the attribute is missing, and a negative size
        // fails construction.
        int startIconSize = a.getDimensionPixelSize(67, res.getDimensionPixelSize(2131100395));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        // The field starts at 0, so a resolved size of 0 leaves the button's minimums as inflated.
        // Any other size, for example 24, sets both the minimum width and the minimum height to
        // 24.
        if (startIconSize != this.startIconSize) {
            this.startIconSize = startIconSize;
            startIconView.setMinimumWidth(startIconSize);
            startIconView.setMinimumHeight(startIconSize);
        }
        if (a.hasValue(68)) {
            // Without the attribute, the button keeps the scale type it was inflated with.
            startIconScaleType = AccessibilityUtils.toScaleType(a.getInt(68, -1));
            startIconView.setScaleType(startIconScaleType);
        }

        prefixTextView.setVisibility(GONE);
        prefixTextView.setId(2131296856);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

        // Reads ViewCompat's static map so that class is initialized.
        WeakHashMap hashMap = ViewCompat.viewMap;

        // Live region 1 is polite: accessibility services announce prefix changes without
        // interrupting ongoing speech.
        prefixTextView.setAccessibilityLiveRegion(1);
        prefixTextView.setTextAppearance(a.getResourceId(60, 0));

        if (a.hasValue(61)) {
            prefixTextView.setTextColor(activityBinding.getColorStateList(61));
        }
        CharSequence prefixText = a.getText(59);
        // Example: empty attribute text makes prefixText null, so the prefix stays GONE even
        // though the view still receives the raw text.
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
        prefixTextView.setText(prefixText);
        updateVisibility();
        // The icon is added before the prefix, so the prefix sits after the icon on the start
        // side.
        addView(startIconView);
        addView(prefixTextView);
    }

    /**
     * Example: a visible icon measured at 48 with end margin 8, row start padding 4 and prefix
     * start padding 0 gives 60; a hidden icon adds nothing. The result uses measured width, so it
     * is only meaningful after a measure pass.
     */
    public final int getPrefixOffsetWidth() {
        int prefixOffsetWidth = 0;
        if (startIconView.getVisibility() == VISIBLE) {
            prefixOffsetWidth = startIconView.getMeasuredWidth() + (((ViewGroup.MarginLayoutParams) startIconView.getLayoutParams()).getMarginEnd());
        }
        WeakHashMap hashMap = ViewCompat.viewMap;
        return getPaddingStart() + prefixOffsetWidth + prefixTextView.getPaddingStart();
    }

    public final void setStartIconDrawable(Drawable startIconDrawable) {
        startIconView.setImageDrawable(startIconDrawable);

        // The tint is applied, the icon is made visible, and then the tint is refreshed, in that
        // order.
        if (startIconDrawable != null) {
            ColorStateList startIconTintList = this.startIconTintList;
            PorterDuff.Mode startIconTintMode = this.startIconTintMode;
            CheckableImageButton startIconView = this.startIconView;
            TextInputLayout textInputLayout = this.textInputLayout;
            AccessibilityUtils.applyIconTint(textInputLayout, startIconView, startIconTintList, startIconTintMode);
            setStartIconVisible(true);
            AccessibilityUtils.refreshIconTint(textInputLayout, startIconView, this.startIconTintList);
        } else {
            // A null drawable hides the icon and strips its click and long-click listeners and its
            // content description. Before the stored long-click listener is cleared, it is passed
            // to applyLongClickListener.
            setStartIconVisible(false);
            View.OnLongClickListener oldListener = startIconLongClickListener;
            startIconView.setOnClickListener(null);
            AccessibilityUtils.applyLongClickListener(startIconView, oldListener);
            startIconLongClickListener = null;
            startIconView.setOnLongClickListener(null);
            AccessibilityUtils.applyLongClickListener(startIconView, null);
            if (startIconView.getContentDescription() != null)
                startIconView.setContentDescription(null);
        }
    }

    public final void setStartIconVisible(boolean visible) {
        // Returns early when the icon is already in the requested state, so padding and visibility
        // are recomputed only on a real change.
        if ((startIconView.getVisibility() == VISIBLE) != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    public final void updatePrefixPadding() {
        // With no EditText attached yet there is nothing to align to, so the prefix padding is
        // left as it is.
        EditText textEdit = this.textInputLayout.i;
        if (textEdit == null) {
            return;
        }
        int start;
        // A visible icon already fills the start, so the prefix gets no start padding. Otherwise
        // the prefix copies the EditText's start padding so its text begins where the input text
        // does.
        if (this.startIconView.getVisibility() == 0) {
            start = 0;
        } else {
            WeakHashMap hashMap = ViewCompat.viewMap;
            start = textEdit.getPaddingStart();
        }
        // Top and bottom copy the EditText's compound paddings so the prefix shares the text's
        // vertical insets, and the end padding comes from a dimension resource.
        int top = textEdit.getCompoundPaddingTop();
        Resources res = this.getContext().getResources();
        int end = res.getDimensionPixelSize(2131100264);
        int bottom = textEdit.getCompoundPaddingBottom();
        WeakHashMap hashMap = ViewCompat.viewMap;
        this.prefixTextView.setPaddingRelative(start, top, end, bottom);
    }


    public final void updateVisibility() {
        // Example: prefixText "$" with hintHidden false makes the prefix and the row VISIBLE. A
        // null prefix with the icon GONE makes both the prefix and the row GONE.
        int prefixVisibility = GONE;
        if (this.prefixText != null && !this.hintHidden)
            prefixVisibility = VISIBLE;
        this.setVisibility(this.startIconView.getVisibility() == VISIBLE || prefixVisibility == VISIBLE ? VISIBLE : GONE);
        this.prefixTextView.setVisibility(prefixVisibility);

        // q runs after every visibility update, including the one in the constructor before the
        // children are added.
        textInputLayout.q();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes the prefix padding after each measure, so it keeps tracking EditText paddings
        // that change after construction.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePrefixPadding();
    }
}
