/*
 * A dialog that asks for a new name for a sonar record file given by URI. onCreate reads the URI
 * and a single-action flag from the arguments. onViewCreated binds the views, gives both buttons
 * to RenameClickListener and looks up the file's display name. It then builds a suggested base
 * name from the file's sonar header: the mode title, the mode icon label or the raw view type, and
 * the formatted date. When OK is pressed, the user's text is appended to that base. If the display
 * name cannot be read, the dialog dismisses itself at once.
 */
package app.map.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelio.common.base.App;
import com.caltelio.common.model.SonarFileBean;

import G2.DateFormatter;

import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;
import app.sonar2.SonarFiles;

public class RenameDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Log tag that RenameClickListener uses for rename failures.
     */
    public final String tag = RenameDialogFragment.class.getSimpleName();

    public EditText nameInput ;

    public Button cancelButton ;

    public Button okButton ;

    public TextView hintView ;

    public Uri fileUri ;
    /**
     * Display name read from the resolver. It is sent with the rename event so listeners can match
     * the old entry.
     */
    public String originalName ;
    /**
     * Base built from the sonar header; RenameClickListener begins every new name with it.
     */
    public String suggestedName ;
    /**
     * Set to .sonar in onViewCreated, whatever the file's current extension is.
     */
    public String extension ;
    /**
     * When true, the dialog shows a hint, hides Cancel and leaves only OK.
     */
    public boolean singleAction ;

    public RenameDialogFragment () {
    }

    public static RenameDialogFragment newInstance(Uri fileUri, boolean singleAction) {
        RenameDialogFragment fragment = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY", fileUri);
        args.putBoolean("KEY2", singleAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            // The arguments are read in onCreate so that fileUri and singleAction are set before
            // onViewCreated uses them.
            this.fileUri = (Uri) args.getParcelable("KEY");
            Bundle args2 = getArguments();
            this.singleAction = args2.getBoolean("KEY2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492929, container, false);
        // Immersive full-screen flags
        view.setSystemUiVisibility(5378);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(2131165316);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.nameInput = (EditText) view.findViewById(2131296451);
        this.cancelButton = (Button) view.findViewById(2131296351);
        this.okButton = (Button) view.findViewById(2131296355);
        this.hintView = (TextView) view.findViewById(2131296932);
        this.okButton.setOnClickListener(new RenameClickListener(this, 0));
        this.cancelButton.setOnClickListener(new RenameClickListener(this, 1));
        // In single-action mode, OK stops taking its width from layout weight and wraps its
        // content. It gets horizontal padding from a dimension resource.
        if (this.singleAction) {
            this.hintView.setVisibility(0);
            this.cancelButton.setVisibility(8);
            ViewGroup.LayoutParams layoutParams = this.okButton.getLayoutParams();
            LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) layoutParams;
            okParams.weight = 0.0f;
            okParams.width = -2;
            this.okButton.setLayoutParams(okParams);
            int horzPadding = (int) getResources().getDimension(2131099745);
            View okView = this.okButton;
            okView.setPadding(horzPadding, okView.getPaddingTop(), horzPadding, this.okButton.getPaddingBottom());
        }
        Uri uri = this.fileUri;
        String fileName = null;
        if (uri != null && getContext() != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String[] projection = {"_display_name"};
            try {
                // Queries only the display-name column. The cursor is closed on both the normal
                // and the exception path, and any failure while closing is added as suppressed to
                // the original error.
                Cursor cursor = resolver.query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndexOrThrow("_display_name");
                            fileName = cursor.getString(index);
                        }
                    } catch (Throwable th) {
                        try {
                            cursor.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileName == null) {
            dismiss();
            return;
        }
        this.originalName = fileName;
        this.extension = ".sonar";
        // The suffix taken from the current name fills the input when it is not empty.
        String suffix = SonarFiles.extractSuffix(fileName);
        SonarFileBean sureSonarBean = SonarFiles.readSonarHeader(this.fileUri);
        SonarFileBean bean = sureSonarBean;
        String prefix = ModeConfigs.getModeTitle(ModeConfigs.getModeKey(bean.getViewType()));
        String viewType = bean.getViewType();
        int resId = UnitUtils.getModeIconRes(bean.getViewType());
        // For example, a mode title "A", an icon label "B" and a formatted date "D" give "A_B_D".
        // When getModeIconRes returns 0, the raw view type takes the label's place.
        this.suggestedName = prefix + '_' + (resId != 0 ? App.appContext.getString(resId) : viewType) + '_' + DateFormatter.formatDate(bean.getDate());
        if (!android.text.TextUtils.isEmpty(suffix)) {
            this.nameInput.setText(suffix);
        }
        // The formatted date appears as the hint while the input is empty.
        this.nameInput.setHint(DateFormatter.formatDate(bean.getDate()));
    }

}
