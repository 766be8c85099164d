/*
 * A non-cancelable confirmation dialog whose title, message, confirm label and layout options come
 * from arguments built by newInstance. onViewCreated binds the views, attaches click listeners
 * tagged 0 and 1 and a checkbox listener, then applies the arguments; onStart styles the dialog
 * window.
 */
package app.map.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.device.DialogCallback;
import settings.SettingSwitchListener;

public class OptionDialogFragment extends DialogFragment {
    public ActionCallbackSource callback;
    public DialogCallback choiceCallback;
    public Button confirmButton;
    public TextView messageView;
    public CheckBox dontAskAgain;
    public Button positiveButton;
    public LinearLayout buttonBar;
    public TextView titleView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131492931, viewGroup, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Dims what lies behind the dialog to 70 percent and replaces the window background.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(2131165316);
            window.setDimAmount(0.7f);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Both the fragment and its dialog are made non-cancelable, so back presses and outside
        // taps do not close it.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        this.titleView = (TextView) view.findViewById(2131296933);
        this.messageView = (TextView) view.findViewById(2131296890);
        this.positiveButton = (Button) view.findViewById(2131296351);
        this.confirmButton = (Button) view.findViewById(2131296355);
        this.buttonBar = (LinearLayout) view.findViewById(2131296573);
        this.dontAskAgain = (CheckBox) view.findViewById(2131296368);
        this.positiveButton.setOnClickListener(new OptionDialogClickListener(this, 0));
        this.confirmButton.setOnClickListener(new OptionDialogClickListener(this, 1));
        this.dontAskAgain.setOnCheckedChangeListener(new SettingSwitchListener(this, 1));
        if (getArguments() != null) {
            // KEY and key3 hold string resource ids; KEY2 holds a literal message.
            this.titleView.setText(getArguments().getInt("KEY"));
            this.messageView.setText(getArguments().getString("KEY2"));
            this.confirmButton.setText(getArguments().getInt("key3"));
            // Without the positive button, the confirm button stops sharing weight and wraps its
            // text, padded on both sides by a dimension resource.
            if (getArguments().getBoolean("key4")) {
                this.positiveButton.setVisibility(0);
            } else {
                this.positiveButton.setVisibility(8);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.confirmButton.getLayoutParams();
                layoutParams.weight = 0.0f;
                layoutParams.width = -2;
                this.confirmButton.setLayoutParams(layoutParams);
                int dimension = (int) this.getResources().getDimension(2131099745);
                Button button = this.confirmButton;
                button.setPadding(dimension, button.getPaddingTop(), dimension, this.confirmButton.getPaddingBottom());
            }
            // key5 shows the button bar and starts the confirm button disabled; otherwise the bar
            // is removed from layout.
            if (getArguments().getBoolean("key5")) {
                this.buttonBar.setVisibility(0);
                this.confirmButton.setEnabled(false);
                return;
            }
            this.buttonBar.setVisibility(8);
        }
    }

    /**
     * Packs the values under the keys onViewCreated reads: i is the title resource, str the
     * message, i2 the confirm label resource, z shows the positive button and z2 shows the button
     * bar with confirm disabled.
     */
    public static OptionDialogFragment newInstance(int i, String str, int i2, boolean z, boolean z2) {
        OptionDialogFragment optionDialogFragment = new OptionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY", i);
        bundle.putString("KEY2", str);
        bundle.putInt("key3", i2);
        bundle.putBoolean("key4", z);
        bundle.putBoolean("key5", z2);
        optionDialogFragment.setArguments(bundle);
        return optionDialogFragment;
    }
}
