/*
 * A non-cancelable progress dialog that follows an operation through EventBus. It registers once
 * its view is built and unregisters when the view is destroyed. On the main thread it sets a 0–100
 * progress bar from event 8001, switches its message resource on 8003 or 8013, and dismisses
 * itself on 8004, 8005 or 8006. The first message and an optional detail line come from the
 * arguments that newInstance stores.
 */
package app.map.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * String resource shown before the percentage. Events 8003 and 8013 replace it, and the new
     * text appears with the next 8001 event.
     */
    public int messageRes ;

    public TextView messageView ;

    public TextView detailView ;

    public ProgressBar progressBar ;

    public ProgressDialogFragment () {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492928, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (8001 == event.getCode()) {
            Object object = event.getObject();
            // Event 8001 must carry an Integer. The text becomes the message, a space, the value
            // and a percent sign; for example, 42 gives "<message> 42%".
            int value = ((Integer) object).intValue();
            this.progressBar.setProgress(value);
            this.messageView.setText(getString(this.messageRes) + " " + value + '%');
        } else if (8005 == event.getCode()) {
            dismiss();
        } else if (8006 == event.getCode()) {
            dismiss();
        } else if (8003 == event.getCode()) {
            this.messageRes = 2131820670;
        } else if (8004 == event.getCode()) {
            dismiss();
        } else if (8013 == event.getCode()) {
            this.messageRes = 2131820996;
        }
    }

    /**
     * data is stored under KEY and read back in onViewCreated as the message resource. msgResId
     * goes under KEY2 and becomes the detail line; 0 leaves that line hidden.
     */
    public static ProgressDialogFragment newInstance(int data, int msgResId) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("KEY", data);
        args.putInt("KEY2", msgResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(2131165316);
            // Dims the activity behind the dialog to 70 percent.
            window.setDimAmount(0.7f);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
            this.messageRes = args.getInt("KEY", 2131820641);
        }
        // Both the fragment and its dialog are made non-cancelable, so back presses and outside
        // taps do not close it and the listed events dismiss it instead.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        this.progressBar = (ProgressBar) view.findViewById(2131296710);
        this.messageView = (TextView) view.findViewById(2131296882);
        this.detailView = (TextView) view.findViewById(2131296896);
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);
        this.messageView.setText(this.messageRes);
        if (getArguments() != null) {
            args = getArguments();
            int detailRes = args.getInt("KEY2", 0);
            if (detailRes != 0) {
                this.detailView.setText(detailRes);
                this.detailView.setVisibility(0);
            }
        }
        // Registration comes last so that every view onEvent touches is already bound when the
        // first event arrives.
        EventBus.getDefault().register(this);
    }
}
